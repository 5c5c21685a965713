/*
 * Tests a string for blankness and colors a whole string.
 */
package com.nj.wellsign.sdk.core.Util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null、空串或只含空白字符都视为空
     */
    public static boolean isEmpty(String str) {
        // trim removes only characters up to U+0020, so a string of full-width spaces (U+3000) is
        // not empty.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 整段文字使用指定颜色
     */
    public static SpannableStringBuilder getColorText(String text, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // With EXCLUSIVE_EXCLUSIVE, text inserted later at either end of the span is not colored.
        builder.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
