package com.talrilia.imkit.widget;

/**
 * Told by a simple dialog which of its buttons was pressed: the one that starts the download, or
 * the first answer given to the dialog (either button).
 */
public interface ISimpleDialogListener {
    void downLoadFun();

    void firstClick();
}
