package com.zalmevel.platform.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard of an activity opens or closes, from the visible height of its
 * content view.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View contentView;
    private KeyBoardListener keyBoardListener;
    private int lastHeight = -1;
    private boolean showing;

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int rootHeight = contentView.getRootView().getHeight();
        int keyboardHeight = rootHeight - rect.bottom;
        if (keyboardHeight == lastHeight) {
            return;
        }
        lastHeight = keyboardHeight;
        // A covered part of more than a quarter of the screen is taken as the keyboard.
        boolean isShow = keyboardHeight > rootHeight / 4;
        if (isShow != showing || isShow) {
            showing = isShow;
            if (keyBoardListener != null) {
                keyBoardListener.onKeyboardChange(isShow, isShow ? keyboardHeight : 0);
            }
        }
    }
}
