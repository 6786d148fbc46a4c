/*
 * RelativeLayout counterpart of FPView with the same behaviour: id and group tag, cancelable flag,
 * replaceable close action and attach state. It is registered with FPViewManager from window
 * attach until detach. T is the subclass type, so the setters can be chained.
 */
package com.obterex.sdk.core.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.obterex.sdk.core.log.FPLog;

/**
 * xml内容是根布局 RelativeLayout的view
 */
public class FPViewGroup<T extends FPViewGroup<T>> extends RelativeLayout implements IFPView{
    private String mViewId;
    private String mGroupId;           //项目中Group的标记

    private Runnable mCloseCurrentViewRunnable;    // 可能null
    private boolean mIsCancelable;
    private boolean mIsAttached;
    private boolean mIsDetached;

    public FPViewGroup(Context context) {
        super(context);
        init();
    }

    public FPViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FPViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIsAttached = false;
        mIsDetached = true;
        mIsCancelable = false;

        // The logging listener makes the whole group clickable, so touches on empty areas stop
        // here and do not fall through.
        setOnClickListener( v -> {
            FPLog.d("[FPViewGroup] ignore this click");
        });
    }

    @Override
    public T viewImpl() {
        // Correct only if the subclass passes its own type as T.
        return (T) this;
    }

    @Override
    public String getViewId() {
        if (mViewId == null)
            mViewId = getClass().getName();
        return mViewId;
    }
    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @Override
    public T setGroupAndViewId(String groupId, String viewId) {
        mGroupId = groupId;
        mViewId = viewId;
        return viewImpl();
    }

    @Override
    public void closeCurrentView() {
        // A close action set through setOnCloseCurrentView replaces this default, and setting null
        // restores the default on the next call.
        if (mCloseCurrentViewRunnable == null) {
            mCloseCurrentViewRunnable = () -> {
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(viewImpl());
                }
            };
        }
        // Posting defers the removal to a later pass of the UI loop, so it never runs inside the
        // current event dispatch.
        post(mCloseCurrentViewRunnable);
    }

    @Override
    public T setCancelable(boolean cancelable) {
        mIsCancelable = cancelable;
        return viewImpl();
    }
    @Override
    public boolean isCancelable() {
        return this.mIsCancelable;
    }

    @Override
    public T setOnCloseCurrentView(Runnable action) {
        mCloseCurrentViewRunnable = action;
        return viewImpl();
    }

    @Override
    public boolean isAttached() {
        return this.mIsAttached;
    }

    @Override
    public boolean isDetached() {
        return mIsDetached;
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        // onPause runs each time this hierarchy's instance state is dispatched for saving.
        onPause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FPViewManager.add(viewImpl());
        onAttached();
        mIsAttached = true;
        // The flags are updated only after the hook, so onAttached sees isAttached() as false and
        // onDetached sees it as true.
        mIsDetached = false;
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FPViewManager.remove(viewImpl());
        onDetached();
        mIsAttached = false;
        mIsDetached = true;
    }

    protected void onAttached() {

    }

    protected void onDetached() {

    }

    protected void onPause() { }
}
