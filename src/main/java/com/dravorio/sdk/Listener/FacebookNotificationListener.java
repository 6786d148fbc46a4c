/*
 * Callback reporting a notification send's success, or its error code and message.
 */
package com.dravorio.sdk.Listener;

public interface FacebookNotificationListener {

    void onNotificationSendSuccess();

    void onNotificationSendError(int code, String message);
}
