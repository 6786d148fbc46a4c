/*
 * Callbacks mirroring an Activity's lifecycle plus its result, permission, configuration and key
 * events, which BaseAppLifecycle forwards to each registered implementation.
 */
package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

public interface IActivityLifecycle {


    void onCreate(Activity activity);

    void onRestart(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Returning true marks the key handled, and BaseAppLifecycle then skips the listeners after
     * this one.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onDestroy(Activity activity);

}
