/*
 * Small text helpers: a lenient emptiness test and single-colour styled text.
 */
package com.nj.wellsign.young.wellsignsdk.Util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class StringUtils {
    public static boolean isEmpty(String str) {
        // Null, blank text and the word "null" in any case, even with spaces around it, all count
        // as empty.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /** The text in one colour. */
    public static SpannableStringBuilder getColorText(String text, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // The span covers the whole text, and EXCLUSIVE_EXCLUSIVE leaves text inserted later at
        // either end uncoloured.
        builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
