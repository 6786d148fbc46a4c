package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import org.json.JSONObject;

/**
 * Stand-in for Facebook deferred app links. The link an ad gave before the install is held by
 * Facebook's servers, which can't run here: the stand-in hands back the link that was set with
 * setDeferredAppLink (a test's call or an example line), once, and null when there is none.
 */
public final class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static volatile Uri deferred;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** The link of the ad that brought this install (for a test or the example). */
    public static void setDeferredAppLink(Uri targetUri) {
        deferred = targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized");
        }
        final Uri target = deferred;
        deferred = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(target == null ? null : new AppLinkData(target));
            }
        });
    }

    /**
     * These getters give a fixed false or null here, while the SDK's give what the fetched link
     * carries; only getTargetUri is set.
     */
    public boolean isAutoAppLink() {
        return false;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public JSONObject getAppLinkData() {
        return null;
    }

    public Bundle getRefererData() {
        return null;
    }

    public String getPromotionCode() {
        return null;
    }

    public Bundle getArgumentBundle() {
        return null;
    }

    public String getRef() {
        return null;
    }
}
