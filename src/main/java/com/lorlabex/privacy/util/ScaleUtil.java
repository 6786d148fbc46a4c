/*
 * Converts design sizes of the privacy views into pixels through FPSizeAdapter, and measures the
 * host window's display cutout. Each INSTANCE call wraps a freshly obtained adapter, and realSize,
 * realSizeF and currentScale just forward to it.
 */
package com.lorlabex.privacy.util;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.utils.FPSizeAdapter;

/**
 * Design units of the privacy views to pixels: the views are drawn for a 1136x640 screen (as
 * KGLocalPrivacyPopView's) and scaled to fit the host's content view as it is now.
 */
public final class ScaleUtil {

    private final FPSizeAdapter mAdapter;

    private ScaleUtil(FPSizeAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Measured at each call, so the scale follows the first layout and any turn of the screen.
     */
    public static ScaleUtil INSTANCE() {
        // Returns a new object on each call, so a caller that holds one keeps the scale measured
        // at that moment.
        return new ScaleUtil(FPSizeAdapter.obtain(1136, 640));
    }

    public int realSize(float size) {
        return mAdapter.realSize(size);
    }

    public float realSizeF(float size) {
        return mAdapter.realSizeF(size);
    }

    public float currentScale() {
        return mAdapter.realScale();
    }

    /**
     * The widest safe inset of the display cutout (a notch) on the host's window, 0 without one.
     */
    public static int getMaxNotchWidth() {
        // Display cutouts exist in the API only from Android 9 (P), so older systems report none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = FPSDK.getActivity().getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // Takes the largest of the four sides whichever way the screen is turned. For example,
        // insets of left 0, top 88, right 0 and bottom 0 give 88.
        return Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()),
                Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()));
    }
}
