/*
 * Bridges wrapper calls to FPXLogAgent. init, called from StatsWrapper.init, configures the agent
 * from FPX config, the game activity and the game id, then registers it with the core SDK. trace
 * turns a params map into a custom event on that same agent instance, and it calls the agent
 * whether or not init succeeded.
 */
package com.obterex.sdk.fpx.core.wrapper.stats;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.fpx.core.base.ActivityStackManager;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class WrapperInternal {

    /**
     * Reads the log agent settings from FPX config. Any failure, including a cast error on a
     * non-String value, is logged and swallowed so wrapper init carries on. The agent, with the
     * game's id, is then the core SDK's log agent.
     */
    public void init(String gameId) {
        try {
            String appId = (String) BaseWrapperManager.getInstance().getFpxConfig("logAgent_app_id");
            String appKey = (String) BaseWrapperManager.getInstance().getFpxConfig("logAgent_app_key");
            String url = (String) BaseWrapperManager.getInstance().getFpxConfig("logAgent_url");
            String channelId = (String) BaseWrapperManager.getInstance().getFpxConfig("channel_id");
            FPXLogAgent.getInstance().init(appId, appKey, url, channelId);
            FPXLogAgent.getInstance().init(ActivityStackManager.getInstance().getGameActivity(), gameId);
            FPSDK.setLogAgent(FPXLogAgent.getInstance());
        } catch (Throwable e) {
            FPLog.e("logAgent init fail:" + e.getMessage());
        }
    }

    /**
     * event_name, event_tag and extra are cast outside the try, so a value of another type throws
     * ClassCastException out of trace.
     */
    public void trace(Map<String, Object> params) {
        String eventName = (String) params.get("event_name");
        String eventTag = (String) params.get("event_tag");
        String extraStr = (String) params.get("extra");
        // A missing extra leaves this map empty. A JSON object string such as {"lv":3,"vip":true}
        // becomes the entries lv=3 and vip=true, each keeping its JSON type.
        Map<String, Object> extras = new ConcurrentHashMap<>();
        if (extraStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(extraStr);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    extras.put(key, jsonObject.get(key));
                }
            } catch (Throwable e) {
                FPLog.d("[trace] trace fail:" + e.getMessage());
            }
        }
        // The tag is passed before the name, matching the agent's parameter order.
        FPXLogAgent.getInstance().traceCustomEvent(eventTag, eventName, extras);
    }

}
