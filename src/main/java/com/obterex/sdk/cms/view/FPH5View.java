/*
 * Base full-screen container that hosts a web page for a CMS view. The constructor builds the
 * layout in a fixed order through abstract hooks: size adapter, root background, loading
 * indicator, web view, other controls, and finally loads the URL. The web client hides the loading
 * indicator and reports open success or failure through `FPCms.tryCallback`. For questionnaire
 * views it also intercepts the "/location" and "/finish" URLs. On detach the web view is destroyed
 * and a close tracking message is sent with any position collected from "/location".
 */
package com.obterex.sdk.cms.view;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.obterex.sdk.cms.FPCms;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.utils.FPJson;
import com.obterex.sdk.core.utils.FPSizeAdapter;
import com.obterex.sdk.core.utils.FPStrUtil;
import com.obterex.sdk.core.utils.FPUIUtil;
import com.obterex.sdk.core.widget.FPLoading;
import com.obterex.sdk.core.widget.FPViewGroup;
import com.obterex.sdk.core.widget.webview.FPWebView;
import com.obterex.sdk.core.widget.webview.FPWebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class FPH5View extends FPViewGroup<FPH5View> {
    /**
     * Always builds the concrete `FPH5ViewImpl` on the activity supplied by `FPSDK`.
     */
    public static FPH5View create(String url, JSONObject ext) {
        return new FPH5ViewImpl(FPSDK.getActivity(), url, ext);
    }

    protected final FPSizeAdapter mSizeAdapter;
    protected final JSONObject mParams;
    /**
     * Values collected from intercepted URLs; only "position" is stored, and it is read when the
     * view detaches.
     */
    protected Map<String, String> mTmpData;

    protected final View mRootView;
    protected FPWebView mWebView;
    protected final FPLoading mLoading;

    /**
     * The abstract hooks run inside this constructor, before any subclass constructor body. A hook
     * may rely only on fields assigned above its call: `layoutOtherView` can use `mWebView` and
     * `mSizeAdapter`, but `initRealSize` sees no other field set.
     */
    protected FPH5View(Context context, String url, JSONObject params) {
        super(context);
        // params
        mParams = params;
        mTmpData = new HashMap<>();

        // init
        // 界面适配类
        mSizeAdapter = initRealSize();

        // ----------
        // 布局
        // ----------
        // root view
        mRootView = new View(context);
        mRootView.setId(FPUIUtil.generateViewId());
        // 在vGroup上加载
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 背景
        setRootViewBackground(mRootView);

        // 加载框
        mLoading = initLoading(this);

        // ----------
        // webview
        // ----------
        // 创建
        mWebView = FPWebView.create(context, obtainWebViewClient());
        // 参数
        setWebViewLayoutParams(mWebView);
        // 背景
        setWebViewBackground(mWebView);
        // 添加
        addView(mWebView);

        // other
        layoutOtherView();

        // 路径
        mWebView.loadUrl(url);
    }

    /**
     * The web view is torn down first, then the view id decides whether a close tracking message
     * is sent.
     */
    @Override
    protected void onDetached() {
        // webview销毁
        mWebView = FPWebView.destroy(this, mWebView);

        // “问卷”界面移除时发送相应消息到Unity
        processDiffServiceDetached();
    }

    /**
     * 初始化界面真实尺寸适配类
     */
    protected abstract FPSizeAdapter initRealSize();

    /**
     * 初始化加载框
     */
    protected abstract FPLoading initLoading(RelativeLayout rootView);

    /**
     * 设置根布局背景
     *
     * @param rootView root view
     */
    protected abstract void setRootViewBackground(View rootView);

    /**
     * 设置webview布局参数
     *
     * @param webView webview
     */
    protected abstract void setWebViewLayoutParams(FPWebView webView);

    /**
     * 设置webview背景
     *
     * @param webView webview
     */
    protected abstract void setWebViewBackground(FPWebView webView);

    /**
     * 布局此界面其他控件
     */
    protected abstract void layoutOtherView();

    /**
     * 网页加载完成
     */
    protected abstract void onWebViewPageFinished(WebView view, String url);

    /**
     * 隐藏加载框
     */
    private void hideLoading() {
        // Tolerates a null loading indicator, which `FPH5ViewImpl` returns.
        if (mLoading != null && mLoading.getVisibility() == VISIBLE) {
            mLoading.setVisibility(GONE);
        }
    }

    /**
     * 问卷界面 打开或打开失败 打点
     */
    private void biOpenQuestionnaire(boolean isOpen) {
        // Works on a clone so `mParams` stays unchanged across messages. Success sends
        // {"type":"biOpenView","data":{...ext, "action":"open","status":"success"}}.
        JSONObject clone = FPJson.clone(mParams);
        FPJson.put(clone, "action", "open");
        FPJson.put(clone, "status", isOpen ? "success" : "failed");
        FPCms.Instance().tryCallback(FPCms.buildJson("biOpenView", clone));
    }

    /**
     * 界面移除时发送相应消息到Unity
     */
    private void processDiffServiceDetached() {
        // Only the questionnaire view id has detach handling; other ids do nothing.
        switch (getViewId()) {
            case FPCms.VID_QUESTIONNAIRE:
                processQuestionnaireDetached();
                break;
            default:
                break;
        }
    }

    /**
     * 问卷界面 界面移除 打点
     */
    private void processQuestionnaireDetached() {
        JSONObject clone = FPJson.clone(mParams);
        FPJson.put(clone, "action", "close");
        // Uses the position from the last intercepted "/location", passing "null" as the fallback
        // for when none was seen.
        FPJson.put(clone, "position", FPStrUtil.toString(mTmpData.get("position"), "null"));
        FPCms.Instance().tryCallback(FPCms.buildJson("biCloseView", clone));
    }

    /**
     * 自定义实现重载URL的钩子
     */
    private boolean processDiffServiceOverrideUrlLoading(WebView view, String url) {
        // URL interception applies only to questionnaire views; other ids let every URL load
        // normally.
        switch (getViewId()) {
            case FPCms.VID_QUESTIONNAIRE:
                return processQuestionnaireOverrideUrlLoading(view, url);
            default:
                return false;
        }
    }

    /**
     * 问卷界面 URL 重载拦截/location，拦截/finish
     */
    private boolean processQuestionnaireOverrideUrlLoading(WebView view, String url) {
        // Only the path is compared, so a URL with path "/location" and query "position=3" stores
        // "3" whatever its host.
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // 无路径的地址（如 mailto:）不拦截
        if (path == null) {
            return false;
        }
        // Matches are exact, so "/finish/" or "/survey/finish" are not intercepted.
        switch (path) {
            case "/location":
                return interceptLocationPath(uri);
            case "/finish":
                return interceptFinishPath(uri);
            default:
                break;
        }
        return false;
    }

    /**
     * 拦截/location
     * 收集到position后，添加到最终关闭打点参数
     */
    protected boolean interceptLocationPath(Uri uri) {
        // Calling this again overwrites the stored position; a missing query parameter stores
        // null.
        String position = uri.getQueryParameter("position");
        mTmpData.put("position", position);
        // 拦截
        return true;
    }

    /**
     * 拦截/finish
     * 发送finish消息，关闭界面
     */
    protected boolean interceptFinishPath(Uri uri) {
        // A "finish" message with null data tells the game the questionnaire ended, before the
        // view closes.
        JSONObject msg = FPCms.buildJson("finish", null);
        // 传递消息给Unity
        FPCms.Instance().tryCallback(msg);
        // 结束问卷
        closeCurrentView();
        // 拦截
        return true;
    }

    private FPWebViewClient obtainWebViewClient() {
        return new FPWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs in a fixed order: the subclass hook (which makes the view visible in
                // `FPH5ViewImpl`), then hiding the loading indicator, then the success tracking
                // message.
                super.onPageFinished(view, url);
                // 钩子，子类需要回调
                onWebViewPageFinished(view, url);
                // 隐藏loading
                hideLoading();
                // 问卷界面 打开或打开失败 打点
                biOpenQuestionnaire(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the view is closed, then the failed-open message is sent.
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 关闭结束
                closeCurrentView();
                // 问卷界面 打开或打开失败 打点
                biOpenQuestionnaire(false);
            }

            @Override
            protected boolean overrideUrlLoading(WebView view, String url) {
                // 重载拦截
                return processDiffServiceOverrideUrlLoading(view, url);
            }
        };
    }
}
