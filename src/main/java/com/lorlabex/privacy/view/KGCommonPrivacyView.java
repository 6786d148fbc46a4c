/*
 * Shows a full-screen web page with a close button in the top-right corner. It loads the URL with
 * a timestamp parameter so each open fetches a new page. Every navigation inside the page goes
 * through overrideUrlLoading. A /deleteAccountCallback URL with code=0 records a successful
 * deletion. When the view is detached, it tears down the keyboard listener and the web view, then
 * reports deleteStatus to the optional WebCloseListener. While the soft keyboard is shown, the web
 * view's bottom margin is raised so its content stays above the keyboard.
 */
package com.lorlabex.privacy.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.tools.KeyBoardListener;
import com.obterex.sdk.core.imgloader.FPLoader;
import com.obterex.sdk.core.log.FPLog;
import com.obterex.sdk.core.widget.FPViewGroup;
import com.obterex.sdk.core.widget.webview.FPWebView;
import com.obterex.sdk.core.widget.webview.FPWebViewClient;

public class KGCommonPrivacyView extends FPViewGroup<KGCommonPrivacyView> implements KeyBoardListener.OnKeyBoardChangeListener {

    private FPWebView mWebView;
    private final KeyBoardListener keyBoardListener;
    private final WebCloseListener webCloseListener;

    /**
     * -1 means no successful deletion was reported. Only a callback URL with code=0 changes it, to
     * 0, and it is never reset.
     */
    private int deleteStatus = -1;

    public KGCommonPrivacyView(Activity activity, String url) {
        this(activity, url, null);
    }


    public KGCommonPrivacyView(Activity activity, String url, WebCloseListener listener) {
        super(activity);
        setGroupAndViewId(KGPrivacy.class.getName(), null);
        webCloseListener = listener;
        keyBoardListener = new KeyBoardListener(activity);
        keyBoardListener.registerKeyBoardChangeListener(this);
        // This client lets WebView load every URL. It is replaced by the client set after loadUrl.
        mWebView = FPWebView.create(activity, new FPWebViewClient() {
            @Override
            protected boolean overrideUrlLoading(WebView webView, String url) {
                return false;
            }
        });
        RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mWebView, webViewLp);

        //设置点击关闭按钮
        boolean isLandscape = activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;

        ImageView ivClose = new ImageView(activity);
        ivClose.setScaleType(ImageView.ScaleType.FIT_XY);

        // Converts 56 by 42 dp to pixels. For example, at density 3.0 the button is 168 by 126 px.
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams((int) (56.0F * getResources().getDisplayMetrics().density),  (int) (42.0F * getResources().getDisplayMetrics().density));
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Any orientation other than portrait counts as landscape, so the notch margin goes on the
        // right side instead of the top.
        if (isLandscape) {
            closeLp.rightMargin = ScaleUtil.getMaxNotchWidth();
        } else {
            closeLp.topMargin = ScaleUtil.getMaxNotchWidth();
        }

        addView(ivClose, closeLp);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCurrentView();
            }
        });

        FPLoader.load("android_asset://sdk-privacy-policy/sdk__close.png")
                .asDrawable()
                .into(ivClose);

        // Adds the timestamp with "&" when the URL already has a query, for example "a?x=1"
        // becomes "a?x=1&ts=…". Otherwise "?" is used, and an empty URL becomes "?ts=…".
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            url = url + "&ts=" + System.currentTimeMillis();
        } else {
            url = url + "?ts=" + System.currentTimeMillis();
        }

        FPLog.d(KGPrivacy.TAG + "KGPrivacyWebView url:" + url);
        mWebView.loadUrl(url);


        // Both shouldOverrideUrlLoading overloads send navigations to overrideUrlLoading. The
        // string-only one passes a null Uri, so the URL is parsed there.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (overrideUrlLoading(view, null, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                String urlString = url.toString();
                if (overrideUrlLoading(view, url, urlString)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });

    }

    @Override
    public void keyBoardShow(int height) {
        if (mWebView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            // Sets the bottom margin to the keyboard height, for example 800 px, so the web view
            // ends above the keyboard.
            layoutParams.bottomMargin = height;
            mWebView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void keyBoardHide(int height) {
        if (mWebView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            layoutParams.bottomMargin = 0;
            mWebView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns true for any URL with a path, which stops WebView from loading it. A null path makes
     * the switch throw, and so does a bad code parameter. Either way the error is caught and false
     * is returned, so WebView handles the URL itself.
     */
    private boolean overrideUrlLoading(WebView webView, Uri uri, String url) {
        try {
            FPLog.i(KGPrivacy.TAG + "[KGH5View|overrideUrlLoading]==> url: " + url);
            uri = uri == null ? Uri.parse(url) : uri;
            String path = uri.getPath();
            switch (path) {
                case "/deleteAccountCallback":
                    deleteAccountCallback(uri);
                    break;

                default:
                    break;
            }

            return true;
        } catch (Throwable e) {
            FPLog.d(KGPrivacy.TAG + "[overrideUrlLoading|onError]==> " + e.toString());
        }
        return false;
    }

    /**
     * code : int
     */
    private void deleteAccountCallback(Uri uri) {
        // A missing or non-numeric code makes parseInt throw, which lands in overrideUrlLoading's
        // catch. A code such as 3 leaves deleteStatus at -1.
        final int code = Integer.parseInt(uri.getQueryParameter("code"));
        if (code == 0) {
            deleteStatus = 0;
        }
    }


    @Override
    protected void onDetached() {
        // The listener is unregistered and the web view destroyed before the status is reported.
        // The keyboard callbacks check mWebView for null, so they do nothing once it is cleared.
        super.onDetached();
        keyBoardListener.unRegisterKeyBoardChangeListener();
        mWebView = FPWebView.destroy(this, mWebView);
        if (webCloseListener != null) {
            webCloseListener.onResult(deleteStatus);
        }
    }

    private int realSize(float size) {
        return ScaleUtil.INSTANCE().realSize(size);
    }

    private float realSizeF(float size) {
        return ScaleUtil.INSTANCE().realSizeF(size);
    }


    /**
     * Receives -1 or 0, taken from deleteStatus when the view is detached.
     */
    public interface WebCloseListener {
        void onResult(int deleteStatus);
    }
}
