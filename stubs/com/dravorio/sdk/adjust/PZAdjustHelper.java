package com.dravorio.sdk.adjust;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.payment.PZOrder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Install;

/**
 * Stand-in for the maker's Adjust plugin (over the Adjust SDK, whose attribution back end can't run
 * here). It keeps each event for a test to read (token, user id, callback parameters with Adjust's
 * session callback parameters, and an order's revenue, currency and id). With no ad network here,
 * every install is organic.
 */
public final class PZAdjustHelper {

    public static final List<Map<String, Object>> EVENTS = new CopyOnWriteArrayList<>();

    private static volatile Application application;

    private PZAdjustHelper() {
    }

    public static void onAppCreate(Application app, String token, boolean isSandbox) {
        application = app;
    }

    public static void traceEvent(String token, PZUserInfo userInfo, Map<String, Object> params) {
        traceEvent(token, userInfo, params, null);
    }

    /** An event without a token is dropped, as Adjust drops it. */
    public static void traceEvent(String token, PZUserInfo userInfo, Map<String, Object> params, PZOrder order) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, Object> callbackParameters = new HashMap<>(Adjust.SESSION_CALLBACK_PARAMETERS);
        if (params != null) {
            callbackParameters.putAll(params);
        }
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("token", token);
        event.put("user_id", userInfo == null ? null : userInfo.getUserId());
        event.put("callback_parameters", callbackParameters);
        if (order != null) {
            event.put("revenue", (double) order.getAmount());
            event.put("currency", order.getCurrency());
            event.put("order_id", order.getOrderId());
        }
        EVENTS.add(event);
    }

    /** The install's attribution as JSON, "" before Adjust has started. */
    public static String getAdjustAttribution() {
        Application app = application;
        if (app == null) {
            return "";
        }
        try {
            return new JSONObject().put("adid", Install.id(app, "adjust.adid"))
                    .put("trackerName", "Organic").put("network", "Organic").toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static void setPushToken(Context context, String token) {
    }
}
