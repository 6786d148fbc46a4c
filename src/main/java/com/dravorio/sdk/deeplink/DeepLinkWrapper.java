/*
 * Captures the data URI string of the intent that creates or re-enters an activity and hands it to
 * a single static listener, or holds it until a listener is set. initialize registers an instance
 * with the app lifecycle, and its onCreate and onNewIntent callbacks fill the shared static field.
 * setDeepLinkListener delivers that field if it is still non-empty. Each delivery clears the
 * field, so a held link reaches the listener once.
 */
package com.dravorio.sdk.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dravorio.sdk.Listener.DeepLinkListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.utils.Logger;

@Keep
public class DeepLinkWrapper extends ActivityLifecycleAdapter {

    /**
     * Pending link string, null after delivery. Every onCreate and onNewIntent overwrites it, so a
     * newer intent replaces an undelivered link.
     */
    public static String mData;
    public static DeepLinkListener mDeepLinkListener;

    @Keep
    public static void initialize() {
        new DeepLinkWrapper();
    }

    private DeepLinkWrapper(){
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    @Keep
    public static void setDeepLinkListener(DeepLinkListener listener) {
        mDeepLinkListener = listener;
        if (!TextUtils.isEmpty(mData)) {
            if (mDeepLinkListener != null) {
                mDeepLinkListener.onDeepLinkData(mData);
                mData = null;
            }
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        if (activity.getIntent() != null) {
            // getDataString returns null when the intent has no URI, which also clears any link
            // still pending.
            mData = activity.getIntent().getDataString();
            Logger.i( "onCreate data=" + mData);
            if (mDeepLinkListener != null && !TextUtils.isEmpty(mData)) {
                mDeepLinkListener.onDeepLinkData(mData);
                mData = null;
            }
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mData = intent.getDataString();
        Logger.i( "onNewIntent data=" + mData);
        if (mDeepLinkListener != null && !TextUtils.isEmpty(mData)) {
            mDeepLinkListener.onDeepLinkData(mData);
            mData = null;
        }
    }
}
