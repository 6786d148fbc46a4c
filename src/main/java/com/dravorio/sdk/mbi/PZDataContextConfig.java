package com.dravorio.sdk.mbi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Settings from the application's manifest meta-data, read once per process.
 */
class PZDataContextConfig {

    private static PZDataContextConfig sInstance;

    private final int retentionDays;

    private PZDataContextConfig(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        retentionDays = metaData == null ? Constants.DEFAULT_RETENTION_DAYS
                : metaData.getInt(Constants.KEY_RETENTION_DAYS, Constants.DEFAULT_RETENTION_DAYS);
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
