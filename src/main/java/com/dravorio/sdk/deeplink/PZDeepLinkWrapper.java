/*
 * Fetches the deferred app link through the Facebook SDK when an activity is created, and passes
 * its target URI string to a static listener or holds it until one is set. initialize registers an
 * instance with the app lifecycle. onCreate enables and fully initializes the Facebook SDK before
 * starting the fetch. The completion handler either delivers and clears the value or leaves it
 * pending. The instance detaches itself from the lifecycle on its first onDestroy.
 */
package com.dravorio.sdk.deeplink;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.dravorio.sdk.Listener.DeepLinkListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.utils.Logger;

@Keep
public class PZDeepLinkWrapper extends ActivityLifecycleAdapter {

    private static String mData;
    private static DeepLinkListener mDeepLinkListener;

    @Keep
    public static void initialize() {
        new PZDeepLinkWrapper();
    }

    private PZDeepLinkWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    @Keep
    public static void setDeepLinkListener(DeepLinkListener listener) {
        // Also forwards the listener to DeepLinkWrapper, so one listener receives both intent
        // links and deferred links. Each wrapper keeps and delivers its own pending value.
        DeepLinkWrapper.setDeepLinkListener(listener);
        mDeepLinkListener = listener;
        if (!TextUtils.isEmpty(mData)) {
            if (mDeepLinkListener != null) {
                mDeepLinkListener.onDeepLinkData(mData);
                mData = null;
            }
        }
    }

    @Override
    public void onCreate(final Activity activity) {
        super.onCreate(activity);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        // The handler may finish before or after setDeepLinkListener is called. Whichever of the
        // two finds both a listener and a non-empty value delivers it and clears it.
        AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null) {
                    Logger.i( "onDeferredAppLinkDataFetched"
                            + " isAutoAppLink=" + appLinkData.isAutoAppLink() + "，"
                            + "getTargetUri=" + appLinkData.getTargetUri() + ", "
                            + "getAppLinkData=" + appLinkData.getAppLinkData() + ", "
                            + "getRefererData" + appLinkData.getRefererData() + ", "
                            + "getPromotionCode= " + appLinkData.getPromotionCode() + ", "
                            + "getArgumentBundle=" + appLinkData.getArgumentBundle() + ", "
                            + "getRef=" + appLinkData.getRef());
                    Uri uri = appLinkData.getTargetUri();
                    // A null target URI leaves nothing pending and overwrites any earlier
                    // undelivered value.
                    mData = uri != null ? uri.toString() : null;
                    if(mDeepLinkListener != null&&!TextUtils.isEmpty(mData)){
                        mDeepLinkListener.onDeepLinkData(mData);
                        mData = null;
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Removes this instance from BaseAppLifecycle on the first onDestroy, so a later onCreate
        // no longer starts a fetch through it.
        BaseAppLifecycle.removeActivityLifecycle(this);
    }
}
