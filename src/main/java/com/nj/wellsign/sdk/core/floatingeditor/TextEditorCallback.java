package com.nj.wellsign.sdk.core.floatingeditor;

import com.nj.wellsign.young.wellsignsdk.floatingeditor.EditorCallback;

/**
 * 文字编辑框的回调：显示后、提交文字时、取消时
 */
public interface TextEditorCallback extends EditorCallback {
}
