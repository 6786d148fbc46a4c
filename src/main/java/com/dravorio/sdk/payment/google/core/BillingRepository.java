/*
 * Wraps the Play BillingClient: it connects, receives purchase updates, finishes purchases by
 * consuming or acknowledging them, and retries unfinished work on a timer. Setup completes
 * asynchronously in onBillingSetupFinished, which opens the local order database and sets
 * mInitialized, and callers must wait for that flag. Purchases from onPurchasesUpdated and from
 * queryPurchasesAsync both go through processPurchases, which updates the local order, hands it to
 * PZGooglePlayIAP for verification and then finishes it with Play. mPurchase and mProcessOrder are
 * shared between billing callbacks, pool threads and the timer thread.
 */
package com.dravorio.sdk.payment.google.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BillingRepository implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "pz_google_iap";

    private final Context mContext;
    private BillingClient billingClient;

    private Timer mTimer;
    /**
     * The last purchase not yet consumed or acknowledged. It is cleared on success, which stops
     * the timer from retrying it.
     */
    private Purchase mPurchase;
    /**
     * The order being verified from processPurchases right now; handleValidOrders skips an equal
     * order so it is not verified twice at once.
     */
    private PZOrder mProcessOrder;
    private String mInitErrorInfo;
    /**
     * Local order id of the latest billing flow, attached to the failure traces in
     * onPurchasesUpdated.
     */
    private String payload;

    private boolean mInitialized = false;

    public BillingRepository(Context context) {
        this.mContext = context;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // The database helper is created before the flag is set, so code gated on isInitialized
        // can use OperateDatabase.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onBillingSetupFinished successfully");
            OperateDatabase.getInstance().createDbHelper(mContext);
            mInitialized = true;
            Log.d(TAG, "onBillingSetupFinished !");
        } else {
            // On failure mInitialized stays false, and this debug message is what
            // localizedProducts reports as the error.
            mInitErrorInfo = billingResult.getDebugMessage();
            Log.d(TAG, mInitErrorInfo);
            Analyze.tracePurchaseDetail("device", mInitErrorInfo, null);
        }
    }

    /**
     * Only logs here. Reconnection happens when a SERVICE_DISCONNECTED code shows up in
     * onPurchasesUpdated or isSubscriptionSupported.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK code with a null list matches none of the later codes, so it falls to the last
        // branch and is reported as 52005.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases, false);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Play reports the item as still owned; queryPurchasesAsync(true) looks for it and
            // refreshes history if nothing is found, while the caller gets 52004.
            Log.d(TAG, billingResult.getDebugMessage());
            Analyze.tracePurchaseDetail("purchase", billingResult.getDebugMessage(), payload);
            queryPurchasesAsync(true);
            PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(52004, billingResult.getDebugMessage(), null);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            // Starts a new connection attempt and reports 52001; the payment itself is not
            // retried.
            Analyze.tracePurchaseDetail("purchase", billingResult.getDebugMessage(), payload);
            connectToPlayBillingService();
            PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(52001, billingResult.getDebugMessage(), null);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancelled flow is reported as 52002.
            Log.i(TAG, billingResult.getDebugMessage());
            Analyze.tracePurchaseDetail("purchase", billingResult.getDebugMessage(), payload);
            PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(52002, billingResult.getDebugMessage(), null);
        } else {
            String errorInfo = "code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage();
            Log.i(TAG, errorInfo);
            Analyze.tracePurchaseDetail("purchase", errorInfo, payload);
            PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(52005, errorInfo, null);
        }
    }

    public void startDataSourceConnections() {
        Log.d(TAG, "startDataSourceConnections");
        instantiateAndConnectToPlayBillingService();
    }

    private void instantiateAndConnectToPlayBillingService() {
        // The null check keeps repeated calls from building a second client.
        // enablePendingPurchases lets PENDING purchases arrive, which processPurchases reports as
        // 52006.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mContext.getApplicationContext())
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();

            connectToPlayBillingService();
        }
    }

    private void connectToPlayBillingService() {
        Log.d(TAG, "connectToPlayBillingService");
        // startConnection is never called on a client that is already ready.
        if (billingClient != null && !billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    public void queryPurchasesAsync(boolean check) {
        Log.d(TAG, "queryPurchasesAsync called.");
        // The queries run on a pool thread because queryPurchases returns its result
        // synchronously.
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Collect unhandled in-app purchases and subscriptions
                List<Purchase> purchases = new ArrayList<>();
                // In-app and subscription results are merged. Subscriptions are queried only when
                // the feature check passes, and that check may also trigger a reconnect.
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result.getPurchasesList() != null && result.getPurchasesList().size() > 0) {
                    Log.d(TAG, "queryPurchasesAsync INAPP results: " + result.getPurchasesList().size());
                    purchases.addAll(result.getPurchasesList());
                }

                if (isSubscriptionSupported()) {
                    result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    if ((result.getPurchasesList() != null) && result.getPurchasesList().size() > 0) {
                        Log.d(TAG, "queryPurchasesAsync SUBS results: " + result.getPurchasesList().size());
                        purchases.addAll(result.getPurchasesList());
                    }
                }

                // With check true and nothing found, purchase history is refreshed once, and the
                // follow-up queries pass false so the cycle cannot repeat. For example,
                // ITEM_ALREADY_OWNED calls this with true; an empty result leads to
                // queryPurchaseHistoryAsync, whose success calls back here with false.
                if (purchases.size() > 0) {
                    processPurchases(purchases, true);
                } else if (check) {
                    queryPurchaseHistoryAsync();
                }
            }
        });
    }

    private void queryPurchaseHistoryAsync() {
        // Refresh the purchase history, then query purchases again
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                          List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                        // A successful in-app history response triggers the requery directly. Only
                        // on failure are subscription histories tried, and they requery only on
                        // OK.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                            queryPurchasesAsync(false);
                        } else if (isSubscriptionSupported()) {
                            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
                                    new PurchaseHistoryResponseListener() {
                                        @Override
                                        public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                                              List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                                            boolean subsHistoryOk =
                                                    billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                                            if (subsHistoryOk) {
                                                queryPurchasesAsync(false);
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * isRepair is true for purchases found by queryPurchasesAsync and false for live ones from
     * onPurchasesUpdated; it only selects the verifyOrder arguments.
     */
    private void processPurchases(List<Purchase> purchasesResult, final boolean isRepair) {
        for (Purchase purchase : purchasesResult) {
            ArrayList<String> skus = purchase.getSkus();
            if (skus.isEmpty()) return;

            // Only the first sku of a purchase decides between subscription and consumable
            // handling.
            String sku = skus.get(0);

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Stored before finishing, so the timer can retry if consume or acknowledge fails.
                // When there are several purchases, only the last one stays here.
                mPurchase = purchase;

                // Writes the purchase data into the matching local order and reads that order
                // back. A purchase with no local order is still finished with Play but is neither
                // verified nor reported.
                int updateOrder = OperateDatabase.getInstance().updateOrder(purchase);

                Log.d(TAG, "Update order count=" + updateOrder);

                PZOrder order = OperateDatabase.getInstance().queryOrder(purchase);
                if (order != null) {
                    // Verification runs on another thread, so onPurchasedFinish below is called
                    // before it completes.
                    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            mProcessOrder = order;
                            if (isRepair)
                                PZGooglePlayIAP.getInstance().verifyOrder(mContext, order, true, 0);
                            else
                                PZGooglePlayIAP.getInstance().verifyOrder(mContext, order, false, 1);
                            mProcessOrder = null;
                        }
                    });
                    PZGooglePlayIAP.getInstance().getPaymentListener().onPurchasedFinish(order);
                }

                // Skus listed in GooglePaySub.subs are acknowledged and stay owned; all others are
                // consumed, so they can be bought again.
                if (GooglePaySub.subs.containsKey(sku)) {
                    //订阅
                    acknowledgeNonConsumablePurchasesAsync(purchase);
                } else {
                    //消耗品
                    handleConsumablePurchasesAsync(purchase);
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending purchases are neither verified nor finished here, and the caller gets
                // 52006.
                Log.d(TAG, "Received a pending purchase of SKU: " + sku);
                Analyze.tracePurchaseDetail("purchase", "Purchase state is pending. " + purchase, null);
                PZGooglePlayIAP.getInstance().getPaymentListener().onPayFinish(52006, "Not paid, purchase state is pending !", null);
            }
        }
    }


    //消耗品
    private void handleConsumablePurchasesAsync(Purchase purchase) {
        Log.d(TAG, "handleConsumablePurchasesAsync called");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Success clears mPurchase, which ends the timer retries; failure leaves it set
                // for the next timer run.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Consume successful ! purchaseToken=" +
                            purchaseToken);
                    mPurchase = null;
                } else {
                    Log.w(TAG, billingResult.getDebugMessage());
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    //订阅
    private void acknowledgeNonConsumablePurchasesAsync(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "onAcknowledgePurchaseResponse successful !");
                    mPurchase = null;
                } else {
                    Log.d(TAG, "acknowledgeNonConsumablePurchasesAsync response is " +
                            billingResult.getDebugMessage());
                }
            }
        };

        billingClient.acknowledgePurchase(params, listener);
    }

    /**
     * Returns false both when the feature is unsupported and when the client is disconnected. The
     * disconnected case also starts a reconnect, so a later call can succeed.
     */
    boolean isSubscriptionSupported() {
        boolean isSubscriptionSupported = false;

        BillingResult billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.OK) {
            isSubscriptionSupported = true;
        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            connectToPlayBillingService();
        } else {
            Log.w(TAG, "isSubscriptionSupported() error: " + billingResult.getDebugMessage());
        }

        return isSubscriptionSupported;
    }

    /**
     * The results go straight to the given listener, with no caching here.
     */
    void querySkuDetailsAsync(String skuType, List<String> skuList,
                              SkuDetailsResponseListener skuDetailsResponseListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(skuType)
                .build();

        Log.d(TAG, "querySkuDetailsAsync for " + skuType);
        billingClient.querySkuDetailsAsync(params, skuDetailsResponseListener);
    }

    public void launchBillingFlow(Activity activity, SkuDetails skuDetails, String payload) {
        this.payload = payload;
        // The local order id goes into the account id field of the flow parameters, which links
        // the Play purchase to that order.
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(payload);
        billingClient.launchBillingFlow(activity, params.build());
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public String getInitErrorInfo() {
        return mInitErrorInfo;
    }

    /**
     * Stops the timer, closes the local database and ends the Play connection; the client object
     * is not reset.
     */
    public void dispose() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        OperateDatabase.getInstance().closeDatabase();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Only one timer is ever created. It first runs after 1000 ms and then every 60000 ms on the
     * Timer's own thread; each run retries finishing mPurchase when the network is up, then sweeps
     * the stored orders.
     */
    public void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            // Every minute: retry finishing the last purchase and verify pending local orders
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mPurchase != null && PZNetUtils.isNetworkAvailable(mContext)) {
                        ArrayList<String> skus = mPurchase.getSkus();
                        if (skus.isEmpty()) return;

                        if (GooglePaySub.subs.containsKey(skus.get(0))) {
                            //订阅
                            acknowledgeNonConsumablePurchasesAsync(mPurchase);
                        } else {
                            //消耗品
                            handleConsumablePurchasesAsync(mPurchase);
                        }
                    }

                    handleValidOrders();
                }
            }, 1000, 60000L);
        }
    }

    /**
     * Stored orders from queryValidOrders are re-verified on SINGLE_EXECUTOR with the same repair
     * arguments that queryPurchasesAsync uses. The order processPurchases is verifying at that
     * moment is skipped by equals.
     */
    private void handleValidOrders() {
        if (!PZNetUtils.isNetworkAvailable(mContext)) return;

        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<PZOrder> validOrders = OperateDatabase.getInstance().queryValidOrders();
                if (validOrders.size() > 0) {
                    for (PZOrder validOrder :
                            validOrders) {
                        if (mProcessOrder != null && mProcessOrder.equals(validOrder))
                            continue;
                        PZGooglePlayIAP.getInstance().verifyOrder(mContext, validOrder, true, 0);
                    }
                }
            }
        });
    }
}
