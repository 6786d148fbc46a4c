/*
 * A movement method that fires a ClickableSpan when the touch goes up and selects the span's text
 * when it goes down. It writes each hit into a StatusTextView's public fields, which lets that
 * view report whether a touch landed on a link.
 */
package com.obterex.sdk.core.widget.multiview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * @Description: 可以响应url click或touch事件的movement
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    private static LinkMovementClickMethod sInstance;

    /**
     * The single instance is created on the first call and reused afterwards.
     */
    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null)
            sInstance = new LinkMovementClickMethod();

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The touch point is moved from view coordinates into layout coordinates by removing
            // padding and adding scroll. Example: y 50 with top padding 10 and scroll 100 gives
            // layout y 140.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length range returns the spans covering that character, and only the first
            // one is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                if (widget instanceof StatusTextView) {
                    final StatusTextView statusTextView = (StatusTextView) widget;
                    statusTextView.mLinkHitFlag = true;
                    // The URL is recorded only for URLSpan; other clickable spans leave link null.
                    statusTextView.link = link[0] instanceof URLSpan ? ((URLSpan) link[0]).getURL() : null;
                }
                return true;
            } else {
                // A down or up event away from any link clears a leftover link selection.
                Selection.removeSelection(buffer);
            }
        }
        // Moves, cancels and misses go to the default handling.
        return super.onTouchEvent(widget, buffer, event);
    }
}
