package com.tencent.bugly;

import android.content.Context;

/**
 * Stand-in for the Bugly crash reporting SDK: its crash report back end can't run here. It keeps
 * the app id and debug flag it was started with, for a test to read.
 */
public final class Bugly {

    public static volatile String appId;
    public static volatile boolean debug;

    private Bugly() {
    }

    public static void init(Context context, String id, boolean isDebug) {
        appId = id;
        debug = isDebug;
    }
}
