package com.appsflyer;

import android.content.Context;
import android.util.Pair;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Install;

/**
 * Stand-in for the AppsFlyer SDK: AppsFlyer's attribution back end can't run here. It keeps what a
 * test reads (events, customer user id, the conversion listener); a test plays attribution through
 * that listener (or openAttribution, for the example). It gives this install its AppsFlyer id.
 */
public class AppsFlyerLib {

    /** Each logged event: its name and values (null when none were given). */
    public static final List<Pair<String, Map<String, Object>>> EVENTS = new CopyOnWriteArrayList<>();
    public static volatile AppsFlyerConversionListener conversionListener;
    public static volatile String customerUserId;

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Plays AppsFlyer when the app is opened from an attribution link: the listener gets the link's data (a JSON object of strings). */
    public static void openAttribution(String dataJson) throws JSONException {
        JSONObject json = new JSONObject(dataJson);
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, json.getString(key));
        }
        conversionListener.onAppOpenAttribution(data);
    }

    /**
     * Keeps only the listener and ignores the key and context, whereas AppsFlyer's init configures
     * the SDK with the dev key.
     */
    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    /**
     * Empty here, whereas AppsFlyer's start reports the launch and requests conversion data.
     */
    public void start(Context context) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        EVENTS.add(Pair.create(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getSdkVersion() {
        return "stand-in";
    }

    public String getAppsFlyerUID(Context context) {
        return Install.id(context, "appsflyer.uid");
    }

    public void updateServerUninstallToken(Context context, String token) {
    }
}
