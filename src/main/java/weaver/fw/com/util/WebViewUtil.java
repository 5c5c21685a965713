package weaver.fw.com.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.fragment.WebViewFragment;

/** The web pages of the program: the fragment that shows one, and clearing the web cache and cookies. */
public class WebViewUtil {
    private static WebViewUtil instance;

    public static synchronized WebViewUtil getInstance() {
        if (instance == null) {
            instance = new WebViewUtil();
        }
        return instance;
    }

    /**
     * A new fragment that shows the page of its "url" argument (a path is taken on the "server"
     * argument) under its "title"; the screens that hold it take it for a WebViewFragment.
     */
    public BaseViewPagerFragment getWebFragment() {
        return new WebViewFragment();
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
}
