package com.alderel.umplus.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts the certificate client's form requests to the certificate server, keeping the session's
 * cookies (cookieStore; null starts a new session). mCertChainList holds the server certificate
 * chains that MytmArray trusts, unless mBScanPost (a scanned request) says otherwise.
 */
public class WebClientUtil {
    public static CookieStore cookieStore;
    public static List<String> mCertChainList = new ArrayList<String>();
    public static boolean mBScanPost;

    /**
     * @param timeOutSeconds connect and read time-out
     * @return the server's answer (text)
     * @throws IOException when the server cannot be reached or answers with an error status
     */
    public static String getHttpClientPost(String url, String formBody, int timeOutSeconds) throws IOException {
        synchronized (WebClientUtil.class) {
            if (cookieStore == null) {
                cookieStore = new BasicCookieStore();
            }
        }
        RequestConfig config = RequestConfig.custom().setConnectTimeout(timeOutSeconds * 1000)
                .setSocketTimeout(timeOutSeconds * 1000).build();
        CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(cookieStore)
                .setDefaultRequestConfig(config).build();
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(formBody == null ? "" : formBody,
                    ContentType.create("application/x-www-form-urlencoded", "UTF-8")));
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (status != 200) {
                throw new IOException("HTTP " + status);
            }
            return body;
        } finally {
            client.close();
        }
    }
}
