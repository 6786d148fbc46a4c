/*
 * Each constant carries a fixed integer code, returned by getType; BIND_EMAIL's is 1.
 */
package com.dravorio.sdk.account;

/**
 * What a verification code was sent for; sent to the account server as "msgType" with the code.
 */
public enum SMSType {
    BIND_EMAIL(1);

    private final int type;

    SMSType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
