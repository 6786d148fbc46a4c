/*
 * Verifies purchased orders with the payment server and fetches Google Play product details,
 * reporting every outcome to the listener held by PZGooglePlayIAP. verifyOrder builds a request
 * map from the order and sends it synchronously through PayHelper. It deletes the stored order
 * when the server accepts it, and retries recursively while the response is empty. Product lookups
 * query in-app SKUs first through the subclass-supplied repository, then fall back to subscription
 * SKUs when results are short or absent. Each SkuDetails returned is cached in the static inapp or
 * subs maps, which querySkuDetailsByProductId later reads.
 */
package com.dravorio.sdk.payment.google.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZMonitor;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GooglePaySub {

    protected static final String TAG = "pz_google_iap";

    // All Product info list.
    static Map<String, Object> inapp = new HashMap<>();
    /**
     * Static caches keyed by SKU id and shared by every instance. Values are SkuDetails stored as
     * Object, so readers cast them back. Entries are only added or replaced, never removed here.
     */
    static Map<String, Object> subs = new HashMap<>();

    /**
     * Billing access used by every product query. It is dereferenced without a null check, so it
     * must be assigned before any product method runs.
     */
    protected BillingRepository repository;

    /********************** Order ************************/

    private String ret_code;

    /**
     * Blocks the calling thread for the synchronous request and recursive retries. It is
     * synchronized because ret_code is an instance field shared across calls. isRepair chooses the
     * callback: onRepairOrder only on code 0, and onPayFinish on every parsed response. retryCount
     * is the number of extra attempts after an empty response. With 2, up to three requests go out
     * before non-repair callers get onPayFinish(10000).
     */
    public synchronized void verifyOrder(final Context context, final PZOrder pzOrder, final boolean isRepair, int retryCount) {
        Map<String, Object> data = formatRequestData(pzOrder);
        // is_first is 0 for repairs and 1 for first-time verification; the same value goes into
        // the trace extras below.
        data.put("is_first", isRepair ? 0 : 1);

        Map<String, Object> extras = new HashMap<>();
        extras.put("order_id", pzOrder.getOrderId());
        extras.put("transaction_id", pzOrder.getTransactionId());
        extras.put("is_first", isRepair ? 0 : 1);
        PZRUMHelper.getInstance().traceAPIRequestCallback(extras);

        String result = PayHelper.verifyOrderRequest(data);
        String msg = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                String message = json.optString("message");
                // The local order is only removed once the server has accepted it.
                if (code == 0 || code == 30008) {
                    // Code 30008 deletes the order just as 0 does, but only 0 triggers payment
                    // tracing and the repair callback.
                    OperateDatabase.getInstance().deleteOrder(pzOrder.getOrderId());
                } else {
                    // Any other code leaves the order in the local database and reports the
                    // failure together with the callback URL.
                    PZMonitor.reportVerifyOrder(code, message, Constant.paymentCallbackUrl(), pzOrder);
                }
                //Trace payment event
                if (code == 0) {
                    Analyze.tracePayment(context, pzOrder);
                }
                // A repair that fails produces no callback at all. Non-repair callers get
                // onPayFinish with the server's code and message, including for 30008.
                if (isRepair) {
                    if (code == 0) {
                        //Repair order successful callback to PZPaymentListener
                        PZGooglePlayIAP.getInstance().getPaymentListener().onRepairOrder(code, "Repair order successful !", pzOrder);
                    }
                } else {
                    //Payment finish callback to PZPaymentListener
                    PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(code, message, pzOrder);
                }
                // The listener received the "message" key, while the trace records the "msg" key.
                ret_code = String.valueOf(code);
                msg = json.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                if (!isRepair) {
                    //Payment finish callback to PZPaymentListener
                    PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(10000, "Parse verify order data failed !", null);
                }
            }
            // OkHttpUtils exposes the last request's url, status and cost as static fields. They
            // are read here and then cleared so a later trace does not reuse them. After a parse
            // failure, ret_code is whatever the field held before, which is null after a previous
            // reset.
            PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg,  OkHttpUtils.cost);
            OkHttpUtils.http_status = null;
            OkHttpUtils.cost = null;
            ret_code = null;
        } else {
            if (retryCount > 0) {
                // Pre-decrement passes one less each time. With retryCount 1, this call passes 0,
                // and a second empty response then ends in the failure branch.
                verifyOrder(context, pzOrder, isRepair, --retryCount);
            } else {
                if (!isRepair) {
                    //Payment finish callback to PZPaymentListener
                    PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(10000, "Verify order failed !", null);
                }
            }
        }
    }

    private Map<String, Object> formatRequestData(PZOrder pzOrder) {
        // Renames order fields to the server's keys, for example user id to fpid and game id to
        // appid.
        Map<String, Object> data = new HashMap<>();
        data.put("fpid", pzOrder.getUserId());
        data.put("game_uid", pzOrder.getPlayerId());
        data.put("appid", pzOrder.getGameId());
        data.put("appservid", pzOrder.getServerId());
        data.put("package_channel", pzOrder.getPackage_channel());
        data.put("channel", pzOrder.getChannel());
        data.put("order_id", pzOrder.getOrderId());
        data.put("developer_payload", pzOrder.getPayload());
        data.put("amount", pzOrder.getAmount());
        data.put("currency", pzOrder.getCurrency());
        data.put("transaction_id", pzOrder.getTransactionId());
        data.put("receipt_data", pzOrder.getReceipt());

        return data;
    }

    /********************** Product ************************/

    protected PZProduct formatProductForOrder(PZProduct pzProduct, SkuDetails skuDetails) {
        // Keeps id and payload from the caller's product but takes every price field from Play.
        // Micros are divided by one million, so 4990000 becomes 4.99f.
        PZProduct p = new PZProduct();
        p.setProductId(pzProduct.getProductId());
        p.setPayload(pzProduct.getPayload());
        p.setAmount(skuDetails.getPriceAmountMicros() / (1000000f));
        p.setCurrency(skuDetails.getPriceCurrencyCode());
        p.setPrice(skuDetails.getPrice());
        p.setTitle(skuDetails.getTitle());
        p.setDescription(skuDetails.getDescription());
        return p;
    }

    /**
     * Acquire products info for Local !
     *
     * @param productIds Product IDs list.
     */
    protected void getSkuDetails(final List<String> productIds) {
        // An empty id list reports 52001 at once without querying Play and without a monitor
        // report.
        if (productIds.isEmpty()) {
            PZGooglePlayIAP.getInstance().getPaymentListener().onLocalizedProducts(52001, "Product IDs list is empty !", null);
            return;
        }
        repository.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productIds, new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // On failure nothing is cached. The listener and the monitor both receive 52001
                // with Play's debug message.
                if (billingResult.getResponseCode() != BillingResponseCode.OK || list == null) {
                    PZGooglePlayIAP.getInstance().getPaymentListener().onLocalizedProducts(52001, billingResult.getDebugMessage(), null);
                    handleLocalProduct("code=52001, message=" + billingResult.getDebugMessage());
                    return;
                }
                // Fewer in-app results than requested ids means some ids may be subscriptions. For
                // example, with 5 ids and 3 in-app results, all 5 ids are then queried as
                // subscriptions and both lists are merged. When the counts match, the in-app list
                // is delivered directly.
                if (productIds.size() > list.size()) {
                    for (SkuDetails skuDetail : list) {
                        inapp.put(skuDetail.getSku(), skuDetail);
                    }
                    // Without subscription support, only the in-app results are delivered.
                    if (repository.isSubscriptionSupported()) {
                        //check if any products are subscription
                        getSkuDetailsSubs(productIds, list);
                    } else {
                        Log.w(TAG, "Current device not support Subscription, So not query subscription product!");
                        convert(list);
                    }
                } else {
                    for (SkuDetails skuDetail : list) {
                        inapp.put(skuDetail.getSku(), skuDetail);
                    }
                    convert(list);
                }
            }
        });
    }

    /**
     * Acquire subscription products info !
     */
    private void getSkuDetailsSubs(List<String> productIds, final List<SkuDetails> inappSkuDetailsList) {
        // Queries the full id list, not just the ids that were missing from the in-app result.
        repository.querySkuDetailsAsync(BillingClient.SkuType.SUBS, productIds, new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // A failed subscription query is only logged; the in-app results are still
                // delivered below.
                if (billingResult.getResponseCode() != BillingResponseCode.OK || list == null) {
                    Log.w(TAG, "Acquire  subs skuDetails failed !");
                } else {
                    for (SkuDetails skuDetail : list) {
                        subs.put(skuDetail.getSku(), skuDetail);
                    }
                }
                // Sizes the merged list for both inputs; in-app entries come first, then
                // subscriptions.
                int size = 0;
                if (inappSkuDetailsList != null) {
                    size += inappSkuDetailsList.size();
                }
                if (list != null) {
                    size += list.size();
                }
                List<SkuDetails> skuDetailsList = new ArrayList<>(size);
                if (inappSkuDetailsList != null) {
                    skuDetailsList.addAll(inappSkuDetailsList);
                }
                if (list != null) {
                    skuDetailsList.addAll(list);
                }

                convert(skuDetailsList);
            }
        });
    }

    /**
     * Builds products without a payload and always reports code 0, even when the merged list is
     * empty.
     */
    private void convert(List<SkuDetails> skuDetailsList) {
        List<PZProduct> pzProductList = new ArrayList<>();
        for (SkuDetails skuDetail : skuDetailsList) {
            PZProduct pzProduct = new PZProduct();
            pzProduct.setProductId(skuDetail.getSku());
            pzProduct.setTitle(skuDetail.getTitle());
            pzProduct.setDescription(skuDetail.getDescription());
            pzProduct.setPrice(skuDetail.getPrice());
            pzProduct.setCurrency(skuDetail.getPriceCurrencyCode());
            pzProduct.setAmount(skuDetail.getPriceAmountMicros() / 1000000f);
            pzProductList.add(pzProduct);
        }
        //Acquire product details successfully onLocalizedProducts callback.
        PZGooglePlayIAP.getInstance().getPaymentListener().onLocalizedProducts(0, "Acquire product details successful !", pzProductList);
    }

    /**
     * Query skuDetail by product ID.
     */
    protected SkuDetails querySkuDetailsByProductId(String productId) {
        // Reads only what earlier queries cached, checking inapp before subs, and returns null for
        // ids never fetched. The catch turns any exception, such as a failed cast, into null.
        try {
            SkuDetails skuDetails = (SkuDetails) inapp.get(productId);
            if (skuDetails == null) {
                skuDetails = (SkuDetails) subs.get(productId);
            }
            return skuDetails;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Single-id lookup that gives the listener exactly one callback. It checks in-app first, then
     * subscriptions when supported, and passes null when nothing is found.
     */
    protected void getSkuDetail(final String productId, final GetSkuDetailListener skuDetailListener) {
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        repository.querySkuDetailsAsync(BillingClient.SkuType.INAPP, productIds, new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // Only the first element is used, since exactly one id was requested.
                if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null && list.size() > 0) {
                    SkuDetails skuDetails = list.get(0);
                    inapp.put(skuDetails.getSku(), skuDetails);
                    skuDetailListener.onSkuDetail(skuDetails);
                } else {
                    if (repository.isSubscriptionSupported()) {
                        getSkuDetailSub(productId, skuDetailListener);
                    } else {
                        Log.w(TAG, "Current device not support Subscription, So not query subscription product!");
                        skuDetailListener.onSkuDetail(null);
                    }
                }
            }
        });
    }

    private void getSkuDetailSub(final String productId, final GetSkuDetailListener skuDetailListener) {
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        repository.querySkuDetailsAsync(BillingClient.SkuType.SUBS, productIds, new SkuDetailsResponseListener() {
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK && list != null && list.size() > 0) {
                    SkuDetails skuDetails = list.get(0);
                    // Caches into subs, so later reads of inapp miss and fall through to this map.
                    subs.put(skuDetails.getSku(), skuDetails);
                    skuDetailListener.onSkuDetail(skuDetails);
                } else {
                    Log.e(TAG, billingResult.getDebugMessage());
                    skuDetailListener.onSkuDetail(null);
                }
            }
        });
    }

    private void handleLocalProduct(String message) {
        PZMonitor.reportAcquireProduct(message);
    }

    /**
     * Receives the found SkuDetails, or null when neither query returned it.
     */
    public interface GetSkuDetailListener {
        void onSkuDetail(SkuDetails skuDetails);
    }

}
