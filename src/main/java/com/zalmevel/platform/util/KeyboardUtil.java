/*
 * The program's own keyboard for an edit box. The constructor loads two layouts from XML, shows
 * the letters first and registers itself for key events. onKey then edits the box's text at the
 * cursor. Shift rewrites the letter keys through setUpperCase, the mode key swaps layouts on the
 * view, and done hides the container before telling the listener.
 */
package com.zalmevel.platform.util;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.Locale;

import weaver.fw.com.weaverlibrary.R;

/**
 * The program's own keyboard for the password box (no system keyboard sees the password):
 * letters (shift for capitals), digits and symbols; delete; "done" hides it and tells the
 * listener (the login screen logs in).
 */
public class KeyboardUtil implements KeyboardView.OnKeyboardActionListener {

    private final EditText editText;
    private final KeyboardView keyboardView;
    private final View container;
    private final KeyBoardListener listener;
    private final Keyboard letters;
    private final Keyboard symbols;
    private boolean upperCase;

    public KeyboardUtil(Activity activity, EditText editText, KeyboardView keyboardView, View container, KeyBoardListener listener) {
        this.editText = editText;
        this.keyboardView = keyboardView;
        this.container = container;
        this.listener = listener;
        letters = new Keyboard(activity, R.xml.platform_keyboard_letters);
        symbols = new Keyboard(activity, R.xml.platform_keyboard_symbols);
        keyboardView.setKeyboard(letters);
        // Turned off so that a pressed key is not shown enlarged in a popup above the keyboard.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void showKeyboard() {
        container.setVisibility(View.VISIBLE);
        // The view is made visible as well as the container, so the keys show even if the view
        // itself was hidden.
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        container.setVisibility(View.GONE);
    }

    private void setUpperCase(boolean upper) {
        upperCase = upper;
        for (Keyboard.Key key : letters.getKeys()) {
            // Only keys with a one-letter label change, so delete, shift and other keys keep their
            // labels. The code changes with the label, e.g. "a" becomes "A" with code 65, so a
            // press inserts the letter as shown.
            if (key.label != null && key.label.length() == 1 && Character.isLetter(key.label.charAt(0))) {
                String label = key.label.toString();
                key.label = upper ? label.toUpperCase(Locale.ROOT) : label.toLowerCase(Locale.ROOT);
                key.codes[0] = key.label.charAt(0);
            }
        }
        letters.setShifted(upper);
        keyboardView.invalidateAllKeys();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable text = editText.getText();
        // getSelectionStart gives -1 when the box has no cursor; clamping to 0 puts text at the
        // start instead of failing.
        int start = Math.max(0, editText.getSelectionStart());
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                // Removes the one character before the cursor; at position 0 nothing happens.
                if (start > 0) {
                    text.delete(start - 1, start);
                }
                break;
            case Keyboard.KEYCODE_SHIFT:
                setUpperCase(!upperCase);
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:
                // Switching layouts keeps the letters' shift state for when the user comes back.
                keyboardView.setKeyboard(keyboardView.getKeyboard() == letters ? symbols : letters);
                break;
            case Keyboard.KEYCODE_DONE:
                hideKeyboard();
                if (listener != null) {
                    listener.onDo();
                }
                break;
            default:
                // Any other code is taken as a character code, e.g. 49 inserts "1".
                text.insert(start, Character.toString((char) primaryCode));
                break;
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
        editText.getText().insert(Math.max(0, editText.getSelectionStart()), text);
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
