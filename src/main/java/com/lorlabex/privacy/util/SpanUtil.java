/*
 * Sets a span over the first occurrence of key in the text. It does nothing when the text is null,
 * the key is empty, or the key is absent.
 */
package com.lorlabex.privacy.util;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;

public class SpanUtil {

    public static void appendSpan(Spannable text, String key, Object span) {
        if (text != null && !TextUtils.isEmpty(key)) {
            int start = text.toString().indexOf(key);
            if (start >= 0) {
                // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the start of the range gets the
                // span, and text inserted at the end does not.
                text.setSpan(span, start, start + key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
    }

}
