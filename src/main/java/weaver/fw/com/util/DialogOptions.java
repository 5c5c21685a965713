package weaver.fw.com.util;

import android.view.Gravity;

/** How a {@link BaseDialog} sits on the screen: where, how wide, and whether a tap outside closes it. */
public class DialogOptions {
    public int gravity = Gravity.CENTER;
    /** Part of the screen's width the dialog takes (0 to 1). */
    public float widthRatio = 0.8f;
    public boolean cancelable = true;
    public boolean dimBehind = true;

    /** A dialog in the middle, four fifths of the screen wide, closed by a tap outside. */
    public static DialogOptions normalDialogOptions() {
        return new DialogOptions();
    }
}
