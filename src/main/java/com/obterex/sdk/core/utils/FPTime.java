/*
 * Estimates server time by storing a server timestamp with the monotonic elapsedRealtime reading
 * at sync and adding the monotonic time passed since, so device clock changes do not shift it.
 */
package com.obterex.sdk.core.utils;

import android.os.SystemClock;

/**
 * @description 时钟
 */
public final class FPTime {
    private static long sServerTime;
    private static long sElapsedRealTime;

    public static void syncServerTime(long currentTimeMillis) {
        sServerTime = currentTimeMillis;
        sElapsedRealTime = SystemClock.elapsedRealtime();
    }

    public static long getServerTime() {
        return sServerTime + (SystemClock.elapsedRealtime() - sElapsedRealTime);
    }

    public static String getServerTimeToString() {
        return Long.toString(getServerTime());
    }
}
