package com.lorsalia.sdk.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Status bar colour and icon mode.
 */
public class StatusUtil {

    /**
     * Colours the status bar and asks for dark icons (for a light bar).
     *
     * @return 1 when the light mode was set, 0 when the system has no light mode
     */
    public static int setStatusBarLightMode(Activity activity, int color) {
        return setMode(activity, color, true);
    }

    /**
     * Colours the status bar and asks for light icons (for a dark bar).
     */
    public static int setStatusBarDarkMode(Activity activity, int color) {
        return setMode(activity, color, false);
    }

    private static int setMode(Activity activity, int color, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        return 1;
    }
}
