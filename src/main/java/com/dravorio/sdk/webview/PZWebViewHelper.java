/*
 * Shows a web page through WebViewHelper and routes its "more" action to a Facebook link share,
 * then reports the share result back into the page's JavaScript. The more-click callback is
 * registered on WebViewHelper first, and the page is then shown with the caller's listener.
 */
package com.dravorio.sdk.webview;

import android.app.Activity;
import android.webkit.WebView;

import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PZWebViewHelper {
    public static void showWebView(final Activity activity, String url, boolean isHiddenToolbar, String backgroundColor, WebViewListener callback) {
        WebViewHelper.setWebViewCallback(new WebViewMoreCallback() {
            @Override
            public void onClickMore(String shareUrl, final WebView view) {
                PZFacebookHelper.getInstance().shareLink(activity, shareUrl, "", new ShareLinkListener() {
                    @Override
                    public void shareLinkCallback(final int code, final String message) {
                        Logger.i("shareLink callback code=" + code + ", message=" + message);

                        // The share callback may arrive off the main thread, and WebView methods
                        // must run on the UI thread, so loadUrl is posted there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code", code);
                                    jsonObject.put("message", message);

                                    // Example: code 1 and message "ok" produce
                                    // javascript:shareLinkCallback({"code":1,"message":"ok"}),
                                    // which calls a function the page itself must define.
                                    view.loadUrl("javascript:shareLinkCallback(" + jsonObject.toString() + ")");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });

        WebViewHelper.showWebView(activity, url, isHiddenToolbar, backgroundColor, callback);
    }
}
