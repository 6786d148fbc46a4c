/*
 * Contract that turns a request's bitmap into a Drawable, with a key derived from the request.
 */
package com.obterex.sdk.core.imgloader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obterex.sdk.core.imgloader.Request;

public interface ITransformDrawable {

    Drawable transform(Request request, Bitmap bitmap);

    String getKey(Request request);
}
