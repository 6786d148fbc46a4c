/*
 * Reports SDK failures (account calls, social auth, product lookup, order creation, payment and
 * order verification) to the MBI analytics SDK as monitor events. Each report starts from one
 * shared base object, adds its own error fields and sends it under a fixed or caller-given event
 * name. The app version in that base comes from static state that init must fill first;
 * Analyze.traceLaunch does this when MBI is enabled. CodeMap turns numeric account and platform
 * codes into names.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;

import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PZMonitor {
    /**
     * Public and mutable; every report except reportAccount and reportSocialAuth sends this value
     * as its channel.
     */
    public static String channel = "GooglePlay";

    /**
     * Stays null until init runs, and org.json drops a key put with a null value, so app_version
     * is then left out.
     */
    private static String appVersion;
    public static void init(Context context) {
        appVersion = Utils.getAppVersionName(context);
    }

    /**
     * event becomes the monitor event name.
     */
    public static void reportAccount(String event, int code, String msg, String path, String type) {
        JSONObject params = getDetails();
        try {
            params.put("error_code", code);
            params.put("error_message", msg);
            params.put("url", path);
            // Here channel is the caller's type argument, not the static channel field.
            params.put("channel", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZAnalyticsSDK.trackMonitor(event, params, null);
    }

    /**
     * Always sent under the event name social_auth, with the platform in channel.
     */
    public static void reportSocialAuth(int code, String msg, String type) {
        JSONObject params = getDetails();
        try {
            params.put("error_code", code);
            params.put("error_message", msg);
            params.put("channel", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZAnalyticsSDK.trackMonitor("social_auth", params, null);
    }

    public static void reportAcquireProduct(String msg) {
        JSONObject params = getDetails();
        try {
            params.put("error_message", msg);
            params.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZAnalyticsSDK.trackMonitor("products", params, null);
    }

    /**
     * product must be non-null; only JSONException is caught, so a null product throws out of the
     * method and nothing is sent.
     */
    public static void reportCreateOrder(int code, String msg, String path, PZProduct product) {
        JSONObject params = getDetails();
        try {
            params.put("error_code", code);
            params.put("error_message", msg);
            params.put("channel", channel);
            params.put("product_id", product.getProductId());
            // product_amount comes from getAmount and paid_amount from getPrice, while both
            // currency fields use the same getCurrency value.
            params.put("product_amount", product.getAmount());
            params.put("paid_amount", product.getPrice());
            params.put("product_currency", product.getCurrency());
            params.put("paid_currency", product.getCurrency());
            params.put("url", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZAnalyticsSDK.trackMonitor("create_order", params, null);
    }

    public static void reportPay(int code, String msg, PZProduct product) {
        JSONObject params = getDetails();
        try {
            params.put("error_code", code);
            params.put("error_message", msg);
            params.put("channel", channel);
            params.put("product_id", product.getProductId());
            params.put("product_amount", product.getAmount());
            params.put("paid_amount", product.getPrice());
            params.put("product_currency", product.getCurrency());
            params.put("paid_currency", product.getCurrency());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZAnalyticsSDK.trackMonitor("pay", params, null);
    }

    /**
     * Both amount fields are taken from the order's amount, since the order has no separate paid
     * price.
     */
    public static void reportVerifyOrder(int code, String msg, String path, PZOrder order) {
        JSONObject params = getDetails();
        try {
            params.put("error_code", code);
            params.put("error_message", msg);
            params.put("channel", channel);
            params.put("product_id", order.getProductId());
            params.put("product_amount", order.getAmount());
            params.put("paid_amount", order.getAmount());
            params.put("product_currency", order.getCurrency());
            params.put("paid_currency", order.getCurrency());
            params.put("order_id", order.getOrderId());
            params.put("transaction_id", order.getTransactionId());
            params.put("url", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if a put failed, with whatever fields were added before the exception.
        PZAnalyticsSDK.trackMonitor("payment_callback", params, null);
    }

    /**
     * Builds a fresh object on each call so reports never share or overwrite each other's fields;
     * status is always failure.
     */
    private static JSONObject getDetails() {
        JSONObject params = new JSONObject();
        try {
            params.put("status", "failure");
            params.put("game_id", PZChannelConfig.getInstance().getGameId());
            params.put("lang", PZDevice.getLanguage(Locale.ENGLISH));
            params.put("sdk_version", "2.8.6");
            params.put("os", "Android");
            params.put("os_version", PZDevice.getOsVersion());
            // Reads the user stored by Analyze.traceLogin, so failures before login carry no user
            // id.
            params.put("user_id", PZAppData.getUserId());
            params.put("device_type", PZDevice.getDeviceName());
            params.put("app_version", appVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Codes 1–8 name account operations and 10, 12, 13 and 15 name platforms; getType returns null
     * for any other code, e.g. 9 or 11.
     */
    public static class CodeMap {
        static Map<Integer, String> map = new HashMap<>();

        static {
            map.put(1, "login");
            map.put(2, "session_login");
            map.put(3, "social_login");
            map.put(5, "switch_account");
            map.put(6, "bind");
            map.put(8, "unbind");
            map.put(7, "update_bind");
            map.put(4, "create_account");
            map.put(10, "Facebook");
            map.put(15, "Twitter");
            map.put(12, "VK");
            map.put(13, "Google");
        }

        public static String getType(int code) {
            return map.get(code);
        }
    }
}
