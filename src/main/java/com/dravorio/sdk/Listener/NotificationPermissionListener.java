/*
 * Callback reporting, as a boolean, whether notification permission is held.
 */
package com.dravorio.sdk.Listener;

public interface NotificationPermissionListener {
    void onNotificationPermission(boolean permission);
}
