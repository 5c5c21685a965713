/*
 * Links OkHttp's cookies to the WebView's CookieManager. Cookies from responses are written into
 * the manager and flushed. Each request reads the cookie header back and parses it into Cookie
 * objects. If the manager can't be obtained, saving does nothing and loading returns an empty
 * list.
 */
package com.zalmevel.platform.OkHttp;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies of the program's requests in the WebView's cookie store, so that the
 * requests and the web pages share one session with the server.
 */
public class WebviewShareCookie implements CookieJar {

    private static CookieManager cookieManager() {
        try {
            // getInstance can throw, for example when no WebView is available. Any Throwable is
            // treated as having no store.
            return CookieManager.getInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        CookieManager manager = cookieManager();
        if (manager == null) {
            return;
        }
        for (Cookie cookie : cookies) {
            // cookie.toString() gives the Set-Cookie form, so attributes such as path and expiry
            // reach the WebView too.
            manager.setCookie(url.toString(), cookie.toString());
        }
        // flush writes the cookies to persistent storage right away instead of waiting.
        manager.flush();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        CookieManager manager = cookieManager();
        // getCookie returns only name=value pairs joined by ";". The parsed cookies therefore take
        // the request URL's host and default path, not their original attributes.
        String header = manager == null ? null : manager.getCookie(url.toString());
        if (TextUtils.isEmpty(header)) {
            return cookies;
        }
        for (String part : header.split(";")) {
            Cookie cookie = Cookie.parse(url, part.trim());
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
