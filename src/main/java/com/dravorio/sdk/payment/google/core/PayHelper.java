/*
 * Sends order-creation and order-verification requests to the payment server and turns the
 * responses into listener callbacks. Both createOrderRequest overloads build the same JSON body
 * from app data, platform config, the current account and the player. They differ only in the
 * channel value, fixed "googleplay" or the argument, then post on ThreadPoolManager.EXECUTOR and
 * build a PZOrder from the returned order_id. verifyOrderRequest comes in an asynchronous form
 * that reports through VerifyOrderListener and a blocking form that returns the raw response,
 * which GooglePaySub.verifyOrder uses. After a parsed response, the asynchronous methods pass
 * OkHttpUtils' static url, status and cost to PZRUMHelper and then clear them.
 */
package com.dravorio.sdk.payment.google.core;

import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.PZMonitor;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.HttpUtils;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls for creating and verifying orders. Each request that runs on the thread pool keeps
 * its own ret_code and msg for its trace.
 */
public class PayHelper {

    /*********************** Create order methods ******************** */

    public static void createOrderRequest(final PZProduct pzProduct, final CreateOrderListener createOrderListener) {
        // PZAppData supplies the base fields and the order fields are added on top. The body is
        // built on the caller's thread, so account, player and config are read at call time.
        final JSONObject json = PZAppData.toJSON();
        try {
            json.put("appid", PZPlatform.getInstance().getConfig().getGameId());
            json.put("appservid", PZPlatform.getInstance().getConfig().getCallbackId());
            json.put("fpid", PZAccount.getInstance().getCurrentUserInfo().getUserId());
            json.put("game_uid", PZPlatform.getPlayer().getPlayerId());
            json.put("channel", "googleplay");
            json.put("product_id", pzProduct.getProductId());
            json.put("real_product_id", pzProduct.getProductId());
            json.put("package_channel", PZChannelConfig.getInstance().getChannel());
            json.put("developer_payload", pzProduct.getPayload());
            json.put("currency", pzProduct.getCurrency());
            json.put("http_tag", OkHttpUtils.PAY_HTTP_TAG);
        } catch (JSONException e) {
            // A failure while filling the body reports 52005 to the listener when one is given.
            if (createOrderListener != null) {
                createOrderListener.onCreateOrder(52005, "Create order request data Exception !", null);
            }
            e.printStackTrace();
        }
        // Network and parsing run on a pool thread, so every callback below arrives on that
        // thread, not the caller's.
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            public void run() {
                String ret_code = null, msg = null;
                Log.d("PayHelper", "createOrder request==" + json);
                String result = OkHttpUtils.syncPostRequest(Constant.paymentOrderUrl(), json);
                Log.d("PayHelper", "createOrder result=" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("code");
                        // Only code 0 yields an order. "data" is a string parsed as JSON, so a
                        // missing value parses "" and throws, which leads to the 50001 path.
                        if (code == 0) {
                            JSONObject data = new JSONObject(json.optString("data"));
                            String orderId = data.optString("order_id");
                            PZOrder pzOrder = new PZOrder();
                            pzOrder.setProductId(pzProduct.getProductId());
                            pzOrder.setProductName(pzProduct.getTitle());
                            // The order id comes from the server and the price from the product.
                            // User, player and server ids are read again from the session when the
                            // response arrives.
                            pzOrder.setOrderId(orderId);
                            pzOrder.setPayload(pzProduct.getPayload());
                            pzOrder.setUserId(PZAccount.getInstance().getCurrentUserInfo().getUserId());
                            pzOrder.setPlayerId(PZPlatform.getPlayer().getPlayerId());
                            pzOrder.setServerId(PZPlatform.getPlayer().getServerId());
                            pzOrder.setAmount(pzProduct.getAmount());
                            pzOrder.setCurrency(pzProduct.getCurrency());
                            pzOrder.setGameId(PZPlatform.getInstance().getConfig().getGameId());
                            pzOrder.setChannel("googleplay");
                            pzOrder.setPackage_channel(PZChannelConfig.getInstance().getChannel());
                            if (createOrderListener != null) {
                                createOrderListener.onCreateOrder(code, "", pzOrder);
                            }
                        } else {
                            if (createOrderListener != null) {
                                createOrderListener.onCreateOrder(code, json.optString("msg"), null);
                            }

                            // Non-zero codes are also sent to the monitor with the create-order
                            // URL and the product.
                            handleCreateOrderMonitor(code, json.optString("msg"), Constant.paymentOrderUrl(), pzProduct);
                        }
                        // Set here, read by the trace below.
                        ret_code = String.valueOf(code);
                        msg = json.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        if (createOrderListener != null) {
                            createOrderListener.onCreateOrder(50001, "Parse create order data exception !", null);
                        }
                    }
                    // On a parse failure, ret_code stays null while msg carries the exception
                    // text.
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                } else {
                    if (createOrderListener != null) {
                        // An empty or null response reports 10000. This path writes no trace and
                        // leaves OkHttpUtils' static fields as they are.
                        createOrderListener.onCreateOrder(10000, "Network request exception !", null);
                    }
                    handleCreateOrderMonitor(10000, "Network request exception !", Constant.paymentOrderUrl(), pzProduct);
                }
            }
        });
    }

    /**
     * Code 0 arrives with an order; other calls carry a null order with the server's code or
     * 52005, 50001 or 10000.
     */
    public interface CreateOrderListener {
        void onCreateOrder(int code, String msg, PZOrder pzOrder);
    }

    /**
     * Same flow as the overload above, except the given channel goes into both the request body
     * and the returned order.
     */
    public static void createOrderRequest(final PZProduct pzProduct, String channel, final CreateOrderListener createOrderListener) {
        final JSONObject json = PZAppData.toJSON();
        try {
            json.put("appid", PZPlatform.getInstance().getConfig().getGameId());
            json.put("appservid", PZPlatform.getInstance().getConfig().getCallbackId());
            json.put("fpid", PZAccount.getInstance().getCurrentUserInfo().getUserId());
            json.put("game_uid", PZPlatform.getPlayer().getPlayerId());
            json.put("channel", channel);
            json.put("product_id", pzProduct.getProductId());
            json.put("real_product_id", pzProduct.getProductId());
            json.put("package_channel", PZChannelConfig.getInstance().getChannel());
            json.put("developer_payload", pzProduct.getPayload());
            json.put("currency", pzProduct.getCurrency());
            json.put("http_tag", OkHttpUtils.PAY_HTTP_TAG);
        } catch (JSONException e) {
            if (createOrderListener != null) {
                createOrderListener.onCreateOrder(52005, "Create order request data Exception !", null);
            }
            e.printStackTrace();
        }
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            public void run() {
                String ret_code = null, msg = null;
                Log.d("PayHelper", "createOrder request==" + json);
                String result = OkHttpUtils.syncPostRequest(Constant.paymentOrderUrl(), json);
                Log.d("PayHelper", "createOrder result=" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("code");
                        if (code == 0) {
                            JSONObject data = new JSONObject(json.optString("data"));
                            String orderId = data.optString("order_id");
                            PZOrder pzOrder = new PZOrder();
                            pzOrder.setProductId(pzProduct.getProductId());
                            pzOrder.setProductName(pzProduct.getTitle());
                            pzOrder.setOrderId(orderId);
                            pzOrder.setPayload(pzProduct.getPayload());
                            pzOrder.setUserId(PZAccount.getInstance().getCurrentUserInfo().getUserId());
                            pzOrder.setPlayerId(PZPlatform.getPlayer().getPlayerId());
                            pzOrder.setServerId(PZPlatform.getPlayer().getServerId());
                            pzOrder.setAmount(pzProduct.getAmount());
                            pzOrder.setCurrency(pzProduct.getCurrency());
                            pzOrder.setGameId(PZPlatform.getInstance().getConfig().getGameId());
                            pzOrder.setChannel(channel);
                            pzOrder.setPackage_channel(PZChannelConfig.getInstance().getChannel());
                            if (createOrderListener != null) {
                                createOrderListener.onCreateOrder(code, "", pzOrder);
                            }
                        } else {
                            if (createOrderListener != null) {
                                createOrderListener.onCreateOrder(code, json.optString("msg"), null);
                            }
                            handleCreateOrderMonitor(code, json.optString("msg"), Constant.paymentOrderUrl(), pzProduct);
                        }
                        ret_code = String.valueOf(code);
                        msg = json.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        if (createOrderListener != null) {
                            createOrderListener.onCreateOrder(50001, "Parse create order data exception !", null);
                        }
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                } else {
                    if (createOrderListener != null) {
                        createOrderListener.onCreateOrder(10000, "Network request exception !", null);
                    }
                    handleCreateOrderMonitor(10000, "Network request exception !", Constant.paymentOrderUrl(), pzProduct);
                }
            }
        });
    }

    /**
     * Sends create-order failures to the monitor.
     */
    private static void handleCreateOrderMonitor(int code, String message, String url, PZProduct pzProduct) {
        PZMonitor.reportCreateOrder(code, message, url, pzProduct);
    }


    /*********************** Verify order methods ******************** */

    public static void verifyOrderRequest(final Map<String, Object> data, final VerifyOrderListener verifyOrderListener) {
        // Asynchronous verification. The body comes from HttpUtils.getPostJsonData plus http_tag,
        // and a failure to add the tag is only logged before sending anyway.
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            public void run() {
                String ret_code = null, msg = null;
                JSONObject json = HttpUtils.getPostJsonData(data);
                try {
                    json.put("http_tag", OkHttpUtils.PAY_HTTP_TAG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("PayHelper", "verifyOrder request=" + json);
                String result = OkHttpUtils.syncPostRequest(Constant.paymentCallbackUrl(), json);
                Log.d("PayHelper", "verifyOrder result=" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        int code = resultJson.optInt("code");
                        String message = resultJson.optString("message");
                        // The listener gets the "message" key, while the trace below records the
                        // "msg" key.
                        if (verifyOrderListener != null) {
                            verifyOrderListener.onVerifyOrder(code, message);
                        }
                        ret_code = String.valueOf(code);
                        msg = resultJson.optString("msg");
                    } catch (JSONException e) {
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        e.printStackTrace();
                        if (verifyOrderListener != null) {
                            // 50001 means the response could not be parsed; 10000 below means it
                            // was empty or null.
                            verifyOrderListener.onVerifyOrder(50001, "Parse verify order data exception !");
                        }
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                } else {
                    if (verifyOrderListener != null) {
                        verifyOrderListener.onVerifyOrder(10000, "Verify order failed !");
                    }
                }
            }
        });
    }

    /**
     * Blocking form, passing a timeout argument of 30 * 1000L. Any Throwable is swallowed and
     * returns null, which callers cannot tell apart from an empty response;
     * GooglePaySub.verifyOrder retries in both cases. It does not touch OkHttpUtils' static
     * fields, and the caller traces and clears them.
     */
    public static String verifyOrderRequest(Map<String, Object> data) {
        try {
            JSONObject json = HttpUtils.getPostJsonData(data);
            json.put("http_tag", OkHttpUtils.PAY_HTTP_TAG);
            Log.d("PayHelper", "verifyOrder http request=" + json);
            String result = OkHttpUtils.syncPostRequest(Constant.paymentCallbackUrl(), json, 30 * 1000L);
            Log.d("PayHelper", "verifyOrder http result=" + result);
            return result;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Receives the server's code and message, or 50001 or 10000 on failure.
     */
    public interface VerifyOrderListener {
        void onVerifyOrder(int code, String message);
    }

}
