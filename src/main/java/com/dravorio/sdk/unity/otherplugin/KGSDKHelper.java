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

    /**
     * Hands the host's permission answers to the tools, where KGPrivacy.requestPermission waits for
     * them; swallowed the same way.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            FPSDK.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (Throwable e) {
        }
    }
}
