/*
 * Holds one purchase record from the Facebook in-app purchase library. The constructor reads it
 * from JSON, plain getters and setters expose each field, and toJSONString writes it back under
 * the same keys. Missing keys read as empty strings, or 0 for purchaseTime. A null object leaves
 * every string field null.
 */
package com.dravorio.sdk.facebook.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class FBPurchase {

    /**
     * Kept as the raw string from the JSON. getIsConsumed turns it into a boolean.
     */
    private String isConsumed;// : enum(true, false)
    private String paymentID;// : string
    private String productID;// : string
    private long purchaseTime;// : number
    private String purchaseToken;// : string
    private String signedRequest;// : string
    private String developerPayload;

    public FBPurchase(JSONObject jsonObject){
        if(jsonObject != null){
            this.isConsumed = jsonObject.optString("isConsumed");
            this.paymentID = jsonObject.optString("paymentID");
            this.productID = jsonObject.optString("productID");
            // optLong also converts a numeric string, and gives 0 when the key is missing or not a
            // number.
            this.purchaseTime = jsonObject.optLong("purchaseTime");
            this.purchaseToken = jsonObject.optString("purchaseToken");
            this.signedRequest = jsonObject.optString("signedRequest");
            this.developerPayload = jsonObject.optString("developerPayload");
        }
    }

    public boolean getIsConsumed() {
        // Only the exact lowercase string "true" counts. Null, "TRUE" or an empty value give
        // false.
        return "true".equals(this.isConsumed);
    }

    public void setIsConsumed(String isConsumed) {
        this.isConsumed = isConsumed;
    }

    public String getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(String paymentID) {
        this.paymentID = paymentID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignedRequest() {
        return signedRequest;
    }

    public void setSignedRequest(String signedRequest) {
        this.signedRequest = signedRequest;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    /**
     * org.json's put drops a key whose value is null, so fields left null by a null constructor
     * argument or a setter are missing from the output rather than written as null.
     */
    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("isConsumed", this.isConsumed);
            jsonObject.put("paymentID", this.paymentID);
            jsonObject.put("productID", this.productID);
            jsonObject.put("purchaseTime", this.purchaseTime);
            jsonObject.put("purchaseToken", this.purchaseToken);
            jsonObject.put("signedRequest", this.signedRequest);
            jsonObject.put("developerPayload", this.developerPayload);

        } catch (JSONException je) {
            je.printStackTrace();
        }

        return jsonObject.toString();
    }
}
