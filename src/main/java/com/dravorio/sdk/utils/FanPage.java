/*
 * Builds two addresses for one network in each public method: an app deep link and a web url. Both
 * go, with the app's package name, to open. open tries the app first only when that package is
 * installed, and falls back to the web url if the app can't handle the link. An
 * ActivityNotFoundException is logged, not thrown.
 */
package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a community page in the network's app when it is installed, else in the browser.
 */
public class FanPage {

    public static void openTwitterFanPage(Activity activity, String path) {
        open(activity, "com.twitter.android", "twitter://user?screen_name=" + path, "https://twitter.com/" + path);
    }

    public static void openFBFanPage(Activity activity, String pageId, String pagePath) {
        open(activity, "com.facebook.katana", "fb://page/" + pageId, "https://www.facebook.com/" + pagePath);
    }

    public static void openInsFanPage(Activity activity, String path) {
        // The app link is an https url pinned to the app's package. Without the app, the plain web
        // url goes to the browser instead.
        open(activity, "com.instagram.android", "https://instagram.com/_u/" + path, "https://www.instagram.com/" + path);
    }

    public static void openVKFanPage(Activity activity, String path) {
        open(activity, "com.vkontakte.android", "https://vk.com/" + path, "https://vk.com/" + path);
    }

    public static void openYouTubeFanPage(Activity activity, String channelId) {
        String url = "https://www.youtube.com/channel/" + channelId;
        open(activity, "com.google.android.youtube", url, url);
    }

    private static void open(Activity activity, String appPackage, String appUri, String webUrl) {
        if (Utils.isPackageInstalled(activity, appPackage)) {
            try {
                // setPackage restricts the intent to that one app, so no other handler can take
                // the deep link.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUri)).setPackage(appPackage));
                return;
            } catch (ActivityNotFoundException e) {
                Logger.w(appPackage + " can't open " + appUri);
            }
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        } catch (ActivityNotFoundException e) {
            Logger.e("No browser to open " + webUrl);
        }
    }
}
