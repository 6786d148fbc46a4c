package com.dravorio.sdk.push;

import com.dravorio.sdk.Listener.FacebookNotificationListener;
import com.dravorio.sdk.Listener.NotificationPermissionListener;

/**
 * Local notification and push token operations for the platform layer. Each display method takes
 * an int id (nId or id).
 */
public interface IPush {

    /**
     * 发送普通通知
     * @param title
     * @param content
     * @param ticker
     * @param extra
     * @param sound
     * @param nId
     */
    void displayLocalNotification(String title, String content, String ticker, String extra, String sound, int nId);

    /**
     * 发送自定义通知
     * @param title
     * @param content
     * @param ticker
     * @param extra
     * @param nId
     */
    void displayLocalCustomNotification(String title, String content, String ticker, String extra, int nId);

    /**
     * 重复通知
     * @param title
     * @param content
     * @param ticker
     * @param extra
     * @param nId
     * @param startMills
     */
    void displayLocalRepeatNotification(String title, String content, String ticker, String extra, int nId, long startMills);

    /**
     * The outcome is delivered through mFacebookNotificationListener rather than a return value.
     */
    void displayFacebookLocalNotification(String title, String content, String link, int id, String ctaTitle, FacebookNotificationListener mFacebookNotificationListener);

    void cancelAllNotifications();

    void clearAllNotifications();

    /**
     * The result of opening the settings page is delivered through
     * mNotificationPermissionListener.
     */
    void openNotificationSetting(NotificationPermissionListener mNotificationPermissionListener);

    boolean notificationEnabled();

    String getPushDeviceTokenMessage();
}
