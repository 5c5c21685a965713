package com.zalmevel.platform.listener;

/**
 * Receives the text entered in an input dialog.
 */
public interface InputListener {

    void callBack(String result);
}
