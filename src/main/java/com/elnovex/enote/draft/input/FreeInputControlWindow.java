/*
 * Wraps an already inflated layout that holds the free-mode button strip and two text labels. It
 * passes the input listener through to the strip and fades the whole layout in or hides it.
 */
package com.elnovex.enote.draft.input;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.elnovex.enote.draft.R;

public class FreeInputControlWindow {
    /**
     * 整个窗口布局，包含注释text和IME界面
     */
    private View contentView;
    private FreeInputControlBtnView mFreeInputControlBtnView;
    private TextView mLineInfo;
    private TextView mWordsInfo;
    public FreeInputControlWindow(View contentView){
        this.contentView = contentView;
        mFreeInputControlBtnView = (FreeInputControlBtnView) contentView.findViewById(R.id.free_mode_control_view);
        mLineInfo = (TextView) contentView.findViewById(R.id.line_info);
        mWordsInfo = (TextView) contentView.findViewById(R.id.word_info);
    }

    public void setInputResultListener(HandInputView.InputResultListener listener) {
        mFreeInputControlBtnView.setInputResultListener(listener);
    }

    /**
     * Replaces the listener that the strip's init set on the mode-switch button, so that button's
     * taps go here instead of to the strip's own branch.
     */
    public void setInputModeChangeListener(View.OnClickListener listener) {
        mFreeInputControlBtnView.findViewById(R.id.switch_window_input_mode_btn).setOnClickListener(listener);
    }

    /**
     * Asks the parent to lay out again so the container resizes to fit the new text length;
     * setWordsInfo does the same.
     */
    public void setLineInfo(String info) {
        mLineInfo.setText(info);
        mLineInfo.getParent().requestLayout();
    }

    public void setWordsInfo(String info) {
        mWordsInfo.setText(info);
        mWordsInfo.getParent().requestLayout();
    }

    /**
     * Fades in over 200 ms only when the layout is not already showing, so repeated calls do not
     * restart the animation. Dismiss hides it at once, with no fade.
     */
    public void show() {
        if (contentView != null && !contentView.isShown()) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(200);
            contentView.startAnimation(alphaAnimation);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

}
