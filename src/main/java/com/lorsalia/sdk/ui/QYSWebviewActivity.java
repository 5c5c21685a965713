/*
 * Shows seal-use records in a WebView. onCreate binds the views, then initData reads the list and
 * detail URLs from the Intent's QysSealRecordUrl extra, configures the WebView, installs its
 * clients and loads the list URL. The action-bar function button loads the detail URL, and
 * onPageFinished sets the title and hides or shows that button depending on whether the finished
 * URL equals the detail URL. File inputs in the page go through onShowFileChooser to an
 * UploadHandler, whose result returns through onActivityResult with request code 4, and back
 * presses step through WebView history before leaving the screen.
 */
package com.lorsalia.sdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseActivity;
import com.lorsalia.sdk.net.model.QysSealRecordUrl;

/**
 * 用印记录网页界面，支持在记录列表与详情之间切换
 */
public class QYSWebviewActivity extends BaseActivity {

    /**
     * webview
     */
    private WebView mWebView;

    /**
     * 用印记录列表的url，页面启动时加载
     */
    private String mBaseUrl;
    /**
     * 用印记录详情的url，用来供详情/列表之间的切换判断
     */
    private String mDetailUrl;

    /**
     * 进度条
     */
    private ProgressBar progressBar;

    /** 文件上传处理类 */
    private UploadHandler mUploadHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qys_webview);
        initActionBar();
        setActionbarTitle(getString(R.string.qys_seal_record_title));
        // initView must run before initData, which dereferences mWebView and progressBar.
        initView();
        initData();

        // The button starts visible because the list page loads first and the button offers the
        // jump to the detail page.
        getActionBarFunction().setVisibility(View.VISIBLE);
        getActionBarFunction().setTextColor(getResources().getColor(R.color.qys_seal_theme_blue));
        getActionBarFunction().setText(getString(R.string.qys_seal_record_detail));

    }

    @Override
    protected void onFunctionClick() {
        if(mWebView != null) {
            //跳转到用印记录详情页
            mWebView.loadUrl(mDetailUrl);
        }
    }

    /**
     * 绑定控件
     */
    private void initView() {
        mWebView = (WebView) findViewById(R.id.content_webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_webview);
    }

    private void initData() {
        // The extra is keyed by the class's simple name; if it is missing, recordUrl is null and
        // the next line throws.
        QysSealRecordUrl recordUrl = (QysSealRecordUrl) getIntent().getSerializableExtra(QysSealRecordUrl.class.getSimpleName());
        mBaseUrl = recordUrl.getUsesealRecordUrl();
        mDetailUrl = recordUrl.getUsesealDetailUrl();

        initWebviewSettings();
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView is made visible again after each page load, whichever page it is.
                view.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                //修改标题
                if(mDetailUrl.equals(url)) {
                    // This is exact string equality, so a detail page reached through a redirect
                    // or with extra query parameters gets the list title and the button.
                    getActionBarFunction().setVisibility(View.GONE);
                    setActionbarTitle(getString(R.string.qys_seal_record_detail));
                } else {
                    getActionBarFunction().setVisibility(View.VISIBLE);
                    setActionbarTitle(getString(R.string.qys_seal_record_title));
                }
            }
        };
        mWebView.setWebViewClient(webViewClient);

        mWebView.setWebChromeClient(new WebChromeClient() {

            /**
             * 显示进度条
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            /**
             * 文件上传回调
             */
            @Override
            public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                final String[] acceptTypesTemp = {""};
                for (int i = 0; i < acceptTypes.length; i++) {
                    if (acceptTypes[i] == null || acceptTypes[i].length() == 0) {
                        continue;
                    }
                    acceptTypesTemp[0] = acceptTypesTemp[0] + acceptTypes[i] + ";";
                }
                if (acceptTypesTemp[0].length() == 0) {
                    acceptTypesTemp[0] = "*/*";
                }
                // Adapts the single-Uri callback that UploadHandler expects to the Uri[] the
                // WebView wants; a null Uri is passed on as a null array.
                final ValueCallback<Uri> mFilePathCallback = new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri uri) {
                        Uri[] uris = uri != null ? new Uri[]{uri} : null;
                        filePathCallback.onReceiveValue(uris);
                    }
                };

                // Each chooser request makes a new handler that replaces the previous one, so
                // onActivityResult delivers only to the latest.
                mUploadHandler = new UploadHandler(QYSWebviewActivity.this);
                mUploadHandler.openFileChooser( mFilePathCallback,acceptTypesTemp[0], "filesystem");
                // Returning true tells the WebView the app is handling the chooser and will call
                // filePathCallback.
                return true;
            }

        });

        //加载JS页面
        mWebView.loadUrl(mBaseUrl);
    }

    /**
     * 初始化webview settings
     */
    private void initWebviewSettings() {
        WebSettings settings = mWebView.getSettings();
        // Enable Javascript
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        // The WebView database is placed in the app's cache directory.
        String dir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setDatabasePath(dir);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // 4：文件选择的请求码
        if (requestCode == 4) {
            // Only request code 4 is forwarded; the handler is null if the page never opened a
            // chooser.
            if (mUploadHandler != null) {
                mUploadHandler.onResult(resultCode, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages visited in the WebView, such as from detail to list, before
        // leaving the screen.
        if(mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
