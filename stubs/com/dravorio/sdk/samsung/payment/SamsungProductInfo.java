package com.dravorio.sdk.samsung.payment;

import standin.Store;

/** Stand-in for the maker's Samsung plugin product: a standin.Store product as the store lists it. */
public class SamsungProductInfo {

    private final Store.Product product;

    SamsungProductInfo(Store.Product product) {
        this.product = product;
    }

    public String getProductID() {
        return product.id;
    }

    public String getTitle() {
        return product.title;
    }

    public String getPrice() {
        return product.price();
    }

    public String getPriceCurrencyCode() {
        return product.currency;
    }

    public float getAmount() {
        return product.priceMicros / 1000000f;
    }
}
