/*
 * Gives such dialogs their shared state and chained setters: every setter returns this, so calls
 * can be strung together before show. The two action buttons are built lazily through
 * createBtnView when a setter first touches them, so a dialog that never sets a second button
 * never builds one. Clicks reach OnKGClickListener with the dialog itself as the window.
 */
package com.lorlabex.common.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.obterex.sdk.core.imgloader.FPLoader;
import com.obterex.sdk.core.widget.FPViewGroup;
import com.obterex.sdk.core.widget.FPViewManager;

/**
 * A hint dialog over the host's screen: a title, a message, a time line, up to two buttons and a
 * close button. A subclass builds and places them (initView, createCloseButton, createBtnView,
 * layoutViews) in design units that realSize scales by calculateScale. The close button shows
 * only on a cancelable dialog, so a non-cancelable one is left through its buttons.
 */
public abstract class KGHintView extends FPViewGroup<KGHintView> {

    protected TextView tv_title;
    protected TextView tv_message;
    protected TextView tv_time;
    protected TextView tv_first;
    protected TextView tv_second;
    protected RelativeLayout rl_btns;
    protected ImageView iv_close;

    private final float mScale;

    public KGHintView(Context context) {
        super(context);
        // calculateScale, initView and createCloseButton run inside this constructor, before any
        // subclass field initializer or constructor body, so they must not depend on subclass
        // fields.
        mScale = calculateScale();
        initView();
        createCloseButton();
        // createCloseButton must set iv_close, because the listener is attached to it here; a tap
        // closes the dialog through closeCurrentView.
        iv_close.setOnClickListener(v -> closeCurrentView());
    }

    public abstract float calculateScale();

    protected abstract void initView();

    /** Runs after initView, so it may place the button against the views built there. */
    protected abstract void createCloseButton();

    /** A button, not yet added: layoutViews places it in rl_btns. */
    protected abstract TextView createBtnView();

    protected abstract void layoutViews();

    protected int realSize(float size) {
        // Truncates toward zero: with a scale of 1.5, a design size of 25 gives 37, not 38.
        return (int) (size * mScale);
    }

    protected float realSizeF(float size) {
        return size * mScale;
    }

    public KGHintView setWindowGroupId(String groupId) {
        // Changes one half of the id pair and keeps the other half's current value.
        return setGroupAndViewId(groupId, getViewId());
    }

    public KGHintView setWindowId(String viewId) {
        return setGroupAndViewId(getGroupId(), viewId);
    }

    public KGHintView setTitleText(String title) {
        tv_title.setText(title);
        return this;
    }

    public KGHintView setMessage(CharSequence message) {
        tv_message.setText(message);
        return this;
    }

    public KGHintView setMessageGravity(int gravity) {
        tv_message.setGravity(gravity);
        return this;
    }

    public KGHintView setFirstBtnText(String text) {
        firstBtn().setText(text);
        return this;
    }

    public KGHintView setSecondBtnText(String text) {
        secondBtn().setText(text);
        return this;
    }

    /** assetUrl: an "android_asset://" image, the button's background. */
    public KGHintView setFirstBtnBackground(String assetUrl) {
        FPLoader.load(assetUrl).asDrawable().into(firstBtn());
        return this;
    }

    public KGHintView setSecondBtnBackground(String assetUrl) {
        FPLoader.load(assetUrl).asDrawable().into(secondBtn());
        return this;
    }

    public KGHintView setFirstBtnClickListener(OnKGClickListener<KGHintView> listener) {
        // The listener is handed this dialog, so it can close or change the dialog that was
        // clicked.
        firstBtn().setOnClickListener(v -> listener.onClick(this, v));
        return this;
    }

    public KGHintView setSecondBtnClickListener(OnKGClickListener<KGHintView> listener) {
        secondBtn().setOnClickListener(v -> listener.onClick(this, v));
        return this;
    }

    /** Places the buttons and adds the dialog over the host's content; on the UI thread. */
    public void show() {
        // layoutViews runs here and not in the constructor, so buttons made by the setters exist
        // by the time they are placed; the close button likewise follows any cancelable setting
        // made before show.
        layoutViews();
        iv_close.setVisibility(isCancelable() ? VISIBLE : GONE);
        FPViewManager.showView(this);
    }

    private TextView firstBtn() {
        // Made on first use and reused after that, so text, background and listener setters act on
        // the same button in any order.
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        return tv_first;
    }

    private TextView secondBtn() {
        if (tv_second == null) {
            tv_second = createBtnView();
        }
        return tv_second;
    }
}
