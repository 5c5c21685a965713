package com.lorsalia.sdk.ui;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Base of the JavaScript bridges that seal web pages call: injectData readies the page's web view
 * for them (JavaScript on), before a bridge adds itself as a JavaScript interface.
 */
public class QYSH5Seal_JSFunction {

    protected void injectData(Activity activity, WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    protected void injectData(Activity activity, com.tencent.smtt.sdk.WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
