/*
 * Callback told whether a headset is now connected (true) or not.
 */
package com.dravorio.sdk.Listener;

public interface HeadsetConnectListener {
    void onHeadsetConnectState(boolean connectState);
}
