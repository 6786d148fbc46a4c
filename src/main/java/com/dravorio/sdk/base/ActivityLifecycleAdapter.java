/*
 * Gives lifecycle listeners a base that needs only the callbacks they care about: every method is
 * empty apart from the entering ones recording their activity, and onKeyDown answers false for
 * every key unless a subclass overrides it.
 */
package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

/**
 * Empty IActivityLifecycle for the wrappers to extend: they override only the callbacks they need
 * and register themselves with BaseAppLifecycle.addActivityLifecycle. Like BaseAppLifecycle it
 * keeps the activity from create, restart, start and resume in mActivity, but it dispatches
 * nothing, so a subclass may call super freely.
 */
public class ActivityLifecycleAdapter implements IActivityLifecycle {

    /**
     * Holds the activity from the latest onCreate, onRestart, onStart or onResume, and is null
     * before the first of these. This class never clears it, so after onStop or onDestroy it still
     * refers to that activity.
     */
    protected Activity mActivity;

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onRestart(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStart(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
