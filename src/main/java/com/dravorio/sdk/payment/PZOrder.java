/*
 * Is a mutable bean with a getter and setter for each column of the local order row, plus the
 * receipt object. Identity rests on orderId alone, and equals and hashCode agree on it. Two
 * instances with the same id but different amounts or receipts count as the same order in sets and
 * maps. All orders with a null id are equal to each other.
 */
package com.dravorio.sdk.payment;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A payment order as the payment server created it and the local order table keeps it. Two orders
 * are equal when their order ids are: the retry timers compare the order in flight with orders read
 * back from the table.
 */
public class PZOrder {
    private String userId;
    private String playerId;
    private String gameId;
    private String serverId;
    private String package_channel;
    private String channel;
    /**
     * This is the only field equals and hashCode look at.
     */
    private String orderId;
    private String payload;
    private String currency;
    private String transactionId;
    private String productId;
    private String productName;
    /**
     * Holds the numeric price as a float. The order table stores it in a REAL column that defaults
     * to 0.
     */
    private float amount;
    /**
     * The store receipt sent to the payment server as receipt_data: {purchase_data, data_signature}.
     */
    private JSONObject receipt;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getPackage_channel() {
        return package_channel;
    }

    public void setPackage_channel(String package_channel) {
        this.package_channel = package_channel;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public JSONObject getReceipt() {
        return receipt;
    }

    public void setReceipt(JSONObject receipt) {
        this.receipt = receipt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // TextUtils.equals treats two nulls as equal, so orders not yet given an id match each
        // other. The instanceof test also lets subclasses compare equal.
        return o instanceof PZOrder && TextUtils.equals(orderId, ((PZOrder) o).orderId);
    }

    @Override
    public int hashCode() {
        // Stays in step with equals: equal ids give equal hashes, and a null id hashes to 0 like
        // every other null id.
        return orderId == null ? 0 : orderId.hashCode();
    }
}
