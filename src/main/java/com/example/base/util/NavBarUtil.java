/*
 * Looks up the platform dimension navigation_bar_height by name and returns it in pixels;
 * getIdentifier gives 0 when the dimension is absent, and then 0 is returned.
 */
package com.example.base.util;

import android.content.Context;
import android.content.res.Resources;

/** The height of the system's navigation bar. */
public class NavBarUtil {

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
