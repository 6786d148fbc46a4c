/*
 * A TextView whose onTouchEvent returns true only when LinkMovementClickMethod marked a link hit
 * during this event.
 */
package com.obterex.sdk.core.widget.multiview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

public class StatusTextView extends TextView {

    public boolean mLinkHitFlag = false;

    public String link;

    public StatusTextView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag is reset first, so a hit from an earlier event is not reported again.
        mLinkHitFlag = false;
        super.onTouchEvent(event);
        return mLinkHitFlag;
    }
}
