/*
 * Callback handed the clicked notification's content as a single string.
 */
package com.dravorio.sdk.Listener;

public interface NotificationListener {
    void onNotificationClicked(String notification);
}
