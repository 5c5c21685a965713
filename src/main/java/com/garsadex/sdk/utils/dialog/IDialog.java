package com.garsadex.sdk.utils.dialog;

/**
 * A dialog that DialogManager shows one at a time, by weight.
 */
public interface IDialog {
    DialogWeight getWeight();

    void showIDialog();

    void dismiss();
}
