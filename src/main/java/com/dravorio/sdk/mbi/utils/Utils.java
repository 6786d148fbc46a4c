/*
 * Provides thin static delegates so the analytics package can call the shared md5 and network
 * check through its own Utils, plus random ids.
 */
package com.dravorio.sdk.mbi.utils;

import android.content.Context;

import com.dravorio.sdk.utils.PZNetUtils;

import java.util.UUID;

public class Utils {

    /**
     * Lower-case hex MD5, as the upload signature needs it.
     */
    public static String md5(String text) {
        return com.dravorio.sdk.utils.Utils.md5(text);
    }

    public static boolean isNetworkAvailable(Context context) {
        return PZNetUtils.isNetworkAvailable(context);
    }

    /**
     * A new random id for a launch or a session.
     */
    public static String generateUniqueId() {
        // Returns a random (version 4) UUID as 36 characters with hyphens.
        return UUID.randomUUID().toString();
    }
}
