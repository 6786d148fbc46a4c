/*
 * Turns lifecycle callbacks and track calls into DataDescription records handed to
 * DataHandle.saveClickData. track checks the config, event name and custom properties, updates
 * session and launch state, adds the AppsFlyer and user ids to the sdk properties, and assigns a
 * loop id. onStart and onStop count started components, and when the count returns to zero
 * leaveApp emits focus_out and, once a session has started, session_end. The ids, times and loop
 * counter are static and shared by every instance, while InternalState and the config belong to
 * one instance.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.utils.NtpTime;
import com.dravorio.sdk.mbi.utils.PropertyUtils;
import com.dravorio.sdk.mbi.utils.Utils;
import com.dravorio.sdk.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventHandler implements IEventHandler {

    /**
     * Taken from DataHandle.getInstance in the constructor; every tracked event is written through
     * it in trackI.
     */
    DataHandle dataHandle;

    /**
     * Per-instance flags; isRunInBackground starts true, so the first onStart emits focus_in.
     */
    public static class InternalState {
        /** Launch end event status. True - generated, false - not generated */
        boolean isLaunchEnd = false;
        /** Session start event status. True - generated, false - not generated */
        boolean isSessionStart = false;
        /** If MBI init success,state will be true; For preventing the user not strictly follow the definition **/
        boolean isInit = false;
        private boolean isRunInBackground = true;
    }

    /**
     * Loop ids cycle 1 to 30: when the counter has passed 30 it is reset to 1 before use, e.g. the
     * call that gets 30 leaves 31, and the next call resets it, uses 1 and leaves 2.
     */
    public static AtomicInteger loop_count = new AtomicInteger(1);
    /**
     * Set from the NTP-calibrated clock on session_start, so session_length in leaveApp uses the
     * same clock.
     */
    public static long session_start_time;
    /**
     * Wall-clock millis, set once together with launch_id; launch_end subtracts it from
     * System.currentTimeMillis.
     */
    public static long launch_start_time;
    public static String session_id = "";
    /**
     * Static, so only the first constructed handler creates the launch id and start time, and
     * later handlers reuse them.
     */
    public static String launch_id = "";
    /**
     * This value and fpid are written into every tracked event's sdk properties as appsflyer_id
     * and user_id.
     */
    protected static String appsflyer_id = "";
    private static String fpid = "";

    /**
     * init must run before anything reads pzDataConfig, and isInit is set here so track accepts
     * events.
     */
    private EventHandler(PZDataConfig dataConfig) {
        init(dataConfig);
        internalState = new InternalState();
        internalState.isInit = true;
        if(TextUtils.isEmpty(launch_id)) {
            launch_id = Utils.generateUniqueId();
            PZAppData.setMBILaunchId(launch_id);
            launch_start_time = System.currentTimeMillis();
        }
        dataHandle = DataHandle.getInstance(dataConfig);
    }

    @Override
    public void init(PZDataConfig config) {
        this.pzDataConfig = config;
    }

    private PZDataConfig pzDataConfig;
    /**
     * Number of onStart calls minus onStop calls; reaching zero means the app has left the
     * foreground.
     */
    private int appCount = 0;
    private InternalState internalState;

    /**
     * Returns null on a null or invalid config; each valid call builds a new handler, since no
     * instance is cached here.
     */
    public static EventHandler getInstance(PZDataConfig config) {
        if (config == null) {
            Logger.e("PZDataConfig missing");
            return null;
        }

        if (!config.isValid()) {
            Logger.e("PZDataConfig not initialized correctly");
            return null;
        }

        return new EventHandler(config);
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * trackSessionStart runs on every start, but focus_in only on the move from background to
     * foreground.
     */
    @Override
    public void onStart() {
        appCount++;
        PZAnalyticsSDK.trackSessionStart();
        if (internalState.isRunInBackground) {
            internalState.isRunInBackground = false;
            track("focus_in");
        }
    }

    @Override
    public void onStop() {
        appCount--;
        if(appCount == 0) {
            leaveApp(getContext());
        }
    }

    @Override
    public void track(String event) {
        track(event,null);
    }

    @Override
    public void track(String eventName, JSONObject customProperties) {
        track(eventName,customProperties,null);
    }

    /**
     * Checks run in order, and the first failing one drops the event without saving anything.
     */
    @Override
    public void track(String eventName, JSONObject customProperties, JSONObject sdkProperties) {
        if(!internalState.isInit) {
            Logger.w("PZAnalytics SDK is not init,please check if module is integrated!");
            return;
        }
        if(pzDataConfig == null) {
            Logger.w("Cannot track without init PZDataCollector.");
            return;
        }
        if (pzDataConfig.isDisabledEvent(eventName)) {
            Logger.d("Ignoring disabled event [" + eventName + "]");
            return;
        }
        if (PropertyUtils.isInvalidName(eventName)) {
            Log.w("ContentValues", "Event name[" + eventName + "] is invalid. Event name must be string that starts with English letter, and contains letter, number, and '_'. The max length of the event name is 50.");
            Log.e("ContentValues", "Invalid event name: " + eventName);
            return;
        }

        if (!PropertyUtils.checkProperty(customProperties)) {
            Log.w("ContentValues", "The data contains invalid key or value: " + customProperties.toString());
            Log.e("ContentValues", "Invalid properties. Please refer to SDK debug log for detail reasons.");
            return;
        }
        // Each session_start replaces the session id and start time and marks the session as
        // started for leaveApp.
        if(eventName.equals("session_start")) {
            session_id = Utils.generateUniqueId();
            PZAppData.setMBISessionId(session_id);
            session_start_time = NtpTime.getCalibratedDate().getTime();
            internalState.isSessionStart = true;
        }
        // Only the first launch_end per handler is kept, with launch_length in ms added, e.g.
        // start 1000 and now 4500 give 3500; later ones return early.
        if(eventName.equals("launch_end")) {
            if(internalState.isLaunchEnd) {
                return;
            }else{
                JSONObject launchEndJson = sdkProperties != null ? sdkProperties : new JSONObject();
                try {
                    launchEndJson.put("launch_length", System.currentTimeMillis() - launch_start_time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sdkProperties = launchEndJson;
                internalState.isLaunchEnd = true;
            }
        }
        // put writes into the caller's sdkProperties object when one is passed.
        if(sdkProperties == null) {
            sdkProperties = new JSONObject();
        }
        try {
            sdkProperties.put("appsflyer_id", appsflyer_id);
            sdkProperties.put("user_id",fpid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DataDescription description = new DataDescription(pzDataConfig.mToken,customProperties,sdkProperties);
        description.eventName = eventName;
        // A loop_id in the custom properties wins over the counter; optInt gives 0 when the value
        // is not a number.
        if(customProperties != null && customProperties.has("loop_id")) {
            description.loop_id = customProperties.optInt("loop_id");
        }else {
            if(loop_count.intValue() > 30) {
                loop_count.set(1);
            }
            description.loop_id = loop_count.intValue();
            loop_count.incrementAndGet();
        }
        trackI(description, false);
    }

    /**
     * Skips every check, the id properties and the loop id, and saves with isMonitor true.
     */
    @Override
    public void trackMonitor(String eventName,JSONObject data, JSONObject sdkProperty) {
        DataDescription description = new DataDescription(pzDataConfig.mToken,data,sdkProperty);
        description.eventName = eventName;
        trackI(description, true);
    }

    private void trackI(final DataDescription description, final boolean isMonitor) {
        dataHandle.saveClickData(description, isMonitor);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(boolean enable) {

    }

    @Override
    public Context getContext() {
        return pzDataConfig.mContext;
    }

    @Override
    public String getMBISessionId() {
        return session_id;
    }

    @Override
    public String getMBILaunchId() {
        return launch_id;
    }


    public static void setAppsFlyerId(String appsflyer_id) {
        EventHandler.appsflyer_id = appsflyer_id;
    }

    public static void setUserId(String userId) {
        EventHandler.fpid = userId;
    }

    /**
     * The background flag is set first so the next onStart emits focus_in. isSessionStart is never
     * cleared, so each later exit sends session_end measured from the last session_start, e.g.
     * start 10000 and end 70000 give session_length 60000.
     */
    private void leaveApp(final Context context) {
        internalState.isRunInBackground = true;
        track("focus_out");
        if (internalState.isSessionStart){
            JSONObject jsonObject = new JSONObject();
            long sessionEndTime = NtpTime.getCalibratedDate().getTime();
            try {
                // session_end time duration
                jsonObject.put("event_ts", sessionEndTime);
                jsonObject.put("launch_id", launch_id);
                jsonObject.put("session_id", session_id);
                jsonObject.put("loop_id", loop_count.intValue());
                jsonObject.put("session_length", sessionEndTime - session_start_time);
            } catch (Exception ignored) {}
            track("session_end",null,jsonObject);
        }
    }
}
