/*
 * Contract for the event implementation: configuration, forwarded lifecycle callbacks, tracking
 * overloads, monitor tracking, and the current session and launch ids.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;

import org.json.JSONObject;

public interface IEventHandler {
    void init(PZDataConfig configure);
    void onStart();
    void onStop();
    void onPause();
    void onResume();
    void track(String eventName);
    void track(String eventName, JSONObject properties);
    void track(String eventName, JSONObject properties,JSONObject sdkProperties);
    void trackMonitor(String eventName,JSONObject properties, JSONObject sdkProperties);
    boolean isEnabled();
    void setEnabled(boolean enable);
    Context getContext();
    String getMBISessionId();
    String getMBILaunchId();
}
