/*
 * Maps account result codes to fixed English texts. The texts sit in a SparseArray that is filled
 * once when the class loads. getErrorMsg looks the code up there and falls back to a generic text
 * that carries the code.
 */
package com.dravorio.sdk.utils;

import android.content.Context;
import android.util.SparseArray;

/**
 * The text the game is shown for an account result code, in place of the server's own message.
 */
public class PZMessage {

    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(10000, "Network error, please try again later.");
        MESSAGES.put(10003, "The SDK is not initialized.");
        MESSAGES.put(20011, "The server response could not be read.");
        MESSAGES.put(20014, "The session has expired, please log in again.");
        MESSAGES.put(20016, "The account is not bound to this social network.");
        MESSAGES.put(20018, "This social account is already bound to another game account.");
        MESSAGES.put(20019, "The social account does not match the bound one.");
        MESSAGES.put(21001, "Not logged in.");
    }

    public static String getErrorMsg(Context context, int code) {
        String message = MESSAGES.get(code);
        // An unknown code never gives null: for example code 404 gives "Request failed, error code
        // 404.".
        return message != null ? message : "Request failed, error code " + code + ".";
    }
}
