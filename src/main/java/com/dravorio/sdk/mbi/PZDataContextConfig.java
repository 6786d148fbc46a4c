/*
 * Builds one shared instance lazily from the first context passed in. Later contexts are ignored,
 * and the retention period read then stays fixed for the process.
 */
package com.dravorio.sdk.mbi;

import android.content.Context;

import com.dravorio.sdk.utils.PZUtils;

/**
 * Settings from the application's manifest meta-data, read once per process.
 */
class PZDataContextConfig {

    private static PZDataContextConfig sInstance;

    private final int retentionDays;

    private PZDataContextConfig(Context context) {
        Object days = PZUtils.getMetaData(context, Constants.KEY_RETENTION_DAYS);
        // Any meta-data value that is not an Integer, including a missing one, falls back to the
        // default.
        retentionDays = days instanceof Integer ? (Integer) days : Constants.DEFAULT_RETENTION_DAYS;
    }

    static synchronized PZDataContextConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PZDataContextConfig(context);
        }
        return sInstance;
    }

    /**
     * How long, in milliseconds, an unsent event is kept: RetentionDays (15 by default) days.
     */
    long getDataExpiration() {
        return retentionDays * 24L * 60 * 60 * 1000;
    }
}
