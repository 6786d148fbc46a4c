/*
 * Reports soft keyboard changes to one listener by hooking the decor view's global layout
 * callbacks. Registering adds the hook and unregistering removes it. Every layout pass compares
 * the hidden part of the window with the last height reported.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible frame: when the soft keyboard covers more than a quarter of the
 * window, keyBoardShow gets the covered height; when it goes, keyBoardHide gets 0.
 */
public class KeyBoardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View mDecorView;
    private OnKeyBoardChangeListener mListener;
    /**
     * The last height reported, 0 while the keyboard is hidden. Because it starts at 0, no hide is
     * reported before a show.
     */
    private int mKeyBoardHeight;

    public KeyBoardListener(Activity activity) {
        mDecorView = activity.getWindow().getDecorView();
    }

    public void registerKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        mListener = listener;
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void unRegisterKeyBoardChangeListener() {
        mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mListener = null;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mDecorView.getWindowVisibleDisplayFrame(visible);
        int covered = mDecorView.getHeight() - visible.bottom;
        // The quarter threshold keeps smaller strips, such as a navigation bar, from counting.
        // With a 2000 px decor view, 800 px covered reports 800, while 120 px gives 0.
        int height = covered > mDecorView.getHeight() / 4 ? covered : 0;
        // Repeated layouts with the same height are dropped. A keyboard that changes from 800 to
        // 900 is reported again as a show.
        if (height == mKeyBoardHeight || mListener == null) {
            return;
        }
        mKeyBoardHeight = height;
        if (height > 0) {
            mListener.keyBoardShow(height);
        } else {
            mListener.keyBoardHide(0);
        }
    }

    public interface OnKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
