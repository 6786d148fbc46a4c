package com.dravorio.sdk.push;

import com.dravorio.sdk.Listener.FacebookNotificationListener;
import com.dravorio.sdk.Listener.NotificationPermissionListener;

/**
 * Local notification and push token operations for the platform layer. Each display method takes
 * a delay in seconds.
 */
public interface IPush {

    /**
     * 发送普通通知
     * @param title
     * @param subTitle
     * @param message
     * @param data
     * @param sound
     * @param delay
     */
    void displayLocalNotification(String title, String subTitle, String message, String data, String sound, int delay);

    /**
     * 发送自定义通知
     * @param title
     * @param content
     * @param data
     * @param sound
     * @param delay
     */
    void displayLocalCustomNotification(String title, String content, String data, String sound, int delay);

    /**
     * 重复通知
     * @param title
     * @param content
     * @param data
     * @param sound
     * @param delay
     * @param interval
     */
    void displayLocalRepeatNotification(String title, String content, String data, String sound, int delay, long interval);

    /**
     * The outcome is delivered through the listener rather than a return value.
     */
    void displayFacebookLocalNotification(String title, String content, String attachmentUrl, int interval, String payload, FacebookNotificationListener listener);

    void cancelAllNotifications();

    void clearAllNotifications();

    /**
     * The result of opening the settings page is delivered through
     * the listener.
     */
    void openNotificationSetting(NotificationPermissionListener listener);

    boolean notificationEnabled();

    String getPushDeviceTokenMessage();
}
