package com.android.billingclient.api;

/** Stand-in for Google Play Billing's ConsumeResponseListener: told whether a purchase was consumed. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
