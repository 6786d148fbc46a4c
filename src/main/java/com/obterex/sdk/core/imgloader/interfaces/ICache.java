/*
 * Declares the image cache contract: a disk cache directory, bitmap lookups in memory and on disk,
 * fetching a request's image from the network, and adding, removing or clearing memory entries.
 */
package com.obterex.sdk.core.imgloader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.core.imgloader.Request;

import java.io.File;

public interface ICache {

    File getDiskCacheDir();
    Bitmap getBitmapFromMemory(String url);
    File getFileFromDisk(String url);
    void getFileFromNet(final String url, final Request request);
    Bitmap getBitmapFromDisk(final String url, final Request request);


    void addToMemoryCache(String key, Bitmap bitmap);
    void clearAllMemory();
    Bitmap removeFromMemory(String url);

}
