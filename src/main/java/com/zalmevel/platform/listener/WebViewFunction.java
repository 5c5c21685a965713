package com.zalmevel.platform.listener;

/**
 * What a web page fragment does when its screen's back key or back button is pressed.
 */
public interface WebViewFunction {

    void backKeyDown();

    void backListener(Object data);
}
