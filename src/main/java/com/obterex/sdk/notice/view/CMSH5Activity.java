/*
 * A FPViewGroup that holds one FunH5SDK web view and is dropped straight into the given activity's
 * content frame, so it lies over the game instead of starting an activity. FunH5SDK reports the
 * web view's events back here as FunWebViewClient calls. JavaScript calls are passed on to the
 * game, and load errors or a lost renderer close the view. On detach the web view is destroyed
 * first, and then the game is told.
 */
package com.obterex.sdk.notice.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.obterex.sdk.core.widget.FPViewGroup;
import com.obterex.sdk.core.widget.webview.FPWebView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.notice.FPCmsCallback;
import com.obterex.sdk.notice.FPCmsSDK;

import java.util.Map;

/**
 * The notice page: FunH5SDK's web view, full screen over the game's activity (not an activity of
 * its own), registered as the view cms/poker that FPCmsSDK.closeCms closes. The page's
 * fp_commonProtocol calls and its closing go to FPCmsSDK's cmsCallback; a page that fails to
 * load closes.
 */
public final class CMSH5Activity extends FPViewGroup<CMSH5Activity> implements FunH5SDK.FunWebViewClient {

    private FPWebView mWebView;

    /**
     * Adds the view on top of the children already in android.R.id.content, at match-parent size.
     * Like any change to views, it must be called on the UI thread.
     */
    public static void showClass(Activity activity, String url) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(new CMSH5Activity(activity, url), new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private CMSH5Activity(Context context, String url) {
        super(context);
        setGroupAndViewId("cms", "poker");
        mWebView = FunH5SDK.getInstance().create();
        // The client is set before loadUrl so that the first page's callbacks already reach this
        // view.
        FunH5SDK.getInstance().setWebViewClient(mWebView, this);
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        FunH5SDK.getInstance().loadUrl(mWebView, url);
    }

    @Override
    protected void onDetached() {
        mWebView = FPWebView.destroy(this, mWebView);
        // The callback is read when the view closes, not kept from when it opened, so the one set
        // on FPCmsSDK at that moment is told. With none set, closing is silent.
        FPCmsCallback callback = FPCmsSDK.getInstance().cmsCallback;
        if (callback != null) {
            callback.onClosed();
        }
    }

    @Override
    public void onJavaScriptCall(String func, Map<String, String> param) {
        FPCmsCallback callback = FPCmsSDK.getInstance().cmsCallback;
        if (callback != null) {
            callback.onJavaScriptCallback(func, param);
        }
    }

    /**
     * Returning false here and in the request-based overload lets the web view load every link
     * itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any reported load error closes the whole notice view.
        closeCurrentView();
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Returning true tells Android the lost renderer is handled, so the app keeps running. The
        // view closes because its web view can no longer draw.
        closeCurrentView();
        return true;
    }
}
