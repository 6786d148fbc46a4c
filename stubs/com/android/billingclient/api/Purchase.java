package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

/**
 * Stand-in for Google Play Billing's Purchase: a purchase standin.Store issued. Its receipt
 * (original JSON) and signature are Store's; the order id passed as the obfuscated account id comes
 * back in its account identifiers; its purchase token is also its store order id (transaction id).
 */
public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final Store.Purchase issued;

    Purchase(Store.Purchase issued) {
        this.issued = issued;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(issued.productId);
        return skus;
    }

    /**
     * Always PURCHASED in this stub, whereas Play Billing reads the state from the purchase JSON
     * and can report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOrderId() {
        return issued.token;
    }

    public String getOriginalJson() {
        return issued.receipt;
    }

    public String getSignature() {
        return issued.signature;
    }

    public String getPurchaseToken() {
        return issued.token;
    }

    /** Always empty, as in Billing 3 and later: the order id comes back in getAccountIdentifiers. */
    public String getDeveloperPayload() {
        return "";
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(issued.orderId);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + issued.receipt;
    }
}
