package com.dravorio.sdk.unity.otherplugin;

import android.app.Activity;

import com.lorlabex.tools.KGTools;

public class KGSDKHelper {

    /**
     * Any Throwable is swallowed, so a missing or failing KGTools never reaches the caller.
     */
    public static void initKgTool(Activity activity) {
        try {
            KGTools.setCurrentActivity(activity);
        } catch (Throwable e) {
        }
    }
}
