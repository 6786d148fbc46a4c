/*
 * Builds RUM events as JSON strings and hands them to a handler that an outside caller registers,
 * per the log text the Unity side. Each event is the caller's attributes merged with the app-wide
 * RUM attributes from PZAppData and wrapped as {"ev": name, "attrs": {...}}. Until
 * setRUMHandleEvent is called, events are dropped with a warning.
 */
package com.dravorio.sdk.analyze;

import android.util.Log;

import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.data.PZAppData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PZRUMHelper {
    private static volatile PZRUMHelper _instance;
    private RUMHandleEvent rumHandleEvent;

    public static PZRUMHelper getInstance() {
        if (null == _instance) {
            synchronized (PZRUMHelper.class) {
                if (null == _instance) {
                    _instance = new PZRUMHelper();
                }
            }
        }
        return _instance;
    }

    private PZRUMHelper() {

    }

    /**
     * Package-private, reached through Analyze.tracePurchaseDetail; a null order is sent as an
     * empty order_id.
     */
    void tracePurchaseDetail(String action, String reason, String order) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        params.put("reason", reason);
        params.put("order_id", order == null ? "" : order);
        traceEvent("purchasing", params);
    }

    public synchronized void traceAPIRequestCostTime(String url, String http_status, String code, String error, String cost) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("http_status", http_status);
        params.put("ret_code", code);
        params.put("msg", error);
        params.put("cost", cost);
        traceEvent("apicost", params);
    }

    public synchronized void traceAPIRequestCallback(Map<String, Object> params) {
        traceEvent("callback", params);
    }

    /**
     * params must be non-null and is modified in place; the global RUM attributes overwrite caller
     * keys with the same name.
     */
    public void traceEvent(String name, Map<String, Object> params) {
        params.putAll(PZAppData.getRUMAttrs());
        try {
            JSONObject data = new JSONObject();
            data.put("ev", name);
            data.put("attrs", new JSONObject(params));
            // The handler is read without locking, so an event may go to the old or new handler
            // while setRUMHandleEvent runs.
            if (rumHandleEvent != null)
                rumHandleEvent.handleEvent(data.toString());
            else
                Log.w("PZRUMHelper", "rumHandleEvent is null, Unity need call setRUMHandleEvent method.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRUMHandleEvent(RUMHandleEvent rumHandleEvent) {
        this.rumHandleEvent = rumHandleEvent;
    }
}
