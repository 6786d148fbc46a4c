/*
 * Concrete loading view used by the factory; it supplies a null size adapter and builds no child
 * views.
 */
package com.obterex.sdk.core.widget;

import android.content.Context;

import com.obterex.sdk.core.utils.FPSizeAdapter;

final class FPLoadingImpl extends FPLoading {
    protected FPLoadingImpl(Context context) {
        super(context);
    }

    @Override
    protected FPSizeAdapter initRealSize() {
        return null;
    }

    @Override
    protected void initView() {

    }
}
