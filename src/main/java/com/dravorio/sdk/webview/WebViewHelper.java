/*
 * Static bridge between callers and WebViewActivity, holding the close listener and the
 * more-callback the activity reads. showWebView stores the listener before validating, so an empty
 * URL is reported through it with code 10002 and nothing opens. Otherwise it resolves resource ids
 * and starts the activity on the UI thread with the extras it reads.
 */
package com.dravorio.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.utils.Logger;

public class WebViewHelper {

    /**
     * Volatile because these are written by whatever thread calls in and read later on the
     * activity's UI thread.
     */
    private static volatile  WebViewListener  mWebViewListener;
    private static volatile  WebViewMoreCallback mCallback;

    public static void showWebView(final Activity activity, final String url,
                                   final boolean hiddenToolbar, final String backgroundColor,
                                   WebViewListener webViewListener) {
        mWebViewListener = webViewListener;
        if (TextUtils.isEmpty(url)) {
            Logger.e("Show WebView is Exception: url is empty !");
            if (mWebViewListener != null) {
                mWebViewListener.onWebViewClose(10002, "Url is empty !");
            }
            return;
        }
        // Running on the UI thread guarantees WebViewResID.init completes before the activity
        // inflates its layout.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebViewResID.init(activity);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("hiddenToolbar", hiddenToolbar);
                intent.putExtra("backgroundColor", backgroundColor);
                activity.startActivity(intent);
            }
        });
    }

    static WebViewListener getWebViewListener() {
        return mWebViewListener;
    }

    /**
     * Replaces any earlier callback; with none set, shareLink falls back to opening the browser.
     */
    static void setWebViewCallback(WebViewMoreCallback callback) {
        mCallback = callback;
    }

    static WebViewMoreCallback getMoreCallback() {
        return mCallback;
    }
}
