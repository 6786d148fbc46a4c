package com.obterex.sdk.core.utils;

import android.text.TextUtils;

import java.util.Objects;

/**
 * Argument guards that hand back the checked value, so a check can wrap an assignment.
 */
public final class FPChecker {

    /**
     * Throws NullPointerException carrying the message; otherwise returns the same reference.
     */
    public static <T> T checkNotNull(T paramT, String paramMessage) {
        Objects.requireNonNull(paramT, paramMessage);
        return paramT;
    }

    /**
     * Both null and "" fail with IllegalArgumentException.
     */
    public static String checkNotEmpty(String paramT, String paramMessage) {
        if (TextUtils.isEmpty(paramT)) {
            throw new IllegalArgumentException(paramMessage);
        }
        return paramT;
    }

    public static int checkNotZero(int paramT, String paramMessage) {
        if (paramT == 0) {
            throw new IllegalArgumentException(paramMessage);
        }
        return paramT;
    }
}
