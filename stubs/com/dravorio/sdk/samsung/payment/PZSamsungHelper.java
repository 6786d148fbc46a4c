package com.dravorio.sdk.samsung.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

/**
 * Stand-in for the maker's Samsung payment plugin (over Samsung's in-app purchase service, which
 * can't run here). It sells standin.Store's products: a purchase is cancelled unless a test has made
 * the next one paid (Store.payNextPurchase); a paid one carries the order id it was started with and
 * Store's receipt. Answers come on the main thread.
 */
public class PZSamsungHelper {

    static final String STORE = "samsung";
    /** The answer of a payment the buyer cancelled. */
    static final int CANCELED = 1;
    static final int NOT_OWNED = -1002;

    public interface PZGetPurchasesListener {
        void onPurchasesResult(int code, String msg, List<SamsungPurchase> purchases);
    }

    public interface PZProductsListener {
        void onQueryAllProducts(int code, String msg, List<SamsungProductInfo> products);
    }

    public interface PZPurchaseListener {
        void onPurchaseFinished(int code, String msg, SamsungPurchase purchase);
    }

    public interface PZConsumePurchaseListener {
        void onConsumeHWPurchaseFinished(int code, String msg, SamsungPurchase purchase);
    }

    private static final PZSamsungHelper INSTANCE = new PZSamsungHelper();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PZSamsungHelper() {
    }

    public static PZSamsungHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
    }

    public void getPurchases(Activity activity, PZGetPurchasesListener listener) {
        List<SamsungPurchase> owned = new ArrayList<>();
        for (Store.Purchase p : Store.owned(STORE)) {
            owned.add(new SamsungPurchase(p));
        }
        MAIN.post(() -> listener.onPurchasesResult(0, "", owned));
    }

    /** The products on sale with these ids; null or empty ids: all of them. */
    public void localizedProducts(Context context, List<String> productIds, PZProductsListener listener) {
        List<SamsungProductInfo> found = new ArrayList<>();
        for (Store.Product p : Store.products()) {
            if (productIds == null || productIds.isEmpty() || productIds.contains(p.id)) {
                found.add(new SamsungProductInfo(p));
            }
        }
        MAIN.post(() -> listener.onQueryAllProducts(0, "", found));
    }

    /** The payment screen: the buyer pays only when a test has made the next purchase paid. */
    public void startPurchase(Activity activity, String productId, String orderId, PZPurchaseListener listener) {
        Store.Purchase bought = Store.buy(STORE, orderId, productId);
        MAIN.post(() -> {
            if (bought == null) {
                listener.onPurchaseFinished(CANCELED, "Payment cancelled by the buyer", null);
            } else {
                listener.onPurchaseFinished(0, "", new SamsungPurchase(bought));
            }
        });
    }

    public void consumePurchase(Context context, SamsungPurchase purchase, PZConsumePurchaseListener listener) {
        boolean consumed = purchase != null && Store.consume(purchase.getPurchaseToken());
        if (listener != null) {
            MAIN.post(() -> listener.onConsumeHWPurchaseFinished(consumed ? 0 : NOT_OWNED, consumed ? "" : "Item not owned", purchase));
        }
    }
}
