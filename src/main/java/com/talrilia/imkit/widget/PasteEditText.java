/*
 * Text field that runs a callback after a paste from its text menu. The normal handling runs
 * first, so the callback already sees the pasted text in the field.
 */
package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text box of the input bar; it tells its paste callback when text was pasted into it.
 */
public class PasteEditText extends AppCompatEditText {

    public interface OnPasteCallback {
        void onPaste();
    }

    private OnPasteCallback mOnPasteCallback;

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPasteCallback(OnPasteCallback callback) {
        mOnPasteCallback = callback;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean handled = super.onTextContextMenuItem(id);
        // Cut, copy and the other menu items never call the callback.
        if ((id == android.R.id.paste || id == android.R.id.pasteAsPlainText) && mOnPasteCallback != null) {
            mOnPasteCallback.onPaste();
        }
        return handled;
    }
}
