/*
 * Is a mutable product record with plain getters and setters and no checks. Any field may stay
 * null, and amount stays 0 until it is set.
 */
package com.dravorio.sdk.payment;

/**
 * A store product: what the game asks to pay for, and what a product query returns. The amount is
 * the numeric price, for example 4.99f for "$4.99".
 */
public class PZProduct {
    private String productId;
    private String title;
    private String description;
    private String currency;
    /**
     * Holds display text such as "$4.99". Nothing here keeps it in step with amount or currency.
     */
    private String price;
    private String payload;
    /**
     * Being a float, amount may not be exact: 4.99f is stored as the nearest float value.
     */
    private float amount;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        // Lists every field, payload included. String concatenation prints unset fields as the
        // word null.
        return "PZProduct{productId='" + productId + "', title='" + title + "', description='" + description
                + "', currency='" + currency + "', price='" + price + "', payload='" + payload + "', amount=" + amount + '}';
    }
}
