/*
 * Fakes the billing service over standin.Store: startConnection always succeeds, and purchases,
 * consumes and acknowledgements act on Store's records for the googleplay store. Every
 * asynchronous answer is posted to the main looper, so tests must idle it to see the answers.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

/**
 * Stand-in for Google Play Billing's BillingClient (4.x): the Play Store's billing service can't
 * run here. It sells standin.Store's products: a purchase is cancelled unless a test has made the
 * next one paid (Store.payNextPurchase); a paid one carries the order id passed as the obfuscated
 * account id and Store's signed receipt. Listeners are called on the main thread, as Billing does.
 */
public class BillingClient {

    static final String STORE = "googleplay";

    public static final class SkuType {
        public static final String INAPP = Store.INAPP;
        public static final String SUBS = Store.SUBS;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Does nothing, and build never requires it, unlike Billing 4.x, whose build throws unless
         * pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        MAIN.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Only the subscriptions feature is reported as supported; any other feature gets code -2.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(-2, "Feature not supported: " + feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
        List<SkuDetails> found = new ArrayList<>();
        for (Store.Product p : Store.products()) {
            if (p.type.equals(params.type) && params.skus.contains(p.id)) {
                found.add(new SkuDetails(p));
            }
        }
        MAIN.post(() -> listener.onSkuDetailsResponse(result, ready ? found : null));
    }

    /** The purchase screen: the buyer pays only when a test has made the next purchase paid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        Store.Purchase bought = Store.buy(STORE, params.obfuscatedAccountId, params.skuDetails.getSku());
        MAIN.post(() -> {
            if (bought == null) {
                purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase cancelled by the buyer"), null);
            } else {
                List<Purchase> list = new ArrayList<>();
                list.add(new Purchase(bought));
                purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(null);
        }
        List<Purchase> owned = new ArrayList<>();
        for (Store.Purchase p : ownedOf(skuType)) {
            owned.add(new Purchase(p));
        }
        return new Purchase.PurchasesResult(owned);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        BillingResult result = ready ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Store.Purchase p : ownedOf(skuType)) {
            records.add(new PurchaseHistoryRecord(p));
        }
        MAIN.post(() -> listener.onPurchaseHistoryResponse(result, ready ? records : null));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = finish(ready && Store.consume(params.purchaseToken));
        MAIN.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    /** A subscription is acknowledged, not consumed: it stays owned. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = finish(ready && Store.acknowledge(params.purchaseToken));
        MAIN.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private BillingResult finish(boolean done) {
        if (!ready) {
            return disconnected();
        }
        return done ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    private static List<Store.Purchase> ownedOf(String skuType) {
        List<Store.Purchase> out = new ArrayList<>();
        for (Store.Purchase p : Store.owned(STORE)) {
            Store.Product product = Store.find(p.productId);
            if (product != null && product.type.equals(skuType)) {
                out.add(p);
            }
        }
        return out;
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service disconnected");
    }
}
