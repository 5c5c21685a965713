package weaver.fw.com.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.listener.WebViewFunction;

/** The web pages of the program: the fragment that shows one, and clearing the web cache and cookies. */
public class WebViewUtil {
    private static WebViewUtil instance;

    public static synchronized WebViewUtil getInstance() {
        if (instance == null) {
            instance = new WebViewUtil();
        }
        return instance;
    }

    /** A new fragment that shows the page of its "url" argument (a path is taken on the "server" argument). */
    public BaseViewPagerFragment getWebFragment() {
        return new WebFragment();
    }

    public void clearWebViewCache(Context context) {
        try {
            new WebView(context).clearCache(true);
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearWebViewCookie(Context context) {
        try {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows one web page; the back key goes back in its history, then closes the screen. */
    public static class WebFragment extends BaseViewPagerFragment implements WebViewFunction {
        private WebView webView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            webView = new WebView(inflater.getContext());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            Bundle args = getArguments();
            String url = args == null ? null : args.getString("url");
            String server = args == null ? null : args.getString("server");
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http") && !TextUtils.isEmpty(server)) {
                    url = server + url;
                }
                webView.loadUrl(url);
            }
            return webView;
        }

        @Override
        public String getCurrentUrl() {
            return webView == null || webView.getUrl() == null ? "" : webView.getUrl();
        }

        @Override
        public void backKeyDown() {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void backListener(Object data) {
            backKeyDown();
        }

        @Override
        public void onDestroyView() {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            super.onDestroyView();
        }
    }
}
