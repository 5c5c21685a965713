package com.nj.wellsign.young.wellsignsdk.floatingeditor;

/**
 * The layout of the floating editor and the ids of its views (0 where there is none): cancel,
 * submit, the text field and the three alignment buttons.
 */
public class EditorHolder {
    public final int layoutResId;
    public final int cancelViewId;
    public final int submitViewId;
    public final int editTextId;
    public final int leftViewId;
    public final int centerViewId;
    public final int rightViewId;

    public EditorHolder(int layoutResId, int cancelViewId, int submitViewId, int editTextId) {
        this(layoutResId, cancelViewId, submitViewId, editTextId, 0, 0, 0);
    }

    public EditorHolder(int layoutResId, int cancelViewId, int submitViewId, int editTextId, int leftViewId,
                        int centerViewId, int rightViewId) {
        this.layoutResId = layoutResId;
        this.cancelViewId = cancelViewId;
        this.submitViewId = submitViewId;
        this.editTextId = editTextId;
        this.leftViewId = leftViewId;
        this.centerViewId = centerViewId;
        this.rightViewId = rightViewId;
    }
}
