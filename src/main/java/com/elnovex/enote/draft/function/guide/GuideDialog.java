/*
 * A popup window that shows one of several guide hints over the input editor, chosen by a type
 * constant. showInPosition rebuilds the content only when the type differs from the last one
 * shown. It inflates that type's layout, sets a fixed size and wires the click target, then either
 * moves a popup that is already showing or shows it at the given position. The remind_text click
 * opens the editor's input window and posts a cursor change. The not_remind click asks the editor
 * to reset the guide for the current type. Any other click just dismisses.
 */
package com.elnovex.enote.draft.function.guide;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.input.EnoteInputEditor;

public class GuideDialog extends PopupWindow implements View.OnClickListener {
    public  static final int GUIDE_SHOW_INPUT_WINDOW = 100;
    public  static final int GUIDE_SHOW_INPUT_METHOD = 101;
    public  static final int GUIDE_SHOW_SELECTION = 102;
    /**
     * The last two types share one layout; the without-remind variant hides its not_remind view.
     */
    public  static final int GUIDE_SHOW_GUESTURE = 103;
    public  static final int GUIDE_SHOW_GUESTURE_WITHOUT_REMIND = 104;

    /**
     * The type whose content was last built. It starts at 0, which matches no constant, so the
     * first call always builds content.
     */
    private int         mType;
    private EnoteInputEditor mEnoteInputEditor;
    private final static String TAG = "GuideDialog";
    public GuideDialog(EnoteInputEditor enoteWriterEditor) {
        super(enoteWriterEditor.getContext());
        mEnoteInputEditor = enoteWriterEditor;
        // A transparent background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        super.setBackgroundDrawable(new ColorDrawable(0));
        super.setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.not_remind) {
            // mType tells the editor which guide the user chose not to see again.
            mEnoteInputEditor.resetGuideParam(mType);
            dismiss();
        } else if (id == R.id.remind_text) {
            mEnoteInputEditor.showInputWindow(0, 0);
            mEnoteInputEditor.getEnoteEditor().getEditorCursor().postCursorChange();
            dismiss();
        } else {
            dismiss();
        }
    }

    public void  showInPosition(View contentView, int x, int y, int type) {
        // Content is only rebuilt when the guide type changes
        if ( mType != type) {
            mType = type;
            int resId = -1;
            View customView = null;
            LayoutInflater inflater = LayoutInflater.from(mEnoteInputEditor.getContext());
            if (mType == GUIDE_SHOW_INPUT_WINDOW) {
                resId = R.layout.guide_window;
                customView = inflater.inflate(resId, null);
                // Each layout gets its own fixed width and height, in pixels, as passed to the
                // popup window.
                super.setWidth(160);
                super.setHeight(40);
            } else if (mType == GUIDE_SHOW_INPUT_METHOD ) {
                resId = R.layout.guide_input;
                customView = inflater.inflate(resId, null);
                super.setWidth(328);
                super.setHeight(118);
            } else if (mType == GUIDE_SHOW_SELECTION) {
                resId = R.layout.guide_select;
                customView = inflater.inflate(resId, null);
                super.setWidth(330);
                super.setHeight(290);
            } else if (mType == GUIDE_SHOW_GUESTURE) {
                resId = R.layout.guide_guester;
                customView = inflater.inflate(resId, null);
                super.setWidth(330);
                super.setHeight(346);
            } else if (mType == GUIDE_SHOW_GUESTURE_WITHOUT_REMIND) {
                resId = R.layout.guide_guester;
                customView = inflater.inflate(resId, null);
                customView.findViewById(R.id.not_remind).setVisibility(View.GONE);
                super.setWidth(330);
                super.setHeight(346);
            } else {
                // An unknown type leaves customView null, so the old content stays. mType still
                // records the new type.
                dismiss();
            }


            if ( customView != null ) {
                // A popup that is showing is closed before its content view is replaced, so the
                // check below then shows it fresh.
                if (isShowing()) {
                    dismiss();
                }
                // Only the input-window layout's remind_text gets a listener. Every other layout
                // wires its not_remind view instead.
                if (mType == GUIDE_SHOW_INPUT_WINDOW) {
                    customView.findViewById(R.id.remind_text).setOnClickListener(this);
                } else {
                    customView .findViewById(R.id.not_remind).setOnClickListener(this);
                }
                super.setContentView(customView);
            }
        }
        if (isShowing()) {
            // Passing -1 for width and height keeps the current size, so only the position
            // changes.
            super.update(x, y, -1, -1);
        } else {
            try {
                // showAtLocation throws BadTokenException when the anchor view's window token is
                // not usable. The exception is swallowed, so the popup is simply not shown.
                showAtLocation(contentView, Gravity.LEFT | Gravity.TOP, x, y);
            } catch (WindowManager.BadTokenException e) {

            }
        }
    }

    public int getType() {
        return mType;
    }
}
