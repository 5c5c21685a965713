/*
 * A search bar that lets the user enter a query by handwriting or by soft keyboard. It hands the
 * query and the next, previous and cancel actions to a SearchControlListener. The content is
 * inflated once, on first attach, and every text change is forwarded as searchConditionChanged.
 * mShowIME tracks which input mode is active, and showIME switches the editor between handwriting
 * and the keyboard. Clicks cast the context to ENoteWriterActivity to show or hide its free input
 * control window. Button presses are also reported through UMengAgent.
 */
package com.elnovex.enote.draft.function.search;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elnovex.enote.draft.ENoteWriterActivity;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.input.SoftKeyboardManager;
import com.elnovex.enote.draft.util.UMengAgent;
import com.elnovex.widget.HandwritingTextEditor;

public class EnoteSearchView extends FrameLayout implements View.OnClickListener {
    /**
     * Enforced by a LengthFilter, so the query never grows past 12 characters, whether typed or
     * handwritten.
     */
    private static final int MAX_INPUT_COUNT = 12;
    private HandwritingTextEditor mInputTextView;
    private SearchControlListener mSearchControlListener;
    /**
     * True while the soft keyboard is in use and handwriting is disabled. It is flipped by the
     * keyboard button and reset by a touch on the text field.
     */
    private boolean mShowIME = false;
    /**
     * onClick casts this to ENoteWriterActivity, so the view must be created with that activity as
     * its context.
     */
    private Context mContext;

    public EnoteSearchView(Context context) {
        super(context);
        mContext = context;
    }

    public EnoteSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public EnoteSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After the first attach the content already exists, so a detach and reattach does not add
        // a second copy.
        if (mInputTextView != null) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.enote_search_view, null,
                false);
        addView(view);
        mInputTextView = (HandwritingTextEditor) view.findViewById(R.id.enote_search_input_view);
        mInputTextView.getInkCanvas().setStrokeWidth(3.5f);
        mInputTextView.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on every edit, including backspace, so the listener can receive an
                // empty string.
                if (mSearchControlListener != null) {
                    mSearchControlListener.searchConditionChanged(s.toString());
                }
            }
        });

        EditText editText = mInputTextView.getEditText();

        editText.setTextSize(32);
        editText.setPadding(20, 0, 20, 0);
        // setFilters replaces any filters the editor already had with this single length cap.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_INPUT_COUNT) });
        editText.setHint(R.string.msg_write_key_word_hint);
        editText.requestFocus();
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text field switches back from the soft keyboard to handwriting
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mShowIME) {
                        mShowIME = false;
                        showIME(mShowIME);
                        mInputTextView.getEditText().requestFocus();
                    }
                    // Both branches consume the touch, so the EditText never handles touches
                    // itself; taps do not move the cursor or select text.
                    return true;
                }
                return true;
            }
        });

        view.findViewById(R.id.search_input_back_btn).setOnClickListener(this);
        view.findViewById(R.id.search_next_btn).setOnClickListener(this);
        view.findViewById(R.id.search_prev_btn).setOnClickListener(this);
        view.findViewById(R.id.search_keyboard_btn).setOnClickListener(this);
        view.findViewById(R.id.search_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This throws ClassCastException if the view was built with any other context.
        ENoteWriterActivity hostCanvas = (ENoteWriterActivity) mContext;
        int id = v.getId();
        if (id == R.id.search_input_back_btn) {
            // Simulate a soft keyboard backspace press
            long now = SystemClock.uptimeMillis();
            // The DOWN and UP events share the downTime now and carry the soft-keyboard flag, so
            // the EditText handles them as a single DEL key press.
            mInputTextView.getEditText().dispatchKeyEvent(
                    new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0,
                            0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            mInputTextView.getEditText().dispatchKeyEvent(
                    new KeyEvent(SystemClock.uptimeMillis(), now, KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD
                                    | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            UMengAgent.onEvent(getContext(), "draft_search_click_backspace");
        } else if (id == R.id.search_next_btn) {
            Editable editable = mInputTextView.getEditText().getText();
            if (mSearchControlListener != null) {
                // An empty query is ignored. The analytics event sends the query length as text,
                // so "abc" is reported as "3".
                if (editable != null && editable.toString().length() > 0) {
                    mSearchControlListener.searchNext(editable.toString());
                    UMengAgent.onEvent(getContext(), "draft_search_click_next",
                            editable.length() + "");
                }
            }
        } else if (id == R.id.search_prev_btn) {
            Editable editable = mInputTextView.getEditText().getText();
            if (mSearchControlListener != null) {
                if (editable != null && editable.toString().length() > 0) {
                    mSearchControlListener.searchPrev(editable.toString());
                    UMengAgent.onEvent(getContext(), "draft_search_click_prev",
                            editable.length() + "");
                }
            }
        } else if (id == R.id.search_keyboard_btn) {
            // When the keyboard is shown, the free input control window is dismissed; switching
            // back to handwriting reshows it.
            mShowIME = !mShowIME;
            showIME(mShowIME);
            if (mShowIME) {
                hostCanvas.getEnoteInputEditor().getFreeInputControlWindow().dismiss();
            } else {
                hostCanvas.getEnoteInputEditor().showFreeInputControlWindow();
            }
            UMengAgent.onEvent(getContext(), "draft_search_show_ime");
        } else if (id == R.id.search_cancel_btn) {
            // Cancel notifies the listener, switches back to handwriting and hides the bar. It
            // then restores input: the delayed keyboard show when isHasHide returns true,
            // otherwise input method 11 on the editor.
            if (mSearchControlListener != null) {
                mSearchControlListener.searchCancel();
            }
            cleanInputView();
            showIME(false);
            setVisibility(View.GONE);
            if (SoftKeyboardManager.getInstance().isHasHide()) {
                SoftKeyboardManager.getInstance().showTempDelayed(false);
            } else {
                hostCanvas.getEnoteInputEditor().setInputMethod(11);
            }
            UMengAgent.onEvent(getContext(), "draft_search_completed");
        }
    }

    private void showIME(boolean isShow) {
        // Handwriting and the soft keyboard are never enabled together; each call turns one on and
        // the other off.
        mInputTextView.enableHandwriting(!isShow);
        mInputTextView.showSoftInput(isShow);
        if (isShow) {
            mInputTextView.getEditText().requestFocus();
        }
    }

    public void cleanInputView() {
    }

    public void setSearchControlListener(SearchControlListener listener) {
        mSearchControlListener = listener;
    }

    /**
     * searchConditionChanged fires on every edit. searchNext and searchPrev fire only for a
     * non-empty query, and searchCancel fires from the cancel button.
     */
    public interface SearchControlListener {

        public void searchCancel();

        public void searchPrev(String condition);

        public void searchNext(String condition);

        public void searchConditionChanged(String condition);
    }
}
