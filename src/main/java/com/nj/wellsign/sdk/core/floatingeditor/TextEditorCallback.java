package com.nj.wellsign.sdk.core.floatingeditor;

import android.view.ViewGroup;

/**
 * 文字编辑框的回调：显示后、提交文字时、取消时
 */
public interface TextEditorCallback {
    void onAttached(ViewGroup parent);

    void onSubmit(String text, int fontColor, int align);

    void onCancel();
}
