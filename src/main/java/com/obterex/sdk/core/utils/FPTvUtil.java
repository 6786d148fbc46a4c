/*
 * Shrinks a TextView's font until the text fits a box, then sets the text. Padding is taken off
 * the given width and height, and the size drops in steps of scaledDensity capped at 1.5 px,
 * written straight into the view's own TextPaint. The single-line methods fit the measured width
 * first and then the glyph-bound height. The multi-line ones rebuild a StaticLayout at the inner
 * width until its height fits, and return its line count.
 */
package com.obterex.sdk.core.utils;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * html字符,自适应大小
 */
public class FPTvUtil {

    /**
     * Worked example: with width 300 and 10 px padding on each side, realWidth is 280. With
     * scaledDensity 3.0 the step is 1.5 px, so a 42 px size tries 40.5, then 39, and so on until
     * measureText(text) is at most 280.
     */
    public static void autoFitText(TextView tv, String text, float width, float height) {
        float realWidth = width - tv.getPaddingLeft() - tv.getPaddingRight();
        float realHeight = height - tv.getPaddingTop() - tv.getPaddingBottom();

        if (realWidth > 0 && realHeight > 0 && !TextUtils.isEmpty(text)) {
            TextPaint textPaint = tv.getPaint();
            float tvSize = tv.getTextSize();
            float scaledDensity = tv.getResources().getDisplayMetrics().scaledDensity;
            float limitScaledDensity = Math.min(scaledDensity, 1.5f);
            // 宽度自适应
            while (textPaint.measureText(text) > realWidth) {
                tvSize -= limitScaledDensity;
                textPaint.setTextSize(tvSize);
            }
            // 高度自适应
            Rect textBound = new Rect();
            // getTextBounds gives the ink bounds of the glyphs, not the full line height with
            // ascent and descent. This pass starts from the size the width pass left and only
            // shrinks further.
            textPaint.getTextBounds(text, 0, text.length(), textBound);
            while (textBound.height() > realHeight) {
                tvSize -= limitScaledDensity;
                textPaint.setTextSize(tvSize);
                // The bounds are re-read after each size change; otherwise the loop would keep
                // testing a stale rectangle and never end.
                textPaint.getTextBounds(text, 0, text.length(), textBound);
            }
        }
        // Runs on every path, so the text is shown even when no fitting was done.
        tv.setText(text);
    }

    /**
     * Works like autoFitText, but measures spannedText.toString(), so spans such as bold or size
     * spans are ignored while measuring; setText still shows them.
     */
    public static void autoFitHtml(TextView tv, Spanned spannedText, float width, float height) {
        float realWidth = width - tv.getPaddingLeft() - tv.getPaddingRight();
        float realHeight = height - tv.getPaddingTop() - tv.getPaddingBottom();

        if (realWidth > 0 && realHeight > 0 && !TextUtils.isEmpty(spannedText)) {
            String text = spannedText.toString();
            TextPaint textPaint = tv.getPaint();
            float tvSize = tv.getTextSize();
            float scaledDensity = tv.getResources().getDisplayMetrics().scaledDensity;
            float limitScaledDensity = Math.min(scaledDensity, 1.5f);
            // 宽度自适应
            while (textPaint.measureText(text) > realWidth) {
                tvSize -= limitScaledDensity;
                textPaint.setTextSize(tvSize);
            }
            // 高度自适应
            Rect textBound = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBound);
            while (textBound.height() > realHeight) {
                tvSize -= limitScaledDensity;
                textPaint.setTextSize(tvSize);
                textPaint.getTextBounds(text, 0, text.length(), textBound);
            }
        }
        tv.setText(spannedText);
    }

    public static int autoFitMoreLineHtml(TextView tv, Spannable spannedText, float width, float height) {
        // toString() runs before the emptiness check, so spannedText must not be null.
        String text = spannedText.toString();

        final float realWidth = width - tv.getPaddingLeft() - tv.getPaddingRight();
        final float realHeight = height - tv.getPaddingTop() - tv.getPaddingBottom();

        int line = 1;
        if (realWidth > 0 && realHeight > 0 && !TextUtils.isEmpty(text)) {
            TextPaint textPaint = tv.getPaint();
            float tvSize = tv.getTextSize();
            float scaledDensity = tv.getContext().getResources().getDisplayMetrics().scaledDensity;
            float limitScaledDensity = Math.min(scaledDensity, 1.5f);
            // StaticLayout height自适应
            StaticLayout layout = new StaticLayout(text, textPaint, (int) realWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            while (layout.getHeight() > realHeight) {
                tvSize -= limitScaledDensity;
                textPaint.setTextSize(tvSize);
                layout = new StaticLayout(text, textPaint, (int) realWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            }
            // Line count at the first size whose layout height fits; it stays 1 when the guard
            // above skips measuring.
            line = layout.getLineCount();
        }
        tv.setText(spannedText);
        return line;
    }

    public static int autoFitMoreLine(TextView tv, String text, float width, float height) {
        final float realWidth = width - tv.getPaddingLeft() - tv.getPaddingRight();
        final float realHeight = height - tv.getPaddingTop() - tv.getPaddingBottom();

        int line = 1;
        if (realWidth > 0 && realHeight > 0 && !TextUtils.isEmpty(text)) {
            TextPaint textPaint = tv.getPaint();
            float tvSize = tv.getTextSize();
            float scaledDensity = tv.getContext().getResources().getDisplayMetrics().scaledDensity;
            float limitScaledDensity = Math.min(scaledDensity, 1.5f);
            // StaticLayout height自适应
            StaticLayout layout = new StaticLayout(text, textPaint, (int) realWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            while (layout.getHeight() > realHeight) {
                tvSize -= limitScaledDensity;
                textPaint.setTextSize(tvSize);
                layout = new StaticLayout(text, textPaint, (int) realWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            }
            line = layout.getLineCount();
        }
        tv.setText(text);
        return line;
    }
}
