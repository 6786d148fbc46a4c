package com.android.billingclient.api;

import standin.Store;

/** Stand-in for Google Play Billing's SkuDetails: a standin.Store product as Play lists it. */
public class SkuDetails {

    private final Store.Product product;

    /**
     * Play Billing builds SkuDetails from the store's JSON; this stub wraps a Store product
     * instead.
     */
    SkuDetails(Store.Product product) {
        this.product = product;
    }

    public String getSku() {
        return product.id;
    }

    public String getTitle() {
        return product.title;
    }

    public String getDescription() {
        return product.description;
    }

    public String getPrice() {
        return product.price();
    }

    public String getPriceCurrencyCode() {
        return product.currency;
    }

    public long getPriceAmountMicros() {
        return product.priceMicros;
    }
}
