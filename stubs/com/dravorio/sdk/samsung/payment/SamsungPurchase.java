package com.dravorio.sdk.samsung.payment;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Store;

/**
 * Stand-in for the maker's Samsung plugin purchase: a purchase standin.Store issued. Its purchase
 * data is Store's receipt (Samsung's has no separate signature); the developer payload is the order
 * id the purchase was started with; its purchase token is the store's order id.
 */
public class SamsungPurchase {

    private final Store.Purchase issued;

    SamsungPurchase(Store.Purchase issued) {
        this.issued = issued;
    }

    public boolean getIsConsumed() {
        return issued.consumed;
    }

    public String getOrderId() {
        return issued.token;
    }

    String getPurchaseToken() {
        return issued.token;
    }

    public String getPurchaseData() {
        return issued.receipt;
    }

    public String getDeveloperPayload() {
        return issued.orderId;
    }

    public String getProductID() {
        return issued.productId;
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", getOrderId());
            json.put("productID", getProductID());
            json.put("developerPayload", getDeveloperPayload());
            json.put("isConsumed", String.valueOf(getIsConsumed()));
            json.put("purchaseData", getPurchaseData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
