/*
 * Package-private helpers that give the H5 layer the largest display cutout inset and the scale
 * from a design size. Both are measured on the game's activity at call time.
 */
package com.obterex.sdk.h5;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.obterex.sdk.core.FPSDK;
import com.obterex.sdk.core.utils.FPSizeAdapter;

/**
 * Screen measures for the H5 pages' safe area, on the game's activity.
 */
final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The widest side of the display cutout (notch) in px; 0 without one or before Android 9.
     */
    static int getMaxNotchWidth() {
        Activity activity = FPSDK.getActivity();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return 0;
        }
        // Takes the largest of the four safe insets; for example, top 0, bottom 0, left 96 and
        // right 0 give 96 in landscape.
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    /**
     * The scale from the design size {width, height} to the game's screen.
     */
    static float calculateScale(int[] designWH) {
        // designWH needs at least two entries, width first, such as {1136, 640}. A new adapter on
        // each call follows the current screen.
        return FPSizeAdapter.obtain(designWH[0], designWH[1]).realScale();
    }
}
