package com.zalmevel.platform.Interface;

/**
 * Implemented by a search screen: voice input has put its text in the search box.
 */
public interface SpeechFinishListener {

    void speechFinish();
}
