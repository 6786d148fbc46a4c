/*
 * Argument guards that hand back their input unchanged, so a check can sit inline in an
 * assignment; they throw NullPointerException for null and IllegalArgumentException for an empty
 * string or a zero int.
 */
package com.obterex.sdk.core.utils;

import android.text.TextUtils;

import java.util.Objects;

public final class FPChecker {

    public static <T> T checkNotNull(T value, String message) {
        Objects.requireNonNull(value, message);
        return value;
    }

    public static String checkNotEmpty(String value, String message) {
        // TextUtils.isEmpty treats null and "" alike, so both throw here.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    public static int checkNotZero(int value, String message) {
        if (value == 0) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
