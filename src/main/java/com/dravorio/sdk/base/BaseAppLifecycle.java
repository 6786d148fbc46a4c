/*
 * Fans Activity lifecycle callbacks out to a static list of IActivityLifecycle listeners. A host
 * forwards each Activity callback to an instance, which logs it, remembers the Activity on create,
 * restart, start and resume, and calls every registered listener in registration order. Listeners
 * join and leave through the static add and remove methods, so all instances share one list.
 * onKeyDown is the only callback that can stop early: the first listener returning true ends the
 * loop.
 */
package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.dravorio.sdk.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseAppLifecycle implements IActivityLifecycle {

    /**
     * Copy-on-write so a listener may add or remove listeners while a callback loop runs; each
     * loop walks the snapshot taken when it began, so such changes apply from the next callback.
     */
    protected static List<IActivityLifecycle> activityLifecycles = new CopyOnWriteArrayList<>();
    /**
     * Last Activity seen in onCreate, onRestart, onStart or onResume; pause, stop and destroy
     * leave it unchanged, so it can still hold an Activity after onDestroy.
     */
    protected Activity mActivity;

    public BaseAppLifecycle() {
    }

    @Override
    public void onCreate(Activity activity) {
        Logger.i("Execute onCreate method. activity=" + activity);
        mActivity = activity;
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            activityLifecycle.onCreate(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        Logger.i("Execute onRestart method. activity=" + activity);
        mActivity = activity;
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            activityLifecycle.onRestart(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        Logger.i("Execute onStart method. activity=" + activity);
        mActivity = activity;
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            activityLifecycle.onStart(activity);
        }
    }


    @Override
    public void onResume(Activity activity) {
        Logger.i("Execute onResume method. activity=" + activity);
        mActivity = activity;
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            activityLifecycle.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        Logger.i("Execute onPause method. activity=" + activity);
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            activityLifecycle.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        Logger.i("Execute onStop method. activity=" + activity);
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            activityLifecycle.onStop(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.i("Execute onNewIntent method. intent=" + intent);
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            activityLifecycle.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("Execute onActivityResult method. requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            activityLifecycle.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.i("Execute onRequestPermissionsResult method. requestCode=" + requestCode + ", permissions=" + Arrays.toString(permissions) + ", grantResults=" + Arrays.toString(grantResults));
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            activityLifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.i("Execute onConfigurationChanged method. newConfig=" + newConfig);
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            activityLifecycle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is reported as handled at once, without asking any listener, so no listener
        // receives KEYCODE_BACK through this method.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        // For other keys, listeners are asked in order until one returns true; false means none
        // handled the key.
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            if (activityLifecycle.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy(Activity activity) {
        Logger.i("Execute onDestroy method. activity=" + activity);
        for (IActivityLifecycle activityLifecycle : activityLifecycles) {
            activityLifecycle.onDestroy(activity);
        }
    }


    /**
     * Duplicates are detected with equals, so a listener registered twice still receives each
     * callback once.
     */
    public static void addActivityLifecycle(IActivityLifecycle activityLifecycle) {
        if (!activityLifecycles.contains(activityLifecycle)) {
            activityLifecycles.add(activityLifecycle);
        }
    }

    /**
     * Removing a listener that was never registered leaves the list unchanged.
     */
    public static void removeActivityLifecycle(IActivityLifecycle activityLifecycle) {
        activityLifecycles.remove(activityLifecycle);
    }
}
