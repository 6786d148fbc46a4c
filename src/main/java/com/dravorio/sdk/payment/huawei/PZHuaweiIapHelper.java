/*
 * Connects the SDK's payment flow to a Huawei in-app purchase helper through one shared instance.
 * initHWIap stores the listener and context and prepares the local order database. pay checks
 * login and the product list, then startPurchase creates a server order, saves it locally and
 * launches the Huawei purchase. processPurchases matches the returned purchases to stored orders
 * and runs verifyOrder on a worker thread; verifyOrder posts to the server, deletes or consumes on
 * success and reports through the listener. enterGame replays unconsumed purchases and starts a
 * timer that retries consumption and re-verifies saved orders every minute, so the fields are
 * shared between callbacks, executors and the timer thread.
 */
package com.dravorio.sdk.payment.huawei;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.huawei.payment.HWProductInfo;
import com.dravorio.sdk.huawei.payment.HWPurchase;
import com.dravorio.sdk.huawei.payment.HuaweiIAPHelper;
import com.dravorio.sdk.payment.GlobalPayListener;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.core.PayHelper;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PZHuaweiIapHelper {

    private static final String TAG = "PZHuaweiIapHelper";

    public Context mContext;
    private Timer timer;
    private String ret_code;
    private String msg;
    /**
     * Set when pay accepts a request and cleared once the server-order step ends, so overlapping
     * pay calls return without any callback.
     */
    private boolean mInProgress = false;
    /**
     * Cached Huawei product list, filled by localizedProducts or by pay's own query and searched
     * by pay before buying.
     */
    private List<HWProductInfo> productInfos;
    /**
     * Last unconsumed purchase seen by processPurchases; verifyOrder consumes it on code 0 and the
     * timer retries consumption until a consume callback returns 0.
     */
    private HWPurchase mPurchase;
    /**
     * Order being verified by a processPurchases task, so the timer sweep in handleValidOrders can
     * skip it.
     */
    private PZOrder mProcessOrder;

    public GlobalPayListener mPaymentListener;

    /**
     * The holder class is loaded only on first access, so the JVM builds the instance lazily and
     * only once.
     */
    public static PZHuaweiIapHelper getInstance() {
        return HuaweiPayHolder.INSTANCE;
    }

    private static final class HuaweiPayHolder {
        private static final PZHuaweiIapHelper INSTANCE = new PZHuaweiIapHelper();
    }

    private PZHuaweiIapHelper() {
    }


    /**
     * Needs to run before localizedProducts or pay, since both rely on mContext and
     * mPaymentListener set here.
     */
    public void initHWIap(Activity activityContext, GlobalPayListener listener) {
        mPaymentListener = listener;
        mContext = activityContext;
        OperateDatabase.getInstance().createDbHelper(mContext);
        HuaweiIAPHelper.getInstance().init(activityContext);
    }

    boolean isInited() {
        return HuaweiIAPHelper.getInstance().isInit;
    }


    /**
     * The query runs on the thread pool; a response of 0 with at least one purchase replays them
     * as repairs (isRepair true).
     */
    public void enterGame() {
        try {
            ThreadPoolManager.EXECUTOR.execute(() -> {
                HuaweiIAPHelper.getInstance().getPurchases(PZPlatform.getInstance().getActivity(),
                        (responseCode, msg, purchases) -> {
                            if (responseCode == 0 && purchases != null && purchases.size() > 0) {
                                processPurchases(purchases, true);
                            }
                        }
                );
            });
            // startTimer only creates a timer when none exists, so calling enterGame again does
            // not add a second schedule.
            startTimer();
        } catch (Throwable t) {
            Logger.d("IAP localizedProducts", "getPurchases error:" + t.getMessage());
        }
    }

    public void localizedProducts(final List<String> productIds) {
        Logger.d("IAP localizedProducts", "productIds=" + productIds);
        // Before init this returns without calling the listener at all.
        if (mContext == null || mPaymentListener == null) {
            Logger.d("IAP localizedProducts", "init error");
            return;
        } else {
            HuaweiIAPHelper.getInstance().localizedProducts(mContext, productIds, (responseCode, msg, productInfos) -> {
                if (responseCode == 0) {
                    List<PZProduct> products = new ArrayList<>();
                    // The full returned list is cached even when fewer products are reported, so
                    // pay can later match any id.
                    this.productInfos = productInfos;
                    for (HWProductInfo productInfo : productInfos) {
                        // A null or empty id list keeps every product; otherwise only requested
                        // ids are converted to PZProduct.
                        if (productIds == null || productIds.size() == 0 || productIds.contains(productInfo.getProductID())) {
                            PZProduct pzProduct = new PZProduct();
                            pzProduct.setProductId(productInfo.getProductID());
                            pzProduct.setCurrency(productInfo.getPriceCurrencyCode());
                            pzProduct.setAmount(productInfo.getAmount());
                            pzProduct.setTitle(productInfo.getTitle());
                            pzProduct.setPrice(productInfo.getPrice());
                            products.add(pzProduct);
                        }
                    }
                    mPaymentListener.onLocalizedProducts(responseCode, msg, products);
                } else {
                    mPaymentListener.onLocalizedProducts(responseCode, msg, null);
                }
            });
        }
    }

    /**
     * 支付
     */
    public void pay(final Activity activity, final PZProduct product) {
        // When the Huawei helper is not ready the caller gets 58001 and init is retried, but this
        // request is dropped and pay must be called again.
        if (!isInited()) {
            if (mPaymentListener != null)
                mPaymentListener.onPayFinish(58001, "Huawei init failed", null);
            HuaweiIAPHelper.getInstance().init(activity);
            return;
        }
        Log.d(TAG, "Execute Huawei pay method." + " product=" + product.toString());
        // Pay calls are ignored while another one is in progress.
        // Every exit path below must clear mInProgress.
        if (mInProgress) {
            return;
        }

        mInProgress = true;
        // Both an account user id and a player id are required; either one empty fails with 21001.
        if (TextUtils.isEmpty(PZAccount.getInstance().getCurrentUserInfo().getUserId()) || TextUtils.isEmpty(PZPlatform.getPlayer().getPlayerId())) {
            Logger.i("User not login or not enter game.");
            Analyze.tracePurchaseDetail("login", "Not login or not enter game !", null);
            if (mPaymentListener != null)
                mPaymentListener.onPayFinish(21001, "User not login or not enter game !", null);
            mInProgress = false;
            return;
        }
        // With no cache, all products are fetched (null id list), cached, and the purchase
        // continues inside the callback.
        if (productInfos == null || productInfos.size() == 0) {
            HuaweiIAPHelper.getInstance().localizedProducts(activity, null, new HuaweiIAPHelper.PZHWProductsListener() {
                @Override
                public void onQueryAllProducts(int responseCode, String msg, List<HWProductInfo> list) {
                    if (responseCode == 0 && list != null) {
                        productInfos = list;
                        for (HWProductInfo productInfo : list) {
                            // Exact id match starts the purchase; leaving mInProgress set is fine
                            // because startPurchase clears it.
                            if (productInfo.getProductID().equals(product.getProductId())) {
                                startPurchase(product);
                                return;
                            }
                        }
                        mInProgress = false;
                        if (mPaymentListener != null)
                            mPaymentListener.onPayFinish(58003,
                                    "No product with pid" + product.getProductId() + " found in Huawei", null);
                    } else {
                        mInProgress = false;
                        if (mPaymentListener != null)
                            mPaymentListener.onPayFinish(58003,
                                    "No product with pid" + product.getProductId() + " found in Huawei", null);
                    }
                }
            });
            return;
        }

        for (HWProductInfo productInfo : productInfos) {
            if (productInfo.getProductID().equals(product.getProductId())) {
                startPurchase(product);
                return;
            }
        }
        // The product is absent from the cache: the flag is cleared, but the listener is not
        // called.
        mInProgress = false;
    }


    private void startPurchase(final PZProduct product) {
        // Asks the game server for an order tagged with the "huawei" channel before Huawei is
        // involved.
        PayHelper.createOrderRequest(product, "huawei", (responseCode, msg, order) -> {
            if (responseCode == 0 && order != null) {
                // The order is stored locally first, so it can be found again by processPurchases
                // and re-verified by the timer even if the app stops mid-purchase.
                long rowId = OperateDatabase.getInstance().insertOrder(order);//插入订单
                if (rowId <= 0) {
                    //插入本地订单失败
                    if (mPaymentListener != null)
                        mPaymentListener.onPayFinish(10001, "Insert local order failed !", null);
                    mInProgress = false;
                    return;
                }
                // The server order id is passed along with the product id to Huawei's purchase
                // call.
                HuaweiIAPHelper.getInstance().startPurchase(PZPlatform.getInstance().getActivity(), product.getProductId(), order.getOrderId(), new HuaweiIAPHelper.PZHWPurchaseListener() {
                    @Override
                    public void onPurchaseFinished(int responseCode, String msg, HWPurchase purchase) {
                        if (responseCode == 0 && purchase != null) {
                            Logger.d("IAP purchaseFinished:" + purchase.toJSONString());
                            List<HWPurchase> purchases = new ArrayList<>();
                            purchases.add(purchase);
                            // A successful purchase goes through the same path as replayed ones,
                            // but with isRepair false so the buyer gets onPayFinish.
                            processPurchases(purchases, false);
                        } else {
                            if (mPaymentListener != null)
                                mPaymentListener.onPayFinish(responseCode, msg, null);
                        }
                    }
                });
            } else if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(responseCode, msg, null);
            }
            // Reached on every path of this callback once the Huawei purchase has been launched,
            // so a new pay can start before the purchase itself completes.
            mInProgress = false;
        });
    }

    final void processPurchases(List<HWPurchase> purchases, final boolean isRepair) {
        for (HWPurchase purchase : purchases) {
            // Consumed purchases are already settled and are skipped.
            if (purchase.getIsConsumed()) {
                continue;
            }
            mPurchase = purchase;
            // The stored order is updated from the purchase before it is read back, so the order
            // sent for verification carries the purchase data.
            Log.d(TAG, "Update order count = " + OperateDatabase.getInstance().updateOrder(purchase));
            PZOrder order = OperateDatabase.getInstance().queryOrder(purchase);
            // Purchases with no matching local order are skipped without verification or callback.
            if (order == null) {
                continue;
            }
            ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    mProcessOrder = order;
                    // Repairs send is_first 0, fresh purchases 1; the retry argument is not read
                    // by verifyOrder.
                    if (isRepair) {
                        verifyOrder(mContext, order, true, 0);
                    } else {
                        verifyOrder(mContext, order, false, 1);
                    }
                    mProcessOrder = null;
                }
            });
            // Called right after queueing, before the server verification has answered.
            if (mPaymentListener != null) {
                mPaymentListener.onPurchasedFinish(order);
            }
        }
    }


    /**
     * Does blocking network work, so it runs on executor threads; synchronized makes calls from
     * processPurchases and the timer sweep run one at a time.
     */
    public synchronized void verifyOrder(final Context context, final PZOrder order,
                                         final boolean isRepair, int retry) {
        Log.d(TAG, "verifyOrder ==isRepair= " + isRepair);
        Map<String, Object> map = formatRequestData(order);
        map.put("is_first", isRepair ? 0 : 1);
        Map<String, Object> values = new HashMap<>();
        values.put("order_id", order.getOrderId());
        values.put("transaction_id", order.getTransactionId());
        values.put("is_first", isRepair ? 0 : 1);
        PZRUMHelper.getInstance().traceAPIRequestCallback(values);
        String result = PayHelper.verifyOrderRequest(map);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                // 30008 also removes the local order, but only 0 consumes the purchase and records
                // the payment; for example 30008 on a fresh purchase deletes the order and reports
                // onPayFinish(30008, message, order) without consuming.
                if (code == 0 || code == 30008) {//验证订单成功,则删除本地该订单
                    OperateDatabase.getInstance().deleteOrder(order.getOrderId());
                }
                if (code == 0) {
                    //consume purchase
                    try {
                        // Consumes whatever purchase mPurchase holds at this moment, the one
                        // processPurchases stored last.
                        HuaweiIAPHelper.getInstance().consumePurchase(mContext, mPurchase, null);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    Analyze.tracePayment(context, order);
                }
                // Repairs report only success through onRepairOrder; fresh purchases report every
                // server code through onPayFinish.
                if (isRepair) {
                    if (code == 0 && mPaymentListener != null) {
                        mPaymentListener.onRepairOrder(code, "Repair order successful !", order);
                    }
                } else {
                    if (mPaymentListener != null) {
                        mPaymentListener.onPayFinish(code, message, order);
                    }
                }
                ret_code = String.valueOf(code);
                // The tracing message comes from the "msg" key, while the listener got the
                // "message" key.
                msg = jsonObject.optString("msg");
            } catch (Throwable e) {
                e.printStackTrace();
                msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                // A reply that cannot be parsed is reported with 10000 only for fresh purchases;
                // repairs stay stored for the timer to retry.
                if (!isRepair) {
                    mPaymentListener.onPayFinish(10000, "Parse verify order data failed !", null);
                }
            }
            // Request timing is read from static OkHttpUtils fields, then those and ret_code/msg
            // are cleared so the next verification does not report stale values.
            PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
            OkHttpUtils.http_status = null;
            OkHttpUtils.cost = null;
            ret_code = null;
            msg = null;
        } else {
            // An empty reply leaves the local order in place; only a fresh purchase is told of the
            // failure.
            if (!isRepair) {
                mPaymentListener.onPayFinish(10000, "Verify order failed !", null);
            }
        }
    }


    /**
     * Builds the verification body from the stored order, adding the packaging channel from
     * PZChannelConfig beside the order's own channel.
     */
    private Map<String, Object> formatRequestData(PZOrder order) {
        Map<String, Object> map = new HashMap<>();
        map.put("fpid", order.getUserId());
        map.put("game_uid", order.getPlayerId());
        map.put("appid", order.getGameId());
        map.put("appservid", order.getServerId());
        map.put("package_channel", PZChannelConfig.getInstance().getChannel());
        map.put("channel", order.getChannel());
        map.put("order_id", order.getOrderId());
        map.put("developer_payload", order.getPayload());
        map.put("amount", order.getAmount());
        map.put("currency", order.getCurrency());
        map.put("transaction_id", order.getTransactionId());
        map.put("receipt_data", order.getReceipt());
        return map;
    }

    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // First run after 1000 ms, then every 60 * 1000 = 60000 ms on the timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The sweep runs only while an unconsumed purchase is pending and the network
                    // is up; with mPurchase null, stored orders are not re-verified by the timer.
                    if (mPurchase != null && PZNetUtils.isNetworkAvailable(mContext)) {
                        try {
                            HuaweiIAPHelper.getInstance().consumePurchase(
                                    mContext, mPurchase, new HuaweiIAPHelper.PZConsumeHWPurchaseListener() {
                                        @Override
                                        public void onConsumeHWPurchaseFinished(int responseCode, String msg, HWPurchase purchase) {
                                            if (responseCode == 0) {
                                                // Cleared only on a 0 response, so a failed consume
                                                // is retried on the next tick.
                                                mPurchase = null;
                                            }
                                        }
                                    }
                            );
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        handleValidOrders();
                    }
                }
            }, 1000, 60 * 1000);
        }
    }

    private void handleValidOrders() {
        // Network is checked again because the sweep is queued separately from the timer tick.
        if (!PZNetUtils.isNetworkAvailable(mContext)) {
            return;
        }
        // The single-thread executor runs sweeps in order, so two ticks do not verify the same
        // stored orders at once.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<PZOrder> orders = OperateDatabase.getInstance().queryValidOrders();
                if (orders.size() > 0) {
                    for (PZOrder order : orders) {
                        // On KITKAT and later, when a processPurchases task is verifying an order,
                        // that order is skipped by equals; otherwise every stored order is
                        // re-verified as a repair.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mProcessOrder != null) {
                            if (!mProcessOrder.equals(order)) {
                                verifyOrder(mContext, order, true, 0);
                            }
                        } else {
                            verifyOrder(mContext, order, true, 0);
                        }
                    }
                }
            }
        });
    }
}
