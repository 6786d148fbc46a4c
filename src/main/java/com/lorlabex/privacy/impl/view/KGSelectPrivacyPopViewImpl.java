/*
 * Builds the popup's whole view tree in initView on the SDK's current activity. A vertical card,
 * sized from design units by ScaleUtil, holds centred text rows, one clickable link for each
 * policy entry and a bottom row of two buttons. This view is the click listener for both buttons,
 * which are kept in mDisagreeTv and mAgreeTv.
 */
package com.lorlabex.privacy.impl.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.privacy.view.KGMessagePrivacyPopView;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.imgloader.FPLoader;
import com.obterex.sdk.core.utils.FPUIUtil;

import org.json.JSONArray;

/**
 * Consent popup of privacy type 1: the title, the tip text, every policy of the array as an
 * underlined link that opens its page, then Disagree/Agree buttons, on the 670x440 design-unit
 * card of KGMessagePrivacyPopViewImp.
 */
public class KGSelectPrivacyPopViewImpl extends KGMessagePrivacyPopView {

    public KGSelectPrivacyPopViewImpl(JSONArray privacy) {
        super(privacy);
    }

    @Override
    public void initView() {
        Activity context = FPSDK.getActivity();
        ScaleUtil scale = ScaleUtil.INSTANCE();
        // The veil colour is looked up by resource name at run time, so it must exist in the host
        // package's resources or getColor throws.
        setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("kg_tools__transparent_150", "color", context.getPackageName())));

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding and size are design units turned into pixels by the shared ScaleUtil, so the
        // card keeps its proportions across screens.
        card.setPadding(scale.realSize(50), scale.realSize(20), scale.realSize(50), scale.realSize(20));
        LayoutParams cardLp = new LayoutParams(scale.realSize(670), scale.realSize(440));
        cardLp.addRule(CENTER_IN_PARENT);
        addView(card, cardLp);
        // The background is loaded from assets into the card itself, behind the text rows added
        // next.
        FPLoader.load("android_asset://sdk-privacy-policy/sdk__privacy_bg.png").asDrawable().into(card);

        card.addView(text(context, FPUIUtil.getString("kg_privacy_police_jp_privacy_title"), scale.realSizeF(28), Color.rgb(230, 216, 188)));
        card.addView(text(context, KGPrivacy.getInstance().mConfig.tipMessage, scale.realSizeF(18), Color.parseColor("#CBC1AD")));
        for (int i = 0; i < mPrivacyArray.length(); i++) {
            // Each entry's value is the label shown, and its key is what openPrivacyWeb receives.
            PrivacyBean bean = new PrivacyBean(mPrivacyArray.optJSONObject(i));
            SpannableString label = new SpannableString(bean.getValue());
            label.setSpan(new UnderlineSpan(), 0, label.length(), 0);
            TextView link = text(context, label, scale.realSizeF(20), Color.parseColor("#EFAD6C"));
            // bean is a new local on each pass, so each link's lambda captures its own policy key.
            link.setOnClickListener(v -> KGPrivacy.getInstance().openPrivacyWeb(bean.getKey()));
            card.addView(link);
        }

        // The buttons sit at the bottom of the card, below whatever room the links leave.
        card.addView(new TextView(context), new LinearLayout.LayoutParams(0, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        card.addView(buttons);
        mDisagreeTv = button(context, buttons, "kg_privacy_police_jp_disagree", "sdk__light_orange_btn.png", scale);
        mAgreeTv = button(context, buttons, "kg_privacy_police_jp_agree", "sdk__green_btn.png", scale);
    }

    private static TextView text(Activity context, CharSequence text, float size, int color) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes are already pixels from realSizeF, so COMPLEX_UNIT_PX keeps the platform from
        // scaling them again by density.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv.setTextColor(color);
        tv.setText(text);
        return tv;
    }

    private TextView button(Activity context, LinearLayout row, String textName, String image, ScaleUtil scale) {
        TextView button = text(context, FPUIUtil.getString(textName), scale.realSizeF(28), Color.rgb(235, 229, 217));
        button.setGravity(Gravity.CENTER);
        // Each button is 240 by 60 design units, with 25 units of margin on either side, so it
        // takes 290 units of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scale.realSize(240), scale.realSize(60));
        lp.leftMargin = lp.rightMargin = scale.realSize(25);
        row.addView(button, lp);
        // this must be a View.OnClickListener, so both buttons report to this view's own onClick.
        button.setOnClickListener(this);
        FPLoader.load("android_asset://sdk-privacy-policy/" + image).asDrawable().into(button);
        return button;
    }
}
