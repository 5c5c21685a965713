/*
 * Passes a layout id and six view ids to EditorHolder unchanged, in order: cancel, submit, text,
 * left, center, right.
 */
package com.nj.wellsign.sdk.core.floatingeditor;

import com.nj.wellsign.young.wellsignsdk.floatingeditor.EditorHolder;

/**
 * 浮动编辑框的布局，及其中取消、提交、输入框与左中右对齐各控件的id
 */
public class EditorViewConfig extends EditorHolder {

    public EditorViewConfig(int layoutResId, int cancelViewId, int submitViewId, int editTextId,
                            int leftViewId, int centerViewId, int rightViewId) {
        super(layoutResId, cancelViewId, submitViewId, editTextId, leftViewId, centerViewId, rightViewId);
    }
}
