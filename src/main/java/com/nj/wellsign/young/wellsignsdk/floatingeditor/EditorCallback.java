package com.nj.wellsign.young.wellsignsdk.floatingeditor;

import android.view.ViewGroup;

/**
 * Told what happens in the floating editor.
 */
public interface EditorCallback {
    /** The editor's content view has been set up. */
    void onAttached(ViewGroup contentView);

    /** The text was submitted with its colour and alignment (0 left, 1 centre, 2 right). */
    void onSubmit(String text, int color, int align);

    void onCancel();
}
