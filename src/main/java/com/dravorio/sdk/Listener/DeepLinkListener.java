/*
 * Callback that receives a deep link URL delivered as a plain string.
 */
package com.dravorio.sdk.Listener;

public interface DeepLinkListener {
    void onDeepLinkData(String deepLinkUrl);
}
