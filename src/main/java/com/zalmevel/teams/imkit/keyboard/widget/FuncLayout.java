package com.zalmevel.teams.imkit.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel under the keyboard's input row (the "more" items and the recent pictures). Its
 * listeners are told when it opens (with its height) and when it closes.
 */
public class FuncLayout extends LinearLayout {

    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }

    private final List<OnFuncKeyBoardListener> listeners = new ArrayList<>();

    public FuncLayout(Context context) {
        this(context, null);
    }

    public FuncLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnFuncKeyBoardListener(OnFuncKeyBoardListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnKeyBoardListener(OnFuncKeyBoardListener listener) {
        listeners.remove(listener);
    }

    public boolean isPanelShown() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (getVisibility() == VISIBLE) {
            return;
        }
        setVisibility(VISIBLE);
        // The height is known after the next layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFuncKeyBoardListener listener : new ArrayList<>(listeners)) {
                    listener.OnFuncPop(getHeight());
                }
            }
        });
    }

    public void hide() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
        for (OnFuncKeyBoardListener listener : new ArrayList<>(listeners)) {
            listener.OnFuncClose();
        }
    }
}
