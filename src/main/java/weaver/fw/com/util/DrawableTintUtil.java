/*
 * Wraps each view's image or background with DrawableCompat and sets a colour state list as its
 * tint, or clears the tint by setting null. Views that are null, and views with no drawable, are
 * skipped.
 */
package weaver.fw.com.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

/** Tints the pictures of views in a colour (the server's theme colours), or takes the tint off. */
public class DrawableTintUtil {

    public static void tintListDrawable(ColorStateList colors, ImageView... views) {
        for (ImageView view : views) {
            if (view != null && view.getDrawable() != null) {
                // mutate() comes first so that the tint stays on this drawable and is not shared
                // with other views that loaded the same resource; wrap lets the tint work on older
                // platform versions.
                Drawable drawable = DrawableCompat.wrap(view.getDrawable().mutate());
                DrawableCompat.setTintList(drawable, colors);
                // wrap may return a different object, so the result is set back on the view for
                // the tint to show.
                view.setImageDrawable(drawable);
            }
        }
    }

    public static void tintListDrawable(ColorStateList colors, View view) {
        if (view != null && view.getBackground() != null) {
            Drawable drawable = DrawableCompat.wrap(view.getBackground().mutate());
            DrawableCompat.setTintList(drawable, colors);
            view.setBackground(drawable);
        }
    }

    public static void unTintListDrawable(ImageView... views) {
        for (ImageView view : views) {
            if (view != null && view.getDrawable() != null) {
                // Clearing acts on the drawable the view holds now, which after tintListDrawable
                // is the wrapped one, so nothing needs to be set back.
                DrawableCompat.setTintList(view.getDrawable().mutate(), null);
            }
        }
    }

    public static void unTintListDrawable(View view) {
        if (view != null && view.getBackground() != null) {
            DrawableCompat.setTintList(view.getBackground().mutate(), null);
        }
    }
}
