/*
 * Holds one store catalog entry as read-only fields, filled once from its JSON object. Only
 * productID is required; every other key falls back to a default when absent.
 */
package com.dravorio.sdk.facebook.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One catalog entry from the in-app purchase library, read by its JSON keys like FBPurchase. An
 * entry without a productID throws JSONException, so the catalog query skips it.
 */
public class FBProductInfo {

    private final String productID;
    private final String title;
    private final String description;
    private final String price; // formatted, e.g. "$4.99"
    private final String priceCurrencyCode;
    private final float amount; // numeric price, from priceAmount

    public FBProductInfo(JSONObject jsonObject) throws JSONException {
        this.productID = jsonObject.getString("productID");
        // optString gives "" for a missing key, so an absent text field reads as an empty string,
        // not null.
        this.title = jsonObject.optString("title");
        this.description = jsonObject.optString("description");
        this.price = jsonObject.optString("price");
        this.priceCurrencyCode = jsonObject.optString("priceCurrencyCode");
        // A missing or unparseable priceAmount becomes 0. The double is then narrowed to float, so
        // 4.99 is kept as the nearest float value.
        this.amount = (float) jsonObject.optDouble("priceAmount", 0);
    }

    public String getProductID() {
        return productID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public float getAmount() {
        return amount;
    }
}
