/*
 * create builds the view on the SDK's current activity. The constructor turns dim into the veil's
 * alpha and centres a spinner of default size.
 */
package com.lorlabex.common.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.widget.FPViewGroup;

/**
 * A spinner in the middle of the host's screen, over a black veil of the given dim (0 clear, 1
 * opaque); it takes the touches meant for the views below while it shows.
 */
public class KGLoadingView extends FPViewGroup<KGLoadingView> {

    public static KGLoadingView create(float dim) {
        return new KGLoadingView(FPSDK.getActivity(), dim);
    }

    private KGLoadingView(Context context, float dim) {
        super(context);
        // Alpha is dim times 255, truncated: dim 0.5 gives 127; a value outside 0 to 1 is not
        // clamped here.
        setBackgroundColor(Color.argb((int) (dim * 255), 0, 0, 0));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(new ProgressBar(context), lp);
    }
}
