// Stand-in for the float window library (com.yhao.floatwindow): a view shown above the other windows at a share of
// the screen's size and position. This stand-in adds the view as an overlay window of the given size; it does not
// follow the activities (the filter), animate or move the window.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A static map holds one built window per tag, and show() and hide() add or remove the view
 * through the WindowManager. setMoveType, setFilter, setMoveStyle and setDesktopShow ignore their
 * arguments in this stub, while the library's builder keeps and acts on each of them.
 */
public class FloatWindow {
    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final java.util.Map<String, IFloatWindow> windows = new java.util.HashMap<>();

    public static B with(Context context) {
        return new B(context.getApplicationContext());
    }

    public static IFloatWindow get() {
        return get(DEFAULT_TAG);
    }

    public static IFloatWindow get(String tag) {
        return windows.get(tag);
    }

    public static void destroy() {
        destroy(DEFAULT_TAG);
    }

    public static void destroy(String tag) {
        IFloatWindow window = windows.remove(tag);
        if (window != null) window.hide();
    }

    public static class B {
        private final Context context;
        private View view;
        private int widthSide = -1, heightSide = -1, xSide = -1, ySide = -1;
        private float widthRatio, heightRatio, xRatio, yRatio;
        private String tag = DEFAULT_TAG;

        B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int screenSide, float ratio) {
            widthSide = screenSide;
            widthRatio = ratio;
            return this;
        }

        public B setHeight(int screenSide, float ratio) {
            heightSide = screenSide;
            heightRatio = ratio;
            return this;
        }

        public B setX(int screenSide, float ratio) {
            xSide = screenSide;
            xRatio = ratio;
            return this;
        }

        public B setY(int screenSide, float ratio) {
            ySide = screenSide;
            yRatio = ratio;
            return this;
        }

        public B setMoveType(int moveType) {
            return this;
        }

        public B setFilter(boolean show, Class<?>... activities) {
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            return this;
        }

        public B setDesktopShow(boolean show) {
            return this;
        }

        public B setTag(String tag) {
            this.tag = tag;
            return this;
        }

        private int size(int side, float ratio) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if (side < 0) return WindowManager.LayoutParams.WRAP_CONTENT;
            return (int) ((side == Screen.width ? metrics.widthPixels : metrics.heightPixels) * ratio);
        }

        public void build() {
            if (windows.containsKey(tag)) {
                throw new IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow");
            }
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(size(widthSide, widthRatio), size(heightSide, heightRatio),
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = xSide < 0 ? 0 : size(xSide, xRatio);
            params.y = ySide < 0 ? 0 : size(ySide, yRatio);
            final View floating = view;
            final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windows.put(tag, new IFloatWindow() {
                private boolean showing;

                @Override
                public void show() {
                    if (showing) return;
                    manager.addView(floating, params);
                    showing = true;
                }

                @Override
                public void hide() {
                    if (!showing) return;
                    manager.removeView(floating);
                    showing = false;
                }

                @Override
                public boolean isShowing() {
                    return showing;
                }

                @Override
                public View getView() {
                    return floating;
                }
            });
        }
    }
}
