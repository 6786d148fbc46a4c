/*
 * Callback reporting a share-photo outcome as an integer code and a message.
 */
package com.dravorio.sdk.Listener;

public interface SharePhotoListener {

    void sharePhotoCallback(int code, String msg);
}
