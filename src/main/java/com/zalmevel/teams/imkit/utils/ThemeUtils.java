/*
 * Resolves the primary and chat bubble colors in a fixed order of priority. A value set through
 * the static setters comes first, then the current theme's attribute, then the library's default
 * color resource. The overrides are process-wide static state shared by every caller.
 */
package com.zalmevel.teams.imkit.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.zalmevel.teams.imkit.R;

public class ThemeUtils {
    /**
     * -1 means "not overridden", so passing -1 to a setter clears the override. As an ARGB int, -1
     * is opaque white.
     */
    private static int primaryColor = -1;
    private static int chatBubbleColor = -1;

    public static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        boolean resolved = theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        // A resolved attribute whose data is -1 is treated the same as an unresolved one.
        int color = resolved ? typedValue.data : -1;
        // Explicitly set color wins over the theme attribute, which wins over the default resource
        return primaryColor != -1 ? primaryColor : (color != -1 ? color : ContextCompat.getColor(context, R.color.et_primary_color));
    }

    public static int getChatBubbleColor(Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        boolean resolved = theme.resolveAttribute(R.attr.et_chatBubbleColor, typedValue, true);
        int color = resolved ? typedValue.data : -1;
        // The bubble color falls back to the primary default resource, not to the resolved primary
        // color.
        return chatBubbleColor != -1 ? chatBubbleColor : (color != -1 ? color : ContextCompat.getColor(context, R.color.et_primary_color));
    }

    public static void setChatBubbleColor(int chatBubbleColor) {
        ThemeUtils.chatBubbleColor = chatBubbleColor;
    }

    public static void setPrimaryColor(int primaryColor) {
        ThemeUtils.primaryColor = primaryColor;
    }

}
