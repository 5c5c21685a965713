package com.zalmevel.platform.Interface;

/**
 * Implemented by a screen that the messaging kit calls back when it has sent a message.
 */
public interface OnLibraryCallBackListener {

    void doWork();
}
