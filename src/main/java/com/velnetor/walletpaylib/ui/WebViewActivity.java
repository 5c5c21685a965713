/*
 * Loads the URL from the "url" extra into a WebView with JavaScript enabled. BaseActivity runs
 * initView before initData, so the view is set up before the page loads.
 */
package com.velnetor.walletpaylib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnetor.walletpaylib.R;

/**
 * Shows a payment page (the WeChat pay page of an order).
 */
public class WebViewActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";
    private WebView webView;

    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_wp_activity_webview;
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without a URL, the view stays empty.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
