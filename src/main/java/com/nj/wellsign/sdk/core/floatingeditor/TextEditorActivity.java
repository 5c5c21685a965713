/*
 * Screen for entering annotation text and picking a color. startEditor stores the callback and a
 * copy of the color list in static fields, then launches the activity with the text and color as
 * extras. onCreate takes the callback from the static field, builds one swatch per color and calls
 * onAttached with the content view. Submit passes the text and color to onSubmit, and any other
 * finishing close reports onCancel from onDestroy.
 */
package com.nj.wellsign.sdk.core.floatingeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nj.wellsign.sdk.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字批注的编辑页：输入文字、从可选颜色中选一种，提交时把文字与颜色交给回调
 */
public class TextEditorActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_TEXT = "extra_text";
    private static final String EXTRA_COLOR = "extra_color";

    private static TextEditorCallback sCallback;
    private static List<Integer> sColors = new ArrayList<>();

    private TextEditorCallback mCallback;
    private EditText mEditText;
    private LinearLayout mColorBar;
    private int mColor;
    private boolean mSubmitted;

    /**
     * 打开编辑页。checker不使用；colors为可选颜色，color为当前颜色（为0时取第一种）
     */
    public static void startEditor(Context context, TextEditorCallback callback, Object checker, String text,
                                   List<Integer> colors, int color) {
        sCallback = callback;
        // Copying keeps later changes to the caller's list out of the editor; a null list becomes
        // empty, so no swatches are built.
        sColors = colors == null ? new ArrayList<Integer>() : new ArrayList<>(colors);
        Intent intent = new Intent(context, TextEditorActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_COLOR, color);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied into an instance field, so a later startEditor call that replaces sCallback does
        // not redirect this screen's results.
        mCallback = sCallback;
        setContentView(R.layout.wsdk_text_editor);
        mEditText = (EditText) findViewById(R.id.wsdk_editor_text);
        mColorBar = (LinearLayout) findViewById(R.id.wsdk_editor_colors);
        findViewById(R.id.wsdk_editor_cancel).setOnClickListener(this);
        findViewById(R.id.wsdk_editor_submit).setOnClickListener(this);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (text != null) {
            mEditText.setText(text);
            mEditText.setSelection(text.length());
        }
        mColor = getIntent().getIntExtra(EXTRA_COLOR, 0);
        // 0 means no color was given. For example, color 0 with colors [red, blue] starts on red;
        // with an empty list it stays 0.
        if (mColor == 0 && !sColors.isEmpty()) {
            mColor = sColors.get(0);
        }
        for (final int color : sColors) {
            View swatch = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(4, 4, 4, 4);
            swatch.setLayoutParams(lp);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(color);
                }
            });
            mColorBar.addView(swatch);
        }
        selectColor(mColor);
        if (mCallback != null) {
            mCallback.onAttached((ViewGroup) findViewById(android.R.id.content));
        }
    }

    private void selectColor(int color) {
        mColor = color;
        // Color 0 is fully transparent ARGB, so the text is drawn black in that case.
        mEditText.setTextColor(color == 0 ? 0xFF000000 : color);
        // Swatch i was built from sColors.get(i), so the indexes line up. Each swatch equal to the
        // chosen color is fully opaque, including duplicates, and the rest are dimmed to 0.4.
        for (int i = 0; i < mColorBar.getChildCount(); i++) {
            View swatch = mColorBar.getChildAt(i);
            swatch.setAlpha(sColors.get(i) == color ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wsdk_editor_submit) {
            // Set before finish, so onDestroy does not also report a cancel for this close.
            mSubmitted = true;
            if (mCallback != null) {
                mCallback.onSubmit(mEditText.getText().toString(), mColor, 0);
            }
            finish();
        } else if (id == R.id.wsdk_editor_cancel) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing leaves out destruction for a configuration change, where the screen is
        // recreated and the edit is still in progress.
        if (!mSubmitted && mCallback != null && isFinishing()) {
            mCallback.onCancel();
        }
        // Kept while the activity is not finishing, so a recreated instance can read it again in
        // onCreate. The identity check stops this from clearing a callback set by a newer editor.
        if (isFinishing() && sCallback == mCallback) {
            sCallback = null;
        }
    }
}
