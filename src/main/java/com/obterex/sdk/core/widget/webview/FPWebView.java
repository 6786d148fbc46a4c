/*
 * A WebView built only through create, which gives it a generated id. The private constructor
 * applies a fixed set of settings and attaches the given client. callJSApi turns an API name and
 * an optional string argument into a javascript: call with the argument quoted and escaped, then
 * runs it. destroy hands the removal from the parent and the teardown of the web view to
 * FPThreadUtil.runOnUI.
 */
package com.obterex.sdk.core.widget.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.utils.FPUIUtil;
import com.obterex.sdk.core.utils.thread.FPThreadUtil;

public class FPWebView extends WebView {

    public static FPWebView create(Context context, FPWebViewClient webViewClient) {
        FPWebView webView = new FPWebView(context, webViewClient);
        webView.setId(FPUIUtil.generateViewId());
        return webView;
    }

    private FPWebView(Context context, FPWebViewClient webViewClient) {
        super(context);
        this.setClickable(true);
        WebSettings webSettings = this.getSettings();
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        // 支持JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置允许访问文件数据
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 支持内置缩放机制
        webSettings.setSupportZoom(true);
        // Text zoom is fixed at 100 percent, so the system font-size setting does not scale page
        // text.
        webSettings.setTextZoom(100);
        // 隐藏webView缩放比例
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // 自适应屏幕
        webSettings.setUseWideViewPort(true);

        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        // This setter is called by name through appCacheSetting, because it no longer exists at
        // API 33.
        appCacheSetting(webSettings, "setAppCacheEnabled", boolean.class, true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // HTML5 API flag
        webSettings.setDomStorageEnabled(true);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 最大缓存
        appCacheSetting(webSettings, "setAppCacheMaxSize", long.class, Long.MAX_VALUE);
        // 打开插件
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // These setters are called only on the API levels where they exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        this.setWebViewClient(webViewClient);
    }

    /**
     * The app cache settings are gone from the SDK at API 33 (Tiramisu): called by name on older
     * systems, skipped on newer ones.
     */
    private static void appCacheSetting(WebSettings webSettings, String name, Class<?> type, Object value) {
        // From API 33 on, the call is skipped and nothing is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        try {
            // A missing method or a failed call is logged and never rethrown, so building the view
            // goes on.
            WebSettings.class.getMethod(name, type).invoke(webSettings, value);
        } catch (Exception e) {
            FPLog.w("[FPWebView|" + name + "] failed", e);
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Any Throwable from the platform call is logged and not passed on to the caller.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable t) {
            FPLog.w("[FPWebView] setOverScrollMode failed", t);
        }
    }

    public void callJSApi(String apiName, String args) {
        // Example: apiName "onResult" with args "it's" gives javascript:onResult('it\'s'); empty
        // or null args give javascript:onResult().
        StringBuilder url = new StringBuilder();
        url.append("javascript:");
        url.append(apiName);
        url.append('(');
        if (!TextUtils.isEmpty(args)) {
            url.append('\'').append(escapeJsString(args)).append('\'');
        }
        url.append(')');
        String jsApi = url.toString();
        FPLog.i("[FPWebView|callJSApi] {0}, [call_js]->[{1}]", getUrl(), jsApi);
        // evaluateJavascript exists from KitKat; older systems run the same javascript: string
        // through loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.evaluateJavascript(jsApi, null);
        } else {
            this.loadUrl(jsApi);
        }
    }

    // Keeps the text inside a single-quoted JavaScript string literal
    private static String escapeJsString(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each character is handled once, so the escapes never stack. Raw line terminators,
            // including U+2028 and U+2029, would end the literal. Double quotes pass through,
            // since the literal is single-quoted. Example: a\b becomes a\\b.
            switch (c) {
                case '\\':
                    escaped.append("\\\\");
                    break;
                case '\'':
                    escaped.append("\\'");
                    break;
                case '\n':
                    escaped.append("\\n");
                    break;
                case '\r':
                    escaped.append("\\r");
                    break;
                case '\u2028':
                    escaped.append("\\u2028");
                    break;
                case '\u2029':
                    escaped.append("\\u2029");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }


    /**
     * The method always returns null, so a caller can write field = destroy(parent, field) to drop
     * its reference. Note that every child of viewGroup is removed, not only the web view.
     */
    public static FPWebView destroy(ViewGroup viewGroup, FPWebView webView) {
        try {
            if (viewGroup != null) {
                FPThreadUtil.runOnUI(() -> viewGroup.removeAllViews());
            }
            if (webView != null) {
                FPThreadUtil.runOnUI(() -> {
                    try {
                        // Loading and activity are stopped before destroy, which comes last
                        // because a destroyed WebView must not be used again.
                        webView.stopLoading();
                        webView.onPause();
                        webView.clearHistory();
                        webView.destroyDrawingCache();
                        webView.removeAllViews();
                        webView.destroy();
                    } catch (Throwable e) {
                        FPLog.w("[FPWebView|destroy] release webView resource failed", e);
                    }
                });
            }
        } catch (Exception e) {
            FPLog.w("[FPWebView|destroy] destroy webView failed", e);
        }
        return null;
    }
}
