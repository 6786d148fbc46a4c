/*
 * Callback pair: one method receives the device finger ID, the other its token.
 */
package com.dravorio.sdk.Listener;

public interface DeviceFingerListener {
    void onGetDeviceFingerIdSuccess(String deviceFingerId);
    void onGetDeviceFingerTokenSuccess(String deviceFingerToken);
}
