/*
 * Shows a web page in a full-activity WebView, configured by the intent extras "url",
 * "hiddenToolbar" and "backgroundColor" that WebViewHelper.showWebView sets. The layout is
 * inflated from ids in WebViewResID, and its views are found by tag. Each orientation change
 * switches fullscreen on or off and swaps the portrait title bar for the landscape buttons.
 * Page-load events from the WebViewClient drive the refresh/stop icon, the shared refreshing flag
 * and the back/forward enabled state. Every closing path reports a code and message to the
 * listener held in WebViewHelper before finishing. Share requests go to WebViewHelper's
 * more-callback, or fall back to an external browser.
 */
package com.dravorio.sdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dravorio.sdk.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, dispatching on each view's String tag, and its own grid
 * item listener, dispatching on the "itemId" stored in each grid row.
 */
public class WebViewActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read once from the "url" extra. The more buttons share this starting URL, while the share
     * grid item and the landscape browser button use the WebView's current URL instead.
     */
    private String mOriginalUrl;
    private WebView mWebView;
    private LinearLayout mToolBar;
    private RelativeLayout mTitleBar;
    private ImageButton mMore;
    private ImageButton mBackward;
    private ImageButton mForward;
    private ImageButton mRefresh;

    private ImageButton mLandMore, mLandOpenByBrowser;
    private View mReturnApp;
    private TextView mWebTitle;
    /**
     * Raw color string that is parsed in initToolbarStatus; null or empty leaves the WebView's own
     * background.
     */
    private String mBackgroundColor;
    /**
     * Defaults to true when the extra is absent, so both bars stay hidden unless the caller passes
     * false.
     */
    private boolean mHiddenToolbar;

    // Dialog同步显示更多菜单
    private Dialog mMoreDlg;
    private GridView mGridView;
    private SimpleAdapter mAdapter;
    private Button mCancel;
    /**
     * Backing list of the share grid adapter; each map holds the keys "icon", "title" and
     * "itemId".
     */
    private ArrayList<HashMap<String, Serializable>> mItemArrayList;
    /**
     * Holds only the landscape or portrait constant; any other configuration value is stored as
     * portrait.
     */
    private int mWebViewOrientation;
    private final String KEY_LINK = "link";

    /**
     * True from onPageStarted until onPageFinished or a manual stop; it decides whether the
     * refresh button reloads or stops.
     */
    private boolean refreshing = false;

    /* ----------------------------------------------------------------------------------- */
    /* -------------------------------  生命周期方法相关  ----------------------------------- */
    /* ----------------------------------------------------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape hides the status bar through FLAG_FULLSCREEN; portrait clears the flag in case
        // the window still carries it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mOriginalUrl = getIntent().getStringExtra("url");
        mHiddenToolbar = getIntent().getBooleanExtra("hiddenToolbar", true);
        mBackgroundColor = getIntent().getStringExtra("backgroundColor");

        try {
            View view = null;
            try {
                // If WebViewResID.init has not run, this id is still 0 and inflating it throws.
                // The catch then resolves the ids and looks up the same layout by name.
                view = View.inflate(this, WebViewResID.layout_webview_activity, null);
            } catch (Exception e) {
                WebViewResID.init(this);
                int layoutId = getResources().getIdentifier("pz_webview_activity", "layout", getPackageName());
                view = View.inflate(this, layoutId, null);
            }
            // The order matters: the views must be bound before initWebView and initToolbarStatus
            // dereference them, and the load is posted last. The initial button-state call
            // disables both arrows because there is no history yet.
            setContentView(view);
            onInitView(view);
            initWebView();
            initToolbarStatus();
            onLoadUrl();
            changeBackForwardBtnState();

        } catch (Exception e) {
            e.printStackTrace();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 1);
                jsonObject.put("message", "open PZWebViewActivity failed !");
                close(jsonObject.toString());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Redoes the same fullscreen choice as onCreate on each rotation, then reapplies the
        // toolbar layout for the new orientation. A hidden toolbar stays hidden because
        // initToolbarStatus checks mHiddenToolbar last.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initToolbarStatus();
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initToolbarStatus();
        }
    }

    /* ----------------------------------------------------------------------------------- */
    /* ---------------------------------  初始化相关  ------------------------------------ */
    /* ----------------------------------------------------------------------------------- */

    private void onInitView(View contentView) {
        // The layout must tag each view with these exact strings. A missing tag returns null, and
        // the following setOnClickListener throws into onCreate's catch.
        mTitleBar = contentView.findViewWithTag("titleBar");
        mMore = contentView.findViewWithTag("more");
        mMore.setOnClickListener(this);
        mWebTitle = contentView.findViewWithTag("webTitle");
        mWebView = contentView.findViewWithTag("webView");
        mToolBar = contentView.findViewWithTag("toolbar");
        mBackward = contentView.findViewWithTag("backward");
        mBackward.setOnClickListener(this);
        mForward = contentView.findViewWithTag("forward");
        mForward.setOnClickListener(this);
        mRefresh = contentView.findViewWithTag("refresh");
        mRefresh.setOnClickListener(this);
        mLandMore = contentView.findViewWithTag("landMore");
        mLandMore.setOnClickListener(this);
        mLandOpenByBrowser = contentView.findViewWithTag("landOpenByBrowser");
        mLandOpenByBrowser.setOnClickListener(this);
        mReturnApp = contentView.findViewWithTag("return_app");
        mReturnApp.setOnClickListener(this);
    }

    private void initGridView() {
        mItemArrayList = new ArrayList<>();
        // The adapter copies each map's "icon" and "title" into the grid item's image and text
        // views; "itemId" is not bound and is only read back in onItemClick.
        mAdapter = new SimpleAdapter(this, mItemArrayList,
                WebViewResID.layout_webview_sheet_grid_item, new String[]{"icon", "title"},
                new int[]{WebViewResID.sheet_grid_item_image, WebViewResID.sheet_grid_item_text});
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    private void initMoreDlg() {
        // The dialog is built once and reused, but the share list is rebuilt on every call through
        // updateItemArrayList.
        if (mMoreDlg == null) {
            mMoreDlg = new Dialog(this, WebViewResID.style_sheet_dialog_theme);
            mMoreDlg.setContentView(WebViewResID.layout_webview_sheet_dialog);
            mMoreDlg.setCanceledOnTouchOutside(false);
            Window mWindow = mMoreDlg.getWindow();
            if (mWindow == null) {
                return;
            }
            WindowManager.LayoutParams params = mWindow.getAttributes();
            params.width = WindowManager.LayoutParams.FILL_PARENT;
            params.gravity = Gravity.BOTTOM;
            // Dims the activity behind the bottom-anchored sheet to half opacity.
            params.dimAmount = 0.5f;
            mWindow.setAttributes(params);
            mWindow.setWindowAnimations(WebViewResID.style_sheet_dialog_animation);
            mWindow.setBackgroundDrawableResource(WebViewResID.color_sheet_dialog_background);
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mGridView = mMoreDlg.findViewById(WebViewResID.sheet_grid_view);
            initGridView();
            mCancel = mMoreDlg.findViewById(WebViewResID.sheet_cancel_button);
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMoreDlg != null && mMoreDlg.isShowing()) {
                        mMoreDlg.dismiss();
                    }
                }
            });
        }
        updateItemArrayList();
    }

    private void updateItemArrayList() {
        mItemArrayList.clear();
        ArrayList<ShareItem> shareItems = getShareItems();
        // Clears and refills the same list instance the adapter holds, so notifyDataSetChanged
        // redraws the grid without creating a new adapter.
        for (byte i = 0; i < shareItems.size(); i++) {
            HashMap<String, Serializable> item = new HashMap<>();
            item.put("icon", shareItems.get(i).iconId);
            item.put("title", shareItems.get(i).title);
            item.put("itemId", shareItems.get(i).itemId);
            mItemArrayList.add(item);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initToolbarStatus() {
        // Landscape hides the title bar and shows the containers of the two landscape buttons;
        // portrait does the reverse.
        if (mWebViewOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTitleBar.setVisibility(View.GONE);
            ((View) mLandMore.getParent()).setVisibility(View.VISIBLE);
            ((View) mLandOpenByBrowser.getParent()).setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
            ((View) mLandMore.getParent()).setVisibility(View.GONE);
            ((View) mLandOpenByBrowser.getParent()).setVisibility(View.GONE);
        }

        // The casts require the title bar and toolbar parents to give MarginLayoutParams; both
        // margins are forced to 0 on every call.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams();
        layoutParams.topMargin = 0;
        mTitleBar.setLayoutParams(layoutParams);

        ViewGroup.MarginLayoutParams toolbarLayoutParams = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
        toolbarLayoutParams.bottomMargin = 0;
        mToolBar.setLayoutParams(toolbarLayoutParams);

        // Color.parseColor accepts forms such as "#FF0000", "#80FF0000" or "red"; an unparseable
        // value like "#12" throws and is only logged.
        if (!TextUtils.isEmpty(mBackgroundColor)) {
            try {
                mWebView.setBackgroundColor(Color.parseColor(mBackgroundColor));
            } catch (Exception e) {
                Logger.w("ParseColorException: backgroundColor=" + mBackgroundColor);
            }
        }

        // Runs after the orientation branch, so a hidden toolbar overrides the title bar shown in
        // portrait.
        if (mHiddenToolbar) {
            mToolBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.GONE);
        }
    }

    private void initWebView() {
        // The WebView's parent is captured so a fullscreen custom view, such as playing video, can
        // be added beside the WebView and removed later.
        final ViewGroup mWebViewContainer = (ViewGroup) mWebView.getParent();

        mWebView.setWebChromeClient(new WebChromeClient() {

            private View mCustomView;// 视频播放View
            private CustomViewCallback mCustomViewCallback;// 视频回调

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {

                super.onShowCustomView(view, callback);

                // Only one custom view is kept at a time; a second request is refused at once by
                // telling its callback the view is hidden.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                try {
                    mCustomView = view;
                    // The WebView is hidden while the custom view is shown and restored in
                    // onHideCustomView.
                    mWebViewContainer.addView(view);
                    mCustomViewCallback = callback;
                    mWebView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onHideCustomView() {
                // Ignores hide requests when nothing is shown. Otherwise it detaches the view,
                // notifies the stored callback and clears mCustomView so a later show is accepted.
                if (mCustomView == null) {
                    return;
                }
                try {
                    mCustomView.setVisibility(View.GONE);
                    mWebViewContainer.removeView(mCustomView);
                    mCustomViewCallback.onCustomViewHidden();
                    mCustomView = null;
                    mWebView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onHideCustomView();
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Switches the refresh button to its stop icon and sets refreshing; the title is
                // whatever the WebView reports at this point.
                doAfterStartLoading();
                mWebTitle.setText(mWebView.getTitle());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Re-evaluates back/forward after each finished page, since history only changes
                // as navigation completes.
                changeBackForwardBtnState();
                doAfterStop();
                mWebTitle.setText(mWebView.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("[PZSDK PZWebViewActivity]", "loading url:" + url);
                if (url.contains("://") &&
                        !url.startsWith("http") && !url.startsWith("https")
                        && !url.startsWith("file") && !url.startsWith("ftp")) {
                    /**
                     * 如果链接包含：scheme://host/path，且不是http/https，尝试通过系统打开。
                     */
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector leaves the parsed intent to be
                        // resolved only by its action, data and categories.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns true even if startActivity failed, so the WebView never tries to
                    // load these schemes itself.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebSettings settings = mWebView.getSettings();
        // JavaScript and DOM storage are on, while file URLs may not read other file or
        // cross-origin content.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Exposes this activity to page scripts as "AndroidWebView"; only the @JavascriptInterface
        // methods close and shareLink are callable from there.
        mWebView.addJavascriptInterface(this, "AndroidWebView");
        // 设置支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        /**
         * 设置是否开启Cookie，并且设置是否支持第三方cookie（lollipop）
         */
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie acceptance is per WebView and only exists from Lollipop on, so
            // older versions just use the global setAcceptCookie.
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }
    }

    private void onLoadUrl() {
        // Null, blank or the literal text "null" (after trimming, so "  null " too) skips loading
        // and leaves a blank page.
        if (mOriginalUrl == null || mOriginalUrl.trim().equals("") || mOriginalUrl.trim().equals("null")) {
            Logger.i("[PZSDK PZWebViewActivity], mOriginalUrl is empty !");
            return;
        }
        // Posting the load to the WebView's queue runs it after the current onCreate pass, once
        // the view hierarchy is set.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(mOriginalUrl);
            }
        });
    }

    /* ----------------------------------------------------------------------------------- */
    /* -----------------------------  视图事件相关  ------------------------------------ */
    /* ----------------------------------------------------------------------------------- */

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then close reports code 0 to the listener and
        // finishes.
        super.onBackPressed();
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("message", "close WebView !");
            close(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        Logger.i("Click view's tag: " + view.getTag());
        // The switch relies on every view wired to this listener having a String tag; onInitView
        // only wires views it found by tag, so that holds.
        switch ((String) view.getTag()) {
            case "backward":
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
                break;
            case "forward":
                if (mWebView != null) {
                    if (mWebView.canGoForward()) {
                        mWebView.goForward();
                    }
                }
                break;
            case "refresh":
                if (mWebView != null) {
                    // Acts as reload while idle and as stop while a page loads. After stopping,
                    // the icon and flag are reset here directly.
                    if (!refreshing)
                        mWebView.reload();
                    else {
                        mWebView.stopLoading();
                        doAfterStop();
                    }
                }
                break;
            case "more":
            case "landMore":
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Packs the starting URL as {"link": ...} so the button goes through the same
                    // shareLink path a page script would use.
                    jsonObject.put(KEY_LINK, mOriginalUrl);
                    shareLink(jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "landOpenByBrowser":
                openByBrowser(mWebView.getUrl());
                break;
            case "return_app":
                onBackPressed();
                break;
        }
    }

    /**
     * Callable from page scripts as well as from native code. Invalid JSON skips the listener but
     * still finishes; a missing "code" reads as 0 and a missing "message" as "".
     */
    @JavascriptInterface
    public void close(String jsonData) {
        Logger.i("PZWebViewHelper close: json=" + jsonData);
        try {
            final JSONObject jsonObject = new JSONObject(jsonData);
            if (WebViewHelper.getWebViewListener() != null) {
                WebViewHelper.getWebViewListener().onWebViewClose(
                        jsonObject.optInt("code"), jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.finish();
    }

    /**
     * Mirrors the WebView's history into the arrow buttons' enabled state.
     */
    private void changeBackForwardBtnState() {
        if (mWebView.canGoForward()) {
            mForward.setEnabled(true);
        } else {
            mForward.setEnabled(false);
        }
        if (mWebView.canGoBack()) {
            mBackward.setEnabled(true);
        } else {
            mBackward.setEnabled(false);
        }
    }

    private void doAfterStartLoading() {
        mRefresh.setImageResource(WebViewResID.drawable_webview_btn_stop);
        refreshing = true;
    }

    private void doAfterStop() {
        mRefresh.setImageResource(WebViewResID.drawable_webview_btn_refresh);
        refreshing = false;
    }

    /* ----------------------------------------------------------------------------------- */
    /* -----------------------------  分享更多相关  ------------------------------------ */
    /* ----------------------------------------------------------------------------------- */

    private ArrayList<ShareItem> getShareItems() {
        // Two fixed items; each title is formatted with a single empty-string argument, and the
        // itemId strings are what onItemClick matches.
        ArrayList<ShareItem> shareItems = new ArrayList<>();
        // 项目界面的文字内容
        shareItems.add(new ShareItem(
                WebViewResID.drawable_share_to_facebook,
                getString(WebViewResID.str_share_to_facebook, ""),
                "shareToFacebook"));
        shareItems.add(new ShareItem(
                WebViewResID.drawable_open_by_browser,
                getString(WebViewResID.str_open_by_browser, ""),
                "openByBrowser"));
        return shareItems;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads back the "itemId" stored by updateItemArrayList. The share item passes the current
        // page URL, not mOriginalUrl, into shareLink.
        String itemId = (String) (((HashMap) adapterView.getItemAtPosition(position)).get("itemId"));
        Logger.i("parent=" + adapterView + ", view=" + view + ", position=" + position + ", id=" + id + ", str=" + itemId);
        if ("shareToFacebook".equals(itemId)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_LINK, mWebView.getUrl());
                shareLink(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("openByBrowser".equals(itemId)) {
            openByBrowser(mWebView.getUrl());
        }
        // The sheet is dismissed after any item, including one whose id matched neither branch.
        if (mMoreDlg != null && mMoreDlg.isShowing()) {
            mMoreDlg.dismiss();
        }
    }

    @JavascriptInterface
    public void shareLink(String jsonData) {
        try {
            String linkStr = new JSONObject(jsonData).optString(KEY_LINK);
            if (!TextUtils.isEmpty(linkStr)) {
                if (WebViewHelper.getMoreCallback() != null) {
                    // A registered more-callback receives the link and the live WebView; without
                    // one the link opens in an external browser.
                    WebViewHelper.getMoreCallback().onClickMore(linkStr, mWebView);
                } else {
                    Logger.w("Default implement browser open !");
                    openByBrowser(linkStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts ACTION_VIEW for the link; an empty link does nothing, and any failure, such as no app
     * able to handle it, is caught.
     */
    private void openByBrowser(String linkStr) {
        try {
            if (!TextUtils.isEmpty(linkStr)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(linkStr);
                intent.setData(content_url);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One entry of the share sheet: icon drawable id, displayed title, and the id string that
     * onItemClick dispatches on.
     */
    private static class ShareItem {
        private String itemId;
        private int iconId;
        public String title;

        ShareItem(final int iconId, final String title, final String itemId) {
            this.itemId = itemId;
            this.iconId = iconId;
            this.title = title;
        }
    }

    // 隐藏虚拟按键
    protected void hideBottomUIMenu() {
        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            //for new api versions.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

}
