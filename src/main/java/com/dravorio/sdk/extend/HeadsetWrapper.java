/*
 * Bridges HeadsetMonitor to a static HeadsetConnectListener. initialize registers an instance with
 * the app lifecycle. Each onCreate registers a callback with the monitor that caches the state in
 * isConnect and forwards it. setHeadsetConnectListener reports the cached state immediately, so a
 * listener set later still learns it.
 */
package com.dravorio.sdk.extend;

import android.app.Activity;

import com.dravorio.sdk.Listener.HeadsetConnectListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;

public class HeadsetWrapper extends ActivityLifecycleAdapter {

    /**
     * False until the monitor first reports a state.
     */
    private static boolean isConnect;
    private static HeadsetConnectListener mHeadsetConnectListener;

    public static void initialize() {
        new HeadsetWrapper();
    }

    private HeadsetWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    public static void setHeadsetConnectListener(HeadsetConnectListener listener) {
        mHeadsetConnectListener = listener;
        if (listener != null) {
            mHeadsetConnectListener.onHeadsetConnectState(isConnect);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Each created activity replaces the monitor's listener with a new callback. The monitor
        // installs its receiver only on the first call.
        HeadsetMonitor.getInstance().registerHeadsetListener(activity, new HeadsetMonitor.HeadsetListener() {
            @Override
            public void onHeadset(boolean isConnect) {
                HeadsetWrapper.isConnect = isConnect;
                if (mHeadsetConnectListener != null) {
                    mHeadsetConnectListener.onHeadsetConnectState(HeadsetWrapper.isConnect);
                }
            }
        });
    }

}
