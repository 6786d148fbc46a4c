/*
 * Forwards the app's lifecycle and events to a single PZAnalyticsInstance and keeps two pieces of
 * process state on top of it: a count of started activities and whether a session is open. The
 * synchronized methods guard that state. onCreate replays the starts it missed, onStop closes the
 * session when the count falls to zero, and trackSessionStart opens one only when a user id is
 * set. Resume, pause and the track calls pass straight through without taking the lock.
 */
package com.dravorio.sdk.mbi;

import android.text.TextUtils;

import com.dravorio.sdk.data.PZAppData;

import java.util.Map;

import org.json.JSONObject;

/**
 * Static entry to the MBI analytics: one PZAnalyticsInstance for the process. Calls made before
 * onCreate, or after an onCreate with an unusable config, do nothing.
 */
public class PZAnalyticsSDK {

    private static final PZAnalyticsInstance INSTANCE = new PZAnalyticsInstance();

    /**
     * Started activities, counted here so a session can be told open from closed, and so a
     * handler made after the first start learns of it.
     */
    private static int startedActivities;
    /**
     * Is true from a session_start sent here until the started count falls back to 0. It keeps
     * trackSessionStart from sending twice during one stay in the foreground.
     */
    private static boolean sessionOpen;
    /**
     * Holds the last id given to setUserId. While it is null or empty, no session opens.
     */
    private static String userId;

    /**
     * The handler may come after the first activity started (PZApplication waits for the ad id
     * lookup): it is then told of the activities already started, so it sends their focus_in and
     * its count comes back to 0 when the app leaves the foreground.
     */
    public static synchronized void onCreate(PZDataConfig config) {
        // A launch id that is already present marks an earlier, working onCreate; in that case the
        // past starts are not replayed a second time.
        boolean hadHandler = !TextUtils.isEmpty(INSTANCE.getMBILaunchId());
        INSTANCE.onCreate(config);
        // Example: two activities started before the first onCreate, so startedActivities is 2 and
        // the instance gets two onStart calls here. These match the two onStop calls it will get
        // later.
        for (int i = 0; !hadHandler && i < startedActivities; i++) {
            INSTANCE.onStart();
        }
    }

    public static synchronized void onStart() {
        startedActivities++;
        INSTANCE.onStart();
    }

    public static void onResume() {
        INSTANCE.onResume();
    }

    public static void onPause() {
        INSTANCE.onPause();
    }

    /**
     * The last stop before the app leaves the foreground ends the session (the handler sends
     * session_end), so the next start may open a new one.
     */
    public static synchronized void onStop() {
        INSTANCE.onStop();
        // The > 0 check keeps an unmatched stop from pushing the count below 0. Going from 1 to 0
        // closes the session; going from 2 to 1 does not.
        if (startedActivities > 0 && --startedActivities == 0) {
            sessionOpen = false;
        }
    }

    public static void track(String eventName) {
        INSTANCE.track(eventName);
    }

    public static void track(String eventName, JSONObject properties) {
        INSTANCE.track(eventName, properties);
    }

    public static void trackMonitor(String eventName, JSONObject properties, JSONObject sdkProperties) {
        INSTANCE.trackMonitor(eventName, properties, sdkProperties);
    }

    public static void trackLaunchEnd() {
        INSTANCE.track("launch_end");
    }

    /**
     * A session belongs to a signed-in user and lasts while the app is in the foreground: it
     * opens at the login or at the first start after the app came back, once.
     */
    public static synchronized void trackSessionStart() {
        if (TextUtils.isEmpty(userId) || sessionOpen) {
            return;
        }
        sessionOpen = true;
        INSTANCE.track("session_start");
    }

    public static void trackPayment(JSONObject properties) {
        INSTANCE.track("payment", properties);
    }

    public static synchronized void setUserId(String userId) {
        PZAnalyticsSDK.userId = userId;
        INSTANCE.setUserId(userId);
    }

    public static void setAppsFlyerUserID(String appsFlyerUserId) {
        INSTANCE.setAppsFlyerUserId(appsFlyerUserId);
    }

    /**
     * The common properties every MBI event carries, as PZAppData keeps them.
     */
    public static Map<String, Object> getMBIAttrs() {
        return PZAppData.getMBIAttrs();
    }

    public static String getMBISessionId() {
        return INSTANCE.getMBISessionId();
    }

    public static String getMBILaunchId() {
        return INSTANCE.getMBILaunchId();
    }
}
