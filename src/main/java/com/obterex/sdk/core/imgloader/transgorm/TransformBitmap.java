/*
 * Base for bitmap-to-bitmap transforms; subclasses supply the transform itself.
 */
package com.obterex.sdk.core.imgloader.transgorm;

import android.graphics.Bitmap;

import com.obterex.sdk.core.imgloader.Request;
import com.obterex.sdk.core.imgloader.interfaces.ITransformBitmap;

public abstract class TransformBitmap implements ITransformBitmap {

    @Override
    public abstract Bitmap transform(Request request, Bitmap bitmap);

    @Override
    public String getKey(Request request) {
        // The key is constant, so every subclass yields the same key whatever the request.
        return "transform2bitmap";
    }
}
