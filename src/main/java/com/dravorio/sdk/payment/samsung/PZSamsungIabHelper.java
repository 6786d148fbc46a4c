/*
 * Runs in-app purchases through a Samsung helper: it loads product info, creates a server order,
 * stores it in a local database, launches the purchase, then has the server verify the purchase
 * and consumes it. One shared instance holds the listener, context, cached product list, the
 * latest unconsumed purchase and the order being verified. initSamsung is expected to run first,
 * since it sets the context and listener and creates the database helper, and localizedProducts
 * returns early without them. enterGame repairs purchases already on the device and starts a timer
 * that retries consumption and re-verifies stored orders. Every result goes back through
 * GlobalPayListener.
 */
package com.dravorio.sdk.payment.samsung;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.payment.GlobalPayListener;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.core.PayHelper;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.samsung.payment.PZSamsungHelper;
import com.dravorio.sdk.samsung.payment.SamsungProductInfo;
import com.dravorio.sdk.samsung.payment.SamsungPurchase;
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

public class PZSamsungIabHelper {

    private static final String TAG = "PZPZSamsungIapHelper";

    public Context mContext;
    public GlobalPayListener mPaymentListener;

    /**
     * Filled with the full store result by localizedProducts or by pay's own lookup; pay only
     * starts a purchase for a product id found here.
     */
    private List<SamsungProductInfo> productInfos;
    /**
     * Last unconsumed purchase seen by processPurchases; each one in a batch overwrites it.
     * verifyOrder and the timer consume this one, and only the timer's successful consume clears
     * it.
     */
    private SamsungPurchase mPurchase;
    /**
     * Order whose verification is running on the executor; handleValidOrders skips it so the same
     * order is not verified twice in one pass.
     */
    private PZOrder mProcessOrder;

    /**
     * Created once by startTimer and never cancelled here.
     */
    private Timer timer;
    /**
     * Blocks a second pay call while one is starting; it is cleared once the order request
     * answers, not when the Samsung purchase finishes.
     */
    private boolean mInProgress = false;
    /**
     * Hold the result code and message only long enough for verifyOrder to send its timing trace,
     * then are reset to null.
     */
    private String ret_code, msg;

    /**
     * Holder idiom: the instance is built lazily and once, when getInstance first touches this
     * class.
     */
    private static final class SamsungIabHolder {
        private static final PZSamsungIabHelper INSTANCE = new PZSamsungIabHelper();
    }

    private PZSamsungIabHelper() {
    }

    public static PZSamsungIabHelper getInstance() {
        return SamsungIabHolder.INSTANCE;
    }

    boolean isInited() {
        return true;
    }

    public void initSamsung(final Activity activity, GlobalPayListener payListener) {
        mPaymentListener = payListener;
        mContext = activity;

        //数据库创建
        OperateDatabase.getInstance().createDbHelper(mContext);

        PZSamsungHelper.getInstance().init(activity);
    }

    public void enterGame() {
        try {
            // Existing purchases are handled as repairs (isRepair true), so verification sends
            // is_first 0 and success is reported through onRepairOrder rather than onPayFinish.
            ThreadPoolManager.EXECUTOR.execute(() -> PZSamsungHelper.getInstance().getPurchases(PZPlatform.getInstance().getActivity(), (code, message, purchases) -> {
                if (code == 0 && purchases != null && purchases.size() > 0) {
                    processPurchases(purchases, true);
                }
            }));
            // Safe to call again: startTimer does nothing once the timer exists.
            startTimer();
        } catch (Throwable e) {
            Logger.d("IAP localizedProducts", "getPurchases error:" + e.getMessage());
        }
    }

    /**
     * 获取平台的商品信息
     */
    public void localizedProducts(final List<String> productIds) {
        Logger.d("IAP localizedProducts", "productIds=" + productIds);
        if (mContext == null || mPaymentListener == null) {
            Logger.d("IAP localizedProducts", "init error");
            return;
        }
        // The cache keeps every item the store returned, even ones filtered out below. Example:
        // asking for ["a"] when the store returns a and b gives the listener only a, while
        // productInfos holds both.
        PZSamsungHelper.getInstance().localizedProducts(mContext, productIds, (code, message, items) -> {
            if (code == 0) {
                List<PZProduct> pzProducts = new ArrayList<>();
                productInfos = items;
                for (SamsungProductInfo info : items) {
                    //with no productIds given, all products are returned
                    if (productIds != null && productIds.size() != 0 && !productIds.contains(info.getProductID())) {
                        continue;
                    }
                    PZProduct product = new PZProduct();
                    product.setProductId(info.getProductID());
                    product.setCurrency(info.getPriceCurrencyCode());
                    product.setTitle(info.getTitle());
                    product.setPrice(info.getPrice());
                    product.setAmount(info.getAmount());
                    pzProducts.add(product);
                }

                mPaymentListener.onLocalizedProducts(code, message, pzProducts);
            } else {
                // Failure passes a null list, while success with no matches passes an empty list.
                mPaymentListener.onLocalizedProducts(code, message, null);
            }
        });
    }

    /**
     * 发起三星的支付
     */
    public void pay(final Activity activity, final PZProduct product) {
        if (!isInited()) {
            if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(59001, "Samsung init failed", null);
            }
            return;
        }

        Log.d(TAG, "Execute Samsung pay method. product=" + product.toString());

        // A repeated call while a purchase is starting returns without any listener callback.
        if (mInProgress) return;
        mInProgress = true;

        // Both a logged-in user id and a player id that has entered the game are required.
        if (TextUtils.isEmpty(PZAccount.getInstance().getCurrentUserInfo().getUserId()) || TextUtils.isEmpty(PZPlatform.getPlayer().getPlayerId())) {
            Logger.i("User not login or not enter game.");
            Analyze.tracePurchaseDetail("login", "Not login or not enter game !", null);
            if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(21001, "User not login or not enter game !", null);
            }
            mInProgress = false;
            return;
        }

        // With an empty cache, all products are loaded (null id list) and the cache is refilled
        // before searching for the product id.
        if (productInfos == null || 0 == productInfos.size()) {
            PZSamsungHelper.getInstance().localizedProducts(activity, null, new PZSamsungHelper.PZProductsListener() {
                @Override
                public void onQueryAllProducts(int code, String message, List<SamsungProductInfo> items) {
                    if (code == 0 && items != null) {
                        productInfos = items;
                        for (SamsungProductInfo info : items) {
                            if (info.getProductID().equals(product.getProductId())) {
                                startPurchase(product);
                                return;
                            }
                        }

                        mInProgress = false;
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(59003, "No product with pid" + product.getProductId() + " found in Samsung", null);
                        }
                    } else {
                        mInProgress = false;
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(59003, "No product with pid" + product.getProductId() + " found in Samsung", null);
                        }
                    }
                }
            });
        } else {
            // If the id is not in the cache the flag is cleared but no callback is sent, unlike
            // the uncached path, which reports 59003.
            for (SamsungProductInfo info : productInfos) {
                if (info.getProductID().equals(product.getProductId())) {
                    startPurchase(product);
                    return;
                }
            }
            mInProgress = false;
        }
    }

    /**
     * 开始支付操作
     */
    private void startPurchase(final PZProduct product) {
        // 1.创建订单
        PayHelper.createOrderRequest(product, "samsung", (code, message, order) -> {
            if (code == 0 && order != null) {
                // 2.本地数据库保存订单
                if (OperateDatabase.getInstance().insertOrder(order) <= 0) {
                    if (mPaymentListener != null) {
                        mPaymentListener.onPayFinish(10001, "Insert local order failed !", null);
                    }
                    mInProgress = false;
                    return;
                }
                // The local order id travels with the product id into the Samsung purchase.
                PZSamsungHelper.getInstance().startPurchase(PZPlatform.getInstance().getActivity(), product.getProductId(), order.getOrderId(), new PZSamsungHelper.PZPurchaseListener() {
                    @Override
                    public void onPurchaseFinished(int code, String message, SamsungPurchase purchase) {
                        if (code == 0 && purchase != null) {
                            Logger.d("IAP purchaseFinished:" + purchase.toJSONString());
                            List<SamsungPurchase> purchases = new ArrayList<>();
                            purchases.add(purchase);
                            // A fresh purchase goes through the non-repair path: is_first 1 and a
                            // result through onPayFinish.
                            processPurchases(purchases, false);
                        } else {
                            if (mPaymentListener != null) {
                                mPaymentListener.onPayFinish(code, message, null);
                            }
                        }
                    }
                });
            } else if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(code, message, null);
            }
            // Runs right after the purchase is launched, so mInProgress is already false before
            // onPurchaseFinished is called.
            mInProgress = false;
        });
    }

    /**
     * 验证并消耗返回的购买信息
     */
    final void processPurchases(List<SamsungPurchase> purchases, final boolean isRepair) {
        SamsungPurchase purchase;
        for (SamsungPurchase p : purchases) {
            // Purchases already consumed are skipped entirely.
            if (!p.getIsConsumed()) {
                //拿到购买记录后，需要到服务器校验购买信息是否有效，校验成功后再消耗
                purchase = p;
                mPurchase = p;
                //根据购买信息更新本地订单状态
                int ordersUpdate = OperateDatabase.getInstance().updateOrder(p);
                Log.d(TAG, "Update order count = " + ordersUpdate);
                // A purchase with no matching local order is neither verified nor reported.
                PZOrder order = OperateDatabase.getInstance().queryOrder(purchase);
                if (order != null) {
                    //单独开线程处理
                    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            mProcessOrder = order;

                            //平台验单
                            if (isRepair)
                                verifyOrder(mContext, order, true, 0);
                            else
                                verifyOrder(mContext, order, false, 1);

                            mProcessOrder = null;
                        }
                    });

                    //通知开发者
                    if (mPaymentListener != null) {
                        // Called on the current thread right away, usually before the verification
                        // on the executor has answered.
                        mPaymentListener.onPurchasedFinish(order);
                    }
                }
            }
        }
    }

    /**
     * 订单验证
     */
    public synchronized void verifyOrder(final Context context, final PZOrder order, final boolean isRepair, int retry) {
        Log.d(TAG, "verifyOrder ==isRepair= " + isRepair);

        Map<String, Object> requestParam;
        requestParam = formatRequestData(order);
        // 1 marks a fresh purchase, 0 a repair.
        requestParam.put("is_first", isRepair ? 0 : 1);

        // RUM 首次参数
        Map<String, Object> rumExtras = new HashMap<>();
        rumExtras.put("order_id", order.getOrderId());
        rumExtras.put("transaction_id", order.getTransactionId());
        rumExtras.put("is_first", isRepair ? 0 : 1);
        PZRUMHelper.getInstance().traceAPIRequestCallback(rumExtras);

        String responseData = PayHelper.verifyOrderRequest(requestParam);

        if (!TextUtils.isEmpty(responseData)) {
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                int returnCode = jsonObject.optInt("code");
                String returnMsg = jsonObject.optString("message");

                //验单成功或订单已处理，删除本地订单
                if (returnCode == 0 || returnCode == 30008) {
                    OperateDatabase.getInstance().deleteOrder(order.getOrderId());
                }

                //验单成功后消耗
                if (returnCode == 0) {
                    try {
                        // No listener is passed, so mPurchase stays set and the timer's next
                        // consume call is what clears it.
                        PZSamsungHelper.getInstance().consumePurchase(mContext, mPurchase, null);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    //统计上报
                    Analyze.tracePayment(context, order);
                }
                // Repairs report only success; fresh purchases report every server code, failures
                // included, with the order attached.
                if (isRepair) {
                    if (returnCode == 0) {
                        if (mPaymentListener != null) {
                            mPaymentListener.onRepairOrder(returnCode, "Repair order successful !", order);
                        }
                    }
                } else {
                    if (mPaymentListener != null) {
                        mPaymentListener.onPayFinish(returnCode, returnMsg, order);
                    }
                }

                ret_code = String.valueOf(returnCode);
                // The trace uses the "msg" key, while the listener above got the "message" key.
                msg = jsonObject.optString("msg");
            } catch (Throwable e) {
                e.printStackTrace();
                msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                // On a parse failure the local order stays, and repair callers get no callback.
                if (!isRepair) {
                    mPaymentListener.onPayFinish(10000, "Parse verify order data failed !", null);
                }
            }
            // Reads the url, status and cost that OkHttpUtils keeps in static fields, then resets
            // the shared values so the next call starts empty. No trace is sent when the response
            // is empty.
            PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
            OkHttpUtils.http_status = null;
            OkHttpUtils.cost = null;
            ret_code = null;
            msg = null;
        } else {
            //请求无返回，本地订单保留，由定时任务后续修复
            if (!isRepair) {
                // Called without a null check, so this path relies on initSamsung having set the
                // listener.
                mPaymentListener.onPayFinish(10000, "Verify order failed !", null);
            }
        }
    }

    /**
     * 订单数据封装
     */
    private Map<String, Object> formatRequestData(PZOrder order) {
        // Maps order fields to the server's request keys; package_channel comes from the app's
        // channel config, while channel is the order's own value.
        Map<String, Object> data = new HashMap<>();
        data.put("fpid", order.getUserId());
        data.put("game_uid", order.getPlayerId());
        data.put("appid", order.getGameId());
        data.put("appservid", order.getServerId());
        data.put("package_channel", PZChannelConfig.getInstance().getChannel());
        data.put("channel", order.getChannel());
        data.put("order_id", order.getOrderId());
        data.put("developer_payload", order.getPayload());
        data.put("amount", order.getAmount());
        data.put("currency", order.getCurrency());
        data.put("transaction_id", order.getTransactionId());

        data.put("receipt_data", order.getReceipt());

        return data;
    }

    /**
     * 定时任务
     */
    public void startTimer() {
        // First run after 1 second, then every 60 seconds counted from the end of the previous
        // run.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //消耗
                    if (mPurchase != null && PZNetUtils.isNetworkAvailable(mContext)) {
                        try {
                            PZSamsungHelper.getInstance().consumePurchase(mContext, mPurchase, new PZSamsungHelper.PZConsumePurchaseListener() {
                                @Override
                                public void onConsumeHWPurchaseFinished(int code, String message, SamsungPurchase items) {
                                    if (code == 0) {
                                        mPurchase = null;
                                    }
                                }
                            });
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                        //验单
                        handleValidOrders();
                    }
                }
            }, 1000, 60000);
        }
    }

    /**
     * 验证有效的订单
     */
    private void handleValidOrders() {
        if (!PZNetUtils.isNetworkAvailable(mContext)) {
            return;
        }
        // Runs on a separate executor so the timer thread is not held up by the network calls in
        // verifyOrder.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<PZOrder> orders = OperateDatabase.getInstance().queryValidOrders();
                if (orders.size() > 0) {
                    for (PZOrder order : orders) {
                        // The skip of the order already being verified applies only on API level
                        // 19 and above, and relies on PZOrder.equals to match it.
                        if (Build.VERSION.SDK_INT >= 19) {
                            if (mProcessOrder != null && mProcessOrder.equals(order)) {
                                continue;
                            }
                        }
                        // Each stored order is verified as a repair; since verifyOrder is
                        // synchronized, these calls wait for any fresh verification in progress.
                        verifyOrder(mContext, order, true, 0);
                    }
                }
            }
        });
    }
}
