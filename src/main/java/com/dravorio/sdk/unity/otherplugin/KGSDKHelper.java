package com.dravorio.sdk.unity.otherplugin;

import android.app.Activity;

import com.obterex.sdk.core.FPSDK;

public class KGSDKHelper {

    /**
     * Hands the host activity to the tools (FPSDK), where the privacy views find it. Any Throwable
     * is swallowed, so a failing tool never reaches the caller.
     */
    public static void initKgTool(Activity activity) {
        try {
            FPSDK.onCreated(activity, null);
        } catch (Throwable e) {
        }
    }
}
