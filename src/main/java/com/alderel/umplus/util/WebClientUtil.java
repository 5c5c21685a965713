package com.alderel.umplus.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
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
        // the platform's HTTP client, as the library's own requests (javasafeengine) use it
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeOutSeconds * 1000);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeOutSeconds * 1000);
        client.setCookieStore(cookieStore);
        try {
            HttpPost post = new HttpPost(url);
            StringEntity entity = new StringEntity(formBody == null ? "" : formBody, "UTF-8");
            entity.setContentType("application/x-www-form-urlencoded");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (status != 200) {
                throw new IOException("HTTP " + status);
            }
            return body;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
