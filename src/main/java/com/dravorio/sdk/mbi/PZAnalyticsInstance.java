package com.dravorio.sdk.mbi;

import com.dravorio.sdk.utils.Logger;

import org.json.JSONObject;

/**
 * <p>
 * Entry point for tracking events with Puzzle Data. Lifecycle callbacks and
 * {@link #track(String, JSONObject)} calls are forwarded to the event handler
 * created in {@link #onCreate(PZDataConfig)}.
 * </p>
 */
public class PZAnalyticsInstance {


    private IEventHandler eventHandler;

    /**
     * A repeat call only replaces the existing handler's config. launch_start is still tracked on
     * every call.
     */
    public void onCreate(final PZDataConfig dataConfig) {
        if (dataConfig == null) {
            Logger.e("PZDataConfig missing");
            return;
        }

        if (!dataConfig.isValid()) {
            Logger.e("PZDataConfig not initialized correctly");
            return;
        }
        if (eventHandler != null) {
            //update config
            eventHandler.init(dataConfig);

            Logger.e("MBI already initialized");
        }else {
            // This may return null, in which case every later call on this instance does nothing.
            eventHandler = EventHandler.getInstance(dataConfig);
        }
        track("launch_start");
    }

    public void onStart() {
        if(!checkEventHandler()) {
            return;
        }
        eventHandler.onStart();
    }

    public void onStop() {
        if(!checkEventHandler()) {
            return;
        }
        eventHandler.onStop();
    }

    public void onPause() {
        if(!checkEventHandler()) {
            return;
        }
        eventHandler.onPause();
    }

    public void onResume() {
        if(!checkEventHandler()) {
            return;
        }
        eventHandler.onResume();
    }




    /**
     * track Event
     *
     * @param eventName target_eventName
     */
    public void track(final String eventName) {
        if(!checkEventHandler()) {
            return;
        }
        eventHandler.track(eventName);
    }

    /**
     * track Event
     *
     * @param eventName  target_eventName
     * @param properties properties_data
     */
    public void track(final String eventName, final JSONObject properties) {
        if(!checkEventHandler()) {
            return;
        }
        eventHandler.track(eventName, properties);
    }

    /**
     * track Event
     *
     * @param eventName  target_eventName
     * @param properties 正常的 CustomProperties
     * @param sdkProperties 各个模块自定义跟随事件的数据
     */
    public void track(final String eventName, final JSONObject properties, final JSONObject sdkProperties) {
        if(!checkEventHandler()) {
            return;
        }
        eventHandler.track(eventName, properties,sdkProperties);
    }

    public void trackMonitor(String eventName, JSONObject properties, JSONObject sdkProperties){
        if(!checkEventHandler()) {
            return;
        }
        eventHandler.trackMonitor(eventName,properties,sdkProperties);
    }


    /**
     * get mbi_session_id
     * @return mbi_session_id
     */
    public String getMBISessionId() {
        if(!checkEventHandler()) {
            return "";
        }
        return eventHandler.getMBISessionId();
    }

    /**
     * get mbi_launch_id
     * @return mbi_launch_id
     */
    public String getMBILaunchId() {
        if(!checkEventHandler()) {
            return "";
        }
        return eventHandler.getMBILaunchId();
    }

    /**
     * 若需要 appsflyerid,请在此处进行赋值
     * @param userId
     */
    public void setAppsFlyerUserId(String userId) {
        // The value is static, so it reaches every handler and can be set before onCreate.
        EventHandler.setAppsFlyerId(userId);
    }

    public void setUserId(String userId) {
        EventHandler.setUserId(userId);
    }


    /**
     * Every public call goes through this check. Before a successful onCreate, calls are ignored
     * and the getters return "".
     */
    private boolean checkEventHandler() {
        if(eventHandler == null) {
            return false;
        }
        return true;
    }


}
