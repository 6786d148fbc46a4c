/*
 * Builds a fixed popup laid out against a 1136 by 640 design: a 608 by 370 background image
 * centered on screen, a title strip across its top, a button row near its bottom, a single-line
 * time text above the buttons, and a message area filling the space between title and time.
 * initView must run before createCloseButton and setMessage, because both read the layout params
 * it assigns to tv_title and tv_message. Buttons come from createBtnView, and layoutViews places
 * them into rl_btns, centering one button or spacing two symmetrically.
 */
package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.imgloader.FPLoader;
import com.obterex.sdk.core.utils.FPSizeAdapter;
import com.obterex.sdk.core.utils.FPTvUtil;
import com.obterex.sdk.core.utils.FPUIUtil;

public class KGLocalPrivacyPopView extends KGHintView {

    public KGLocalPrivacyPopView() {
        super(FPSDK.getActivity());
        setCancelable(false);
    }

    /**
     * Scale for a 1136 by 640 design layout; the numbers passed to realSize in this class are
     * sized for that layout.
     */
    @Override public float calculateScale() {
        return FPSizeAdapter.obtain(1136, 640).realScale();
    }

    @Override protected void initView() {
        final ImageView bgIv = new ImageView(getContext());
        bgIv.setId(FPUIUtil.generateViewId());
        bgIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams bgIvCp = new RelativeLayout.LayoutParams(
                realSize(608), realSize(370));
        bgIvCp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(bgIv, bgIvCp);
        // The background is decoded at exactly the scaled panel size and bypasses the memory
        // cache.
        FPLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png")
                .skipMemoryCache()
                .size(bgIvCp.width, bgIvCp.height).into(bgIv);

        int margin5 = realSize(5);
        int margin10 = realSize(10);
        int margin58 = realSize(58);

        tv_title = new TextView(getContext());
        tv_title.setId(FPUIUtil.generateViewId());
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.rgb(230, 216, 188));
        tv_title.setGravity(Gravity.CENTER);
        // The 58-unit side padding keeps the title text clear of the close icon, which
        // createCloseButton makes a square as tall as this 58-unit strip and lays over its right
        // end.
        tv_title.setPadding(margin58, 0, margin58, 0);
        RelativeLayout.LayoutParams tv_titleCp = new RelativeLayout.LayoutParams(
                bgIvCp.width, margin58);
        tv_titleCp.addRule(RelativeLayout.ALIGN_LEFT, bgIv.getId());
        tv_titleCp.addRule(RelativeLayout.ALIGN_TOP, bgIv.getId());
        addView(tv_title, tv_titleCp);

        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(FPUIUtil.generateViewId());
        RelativeLayout.LayoutParams rl_btnsCp = new RelativeLayout.LayoutParams(bgIvCp.width,
                realSize(54));
        rl_btnsCp.addRule(RelativeLayout.ALIGN_BOTTOM, bgIv.getId());
        rl_btnsCp.addRule(RelativeLayout.ALIGN_LEFT, bgIv.getId());
        // Totals 20 design units, lifting the 54-unit row off the panel's lower edge; the message
        // height below subtracts this margin.
        rl_btnsCp.bottomMargin = margin10 + realSize(10);
        addView(rl_btns, rl_btnsCp);

        tv_time = new TextView(getContext());
        tv_time.setId(FPUIUtil.generateViewId());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER);
        tv_time.setTextColor(Color.WHITE);
        // 40 units narrower than the panel, so 20 units on each side once centered. Its ABOVE rule
        // needs rl_btns to already have an id.
        RelativeLayout.LayoutParams tv_timeCp = new RelativeLayout.LayoutParams(
                bgIvCp.width - 4 * margin10, realSize(40));
        tv_timeCp.addRule(RelativeLayout.ABOVE, rl_btns.getId());
        tv_timeCp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_timeCp.bottomMargin = realSize(10);
        addView(tv_time, tv_timeCp);

        tv_message = new TextView(getContext());
        tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setTextColor(Color.rgb(173, 164, 147));
        int margin20 = realSize(20);
        tv_message.setPadding(margin20, margin20, margin20, margin20);
        // The explicit height is needed because setMessage reads it to fit the text. In design
        // units: 370 - 5 - 10 - 58 - 0 - 0 - 54 - 0 - 20 - 40 - 10 = 173.
        int height = bgIvCp.height - margin5 - margin10 - tv_titleCp.height
                - tv_titleCp.topMargin - tv_titleCp.bottomMargin - rl_btnsCp.height
                - rl_btnsCp.topMargin - rl_btnsCp.bottomMargin
                - tv_timeCp.height - tv_timeCp.bottomMargin
        ;
        // Leaves 10 units on each side once centered; the BELOW and ABOVE rules pin it between
        // title and time, while the explicit height is the box setMessage fits against.
        RelativeLayout.LayoutParams tv_messageCp = new RelativeLayout.LayoutParams(
                bgIvCp.width - 2 * margin10, height);
        tv_messageCp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tv_messageCp.addRule(RelativeLayout.BELOW, tv_title.getId());
        tv_messageCp.addRule(RelativeLayout.ABOVE, tv_time.getId());
        addView(tv_message, tv_messageCp);

    }

    @Override protected void createCloseButton() {
        iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);

        ViewGroup.LayoutParams tv_titleCp = tv_title.getLayoutParams();

        // tv_title must already exist, since its height sets both sides of the square icon, which
        // is aligned to the title's top-right and pulled 2 units inward.
        RelativeLayout.LayoutParams rlpCloseCp = new RelativeLayout.LayoutParams(tv_titleCp.height, tv_titleCp.height);
        rlpCloseCp.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
        rlpCloseCp.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
        rlpCloseCp.rightMargin = realSize(2);
        addView(iv_close, rlpCloseCp);

        FPLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                .skipMemoryCache()
                .size(rlpCloseCp.width, rlpCloseCp.height).into(iv_close);
    }

    @Override protected TextView createBtnView() {
        TextView tv = new TextView(getContext());
        tv.setId(FPUIUtil.generateViewId());
        tv.setSingleLine();
        tv.setTextColor(Color.rgb(235, 229, 217));
        tv.setGravity(Gravity.CENTER);
        int margin10 = realSize(10);
        tv.setPadding(margin10, 0, margin10, realSize(5));
        // RelativeLayout params are required because layoutViews casts them and adds rules; the
        // extra 5 units of bottom padding nudge the label up inside its 259 by 64 box.
        LayoutParams lp = new LayoutParams(realSize(259), realSize(64));
        tv.setLayoutParams(lp);
        return tv;
    }

    @Override public KGHintView setMessage(CharSequence message) {
        // The 22-unit size is set on the paint first, then FPTvUtil fits the text into the message
        // box's fixed width and height. Spannable input goes as is to autoFitMoreLineHtml; any
        // other CharSequence is flattened with toString, dropping any styling, and a null message
        // throws at that call.
        tv_message.getPaint().setTextSize(realSizeF(22));
        ViewGroup.LayoutParams tv_message_cp = tv_message.getLayoutParams();
        if (message instanceof Spannable) {
            FPTvUtil.autoFitMoreLineHtml(tv_message, (Spannable) message,
                    tv_message_cp.width,
                    tv_message_cp.height);
        } else {
            FPTvUtil.autoFitMoreLine(tv_message,
                    message.toString(), tv_message_cp.width,
                    tv_message_cp.height);
        }
        return this;
    }

    @Override protected void layoutViews() {
        if(tv_first != null && tv_second != null) {
            RelativeLayout.LayoutParams tv_firstCp = (LayoutParams) tv_first.getLayoutParams();
            RelativeLayout.LayoutParams tv_secondCp = (LayoutParams) tv_second.getLayoutParams();

            // 两个按钮整体居中，中间间隔为 divider
            int divider = realSize(20);
            // In design units: 608 - 20 - 259 - 259 = 70, so the first button gets a 35 left
            // margin and a 10 right margin. The second is pinned to the row's right edge with a 35
            // right margin, which leaves exactly 20 between them. If both widths plus the divider
            // exceed the row width, this margin goes negative.
            tv_firstCp.leftMargin = (rl_btns.getLayoutParams().width - divider - tv_firstCp.width - tv_secondCp.width)/2;
            tv_firstCp.rightMargin = divider/2;
            rl_btns.addView(tv_first, tv_firstCp);

            tv_secondCp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tv_secondCp.leftMargin = tv_firstCp.rightMargin;
            tv_secondCp.rightMargin = tv_firstCp.leftMargin;
            rl_btns.addView(tv_second, tv_secondCp);
        } else if(tv_first != null) {
            RelativeLayout.LayoutParams tv_firstCp = (LayoutParams) tv_first.getLayoutParams();
            tv_firstCp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_first, tv_firstCp);
        } else if(tv_second != null) {
            RelativeLayout.LayoutParams tv_secondCp = (LayoutParams) tv_second.getLayoutParams();
            tv_secondCp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_second, tv_secondCp);
        }
    }
}
