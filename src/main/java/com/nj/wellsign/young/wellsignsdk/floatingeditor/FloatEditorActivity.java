/*
 * Opens a text editing screen whose layout and view ids come from an EditorHolder and reports the
 * result to an EditorCallback. openEditor puts the callback, holder and offered colours into
 * static fields and the text, colour and alignment into Intent extras. onCreate copies the static
 * values into the instance, fills the text field and wires the clicks. Submit calls onSubmit.
 * Leaving in any other way calls onCancel from onDestroy.
 */
package com.nj.wellsign.young.wellsignsdk.floatingeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A small screen for entering a text: it shows the holder's layout, starts with the given text,
 * colour and alignment, and hands the text to the callback on submit.
 */
public class FloatEditorActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_TEXT = "extra_text";
    private static final String EXTRA_COLOR = "extra_color";
    private static final String EXTRA_ALIGN = "extra_align";

    /**
     * The callback and holder go to the new screen through these static fields rather than the
     * Intent, and are read once in onCreate.
     */
    private static EditorCallback sCallback;
    private static EditorHolder sHolder;
    private static List<Integer> sColors = new ArrayList<>();

    private EditorCallback mCallback;
    private EditorHolder mHolder;
    private EditText mEditText;
    private int mColor;
    private int mAlign;
    private boolean mSubmitted;

    public static void openEditor(Context context, EditorCallback callback, EditorHolder holder, String text) {
        openEditor(context, callback, holder, null, text, null, 0, 0);
    }

    /** checker is not used by this editor; colors are the colours offered, color the one chosen. */
    public static void openEditor(Context context, EditorCallback callback, EditorHolder holder, Object checker,
                                  String text, List<Integer> colors, int color, int align) {
        sCallback = callback;
        sHolder = holder;
        // The list is copied, so later changes to the caller's list don't change the colours
        // offered.
        sColors = colors == null ? new ArrayList<Integer>() : new ArrayList<>(colors);
        Intent intent = new Intent(context, FloatEditorActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_COLOR, color);
        intent.putExtra(EXTRA_ALIGN, align);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that isn't an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static List<Integer> getColors() {
        return sColors;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = sCallback;
        mHolder = sHolder;
        // Without a holder there is no layout to show, so the screen closes at once.
        if (mHolder == null) {
            finish();
            return;
        }
        setContentView(mHolder.layoutResId);
        mColor = getIntent().getIntExtra(EXTRA_COLOR, 0);
        // A colour of 0 means no choice was made, and the first offered colour is used; an
        // explicit colour 0 can't be kept while colours are offered.
        if (mColor == 0 && !sColors.isEmpty()) {
            mColor = sColors.get(0);
        }
        mAlign = getIntent().getIntExtra(EXTRA_ALIGN, 0);
        mEditText = (EditText) findViewById(mHolder.editTextId);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (mEditText != null && text != null) {
            mEditText.setText(text);
            // The cursor goes to the end of the given text.
            mEditText.setSelection(text.length());
        }
        listen(mHolder.submitViewId);
        listen(mHolder.cancelViewId);
        listen(mHolder.leftViewId);
        listen(mHolder.centerViewId);
        listen(mHolder.rightViewId);
        applyAlign();
        if (mCallback != null) {
            mCallback.onAttached((ViewGroup) findViewById(android.R.id.content));
        }
    }

    private void listen(int id) {
        // An id of 0 marks a view the holder doesn't have and is skipped, so an unset id never
        // matches a click.
        View view = id == 0 ? null : findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    private void applyAlign() {
        if (mEditText != null) {
            // Alignment 1 centres, 2 aligns to the end, and any other value aligns to the start;
            // the text always starts at the top.
            mEditText.setGravity(Gravity.TOP | (mAlign == 1 ? Gravity.CENTER_HORIZONTAL
                    : mAlign == 2 ? Gravity.END : Gravity.START));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mHolder.submitViewId) {
            // Set before finishing so that onDestroy doesn't also report a cancel.
            mSubmitted = true;
            if (mCallback != null) {
                mCallback.onSubmit(mEditText == null ? "" : mEditText.getText().toString(), mColor, mAlign);
            }
            finish();
        } else if (id == mHolder.cancelViewId) {
            finish();
        } else if (id == mHolder.leftViewId) {
            mAlign = 0;
            applyAlign();
        } else if (id == mHolder.centerViewId) {
            mAlign = 1;
            applyAlign();
        } else if (id == mHolder.rightViewId) {
            mAlign = 2;
            applyAlign();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the screen is only being recreated, so a rotation is not
        // reported as a cancel.
        if (!mSubmitted && mCallback != null && isFinishing()) {
            mCallback.onCancel();
        }
        // The static fields are cleared only if they still hold this screen's callback, so a newer
        // openEditor call keeps its own.
        if (isFinishing() && sCallback == mCallback) {
            sCallback = null;
            sHolder = null;
        }
    }
}
