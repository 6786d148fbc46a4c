/*
 * Connects game purchases to FacebookIAPHelper and to a local order database, with server
 * verification of each purchase. initFBIap stores the listener and context and opens the database.
 * pay checks readiness, login and the catalog, then startPurchase creates a server order, saves it
 * locally and opens the Facebook purchase. processPurchases matches each unconsumed purchase to
 * its local order, verifies it on a pool thread through verifyOrder and consumes it. enterGame
 * replays purchases that are still unconsumed as repairs and starts a timer. Every minute that
 * timer retries the pending consume and re-verifies stored orders. The helper keeps shared state
 * in mInProgress, mPurchase, mProcessOrder and productInfos.
 */
package com.dravorio.sdk.payment.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.facebook.payment.FBProductInfo;
import com.dravorio.sdk.facebook.payment.FBPurchase;
import com.dravorio.sdk.facebook.payment.FacebookIAPHelper;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PZFacebookIapHelper {

    private static final String TAG = "PZFacebookIapHelper";

    /**
     * Scratch values for the RUM trace, filled during verifyOrder and reset to null after the
     * trace. They are shared fields, so they depend on verifyOrder being synchronized.
     */
    private String ret_code, msg;
    private Timer timer;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that thread-safe without locking.
     */
    private static final class FacebookPayHolder {
        private static final PZFacebookIapHelper INSTANCE = new PZFacebookIapHelper();
    }

    private PZFacebookIapHelper() {
    }

    public static PZFacebookIapHelper getInstance() {
        return FacebookPayHolder.INSTANCE;
    }

    public GlobalPayListener mPaymentListener;
    public Context mContext;
    /**
     * The order that a processPurchases task is verifying right now. handleValidOrders skips it so
     * the timer does not verify it a second time at the same moment.
     */
    private PZOrder mProcessOrder;

    boolean isInited() {
        return FacebookIAPHelper.getInstance().isInit;
    }

    /**
     * Must run before localizedProducts, which returns early without a context and listener. It
     * must also run before any callback can reach the listener. mContext holds the activity passed
     * here.
     */
    public void initFBIap(Activity activity, GlobalPayListener listener) {
        this.mPaymentListener = listener;
        this.mContext = activity;
        FacebookIAPHelper.getInstance().init(activity);
        // The database helper has to exist before startPurchase inserts orders and
        // processPurchases queries them.
        OperateDatabase.getInstance().createDbHelper(mContext);
    }

    /**
     * Catalog cache, assigned only by pay's first successful catalog query. An empty product list
     * is also cached, but pay treats an empty cache as missing and queries again.
     */
    private List<FBProductInfo> productInfos;

    /**
     * Runs the purchase query on a pool thread so the caller is not blocked. A repeated call
     * queries again, but startTimer keeps the single timer that already exists.
     */
    public void enterGame() {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FacebookIAPHelper.getInstance().getPurchases(PZPlatform.getInstance().getActivity(), null, new FacebookIAPHelper.PZFBGetPurchasesListener() {
                    @Override
                    public void onPurchasesResult(int responseCode, String msg, List<FBPurchase> purchases) {
                        // An error comes with no list.
                        if (responseCode != 0) {
                            return;
                        }
                        for (FBPurchase purchase:purchases) {
                            Logger.d("enterGame:getPurchases:"+purchase.toJSONString()+"\n");
                        }
                        // Only a non-empty list is processed, with isRepair true. Verification
                        // then sends is_first 0, and only successful results are reported, through
                        // onRepairOrder.
                        if (responseCode == 0 && purchases.size() > 0) {
                            //处理掉单
                            processPurchases(purchases, true);
                        }
                    }
                });
            }
        });
        this.startTimer();
    }

    public void localizedProducts(final List<String> productIds) {
        Log.d("IAP localizedProducts", "productIds=" + productIds);
        if (mContext == null || mPaymentListener == null) {
            Log.d("IAP localizedProducts", "init error");
            return;
        }

        FacebookIAPHelper.getInstance().getCatalog(mContext, null, (responseCode, msg, infoList) -> {
            if (responseCode == 0) {
                List<PZProduct> productList = new ArrayList<>();
                for (FBProductInfo info : infoList) {
                    // A null or empty id list keeps every catalog item. For example, ids ["a"]
                    // against a catalog of a and b yield only a. On failure the listener receives
                    // null instead of a list.
                    if (productIds == null || productIds.size() == 0 || productIds.contains(info.getProductID())) {
                        PZProduct product = new PZProduct();
                        product.setProductId(info.getProductID());
                        product.setCurrency(info.getPriceCurrencyCode());
                        product.setTitle(info.getTitle());
                        product.setPrice(info.getPrice());
                        product.setAmount(info.getAmount());
                        productList.add(product);
                    }
                }
                mPaymentListener.onLocalizedProducts(responseCode, msg, productList);
            } else {
                mPaymentListener.onLocalizedProducts(responseCode, msg, null);
            }
        });
    }

    /**
     * The last unconsumed purchase seen by processPurchases. The timer retries consuming it until
     * a consume callback returns 0, which clears it.
     */
    private FBPurchase mPurchase;

    /**
     * The checks run in order: initialization, the in-progress flag, login, then the catalog. Each
     * failure after the flag is raised clears the flag before it reports.
     */
    public void pay(final Activity activity, final PZProduct product) {
        //未成功初始化时，回调错误码并重新初始化
        if (!isInited()) {
            if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(53001, "Facebook init failed", null);
            }
            // Only starts initialization again. This call still fails with 53001, so the game has
            // to call pay again.
            FacebookIAPHelper.getInstance().init(activity);
            return;
        }
        Log.d(TAG, "Execute Facebook pay method. product=" + product.toString());
        // While a pay is in progress, further pay calls return with no callback.
        if (mInProgress) {
            return;
        }
        // Raised before the login check, so an overlapping call is rejected even while this one is
        // still checking.
        mInProgress = true;

        //未登录或没有进入游戏，则直接回调失败
        if (TextUtils.isEmpty(PZAccount.getInstance().getCurrentUserInfo().getUserId()) || TextUtils.isEmpty(PZPlatform.getPlayer().getPlayerId())) {
            Logger.i("User not login or not enter game.");
            String msg = "User not login or not enter game !";
            Analyze.tracePurchaseDetail("login", msg, null);
            if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(21001, msg, null);
            }
            mInProgress = false;
            return;
        }

        // The catalog is cached after the first successful query. Later calls only check the
        // cache, and a cached catalog without the id clears the flag and answers 53003.
        if (productInfos != null && productInfos.size() != 0) {
            for (FBProductInfo facebookDetails : productInfos) {
                if (facebookDetails.getProductID().equals(product.getProductId())) {
                    startPurchase(product);
                    return;
                }
            }
            mInProgress = false;
            if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(53003, "No product with pid" + product.getProductId() + " found in Facebook", null);
            }
        } else {
            // No usable cache yet, so the catalog is fetched. A failed query or a missing id also
            // reports 53003.
            FacebookIAPHelper.getInstance().getCatalog(activity, null, new FacebookIAPHelper.PZFBProductsListener() {
                @Override
                public void onQueryAllProducts(int code, String msg, List<FBProductInfo> products) {
                    if (code == 0 && products != null) {
                        // Cached only when the query succeeds with a non-null list.
                        productInfos = products;
                        for (FBProductInfo facebookDetails : products) {
                            if (facebookDetails.getProductID().equals(product.getProductId())) {
                                startPurchase(product);
                                return;
                            }
                        }
                        mInProgress = false;
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(53003, "No product with pid" + product.getProductId() + " found in Facebook", null);
                        }
                    } else {
                        mInProgress = false;
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(53003, "No product with pid" + product.getProductId() + " found in Facebook", null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Creates a server order on the "facebookcloud" channel and saves it locally before the
     * purchase opens. processPurchases can only verify a purchase whose local row queryOrder
     * finds, so without the saved row a completed purchase would be consumed but never verified.
     */
    private void startPurchase(final PZProduct product) {
        PayHelper.createOrderRequest(product, "facebookcloud", new PayHelper.CreateOrderListener() {
            @Override
            public void onCreateOrder(int code, String msg, final PZOrder order) {
                if (code == 0 && order != null) {
                    long id = OperateDatabase.getInstance().insertOrder(order);
                    // An id of zero or less means the local insert failed. The purchase is then
                    // never started, and the listener receives 10001.
                    if (id <= 0) {
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(10001, "Insert local order failed !", null);
                        }
                        mInProgress = false;
                        return;
                    }
                    // The server order id goes to Facebook with the product id, so the purchase
                    // can later be matched to the local order.
                    FacebookIAPHelper.getInstance().startPurchase(PZPlatform.getInstance().getActivity(), product.getProductId(), order.getOrderId(), new FacebookIAPHelper.PZFBPurchaseListener() {
                        @Override
                        public void onPurchaseFinished(int code, String msg, FBPurchase purchase) {
                            if (code == 0 && purchase != null) {
                                Logger.d("IAP purchaseFinished:" + purchase.toJSONString());
                                List<FBPurchase> purchaseList = new ArrayList<>();
                                purchaseList.add(purchase);
                                // Wrapping the single purchase in a list reuses processPurchases
                                // with isRepair false, so verification reports through
                                // onPayFinish.
                                processPurchases(purchaseList, false);
                            } else {
                                if (mPaymentListener != null) {
                                    mPaymentListener.onPayFinish(code, msg, null);
                                }
                            }
                        }
                    });
                } else if (mPaymentListener != null) {
                    mPaymentListener.onPayFinish(code, msg, null);
                }
                // Cleared on each path through this callback, including right after handing off to
                // Facebook. The insert failure path has already cleared it before returning.
                mInProgress = false;
            }
        });
    }

    /**
     * Already consumed purchases are skipped. updateOrder writes the purchase into its local
     * order, and queryOrder reads that order back. A repair gets no retry and a new purchase gets
     * one retry, so a new purchase sends at most two verify requests. The purchase is consumed
     * whether or not a local order was found.
     */
    private void processPurchases(List<FBPurchase> purchases, final boolean isRepair) {
        for (final FBPurchase purchase : purchases) {
            if (!purchase.getIsConsumed()) {
                mPurchase = purchase;
                Log.d(TAG, "Update order count = " + OperateDatabase.getInstance().updateOrder(purchase));
                final PZOrder order = OperateDatabase.getInstance().queryOrder(purchase);
                if (order != null) {
                    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only one order is tracked here, so if several purchases are verified
                            // at once, the timer's skip covers whichever one was set last.
                            mProcessOrder = order;
                            if (isRepair) {
                                verifyOrder(mContext, order, true, 0);
                            } else {
                                verifyOrder(mContext, order, false, 1);
                            }
                            mProcessOrder = null;
                        }
                    });

                    // Called right after the verification task is queued, so it usually fires
                    // before the server result arrives.
                    if (mPaymentListener != null) {
                        mPaymentListener.onPurchasedFinish(order);
                    }
                }

                try {
                    // Passing a null listener leaves mPurchase set, so the timer attempts the
                    // consume again later.
                    FacebookIAPHelper.getInstance().consumePurchase(mContext, purchase, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 校验订单
     */
    public synchronized void verifyOrder(final Context ctx, final PZOrder order, final boolean isRepair, int repeatCount) {
        Map<String, Object> params = formatRequestData(order);
        // is_first is 1 for a new purchase and 0 for a repair, both in the request and in the RUM
        // attributes.
        params.put("is_first", isRepair ? 0 : 1);

        //RUM自定义上报 API请求时间
        Map<String, Object> custom_attribute = new HashMap<>();
        custom_attribute.put("order_id", order.getOrderId());
        custom_attribute.put("transaction_id", order.getTransactionId());
        custom_attribute.put("is_first", isRepair ? 0 : 1);
        PZRUMHelper.getInstance().traceAPIRequestCallback(custom_attribute);

        // An empty result counts as a failed request and takes the retry branch below.
        String verifyJson = PayHelper.verifyOrderRequest(params);
        if (!TextUtils.isEmpty(verifyJson)) {
            try {
                JSONObject jObj = new JSONObject(verifyJson);
                int code = jObj.optInt("code");
                String message = jObj.optString("message");
                // A repair that ends with any other code keeps its local row, so handleValidOrders
                // tries it again on a later timer run.
                if (code == 0 || code == 30008) {
                    OperateDatabase.getInstance().deleteOrder(order.getOrderId());   //删除订单
                }

                if (code == 0) {
                    Analyze.tracePayment(ctx, order);
                }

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
                // The trace reads the "msg" key, while the listener received the "message" key
                // above.
                msg = jObj.optString("msg");

            } catch (JSONException e) {
                e.printStackTrace();
                msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                if (!isRepair) {
                    mPaymentListener.onPayFinish(10000, "Parse verify order data failed !", null);
                }
            }

            // Reports the static request details from OkHttpUtils, then nulls them together with
            // ret_code and msg so the next verification starts empty.
            PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
            OkHttpUtils.http_status = null;
            OkHttpUtils.cost = null;
            ret_code = null;
            msg = null;
        } else {
            if (repeatCount > 0) {
                // Each retry lowers repeatCount by one, so the recursion ends when it reaches 0.
                verifyOrder(ctx, order, isRepair, --repeatCount);
            } else {
                if (!isRepair) {
                    mPaymentListener.onPayFinish(10000, "Verify order failed !", null);
                }
            }
        }
    }

    /**
     * Maps the order onto the server's field names. package_channel comes from the app's channel
     * config, while channel comes from the order itself.
     */
    private Map<String, Object> formatRequestData(PZOrder order) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("fpid", order.getUserId());
        params.put("game_uid", order.getPlayerId());
        params.put("appid", order.getGameId());
        params.put("appservid", order.getServerId());
        params.put("package_channel", PZChannelConfig.getInstance().getChannel());
        params.put("channel", order.getChannel());
        params.put("order_id", order.getOrderId());
        params.put("developer_payload", order.getPayload());
        params.put("amount", order.getAmount());
        params.put("currency", order.getCurrency());
        params.put("transaction_id", order.getTransactionId());
        params.put("receipt_data", order.getReceipt()); //receipt_data参数传参
        return params;
    }

    /**
     * Creates the timer only once. The task first runs after 1 second and then every 60 seconds on
     * the Timer thread. It does nothing unless mPurchase is pending and the network is up, so
     * stored orders are re-verified only on those runs.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mPurchase != null && PZNetUtils.isNetworkAvailable(mContext)) {
                        try {
                            FacebookIAPHelper.getInstance().consumePurchase(mContext, mPurchase, new FacebookIAPHelper.PZConsumeFBPurchaseListener() {
                                @Override
                                public void onConsumeFBPurchaseFinished(int resultCode, String msg, FBPurchase purchase) {
                                    if (resultCode == 0) {
                                        mPurchase = null;
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        handleValidOrders();
                    }
                }
            }, 1000, 60000);
        }
    }

    /**
     * Checks the network again, then verifies every stored valid order as a repair on the
     * single-thread executor. On KitKat and later it skips the order that processPurchases is
     * verifying now, and older versions verify all stored orders.
     */
    private void handleValidOrders() {
        if (!PZNetUtils.isNetworkAvailable(mContext)) {
            return;
        }
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<PZOrder> orders = OperateDatabase.getInstance().queryValidOrders();
                if (orders.size() > 0) {
                    for (PZOrder order : orders) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (mProcessOrder == null || !mProcessOrder.equals(order)) {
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

    /**
     * Guards pay against overlapping purchases. Later pay calls return without any callback until
     * it is cleared.
     */
    private boolean mInProgress = false;
}
