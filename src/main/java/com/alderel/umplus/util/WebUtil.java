package com.alderel.umplus.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Request strings of the certificate client: "path?name=value&amp;name=value".
 */
public class WebUtil {

    /**
     * The parameters of a request, as written (values are not URL-decoded); the whole string is
     * taken as parameters when it has no '?'.
     */
    public static Map<String, String> getURLRequest(String request) {
        Map<String, String> map = new HashMap<String, String>();
        if (request == null) {
            return map;
        }
        int q = request.indexOf('?');
        String query = q >= 0 ? request.substring(q + 1) : request;
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * The parameters after the '?' of a scanned code.
     */
    public static Map<String, String> getParamURLRequest(String url) {
        int q = url.indexOf('?');
        return getURLRequest(q >= 0 ? url.substring(q + 1) : "");
    }

    /**
     * The part of a scanned code before its '?'.
     */
    public static String getUrlPath(String url) {
        int q = url.indexOf('?');
        return q >= 0 ? url.substring(0, q) : url;
    }
}
