package com.dravorio.sdk.huawei.payment;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Store;

/**
 * Stand-in for the maker's Huawei plugin purchase: a purchase standin.Store issued. Its purchase
 * data and signature are Store's receipt and signature; the developer payload is the order id the
 * purchase was started with; its purchase token is the store's order id.
 */
public class HWPurchase {

    private final Store.Purchase issued;

    HWPurchase(Store.Purchase issued) {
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

    public String getSignedRequest() {
        return issued.signature;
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
            json.put("signedRequest", getSignedRequest());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
