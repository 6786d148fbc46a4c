/*
 * Callback that receives the push device token as a string.
 */
package com.dravorio.sdk.Listener;

public interface PushDeviceTokenListener {
    void onPushDeviceToken(String deviceToken);
}
