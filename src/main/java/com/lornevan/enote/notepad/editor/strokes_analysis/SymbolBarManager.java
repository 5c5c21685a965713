/*
 * Symbols are committed through an InputConnection made once from the editor's EditableText, while
 * backspace calls EditableText directly. A hold repeat runs from startRepeatAction to
 * stopRepeatAction, guarded by isStart. Each repeat step reads the static currentTouchViewId,
 * which the touch listener sets before the press. A broadcast receiver, active between
 * registMethodReceiver and unRegistMethodReceiver, can trigger the same step from outside.
 * showSoftInput shows or hides the system keyboard for the editor's display view.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.lornevan.enote.notepad.R;
import com.elnovex.freeinputeditor.FreeInputEditText;
import com.elnovex.freeinputeditor.view.EditableText;

/**
 * Inserts symbols into the editor and repeats space, backspace or enter while the button is held,
 * driven by the editor view's delayed posts.
 */
public class SymbolBarManager {

    public static final String SYMBOL_SPACE = " ";
    public static final String SYMBOL_COMMA = "，";
    public static final String SYMBOL_PERIOD = "。";
    public static final String SYMBOL_QUESTION = "？";
    public static final String SYMBOL_ENTER = "\n";

    public static final int OPERN_SYMBOL_PANEL_ACTION = 1;
    public static final int SYMBOL_BACK_ACTION = 2;
    public static final int OPEN_INPUT_METHOD_ACTION = 3;

    private boolean isStart = false;
    private Context context;
    private InputConnection ic;
    private EditableText editText;
    private MethodReceiver methodReceiver;
    private FreeInputEditText freeInputEditText;

    /**
     * Static, so the view touched last decides what every repeat does.
     */
    private static int currentTouchViewId;

    public static final String ACTION_REPEAT = "KeyFunc:repeat";

    public SymbolBarManager(Context context, FreeInputEditText freeInputEditText) {
        this.context = context;
        this.freeInputEditText = freeInputEditText;
        editText = freeInputEditText.getEditText();
        // Created once here and reused by every inputText call.
        ic = editText.onCreateInputConnection(new EditorInfo());
    }

    public void setCurrentTouchViewId(int viewId) {
        currentTouchViewId = viewId;
    }

    public void inputText(String symbol) {
        freeInputEditText.hideCandidateWindow();
        // A new cursor position of 1 places the cursor just after the committed symbol.
        ic.commitText(symbol, 1);
    }

    public void inputController(int which) {
        switch (which) {
            case OPERN_SYMBOL_PANEL_ACTION:

                break;
            case OPEN_INPUT_METHOD_ACTION:
                showSoftInput(true);
                break;
            case SYMBOL_BACK_ACTION:
                // A selection is removed as a whole rather than one step at a time.
                if (editText.hasSelection()) {
                    editText.deleteSelection();
                } else {
                    editText.delete(1);
                }
                break;
        }
    }

    public void startRepeatAction() {

        // The flag stops a second repeat from being started while one hold is active.
        if (isStart) {
            return;
        } else {
            // The first repeat waits 300 ms, then the runnable reposts every 100 ms. Holding for
            // 650 ms gives repeats at 300, 400, 500 and 600 ms, four inputs in all.
            editText.postDelayed(repeatRunnable, 300);
            isStart = true;
        }
    }

    public void stopRepeatAction() {
        if (isStart) {
            // Removing the posted runnable ends the chain, because the chain only continues by
            // reposting itself. A stop without a matching start is ignored.
            editText.removeCallbacks(repeatRunnable);
            isStart = false;
        }
    }

    /** Repeats the held button's input and comes back 100 ms later, until stopRepeatAction removes it. */
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            performRepeateAction();
            editText.postDelayed(this, 100);
        }
    };

    public void registMethodReceiver() {
        // Pair each call with unRegistMethodReceiver, which clears the field so that a second
        // unregister does nothing.
        IntentFilter filter = new IntentFilter(ACTION_REPEAT);
        methodReceiver = new MethodReceiver();
        context.registerReceiver(methodReceiver, filter);
    }

    /**
     * 释放广播接收器
     */
    public void unRegistMethodReceiver() {
        if (methodReceiver != null) {
            context.unregisterReceiver(methodReceiver);
            methodReceiver = null;
        }
    }

    private class MethodReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_REPEAT)) {
                // Until a button has been touched, currentTouchViewId is 0 and matches none of the
                // resource ids, so the step inserts nothing.
                performRepeateAction();
            }
        }
    }

    /**
     * 系统键盘显隐控制
     */
    public void showSoftInput(boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // If showSoftInput reports that the keyboard was not shown, the window-token toggle is
            // tried as a second attempt.
            if (!imm.showSoftInput(editText.getShowView(), 0)) {
                imm.toggleSoftInputFromWindow(editText.getShowView().getWindowToken(), 2, 0);
            }
        } else {
            imm.hideSoftInputFromWindow(editText.getShowView().getWindowToken(), 0);
        }
    }

    /**
     * Exceptions are caught and printed so a failed repeat does not escape the repeat.
     */
    private void performRepeateAction() {
        try {
            // The literals and the 2 equal SYMBOL_SPACE, SYMBOL_ENTER and SYMBOL_BACK_ACTION, so
            // each repeat makes the same edit as one click on that button.
            if (currentTouchViewId == R.id.space_btn) {
                inputText(" ");
            } else if (currentTouchViewId == R.id.back_btn) {
                inputController(2);
            } else if (currentTouchViewId == R.id.enter_btn) {
                inputText("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
