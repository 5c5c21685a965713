package weaver.fw.com.util;

import android.widget.TextView;

/** Sets one text colour on several text views. */
public class TextViewUtils {

    public static void setTextColor(int color, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setTextColor(color);
            }
        }
    }
}
