package com.tencent.bugly;

import android.content.Context;

/**
 * Stand-in for the Bugly crash reporting SDK: its crash report back end can't run here, so starting
 * it does nothing.
 */
public final class Bugly {

    private Bugly() {
    }

    /**
     * Does nothing in this stub, unlike Bugly's init, which starts crash reporting for the app id
     * given.
     */
    public static void init(Context context, String id, boolean isDebug) {
    }
}
