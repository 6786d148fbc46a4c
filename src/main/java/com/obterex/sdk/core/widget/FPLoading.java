/*
 * Abstract loading view. Its factory builds an FPLoadingImpl on the SDK activity, gives it a
 * generated id, and adds it centred in a given RelativeLayout.
 */
package com.obterex.sdk.core.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.utils.FPSizeAdapter;
import com.obterex.sdk.core.utils.FPUIUtil;

/**
 * loading
 */

public abstract class FPLoading extends RelativeLayout {

    public static FPLoading addToRelativeLayout(RelativeLayout fpRoot) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        FPLoading view = new FPLoadingImpl(FPSDK.getActivity());
        view.setId(FPUIUtil.generateViewId());
        fpRoot.addView(view, lp);
        return view;
    }

    protected FPSizeAdapter mRealSize;

    /**
     * initRealSize and initView run from this constructor, before any subclass field initialisers,
     * so they must not rely on subclass fields.
     */
    protected FPLoading(Context context) {
        super(context);
        mRealSize = initRealSize();

        initView();
    }

    protected abstract FPSizeAdapter initRealSize();

    protected abstract void initView();
}
