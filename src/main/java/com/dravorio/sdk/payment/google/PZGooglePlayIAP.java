/*
 * Runs in-app payments through Google Play. A single lazily created instance keeps the payment
 * listener, a sandbox flag and an in-progress flag, and drives a BillingRepository held in the
 * inherited repository field. initGooglePlay must run first, and it creates the repository only
 * when Play services are available. Billing setup then finishes asynchronously, so enterGame,
 * localizedProducts and pay check isInitialized and report code 52001 when it is false. A payment
 * goes from pay through the SKU lookup to startPayment, which creates a server order, stores it
 * locally and launches the billing flow. The purchase result arrives later in the repository,
 * which reports back through getPaymentListener.
 */
package com.dravorio.sdk.payment.google;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZMonitor;
import com.dravorio.sdk.payment.GlobalPayListener;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.core.BillingRepository;
import com.dravorio.sdk.payment.google.core.GooglePaySub;
import com.dravorio.sdk.payment.google.core.PayHelper;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.utils.Logger;

import java.util.List;

public class PZGooglePlayIAP extends GooglePaySub {

    private boolean isSandbox = false;
    /**
     * Keeps pay from overlapping with itself. Every exit from pay and from the order callback
     * clears it, so it covers only order creation and the billing launch, not the purchase result.
     */
    private boolean mInProgress = false;

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and only once.
     */
    private static final class GooglePayHolder {
        private static final PZGooglePlayIAP INSTANCE = new PZGooglePlayIAP();
    }

    public static PZGooglePlayIAP getInstance() {
        return GooglePayHolder.INSTANCE;
    }

    private PZGooglePlayIAP() {
    }

    private GlobalPayListener mPaymentListener;

    public void initGooglePlay(Activity activity, boolean isSandbox, GlobalPayListener paymentListener) {
        Log.d(TAG, "Execute initGooglePlay method.");
        this.isSandbox = isSandbox;
        mPaymentListener = paymentListener;
        // Without Play services the repository stays null, which every later call reports as the
        // 52001 failure.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
            repository = new BillingRepository(activity);
            repository.startDataSourceConnections();
        } else {
            Analyze.tracePurchaseDetail("device", "Google Service not available !", null);
        }
    }

    public boolean isSandbox() {
        return isSandbox;
    }

    public void enterGame() {
        // Returns silently while setup is still running, because onBillingSetupFinished sets the
        // flag asynchronously after initGooglePlay. Otherwise it picks up unfinished purchases
        // without a history refresh and starts the one-minute retry timer.
        if (repository == null || !repository.isInitialized()) {
            return;
        }
        repository.queryPurchasesAsync(false);
        repository.startTimer();
    }

    public void localizedProducts(List<String> productIds) {
        Log.d(TAG, "productIds=" + productIds);
        // Both failure branches report 52001 with no products, and only an initialized repository
        // reaches the SKU query.
        if (repository == null) {
            Log.w(TAG, "PZGooglePlayIAP is not initialize, repository is null, you should call it after enter game.");
            if (mPaymentListener != null)
                mPaymentListener.onLocalizedProducts(52001, "Payment init failed, Repository is null, possible device not support google service.", null);
        } else if (!repository.isInitialized()) {
            Log.w(TAG, "PZGooglePlayIAP initialize fail, reason: " + repository.getInitErrorInfo());
            if (mPaymentListener != null)
                mPaymentListener.onLocalizedProducts(52001, repository.getInitErrorInfo(), null);
        } else {
            getSkuDetails(productIds);
        }
    }

    public void pay(final Activity activity, final PZProduct product) {
        Log.d(TAG, "Execute google pay method. product=" + product.toString());
        // Ignore repeated calls while a payment is in progress
        if (mInProgress) return;
        // Set before the checks, so a second call made during them is ignored; each early return
        // below clears it again.
        mInProgress = true;
        if (repository == null || !repository.isInitialized()) {
            Log.d(TAG, "PZGooglePlayIAP is not initialize, Can't perform operation: pay");
            if (mPaymentListener != null)
                mPaymentListener.onPayFinish(52001, "Payment init failed, Repository is null, possible device not support google service.", null);
            mInProgress = false;
            return;
        }

        // Both an account user id and a game player id are required, and either one being empty
        // ends the payment with code 21001.
        if (TextUtils.isEmpty(PZAccount.getInstance().getCurrentUserInfo().getUserId())
                || TextUtils.isEmpty(PZPlatform.getPlayer().getPlayerId())) {
            Logger.i("User not login or not enter game.");
            Analyze.tracePurchaseDetail("login", "Not login or not enter game !", null);
            if (mPaymentListener != null)
                mPaymentListener.onPayFinish(21001, "User not login or not enter game !", null);
            mInProgress = false;
            return;
        }

        // Cached details are used when present; otherwise they are fetched, and a null result ends
        // the payment with 52003.
        SkuDetails details = querySkuDetailsByProductId(product.getProductId());
        if (details != null) {
            startPayment(activity, formatProductForOrder(product, details), details);
        } else {
            getSkuDetail(product.getProductId(), new GetSkuDetailListener() {
                @Override
                public void onSkuDetail(SkuDetails skuDetails) {
                    if (skuDetails == null) {
                        Logger.e("Not find product form Google Play !");
                        Analyze.tracePurchaseDetail("purchase", "Not find product form Google Play or device not support subscription, productId=" + product.getProductId(), null);
                        if (mPaymentListener != null)
                            mPaymentListener.onPayFinish(52003, "Not find product form Google Play !", null);
                        PZMonitor.reportPay(52003, "Not find product form Google Play !", product);
                        mInProgress = false;
                        return;
                    }
                    startPayment(activity, formatProductForOrder(product, skuDetails), skuDetails);
                }
            });
        }
    }

    private void startPayment(final Activity activity, final PZProduct product, final SkuDetails skuDetails) {
        // The server order is created first and then stored locally. Only after a positive insert
        // result is the billing flow launched, with the order id as payload, so the Play purchase
        // can later be matched to the local order.
        PayHelper.createOrderRequest(product, new PayHelper.CreateOrderListener() {
            @Override
            public void onCreateOrder(int code, String message, PZOrder order) {
                if (code == 0 && order != null) {
                    long inserted = OperateDatabase.getInstance().insertOrder(order);
                    if (inserted > 0) {
                        repository.launchBillingFlow(activity, skuDetails, order.getOrderId());
                    } else {
                        if (mPaymentListener != null)
                            mPaymentListener.onPayFinish(10001, "Insert local order failed !", null);
                        mInProgress = false;
                        return;
                    }
                } else if (mPaymentListener != null) {
                    mPaymentListener.onPayFinish(code, message, null);
                }
                // Reached after launching the flow or after reporting a failed order request; the
                // purchase itself completes later in onPurchasesUpdated.
                mInProgress = false;
            }
        });
    }

    /**
     * Releases the timer, database and billing connection through the repository, but the
     * repository field itself is kept.
     */
    public void dispose() {
        if (repository != null)
            repository.dispose();
    }

    public GlobalPayListener getPaymentListener() {
        return mPaymentListener;
    }
}
