package com.example.base;

import android.content.res.Configuration;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The text size helpers of the screens' base library: those of {@link weaver.fw.com.util.TextFontUtil}
 * (the user's chosen font size step) and the conversions and configuration they need.
 */
public class TextFontUtil extends weaver.fw.com.util.TextFontUtil {

    public static float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                android.content.res.Resources.getSystem().getDisplayMetrics());
    }

    /** Sets the size (in sp) of a quoted reply, scaled by the chosen font size. */
    public static void setReplyTextFont(int size, TextView textView) {
        setTextFont(size, textView);
    }

    /** Applies the chosen font size step to a configuration. */
    public static void setFontScale(Configuration configuration) {
        configuration.fontScale = getFontScale();
    }
}
