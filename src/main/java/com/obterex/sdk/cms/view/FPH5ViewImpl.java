/*
 * Concrete questionnaire layout, drawn from measurements on a 750×1334 reference that
 * `FPSizeAdapter` converts to real pixels. It sets a blurred asset background, a transparent web
 * view near the top centre and a close button at the web view's top-right corner. The whole view
 * stays invisible until the page finishes loading, and there is no loading indicator.
 */
package com.obterex.sdk.cms.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obterex.sdk.core.imgloader.FPLoader;
import com.obterex.sdk.core.utils.FPSizeAdapter;
import com.obterex.sdk.core.widget.FPLoading;
import com.obterex.sdk.core.widget.webview.FPWebView;

import org.json.JSONObject;

final class FPH5ViewImpl extends FPH5View {

    FPH5ViewImpl(Context context, String url, JSONObject ext) {
        super(context, url, ext);
    }

    @Override
    protected FPSizeAdapter initRealSize() {
        // All design measurements below, such as 718, 1027 and 38, are given against this 750×1334
        // reference and converted with `realSize`.
        return FPSizeAdapter.obtain(750, 1334);
    }

    @Override
    protected void setRootViewBackground(View rootView) {
        FPLoader.load("android_asset://common/fp_sdk__blur_bg.png")
                .asDrawable()
                .into(rootView);
    }

    @Override
    protected void setWebViewLayoutParams(FPWebView webView) {
        // 宽
        int realW = mSizeAdapter.realSize(718.0F);
        // 高
        int realH = mSizeAdapter.realSize(1027.0F);
        // 父布局参数、子布局居上，居中
        LayoutParams params = new LayoutParams(realW, realH);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // 上边距
        params.topMargin = (mSizeAdapter.scHeight() - realH) / 2 + mSizeAdapter.realSize(20.0F);

        // 设置句柄
        webView.setLayoutParams(params);
    }

    @Override
    protected void setWebViewBackground(FPWebView webView) {
        // 透明
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Also hides the whole view; it stays invisible until `onWebViewPageFinished` shows it.
     */
    @Override
    protected void layoutOtherView() {
        // 关闭按钮
        ImageView closeBtn = new ImageView(getContext());
        // 居中
        closeBtn.setScaleType(ImageView.ScaleType.CENTER);
        // 实际上下左右填充像素
        int padding = mSizeAdapter.realSize(17.0F);
        // 实际右边距
        int margin = mSizeAdapter.realSize(23.0F);
        // 实际尺寸
        int realSize = mSizeAdapter.realSize(38.0F) + 2 * padding;
        // 填充
        closeBtn.setPadding(padding, padding, padding, padding);
        // 父布局参数、子布局右上角
        LayoutParams params = new LayoutParams(realSize, realSize);
        // Relies on the base constructor having created and added `mWebView` before calling
        // `layoutOtherView`.
        params.addRule(RelativeLayout.ALIGN_TOP, mWebView.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, mWebView.getId());
        // 设置右边距
        params.rightMargin = margin - padding;

        // 添加至vGroup
        addView(closeBtn, params);

        // 点击关闭当前页面
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentView();
            }
        });

        // 设置关闭按钮
        FPLoader.load("android_asset://common/fp_sdk__close.png")
                .asDrawable()
                .size(realSize)
                .into(closeBtn);

        // 默认不显示，等页面加载完成才显示
        setVisibility(INVISIBLE);
    }

    /**
     * Shows the view only once the page has loaded, then requests a new layout pass.
     */
    @Override
    protected void onWebViewPageFinished(WebView view, String url) {
        // 设置view visible
        setVisibility(View.VISIBLE);
        // 重新绘制
        requestLayout();
    }

    @Override
    protected FPLoading initLoading(RelativeLayout rootView) {
        // No loading indicator is used; the base `hideLoading` checks for null.
        return null;
    }
}
