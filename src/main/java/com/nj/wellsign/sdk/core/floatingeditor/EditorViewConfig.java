package com.nj.wellsign.sdk.core.floatingeditor;

/**
 * 浮动编辑框的布局，及其中取消、提交、输入框与左中右对齐各控件的id
 */
public class EditorViewConfig {
    final int layoutResId;
    final int cancelViewId;
    final int submitViewId;
    final int editTextId;
    final int leftViewId;
    final int centerViewId;
    final int rightViewId;

    public EditorViewConfig(int layoutResId, int cancelViewId, int submitViewId, int editTextId,
                            int leftViewId, int centerViewId, int rightViewId) {
        this.layoutResId = layoutResId;
        this.cancelViewId = cancelViewId;
        this.submitViewId = submitViewId;
        this.editTextId = editTextId;
        this.leftViewId = leftViewId;
        this.centerViewId = centerViewId;
        this.rightViewId = rightViewId;
    }
}
