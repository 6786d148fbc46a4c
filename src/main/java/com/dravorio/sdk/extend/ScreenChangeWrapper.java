/*
 * Keeps the current screen size in pixels as a JSON string with width and height keys and passes
 * it to a static listener. initialize registers an instance with the app lifecycle. onCreate
 * computes the size. onConfigurationChanged recomputes it and notifies the listener.
 * setScreenChangeListener reports the cached value at once.
 */
package com.dravorio.sdk.extend;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import androidx.annotation.Keep;

import com.dravorio.sdk.Listener.OnScreenChangeListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;

import org.json.JSONObject;

@Keep
public class ScreenChangeWrapper extends ActivityLifecycleAdapter {

    private static String mData;
    private static OnScreenChangeListener mScreenChangeListener;

    @Keep
    public static void initialize() {
        new ScreenChangeWrapper();
    }

    private ScreenChangeWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    @Keep
    public static void setScreenChangeListener(OnScreenChangeListener listener) {
        mScreenChangeListener = listener;
        if (mScreenChangeListener != null) {
            // Called even when no activity has been created yet and mData is null, so the listener
            // must accept null.
            mScreenChangeListener.onScreenChanged(mData);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        try {
            JSONObject jsonObject = new JSONObject();
            // Reads mActivity, not the activity parameter. The configuration sizes are in dp and
            // are converted with the display density. If anything throws, mData keeps its previous
            // value.
            jsonObject.put("width", dp2px(mActivity,mActivity.getResources().getConfiguration().screenWidthDp));
            jsonObject.put("height", dp2px(mActivity,mActivity.getResources().getConfiguration().screenHeightDp));
            mData = jsonObject.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            JSONObject jsonObject = new JSONObject();
            // Uses the new configuration's dp sizes with the density from mActivity's current
            // resources.
            jsonObject.put("width", dp2px(mActivity,newConfig.screenWidthDp));
            jsonObject.put("height", dp2px(mActivity,newConfig.screenHeightDp));
            mData = jsonObject.toString();
            if (mScreenChangeListener != null) {
                mScreenChangeListener.onScreenChanged(mData);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        BaseAppLifecycle.removeActivityLifecycle(this);
    }

    private int dp2px(Context context,int dp){
        // The cast truncates toward zero. For example, 411 dp at density 2.625 gives 1078.875,
        // stored as 1078.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

}
