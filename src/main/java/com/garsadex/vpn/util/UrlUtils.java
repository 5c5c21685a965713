package com.garsadex.vpn.util;

import android.text.TextUtils;

import java.net.URI;

public class UrlUtils {
    /**
     * The host of an address, with or without a scheme ("vpn.example:443" gives "vpn.example");
     * "" when there is none.
     */
    public static String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String withScheme = url.contains("://") ? url : "https://" + url;
        try {
            String host = new URI(withScheme).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }
}
