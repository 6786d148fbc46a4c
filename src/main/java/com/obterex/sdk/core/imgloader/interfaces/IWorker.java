/*
 * Declares a loading worker's steps for one request: start work, load the image, completion with a
 * bitmap, and UI update.
 */
package com.obterex.sdk.core.imgloader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.core.imgloader.Request;

public interface IWorker {

    void startWork(final Request request);
    void loadImageComplete(final Request request, final Bitmap bmp);
    void loadImage(final Request request);
    void updateUI(Request r, Bitmap bmp);
}
