package com.nj.wellsign.young.wellsignsdk.listener;

/**
 * Told the text entered in the input dialog when it is confirmed.
 */
public interface InputDialogConfirmClickListener {
    void confirmClick(String text);
}
