/*
 * Sets an activity's status bar colour, and turns on dark icons only when that colour is not fully
 * transparent and bright enough; otherwise it clears that flag.
 */
package weaver.fw.com.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Colours the status bar, with dark icons on a light colour. */
public class StatusBarColorUtil {

    public static void setStatusBarColorBg(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        // Weighted brightness from 0 to 1: white gives 1.0 and gets dark icons, while pure red
        // gives 0.299 and keeps light icons.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        int flags = decor.getSystemUiVisibility();
        if (Color.alpha(color) > 0 && luminance > 0.6) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
