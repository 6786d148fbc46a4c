/*
 * Builds a privacy consent panel: a dimmed full-screen backdrop and a 670 by 440 centered panel
 * holding a title, a close icon, a tip message from the shared KGConfig, two underlined policy
 * links, and disagree and agree buttons. Label texts come from string resources or from
 * PrivacyBean entries in the config. The close icon, both links and both buttons register this
 * view as their click listener, so its onClick tells them apart through the fields mCloseIv,
 * mUsePrivacy, mPrivacyAgreement, mDisagreeTv and mAgreeTv. All sizes are design units converted
 * by the ScaleUtil singleton.
 */
package com.lorlabex.privacy.impl.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.privacy.Constant;
import com.lorlabex.privacy.KGConfig;
import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.privacy.view.KGMessagePrivacyPopView;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.imgloader.FPLoader;
import com.obterex.sdk.core.imgloader.transgorm.TransformTo9Patch;
import com.obterex.sdk.core.utils.FPUIUtil;

import org.json.JSONArray;

public class KGMessagePrivacyPopViewImp extends KGMessagePrivacyPopView {

    /**
     * The JSONArray goes straight to the superclass; initView takes its data from the KGPrivacy
     * config instead.
     */
    public KGMessagePrivacyPopViewImp(JSONArray privacy) {
        super(privacy);
    }

    @Override
    public void initView() {

        Activity context = FPSDK.getActivity();

        // The backdrop color is looked up by name at runtime in the host package; if the name is
        // missing, getIdentifier returns 0 and getColor throws.
        setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("kg_tools__transparent_150", "color", context.getPackageName())));

        RelativeLayout rlBase = new RelativeLayout(context);
        LayoutParams rlBaseCp = new LayoutParams(realSize(670), realSize(440));
        rlBaseCp.addRule(CENTER_IN_PARENT);
        addView(rlBase, rlBaseCp);
        FPLoader.load("android_asset://sdk-privacy-policy/sdk__privacy_bg.png")
                .asDrawable()
                .size(rlBaseCp.width, rlBaseCp.height)
                .into(rlBase)
        ;

        int basePadding = realSize(50);
        TextView tvTitle = new TextView(context);
        tvTitle.setId(FPUIUtil.generateViewId());
        tvTitle.setSingleLine();
        tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvTitle.setTextColor(Color.rgb(230, 216, 188));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        // In design units, the title is 570 wide (670 minus 50 per side) with a 53 left margin.
        // Top to bottom, the layout runs: title 15 to 65, tip 105 to 235, terms link 255 to 280,
        // privacy link 300 to 325, buttons 360 to 420, leaving 20 below in the 440-unit panel.
        LayoutParams tvTitleCp = new LayoutParams(rlBaseCp.width - 2 * basePadding,
                basePadding);
        tvTitleCp.addRule(ALIGN_PARENT_LEFT);
        tvTitleCp.addRule(ALIGN_PARENT_TOP);
        tvTitleCp.topMargin = realSize(15);
        tvTitleCp.leftMargin = basePadding + realSize(3);
        rlBase.addView(tvTitle, tvTitleCp);
        tvTitle.setText(FPUIUtil.getString("kg_privacy_police_jp_privacy_title"));

        mCloseIv = new ImageView(context);
        mCloseIv.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams rlpCloseCp = new LayoutParams(realSize(40), realSize(40));
        rlpCloseCp.addRule(ALIGN_PARENT_TOP);
        rlpCloseCp.addRule(ALIGN_PARENT_RIGHT);
        rlpCloseCp.topMargin = realSize(20);
        rlpCloseCp.rightMargin = realSize(20);
        rlBase.addView(mCloseIv, rlpCloseCp);
        mCloseIv.setOnClickListener(this);
        FPLoader.load("android_asset://sdk-privacy-policy/sdk__pop_close.png").into(mCloseIv);


        TextView tvTip = new TextView(context);
        tvTip.setId(FPUIUtil.generateViewId());
        tvTip.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(18));
        tvTip.setTextColor(Color.parseColor("#CBC1AD"));
        // At 540 wide and centered, it leaves 65 units on each side. Because the height is fixed
        // at 130, a longer tip does not move the links placed below it.
        LayoutParams tvTipCp = new LayoutParams(realSize(540), realSize(130));
        tvTipCp.addRule(BELOW, tvTitle.getId());
        tvTipCp.addRule(CENTER_HORIZONTAL);
        tvTipCp.topMargin = realSize(40);
        rlBase.addView(tvTip, tvTipCp);

        // tipMessage and both PrivacyBean lookups below read this one config object from the
        // KGPrivacy singleton.
        KGConfig config = KGPrivacy.getInstance().mConfig;
        tvTip.setText(config.tipMessage);

        int textColor = Color.parseColor("#EFAD6C");
        mUsePrivacy = new TextView(context);
        mUsePrivacy.setId(FPUIUtil.generateViewId());
        mUsePrivacy.setGravity(Gravity.CENTER_HORIZONTAL);
        mUsePrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20));
        mUsePrivacy.setTextColor(textColor);
        LayoutParams tvUsePrivacyCp = new LayoutParams(tvTipCp.width, realSize(25));
        tvUsePrivacyCp.addRule(BELOW, tvTip.getId());
        tvUsePrivacyCp.addRule(CENTER_HORIZONTAL);
        tvUsePrivacyCp.topMargin = realSize(20);
        rlBase.addView(mUsePrivacy, tvUsePrivacyCp);

        PrivacyBean termsBean = config.getPrivacyBean(Constant.TERMS_OF_USE);
        SpannableString termsLabel = new SpannableString(termsBean.getValue());
        UnderlineSpan termsUnderline = new UnderlineSpan();
        // The UnderlineSpan covers the bean value's whole length, so the entire label reads as a
        // link.
        termsLabel.setSpan(termsUnderline, 0, termsLabel.length(), 0);
        mUsePrivacy.setText(termsLabel);
        mUsePrivacy.setOnClickListener(this);

        mPrivacyAgreement = new TextView(context);
        mPrivacyAgreement.setGravity(Gravity.CENTER_HORIZONTAL);
        mPrivacyAgreement.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(20));
        mPrivacyAgreement.setTextColor(textColor);
        LayoutParams tvPrivacyCp = new LayoutParams(tvTipCp.width, realSize(25));
        tvPrivacyCp.addRule(BELOW, mUsePrivacy.getId());
        tvPrivacyCp.addRule(CENTER_HORIZONTAL);
        tvPrivacyCp.topMargin = realSize(20);
        rlBase.addView(mPrivacyAgreement, tvPrivacyCp);

        // The second link is looked up by a fixed key string rather than a Constant, then
        // underlined the same way as the terms link.
        PrivacyBean privacyBean = config.getPrivacyBean("\u300a\u9690\u79c1\u6761\u6b3e\u300b");
        SpannableString privacyLabel = new SpannableString(privacyBean.getValue());
        UnderlineSpan privacyUnderline = new UnderlineSpan();
        privacyLabel.setSpan(privacyUnderline, 0, privacyLabel.length(), 0);
        mPrivacyAgreement.setText(privacyLabel);
        mPrivacyAgreement.setOnClickListener(this);


        int marginBottom = realSize(20);
        int marginSide = realSize(70);

        // Across the 670-unit panel, the disagree button spans 70 to 310 and the agree button
        // spans 360 to 600, leaving a 50-unit gap; both sit 20 units above the panel bottom.
        LayoutParams lpDisagreeCp = new LayoutParams(realSize(240), realSize(60));
        lpDisagreeCp.addRule(ALIGN_PARENT_BOTTOM);
        lpDisagreeCp.addRule(ALIGN_PARENT_LEFT);
        lpDisagreeCp.bottomMargin = marginBottom;
        lpDisagreeCp.leftMargin = marginSide;
        mDisagreeTv = new TextView(context);
        mDisagreeTv.setId(FPUIUtil.generateViewId());
        mDisagreeTv.setSingleLine();
        mDisagreeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        mDisagreeTv.setTextColor(Color.rgb(235, 229, 217));
        mDisagreeTv.setGravity(Gravity.CENTER);
        mDisagreeTv.setPadding(0, 0, 0, realSize(2));
        rlBase.addView(mDisagreeTv, lpDisagreeCp);
        mDisagreeTv.setOnClickListener(this);
        mDisagreeTv.setText(FPUIUtil.getString("kg_privacy_police_jp_disagree"));

        // The background becomes a nine-patch at the current scale, with stretch bounds at the two
        // middle pixels in each direction. For a 120-pixel-wide image, getDivX returns 59 and 60,
        // so only the center strip stretches and the edges keep their shape.
        FPLoader.load("android_asset://sdk-privacy-policy/sdk__light_orange_btn.png")
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                    @Override public int[] getDivX(int drawableWidth) {
                        return new int[]{drawableWidth / 2 - 1, drawableWidth / 2};
                    }

                    @Override public int[] getDivY(int drawableHeight) {
                        return new int[]{drawableHeight / 2 - 1, drawableHeight / 2};
                    }
                })
                .into(mDisagreeTv);

        mAgreeTv = new TextView(context);
        mAgreeTv.setId(FPUIUtil.generateViewId());
        mAgreeTv.setSingleLine();
        mAgreeTv.setGravity(Gravity.CENTER);
        mAgreeTv.setPadding(0, 0, 0, realSize(2));
        mAgreeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
        mAgreeTv.setTextColor(Color.rgb(235, 229, 217));
        LayoutParams lpAgreeCp = new LayoutParams(realSize(240), realSize(60));
        lpAgreeCp.addRule(ALIGN_PARENT_BOTTOM);
        lpAgreeCp.addRule(ALIGN_PARENT_RIGHT);
        lpAgreeCp.rightMargin = marginSide;
        lpAgreeCp.bottomMargin = marginBottom;
        rlBase.addView(mAgreeTv, lpAgreeCp);
        mAgreeTv.setOnClickListener(this);
        mAgreeTv.setText(FPUIUtil.getString("kg_privacy_police_jp_agree"));

        // Uses the same centered nine-patch split as the disagree button, applied to the agree
        // button's image.
        FPLoader.load("android_asset://sdk-privacy-policy/sdk__green_btn.png")
                .asDrawable()
                .transformDrawable(new TransformTo9Patch(ScaleUtil.INSTANCE().currentScale()) {
                    @Override public int[] getDivX(int drawableWidth) {
                        return new int[]{drawableWidth / 2 - 1, drawableWidth / 2};
                    }

                    @Override public int[] getDivY(int drawableHeight) {
                        return new int[]{drawableHeight / 2 - 1, drawableHeight / 2};
                    }
                })
                .into(mAgreeTv);

    }

    /**
     * Converts a design size to pixels through the ScaleUtil singleton; realSizeF is the float
     * form used for text sizes.
     */
    private int realSize(float size) {
        return ScaleUtil.INSTANCE().realSize(size);
    }

    private float realSizeF(float size) {
        return ScaleUtil.INSTANCE().realSizeF(size);
    }
}
