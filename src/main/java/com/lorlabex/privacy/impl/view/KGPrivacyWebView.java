/*
 * Shows a full-size web page with a close icon layered at its top-right corner. The given URL is
 * loaded with an extra ts query parameter set to the current time in milliseconds. The close icon
 * calls closeCurrentView, and onDetached destroys the web view.
 */
package com.lorlabex.privacy.impl.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.ScaleUtil;
import com.obterex.sdk.core.imgloader.FPLoader;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.widget.FPViewGroup;
import com.obterex.sdk.core.widget.webview.FPWebView;
import com.obterex.sdk.core.widget.webview.FPWebViewClient;

public class KGPrivacyWebView extends FPViewGroup<KGPrivacyWebView> {

    private FPWebView mWebView;

    public KGPrivacyWebView(Activity activity, String url) {
        super(activity);
        this.setGroupAndViewId(KGPrivacy.class.getName(), null);
        mWebView = FPWebView.create(activity, new FPWebViewClient() {
            @Override
            protected boolean overrideUrlLoading(WebView webView, String url) {
                return false;
            }
        });
        RelativeLayout.LayoutParams webViewRlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        this.addView(mWebView, webViewRlp);

        ImageView closeIv = new ImageView(activity);
        closeIv.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams rlpCloseCp = new LayoutParams(realSize(95), realSize(70));

        rlpCloseCp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlpCloseCp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The icon is added after the web view, so RelativeLayout draws it above the page.
        this.addView(closeIv, rlpCloseCp);
        closeIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentView();
            }
        });
        FPLoader.load("android_asset://sdk-privacy-policy/sdk__close.png")
                .asDrawable()
                .into(closeIv);

        String tmpUrl;
        // The timestamp follows ? when the URL has no query yet and & otherwise; for example,
        // page?a=1 becomes page?a=1&ts=1234. An empty url gives ?ts=1234, and a null one gives the
        // text null followed by ?ts=1234.
        if (TextUtils.isEmpty(url) || !url.contains("?")) {
            tmpUrl = url + "?ts=" + System.currentTimeMillis();
        } else {
            tmpUrl = url + "&ts=" + System.currentTimeMillis();
        }
        FPLog.d(KGPrivacy.TAG + "KGPrivacyWebView url:" + tmpUrl);
        mWebView.loadUrl(tmpUrl);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The field takes whatever FPWebView.destroy returns, so later code sees that value
        // instead of the destroyed instance.
        mWebView = FPWebView.destroy(this, mWebView);
    }

    private int realSize(float size) {
        return ScaleUtil.INSTANCE().realSize(size);
    }

    private float realSizeF(float size) {
        return ScaleUtil.INSTANCE().realSizeF(size);
    }

}
