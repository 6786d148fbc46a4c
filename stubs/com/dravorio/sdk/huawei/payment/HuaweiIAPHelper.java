package com.dravorio.sdk.huawei.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

/**
 * Stand-in for the maker's Huawei payment plugin (over Huawei's in-app purchases service, which
 * can't run here). It sells standin.Store's products: a purchase is cancelled unless a test has made
 * the next one paid (Store.payNextPurchase); a paid one carries the developer payload (the order id)
 * and Store's signed receipt. Answers come on the main thread.
 */
public class HuaweiIAPHelper {

    static final String STORE = "huawei";
    /** The answer of a purchase the buyer cancelled. */
    static final int CANCELED = 60000;
    static final int NOT_OWNED = 60051;

    public interface PZHWGetPurchasesListener {
        void onPurchasesResult(int code, String msg, List<HWPurchase> purchases);
    }

    public interface PZHWProductsListener {
        void onQueryAllProducts(int code, String msg, List<HWProductInfo> products);
    }

    public interface PZHWPurchaseListener {
        void onPurchaseFinished(int code, String msg, HWPurchase purchase);
    }

    public interface PZConsumeHWPurchaseListener {
        void onConsumeHWPurchaseFinished(int code, String msg, HWPurchase purchase);
    }

    private static final HuaweiIAPHelper INSTANCE = new HuaweiIAPHelper();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public volatile boolean isInit;

    private HuaweiIAPHelper() {
    }

    public static HuaweiIAPHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        isInit = true;
    }

    public void getPurchases(Activity activity, PZHWGetPurchasesListener listener) {
        List<HWPurchase> owned = new ArrayList<>();
        for (Store.Purchase p : Store.owned(STORE)) {
            owned.add(new HWPurchase(p));
        }
        MAIN.post(() -> listener.onPurchasesResult(0, "", owned));
    }

    /** The products on sale with these ids; null or empty ids: all of them. */
    public void localizedProducts(Context context, List<String> productIds, PZHWProductsListener listener) {
        List<HWProductInfo> found = new ArrayList<>();
        for (Store.Product p : Store.products()) {
            if (productIds == null || productIds.isEmpty() || productIds.contains(p.id)) {
                found.add(new HWProductInfo(p));
            }
        }
        MAIN.post(() -> listener.onQueryAllProducts(0, "", found));
    }

    /** The purchase screen: the buyer pays only when a test has made the next purchase paid. */
    public void startPurchase(Activity activity, String productId, String developerPayload, PZHWPurchaseListener listener) {
        Store.Purchase bought = Store.buy(STORE, developerPayload, productId);
        MAIN.post(() -> {
            if (bought == null) {
                listener.onPurchaseFinished(CANCELED, "Purchase cancelled by the buyer", null);
            } else {
                listener.onPurchaseFinished(0, "", new HWPurchase(bought));
            }
        });
    }

    public void consumePurchase(Context context, HWPurchase purchase, PZConsumeHWPurchaseListener listener) {
        boolean consumed = purchase != null && Store.consume(purchase.getPurchaseToken());
        if (listener != null) {
            MAIN.post(() -> listener.onConsumeHWPurchaseFinished(consumed ? 0 : NOT_OWNED, consumed ? "" : "Product not owned", purchase));
        }
    }
}
