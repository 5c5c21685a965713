/*
 * Wraps a single numeric EditText capped at six characters and reports its text to a listener
 * after every edit. A TextWatcher set in the constructor sends each new text to onTextChanged and,
 * when the length reaches exactly six, also to onInputFinish. Digits start hidden, and
 * setPasswordVisibility switches between shown and hidden.
 */
package com.velnetor.tools.view.passwordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A six-digit password (or code) field; the listener hears each change and the full input.
 */
public class GridPasswordView extends LinearLayout {
    public static final int PASSWORD_LENGTH = 6;

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private final EditText editText;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        // The length filter keeps the text at six characters or fewer, so onInputFinish fires on
        // reaching six, and fires again after a digit is deleted and retyped.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        // Called before the listener is attached, so setting the input type here reports nothing.
        setPasswordVisibility(false);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a listener, edits are not reported.
                if (listener == null) {
                    return;
                }
                String psw = s.toString();
                listener.onTextChanged(psw);
                if (psw.length() == PASSWORD_LENGTH) {
                    listener.onInputFinish(psw);
                }
            }
        });
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the digits (a code) or hides them (a password).
     */
    public void setPasswordVisibility(boolean visible) {
        // The number class is always kept; only the variation decides whether the digits are
        // masked.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER
                | (visible ? InputType.TYPE_NUMBER_VARIATION_NORMAL : InputType.TYPE_NUMBER_VARIATION_PASSWORD));
    }

    public EditText getEditText() {
        return editText;
    }

    public String getPassWord() {
        return editText.getText().toString();
    }

    public void clearPassword() {
        // Clearing also passes through afterTextChanged, so a set listener hears onTextChanged
        // with an empty string.
        editText.setText("");
    }
}
