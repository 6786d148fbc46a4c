/*
 * Keeps one process-wide offset, written by calibrate after each answered upload and added to the
 * device clock on every read. Until the first answer arrives, the offset is 0.
 */
package com.dravorio.sdk.mbi.utils;

import java.util.Date;

/**
 * The time events are stamped with: the device clock, corrected by the collection server's clock
 * once an upload has been answered, so a device set to a wrong time still stamps the right one.
 */
public class NtpTime {

    /**
     * Server time minus device time, in milliseconds, from the last answer.
     */
    private static volatile long offset;

    public static Date getCalibratedDate() {
        return new Date(System.currentTimeMillis() + offset);
    }

    /**
     * Takes the server time an answer carried (0 when none). The Date header counts whole seconds,
     * so a difference under two seconds is left alone.
     */
    static void calibrate(long serverTimeMillis) {
        if (serverTimeMillis <= 0) {
            return;
        }
        long difference = serverTimeMillis - System.currentTimeMillis();
        // Example: a server time of 10:00:05 against a device time of 10:00:00 gives an offset of
        // 5000 ms. A gap of 1500 ms resets the offset to 0 rather than keeping an older value.
        offset = Math.abs(difference) < 2000 ? 0 : difference;
    }
}
