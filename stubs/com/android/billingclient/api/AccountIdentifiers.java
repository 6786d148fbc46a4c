package com.android.billingclient.api;

/** Stand-in for Google Play Billing's AccountIdentifiers: the obfuscated account id set on the purchase. */
public class AccountIdentifiers {

    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
