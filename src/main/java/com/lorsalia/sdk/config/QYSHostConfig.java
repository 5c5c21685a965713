package com.lorsalia.sdk.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The seal server's address and the headers sent with each call, as injected through QYSManager.
 */
public class QYSHostConfig {
    private static final QYSHostConfig INSTANCE = new QYSHostConfig();
    private String host;
    private Map<String, String> headers = new HashMap<String, String>();

    public static QYSHostConfig getInstance() {
        return INSTANCE;
    }

    /**
     * A trailing "/" is dropped, so that call paths join with one.
     */
    public synchronized void setQYSSealSDKHost(Context context, String userUrl) {
        String url = userUrl == null ? null : userUrl.trim();
        while (url != null && url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        host = url;
    }

    public synchronized String getHost() {
        return host;
    }

    public synchronized void setQYSSealSDKHeader(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
    }

    public synchronized Map<String, String> getHeaders() {
        return new HashMap<String, String>(headers);
    }
}
