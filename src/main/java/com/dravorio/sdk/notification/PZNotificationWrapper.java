/*
 * Turns notification taps into listener calls and tracks whether the app is in the foreground. The
 * private constructor passes the instance to BaseAppLifecycle.addActivityLifecycle, so lifecycle
 * callbacks begin only after getInstance first runs. onCreate and onNewIntent read the
 * PZNotification.KEY_NOTIFICATION_DATA extra. When no listener is set yet, that payload waits in
 * mData until setNotificationListener or setData delivers it. onResume and onPause load and save
 * PZNotification.REQUEST_COUNT in shared preferences, and onActivityResult forwards the
 * notification permission state.
 */
package com.dravorio.sdk.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.NotificationListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.base.Constants;

public class PZNotificationWrapper extends ActivityLifecycleAdapter {
    /**
     * Set true in onResume and false in onPause, so it reflects whichever of those events came
     * last.
     */
    private boolean isAppInForeground = false;

    public boolean isAppInForeground() {
        return isAppInForeground;
    }


    private PZNotificationWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile PZNotificationWrapper _instance = null;

    public static PZNotificationWrapper getInstance() {
        if (_instance == null) {
            synchronized (PZNotificationWrapper.class) {
                if (_instance == null) {
                    _instance = new PZNotificationWrapper();
                }
            }
        }
        return _instance;
    }

    /**
     * Holds at most one undelivered tap payload. A newer tap that arrives before a listener exists
     * overwrites it, and it is set back to null after delivery.
     */
    private String mData = null;

    private NotificationListener mNotificationListener;

    /**
     * Setting a listener flushes any buffered payload at once. For example, a tap that launched
     * the app stored "x" in mData during onCreate, and this call delivers "x" and clears mData.
     */
    public void setNotificationListener(NotificationListener notificationListener) {
        this.mNotificationListener = notificationListener;
        if (!TextUtils.isEmpty(mData) && mNotificationListener != null) {
            mNotificationListener.onNotificationClicked(mData);
            mData = null;
        }
    }

    /**
     * Stores data even when it is empty, which discards a pending payload. Non-empty data is
     * delivered at once when a listener exists, and is then not kept.
     */
    public void setData(String data) {
        this.mData = data;
        if (!TextUtils.isEmpty(data) && mNotificationListener != null) {
            mNotificationListener.onNotificationClicked(mData);
            mData = null;
        }
    }

    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);
        if (activity.getIntent() != null && !TextUtils.isEmpty(activity.getIntent().getStringExtra(PZNotification.KEY_NOTIFICATION_DATA))) {
            if (mNotificationListener != null) {
                mNotificationListener.onNotificationClicked(activity.getIntent().getStringExtra(PZNotification.KEY_NOTIFICATION_DATA));
            } else {
                mData = activity.getIntent().getStringExtra(PZNotification.KEY_NOTIFICATION_DATA);
            }
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (!TextUtils.isEmpty(intent.getStringExtra(PZNotification.KEY_NOTIFICATION_DATA))) {
            if (mNotificationListener != null) {
                mNotificationListener.onNotificationClicked(intent.getStringExtra(PZNotification.KEY_NOTIFICATION_DATA));
            } else {
                mData = intent.getStringExtra(PZNotification.KEY_NOTIFICATION_DATA);
            }
        }
    }

    @Override
    public void onResume(final Activity activity) {
        super.onResume(activity);
        isAppInForeground = true;
        // Restores the shared counter, defaulting to 0 when nothing was saved. onPause writes it
        // back with apply, which commits asynchronously.
        PZNotification.REQUEST_COUNT = activity.getSharedPreferences(PZNotification.PZ_NOTIFICATION_PREFS, Context.MODE_PRIVATE).getInt(PZNotification.PZ_NOTIFICATION_COUNT, 0);
    }

    @Override
    public void onPause(final Activity activity) {
        super.onPause(activity);
        isAppInForeground = false;
        activity.getSharedPreferences(PZNotification.PZ_NOTIFICATION_PREFS, Context.MODE_PRIVATE).edit().putInt(PZNotification.PZ_NOTIFICATION_COUNT, PZNotification.REQUEST_COUNT).apply();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_NOTIFICATION_PERMISSION && PZNotification.mNotificationPermissionListener != null) {
            PZNotification.mNotificationPermissionListener.onNotificationPermission(PZNotification.isNotificationEnabled(mActivity));
        }
    }
}
