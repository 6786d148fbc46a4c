/*
 * Hosts H5 pages in FPWebView through one shared instance that holds the context from init and the
 * URI of the page last opened by loadUrl. loadUrl appends safe-area params, records that URI and
 * loads the page. setWebViewClient installs a WebViewClient that forwards page events to a
 * caller's FunWebViewClient. Before the caller sees a navigation, the client checks whether it is
 * an SDK URL on the recorded page's origin and turns it into a system-browser launch or an
 * onJavaScriptCall. It also serves request URLs containing the asset token from the app's assets.
 * init must run before create and openBrowser, which read mContext, and SDK URLs are honoured only
 * after loadUrl.
 */
package com.obterex.sdk.h5;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.widget.webview.FPWebView;
import com.obterex.sdk.core.widget.webview.FPWebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FunH5SDK {

    private static final String TAG = "FunH5SDK";
    private static final String VERSION = "0.0.1";

    /**
     * Set only by init and null before it; create, openBrowser and the request-based asset lookup
     * all read it.
     */
    private Context mContext;
    private static FunH5SDK instance;
    private static final String INJECTION_TOKEN = "android_asset_font/";
    // The page that loadUrl opened last: only a URL of its origin makes SDK calls
    private Uri mPageUri;



    /**
     * The instance is created on the first call, with no locking around the null check.
     */
    public static FunH5SDK getInstance() {
        if (instance == null) {
            instance = new FunH5SDK();
        }
        return instance;
    }

    public void init(Context context) {
        FPLog.d("{0} {1}", TAG, "---init [" + TAG + "]".concat("  version :" + VERSION));
        this.mContext = context;
    }

    public FPWebView create(){
        // No interception of its own: setWebViewClient gives the view its client.
        return FPWebView.create(mContext, new FPWebViewClient() {
            @Override
            protected boolean overrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }


    /**
     * Params are added before parsing, so mPageUri is the exact URL that is loaded. It is recorded
     * even when webView is null, so the origin check still moves to this URL.
     */
    public void loadUrl(FPWebView webView,String url) {
        url = addCommonParams(url);
        mPageUri = Uri.parse(url);
        Log.e("====", "url:" + url);
        if(webView!=null){
            webView.loadUrl(url);
        }
    }

    /**
     * A null client is only logged, and the view keeps its current client. webView itself must not
     * be null. Each call installs a new WebViewClient, which replaces the last one.
     */
    public void setWebViewClient(FPWebView webView ,FunWebViewClient webViewClient) {
        if (webViewClient == null) {
            FPLog.ef("{0} {1}", TAG, "[" + TAG + " | loadUrl] error : webViewClient == null");
            return;
        }
        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webViewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webViewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The caller's answer is returned as it is, with no fallback to the base class.
                return  webViewClient.onRenderProcessGone(view, detail);

            }

            // This is the older string-based callback. The SDK check runs first with no Uri, so
            // overrideUrlLoading parses url itself. Only a non-SDK URL reaches the caller, and
            // then the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                FPLog.d("{0} {1}", TAG, "[setWebViewClient|shouldOverrideUrlLoading] url:" + url);
                if(overrideUrlLoading(webViewClient,null,url)){
                    return  true;
                }else if(webViewClient.shouldOverrideUrlLoading(webView,url)){
                  return true;
                } else {
                  return super.shouldOverrideUrlLoading(webView, url);
                }

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The asset is served as octet-stream from the view's own context. If the asset
                // can't be opened, the error is logged and the request falls through to normal
                // loading.
                if (!TextUtils.isEmpty(url) && url.contains(INJECTION_TOKEN)) {
                    try {
                        String assetUrl = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                        InputStream assetStream = view.getContext().getAssets().open(assetUrl);

                        return new WebResourceResponse("application/octet-stream", "UTF8", assetStream);
                    } catch (Exception e) {
                        FPLog.w("[FPWebViewClient|shouldInterceptRequest]", e);
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // This request-based overload reads assets through mContext instead of the view's
                // context. It catches only IOException, so any other exception leaves the method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    if (url.contains(INJECTION_TOKEN)) {
                        try {
                            int start = url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length();
                            String assetUrl = url.substring(start);
                            return new WebResourceResponse("application/octet-stream", "UTF8", mContext.getAssets().open(assetUrl));
                        } catch (IOException e) {
                            FPLog.e("KGNoticeView|shouldInterceptRequest Exception ==> ", e);
                        }
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                FPLog.d("{0} {1}", TAG, "[setWebViewClient|shouldOverrideUrlLoading new] url:");
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uri =  request.getUrl();
                }
                if(uri!=null && overrideUrlLoading(webViewClient,uri,uri.toString())){
                    return  true;
                }else if (webViewClient.shouldOverrideUrlLoading(webView,request)) {
                    return true;
                }else {
                    return super.shouldOverrideUrlLoading(webView, request);
                }
            }


        });


    }
    /**
     * Handles SDK URLs by path, on the origin (scheme, host and port) of the page that loadUrl
     * opened. "/fp_systemBrowser" opens fp_url externally. "/fp_commonProtocol"
     * sends fp_func as func and every other param in the map, e.g. "?fp_func=close&id=3" gives
     * onJavaScriptCall("close", {id=3}). A missing fp_func gives "".
     */
    private boolean overrideUrlLoading(FunWebViewClient webViewClient,Uri uri,String url) {
        FPLog.i("{0} [overrideUrlLoading]==> url: {1}", TAG, url);
        // The legacy path passes no Uri, so it is parsed from the string here.
        if(uri==null){
            uri =  Uri.parse(url);
        }
        String path = uri.getPath();
        // opaque URIs such as "tel:" or "mailto:" have no path
        if (path == null) {
            return false;
        }
        // another site's page gets no SDK call
        if (mPageUri == null || !TextUtils.equals(uri.getScheme(), mPageUri.getScheme())
                || !TextUtils.equals(uri.getEncodedAuthority(), mPageUri.getEncodedAuthority())) {
            return false;
        }
        // The test uses contains, so "/game/fp_systemBrowser/x" also matches, and a path holding
        // both markers takes the browser branch.
        if (path.contains("/fp_systemBrowser")) {
            // A missing fp_url passes null. Any error is caught inside openBrowser, and the URL
            // still counts as handled.
            openBrowser(uri.getQueryParameter("fp_url"));
            return true;
        } else if (path.contains("/fp_commonProtocol")) {
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            Map<String, String> param = new HashMap<>();
            String func = "";
            // Each name is read with getQueryParameter, so a repeated name keeps only its first
            // value, decoded.
            for (String item : queryParameterNames) {
                if (item.equals("fp_func")) {
                    func = uri.getQueryParameter(item);
                } else {
                    param.put(item, uri.getQueryParameter(item));
                }
            }
            webViewClient.onJavaScriptCall(func,param);
           return true;
        }
        return  false;
    }

    /**
     * Opens the URI with ACTION_VIEW from mContext. Any failure, such as no app able to handle it,
     * is printed and swallowed.
     */
    private void openBrowser(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only URLs starting with "http" get topSafe and bottomSafe. topSafe is the notch width plus
     * 14 scaled by the ratio between the screen and 1280x720. bottomSafe is always 0. "?" is used,
     * or "&" if a query already exists; a fragment stays after them.
     */
    private String addCommonParams(String url) {
        // This is a plain prefix test, so "https" URLs also match, while file or asset URLs are
        // returned unchanged.
        if (url.startsWith("http")) {
            int bottomSafe = 0;
            // The (int) cast truncates the scaled margin; e.g. a scale of 1.5 adds 21.
            int topSafe = ScreenUtils.getMaxNotchWidth() + (int)(ScreenUtils.calculateScale(new int[]{1280, 720}) * 14);
            int hash = url.indexOf('#');
            String fragment = hash < 0 ? "" : url.substring(hash);
            url = hash < 0 ? url : url.substring(0, hash);
            if (url.contains("?")) {
                url = url + "&";
            } else {
                url = url + "?";
            }
            url = url + "topSafe=" + topSafe + "&bottomSafe=" + bottomSafe + fragment;
        }
        return url;
    }

    /**
     * Callbacks installed through setWebViewClient. onJavaScriptCall receives SDK calls from the
     * loaded page's origin. Both shouldOverrideUrlLoading methods see only navigations the SDK did
     * not handle, and returning true stops the default handling.
     */
    public interface FunWebViewClient {
        void onJavaScriptCall(String func, Map<String, String> param);

        boolean shouldOverrideUrlLoading(WebView webView, String url);

        boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail);
    }


}
