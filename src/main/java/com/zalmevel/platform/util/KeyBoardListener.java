package com.zalmevel.platform.util;

/**
 * Told when the confirm key of the program's own (secure) keyboard is pressed.
 */
public interface KeyBoardListener {

    void onDo();
}
