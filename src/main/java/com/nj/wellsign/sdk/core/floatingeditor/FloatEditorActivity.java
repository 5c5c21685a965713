package com.nj.wellsign.sdk.core.floatingeditor;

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
 * 浮动的文字编辑框：显示配置的布局，以给定的文字、颜色与对齐方式开始，提交时把文字交给回调
 */
public class FloatEditorActivity extends Activity implements View.OnClickListener {
    private static final String EXTRA_TEXT = "extra_text";
    private static final String EXTRA_COLOR = "extra_color";
    private static final String EXTRA_ALIGN = "extra_align";

    private static TextEditorCallback sCallback;
    private static EditorViewConfig sConfig;
    private static List<Integer> sColors = new ArrayList<>();

    private TextEditorCallback mCallback;
    private EditorViewConfig mConfig;
    private EditText mEditText;
    private int mColor;
    private int mAlign;
    private boolean mSubmitted;

    /**
     * 打开编辑框。checker不使用；colors为可选颜色，color为当前颜色，align为0左、1中、2右
     */
    public static void openEditor(Context context, TextEditorCallback callback, EditorViewConfig config,
                                  Object checker, String text, List<Integer> colors, int color, int align) {
        sCallback = callback;
        sConfig = config;
        sColors = colors == null ? new ArrayList<Integer>() : new ArrayList<>(colors);
        Intent intent = new Intent(context, FloatEditorActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_COLOR, color);
        intent.putExtra(EXTRA_ALIGN, align);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = sCallback;
        mConfig = sConfig;
        if (mConfig == null) {
            finish();
            return;
        }
        setContentView(mConfig.layoutResId);
        mColor = getIntent().getIntExtra(EXTRA_COLOR, 0);
        if (mColor == 0 && !sColors.isEmpty()) {
            mColor = sColors.get(0);
        }
        mAlign = getIntent().getIntExtra(EXTRA_ALIGN, 0);
        mEditText = (EditText) findViewById(mConfig.editTextId);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (mEditText != null && text != null) {
            mEditText.setText(text);
            mEditText.setSelection(text.length());
        }
        listen(mConfig.submitViewId);
        listen(mConfig.cancelViewId);
        listen(mConfig.leftViewId);
        listen(mConfig.centerViewId);
        listen(mConfig.rightViewId);
        applyAlign();
        if (mCallback != null) {
            mCallback.onAttached((ViewGroup) findViewById(android.R.id.content));
        }
    }

    private void listen(int id) {
        View view = id == 0 ? null : findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    private void applyAlign() {
        if (mEditText != null) {
            mEditText.setGravity(Gravity.TOP | (mAlign == 1 ? Gravity.CENTER_HORIZONTAL
                    : mAlign == 2 ? Gravity.END : Gravity.START));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mConfig.submitViewId) {
            mSubmitted = true;
            if (mCallback != null) {
                mCallback.onSubmit(mEditText == null ? "" : mEditText.getText().toString(), mColor, mAlign);
            }
            finish();
        } else if (id == mConfig.cancelViewId) {
            finish();
        } else if (id == mConfig.leftViewId) {
            mAlign = 0;
            applyAlign();
        } else if (id == mConfig.centerViewId) {
            mAlign = 1;
            applyAlign();
        } else if (id == mConfig.rightViewId) {
            mAlign = 2;
            applyAlign();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mSubmitted && mCallback != null && isFinishing()) {
            mCallback.onCancel();
        }
        if (sCallback == mCallback) {
            sCallback = null;
            sConfig = null;
        }
    }
}
