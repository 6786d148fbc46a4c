/*
 * Callback reporting a share-link outcome as an integer code and a message.
 */
package com.dravorio.sdk.Listener;

public interface ShareLinkListener {
    void shareLinkCallback(int code, String msg);
}
