package com.android.billingclient.api;

import standin.Store;

/** Stand-in for Google Play Billing's PurchaseHistoryRecord: the latest purchase of a product. */
public class PurchaseHistoryRecord {

    private final Store.Purchase issued;

    PurchaseHistoryRecord(Store.Purchase issued) {
        this.issued = issued;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + issued.receipt;
    }
}
