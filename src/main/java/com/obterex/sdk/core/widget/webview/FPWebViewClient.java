/*
 * A base client that logs page start, finish and main-frame errors, and turns image loading back
 * on when a page finishes. It drops and destroys a view whose renderer died, and serves URLs
 * carrying the asset token from app assets. It hands URL override decisions to the subclass's
 * overrideUrlLoading before the default handling.
 */
package com.obterex.sdk.core.widget.webview;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obterex.sdk.core.log.FPLog;

import java.io.InputStream;

public abstract class FPWebViewClient extends WebViewClient {
    /**
     * Everything after the first occurrence of this marker is used as an asset path. Example:
     * .../android_asset_font/fonts/a.ttf opens fonts/a.ttf.
     */
    private final static String INJECTION_TOKEN = "android_asset_font/";

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        FPLog.d("[FPWebViewClient|started] url: {0}", url);
    }


    @Override
    public void onPageFinished(WebView webView, String url) {
        FPLog.d("[FPWebViewClient|finished] url: {0}", url);
        //bring in the image
        if (!webView.getSettings().getLoadsImagesAutomatically()) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
    }


    /**
     * 报告主要(main frame)资源的加载错误，子资源(subresource)错误，如脚本，图像不调用此方法。
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        FPLog.wf("[FPWebViewClient|error] code:{0}, desc:{1}, failingUrl:{2}", errorCode, description, failingUrl);
    }

    /**
     * 当WebView的渲染进程Crash崩溃后回调。The dead view leaves its parent and is destroyed, so nothing
     * uses it again.
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        FPLog.w("[FPWebViewClient|onRenderProcessGone]");
        // Returning true reports the crash as handled; returning false would let the system end
        // the app process.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.destroy();
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView webView, final String url) {
        if (!TextUtils.isEmpty(url) && url.contains(INJECTION_TOKEN)) {
            try {
                String suffix = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                InputStream inputStream = webView.getContext().getAssets().open(suffix);
                // The MIME type is always application/octet-stream. A missing asset is logged, and
                // the request falls through to the default handling below.
                return new WebResourceResponse("application/octet-stream", "UTF8", inputStream);
            } catch (Exception e) {
                FPLog.w("[FPWebViewClient|shouldInterceptRequest]", e);
            }
        }
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        FPLog.i("[FPWebViewClient|shouldOverrideUrlLoading] url: {0}", url);
        // 如果url拦截，直接返回
        if (overrideUrlLoading(webView, url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }


    /**
     * 拦截加载url
     */
    protected abstract boolean overrideUrlLoading(WebView webView, String url);
}
