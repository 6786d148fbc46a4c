/*
 * Receives the link and live WebView when a share is requested.
 */
package com.dravorio.sdk.webview;

import android.webkit.WebView;

public interface WebViewMoreCallback {

    /**
     * 点击右上角更多按钮，返回当前打开URL及WebView对象。如：分享等
     * @param sourceUrl
     * @param webView
     */
    void onClickMore(String sourceUrl, WebView webView);
}
