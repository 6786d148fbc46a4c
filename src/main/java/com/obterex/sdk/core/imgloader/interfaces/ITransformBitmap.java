/*
 * Contract that turns a request's bitmap into another bitmap, with a key per request.
 */
package com.obterex.sdk.core.imgloader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.core.imgloader.Request;

public interface ITransformBitmap {

    Bitmap transform(Request request, Bitmap bitmap);

    String getKey(Request request);
}
