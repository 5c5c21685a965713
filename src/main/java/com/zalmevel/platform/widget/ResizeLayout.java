package com.zalmevel.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The login screen's layout: tells a listener when its size changes (the soft keyboard opened or
 * closed), and moves its content up while the program's own keyboard is up.
 */
public class ResizeLayout extends RelativeLayout {

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener onResizeListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnResizeListener(OnResizeListener onResizeListener) {
        this.onResizeListener = onResizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            onResizeListener.OnResize(w, h, oldw, oldh);
        }
    }

    /** The keyboard is up: the content moves up by a third of the layout's height. */
    public void setKeyBoardUp() {
        animate().translationY(-getHeight() / 3f).setDuration(200).start();
    }

    /** The keyboard is down: the content goes back. */
    public void setKeyBoardDown() {
        animate().translationY(0).setDuration(200).start();
    }
}
