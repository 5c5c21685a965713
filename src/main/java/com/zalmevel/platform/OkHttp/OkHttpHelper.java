/*
 * Builds OkHttp clients that add locale, device, token, timezone and package headers to each
 * request, and uses them for blocking JSON GET/POST calls, multipart uploads and streamed file
 * downloads. getInstance creates one shared instance that holds the access token, the privacy flag
 * and the package name, and getBuildHeader reads these fields on every request, so setting them
 * changes later requests even on clients that are already cached. isTrustSsl is checked only when
 * a client is built, and it decides whether that client gets the custom hostname verifier. When
 * key_encrypt and data_encrypt are both non-empty at build time, an EncryptInterceptor is added.
 * Every call uses execute(), so it blocks the calling thread, and most non-2xx replies become
 * TimeOutException.
 */
package com.zalmevel.platform.OkHttp;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.exception.RedircetException;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.exception.TimeOutException;
import com.zalmevel.platform.listener.DownLoadBean;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.listener.HttpDownLoadListener;
import com.zalmevel.platform.listener.SizeDownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.ResponseTimeUtil;
import com.zalmevel.platform.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LocalManageUtil;
import weaver.fw.com.util.WeaverUtil;

public class OkHttpHelper {
    /**
     * Lazily built by getInstantceOkHttpClientforWebview with a 10 s connect and 20 s read
     * timeout. It is volatile so the double-checked lock there never publishes a half-built client
     * to another thread.
     */
    private volatile OkHttpClient okHttpClient = null;
    /**
     * Read at request time by getBuildHeader, where a non-empty value is sent as both access_token
     * and emaccesstk and, for encrypt clients, as emheadercode. isTrustSsl also reads it, so
     * setting it changes the TLS setup of clients built afterwards.
     */
    private String access_token;
    /**
     * Holds only the most recent call from the two File-based upload methods that store it, so
     * cancelUploadFile reaches that call alone; starting a new upload replaces the reference.
     */
    private Call uploadFileCall;
    /**
     * Cached after the first getSingleOkHttpClient call and never rebuilt, so its locale, hostname
     * verifier and encryption interceptor stay as they were at that moment.
     */
    private OkHttpClient singleokHttpClient;
    /**
     * Cached after the first getUserSingleOkHttpClient call; it keeps its own short-lived
     * connection pool and the locale captured at build time.
     */
    private OkHttpClient userSingleOkHttpClient;
    /**
     * Replaced on every getDownloadOkHttpClient2 call after the first, because that method swaps
     * in a new network interceptor bound to the latest listener.
     */
    private OkHttpClient downloadClient;
    /**
     * Cached after the first getWeaverUserHttpClient call; it sends the encrypt headers on every
     * request and uses 300 s timeouts.
     */
    private OkHttpClient WeaverUserHttpClient;
    /**
     * Assigned once inside the synchronized getInstance and never reset.
     */
    private static OkHttpHelper instance;
    /**
     * Captured by the first getInstance call only; getBuildHeader sends it as the adpn header when
     * non-empty.
     */
    private static String packAgeName;
    /**
     * These four static values are read only when a client is built: both key_encrypt and
     * data_encrypt must be non-empty for an EncryptInterceptor to be added, and the two public
     * keys are passed along unchanged. Cached clients keep whatever applied when they were first
     * built.
     */
    public static String key_encrypt;
    public static String data_encrypt;
    public static String sm2_publickey;
    public static String rsa_publickey;
    /**
     * Defaults to false, so the emdeviceid header is left out until setHasAgreePrivacy(true) is
     * called.
     */
    private boolean hasAgreePrivacy;

    /**
     * Private so that callers obtain the shared instance through getInstance.
     */
    private OkHttpHelper() {

    }

    /**
     * Wraps a response body and forwards content type, length and source to it; download network
     * interceptors return it in place of the original body. The listener argument is accepted but
     * not kept.
     */
    public class DownloadResponseBody extends ResponseBody {

        private Response originalResponse;

        public DownloadResponseBody(Response response, DownLoadListener listener) {
            this.originalResponse = response;
        }

        /**
         * 返回MediaType
         */
        @Override
        public MediaType contentType() {
            return originalResponse.body().contentType();
        }

        /**
         * 返回ContentLength
         */
        @Override
        public long contentLength() {
            return originalResponse.body().contentLength();
        }

        /**
         * 返回source
         */
        @Override
        public BufferedSource source() {
            // A new buffered ForwardingSource is made on each call, and every read passes straight
            // through to the wrapped body's source.
            return Okio.buffer(new ForwardingSource(originalResponse.body().source()) {

                //当前读取字节数
                private long bytesReaded = 0l;
                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink,byteCount);
                    // A read of -1 marks end of stream and adds 0, so the running count only grows
                    // and never goes negative.
                    bytesReaded += bytesRead == -1 ? 0 : bytesRead;
                    return bytesRead;
                }
            });
        }
    }

    /**
     * Trust manager whose server check delegates to the platform default, so server chains are
     * still validated against the device trust store. Client-certificate checks do nothing, and
     * the accepted issuer list is empty. createSSLSocketFactory uses it when isTrustSsl is true,
     * and downL uses it for HTTPS.
     */
    private class PlatformTrustCerts implements X509TrustManager{
        /**
         * Obtained from OkHttp's internal Util when the outer helper creates this object, so each
         * PlatformTrustCerts instance holds its own reference.
         */
        private final X509TrustManager platformTrustManager = Util.platformTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A chain the platform rejects throws CertificateException here, and that aborts the
            // TLS handshake.
            platformTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returning an empty array means no issuer list is offered during the handshake.
            return new X509Certificate[0];
        }
    }


    //-------------------------上传下载------------------------
    public File downLoadFileSingleClient(String fileUrl, File saveFilePath, final DownLoadListener listener) throws Exception {

        // A null target or a directory fails before any network call is made. The listener gets
        // its own exception object and the method also throws, so the caller learns of the failure
        // in both ways.
        if(saveFilePath == null || saveFilePath.isDirectory()) {
            FileNotFoundException fileNotFoundException = new FileNotFoundException("文件不存在");
            if(listener!=null) {
                listener.failed(new FileNotFoundException("文件不存在"));
            }
            throw fileNotFoundException;
        }
        // No extra headers are set here; getDownloadOkHttpClient2's network interceptor adds the
        // shared headers and strips the configured ones.
        Request request = new Request.Builder().url(fileUrl).build();
        Response response = getDownloadOkHttpClient2(listener).newCall(request).execute();

        // Returns an empty string unless Content-Disposition yields a name with exactly one dot;
        // the rename step below depends on this.
        String filename = getHeaderFileName(response);
        // Runs before the status check, so ResponseTimeUtil also receives failed responses.
        ResponseTimeUtil.getResponseServerTime(response);

        // Only 2xx streams to disk; any other status goes to the else branch.
        if(response.isSuccessful()) {
            SizeDownLoadListener sizeDownLoadListener = null;
            if(listener instanceof  SizeDownLoadListener){
                sizeDownLoadListener = (SizeDownLoadListener) listener;
            }


            InputStream is = null;
            byte[] buf = new byte[1024];
            int len = 0;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;

            try {
                ResponseBody body = response.body();
                // contentLength is -1 when the server sends no length. It is held as a float so
                // that sum / total below is a floating-point division.
                float total = body.contentLength();
                is = body.byteStream();
                fos = new FileOutputStream(saveFilePath);
                bis = new BufferedInputStream(is);
                float sum = 0;
                while ((len = bis.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    // Percent is sent only when the length is known. With total 4096, the first
                    // 1024-byte read gives sum 1024, so (1024/4096)*100 = 25; the cast to long
                    // drops any fraction. The size listener gets the raw sum and total on every
                    // chunk, including total -1.
                    if(listener != null  && total > 0) listener.onDownLoading((long) ( (sum / total)  * 100));
                    if(sizeDownLoadListener != null) sizeDownLoadListener.onDownLoading(sum,total);
                }
                if(listener!=null) {
                    // Renames only when the header supplied a name and the saved file's name does
                    // not split into exactly two dot parts. For example, "tmp" (1 part) or "a.b.c"
                    // (3 parts) becomes the header name in the same folder, while "x.pdf" is kept.
                    // This whole step runs only when a listener exists.
                    if(StringUtil.isNotEmpty(filename) && saveFilePath.getName().split("\\.").length != 2){
                        String path = saveFilePath.getParent();
                        File newfile = new File(path+File.separator + filename);
                        // A successful rename reports the new name and absolute path as JSON. A
                        // failed rename or no rename reports success(null). The method still
                        // returns saveFilePath, so after a rename the new location appears only in
                        // the listener's JSON.
                        boolean renamesuccess = saveFilePath.renameTo(newfile) ;
                        if(renamesuccess){
                            JSONObject object = new JSONObject();
                            object.put("filename",filename);
                            object.put("filepath",newfile.getAbsolutePath());
                            listener.success(object);
                        }else{
                            listener.success(null);
                        }
                    }else{
                        listener.success(null);
                    }

                }

            } catch (Exception e) {
                // Streaming errors go only to the listener; the method still returns saveFilePath
                // without throwing.
                e.printStackTrace();
                if (listener != null) listener.failed(e);
            } finally {
                // Each stream is closed in its own try block, so a failure closing one does not
                // stop the others from being closed; closing the buffered stream also closes the
                // body stream under it.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (bis != null) {
                        bis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Closing the unread response frees its connection. The listener gets a
            // TimeOutException for any non-2xx status, and nothing is thrown.
            response.close();
            if(listener!=null) listener.failed(new TimeOutException("下载失败"));
        }
        return saveFilePath;
    }

    /**
     * The first call builds a full client. Later calls derive one through newBuilder, which keeps
     * the existing connection pool, timeouts, TLS setup and cookie jar but rebuilds the network
     * interceptor with the current locale and this listener. The replacement interceptor skips the
     * Accept-Encoding and Connection overrides made in getDownloadOkHttpClient.
     */
    public OkHttpClient getDownloadOkHttpClient2(DownLoadListener downLoadListener) {
        if(downloadClient == null) {
            downloadClient = getDownloadOkHttpClient(downLoadListener);
        } else {
            try {
                final Locale locale =  LocalManageUtil.getSetLanguageLocale(WeaverApplication.application);
                String currentcountry = locale.getCountry();
                String currentlanguage = locale.getLanguage();
                // A country of TW sets the language tag to zh_TW, so Accept-Language becomes
                // "zh_TW-TW,zh;q=0.5"; for the locale en/US it would be "en-US,zh;q=0.5".
                if ("TW".equalsIgnoreCase(currentcountry)){
                    currentlanguage = "zh_TW";
                }
                String finalLanguage = currentlanguage;
                String finalCountry = currentcountry;

                Interceptor netInterceptor = new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = getBuildHeader(chain, finalLanguage, finalCountry);
                        builder.removeHeader("Content-Type");
                        // Header names listed in the app config are removed last, so they can drop
                        // headers that getBuildHeader added; a null list removes nothing.
                        if(WeaverApplication.config.and_download_header_remove_list!=null) {
                            for (String item : WeaverApplication.config.and_download_header_remove_list) {
                                builder.removeHeader(item);
                            }
                        }
                        Request newRequest = builder.build();
                        Response response = chain.proceed(newRequest);
                        ResponseTimeUtil.getResponseServerTime(response);
                        // As a network interceptor it sees the real network response and wraps its
                        // body before OkHttp hands it back.
                        return response.newBuilder().body(new DownloadResponseBody(response, downLoadListener)).build();
                    }
                };

                OkHttpClient.Builder builder =  downloadClient.newBuilder();
                // Clearing first removes the interceptor that held the previous listener. Without
                // this, every call would add one more interceptor, and each request would get the
                // headers added several times.
                builder.networkInterceptors().clear();
                builder.addNetworkInterceptor(netInterceptor);
                downloadClient =builder.build();
            } catch (Exception e) {
                e.printStackTrace();
                downloadClient = getDownloadOkHttpClient(downLoadListener);
            }
        }
        return downloadClient;
    }

    /**
     * Builds a new client on every call: 20 s connect, 25 s read, 60 s write, retries on
     * connection failure, and the WebviewShareCookie jar. Its network interceptor rewrites headers
     * just before they are sent and wraps the body in DownloadResponseBody.
     */
    public OkHttpClient getDownloadOkHttpClient(DownLoadListener downLoadListener) {
        try {
            final Locale locale =  LocalManageUtil.getSetLanguageLocale(WeaverApplication.application);
            String currentcountry = locale.getCountry();
            String currentlanguage = locale.getLanguage();
            if ("TW".equalsIgnoreCase(currentcountry)){
                currentlanguage = "zh_TW";
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();



            // The custom hostname verifier is added only when isTrustSsl is true. The socket
            // factory is set in both cases, and if createSSLSocketFactory returns null the builder
            // rejects it and the catch below rethrows.
            if(isTrustSsl()) {
                builder.hostnameVerifier(hostNameVerifier());
            }
            builder.sslSocketFactory(createSSLSocketFactory());
            String finalLanguage = currentlanguage;
            String finalCountry = currentcountry;
            Interceptor netInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder builder = getBuildHeader(chain, finalLanguage, finalCountry);
                    // Remove-then-add keeps a single value, replacing the identity encoding and
                    // any Connection header set earlier.
                    builder.removeHeader("Accept-Encoding");
                    builder.addHeader("Accept-Encoding", "gzip,identitfy");
                    // Content-Type is removed because these are plain GET downloads.
                    builder.removeHeader("Content-Type");
                    builder.removeHeader("Connection");
                    builder.addHeader("Connection","keep-alive");

                    if(WeaverApplication.config.and_download_header_remove_list!=null) {
                        for (String item : WeaverApplication.config.and_download_header_remove_list) {
                            builder.removeHeader(item);
                        }
                    }


                    Request newRequest = builder.build();
                    Response response = chain.proceed(newRequest);
                    ResponseTimeUtil.getResponseServerTime(response);

                    return response.newBuilder().body(new DownloadResponseBody(response, downLoadListener)).build();
                }
            };
            builder.addNetworkInterceptor(netInterceptor);
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(25, TimeUnit.SECONDS);
            builder.writeTimeout(60, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(true);
            builder.cookieJar(new WebviewShareCookie());
            return builder.build();
        } catch (Exception e) {
            // Any checked failure while building is rethrown unchecked, so callers of this method
            // declare nothing extra.
            throw new RuntimeException(e);
        }
    }


    public Request.Builder getBuildHeader(Interceptor.Chain chain, String currentlanguage, String currentcountry) {
        // Delegates with encrypt false and no Token header.
        return getBuildHeader(chain,currentlanguage,currentcountry,false,null);
    }

    public  Request.Builder getBuildHeader(Interceptor.Chain chain, String currentlanguage, String currentcountry, String token) {
        // Same as the plain overload, plus a Token header when the token is non-empty.
        return getBuildHeader(chain,currentlanguage,currentcountry,false,token);
    }

    /**
     * Starts from the chain's current request and uses addHeader, which appends. A header of the
     * same name set by the caller is therefore kept alongside the added one, except User-Agent,
     * which is removed and set again. Token, access token, device id and package name are read
     * from fields at call time, so changes apply to the next request.
     */
    public Request.Builder getBuildHeader(Interceptor.Chain chain, String currentlanguage, String currentcountry, boolean encrypt,String token) {
        Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();


        builder.addHeader("Accept-Language", currentlanguage + "-" + currentcountry + ",zh;q=0.5")
                .addHeader("Accept-Encoding", "identity")
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept","*/*")
                .addHeader("Accept-Charset","utf-8;q=0.7,*;q=0.7")
                .addHeader("emclienttag",ActivityUtil.getUpdateClientid(WeaverApplication.application));
        // The device id is only read and sent after setHasAgreePrivacy(true).
        if(hasAgreePrivacy) {
            builder.addHeader("emdeviceid", WeaverUtil.getDeviceId(WeaverApplication.application));
        }


        // A null or empty token adds no Token header.
        if(StringUtil.isNotEmpty(token)) {
            builder.addHeader("Token", token);
        }

        // The same token is sent under two header names.
        if(StringUtil.isNotEmpty(access_token)) {
            builder.addHeader("access_token", access_token);
            builder.addHeader("emaccesstk", access_token);
        }

        if (StringUtil.isNotEmpty(packAgeName)){
            builder.addHeader("adpn",packAgeName);
        }
        try {
            // Sends the default zone's short display name. Any failure here is swallowed, so the
            // request goes out without a Timezone header.
            TimeZone tz = TimeZone.getDefault();
            String gmt_timezone = tz.getDisplayName(false, TimeZone.SHORT);
            builder.addHeader("Timezone",gmt_timezone);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Removing first guarantees exactly one User-Agent, replacing the one OkHttp or the caller
        // may have set.
        builder.removeHeader("User-Agent");

        builder.addHeader("User-Agent", ActivityUtil.getUseAgentStr(WeaverApplication.application,""));
        builder.addHeader("device_type","1");

        // Only the encrypt variants add these. If access_token is null, addHeader throws before
        // the user id is added, the catch swallows it, and neither header is sent; a missing
        // config or contacts object is swallowed the same way.
        if(encrypt == true) {
            try {
                builder.addHeader("emheadercode",access_token);
                builder.addHeader("emheaderuserid",WeaverApplication.config.contacts.userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return builder;
    }

    /**
     * Takes the Content-Disposition value and strips known prefixes, quotes and semicolons, then
     * URL-decodes it. The result is kept only if it has exactly one dot. For example,
     * attachment;filename="my%20doc.pdf" becomes my doc.pdf, while "a.b.pdf" or "readme" give "".
     */
    public static String getHeaderFileName(Response response) {
        String filename = response.header("Content-Disposition");
        if(!TextUtils.isEmpty(filename)) {
            filename = filename.replace("attachment;filename=","")
                    .replace("attachment; filename=","").replace("filename*=utf-8","").replace("\"","").replace(";","");
            try{
                // URLDecoder also turns "+" into a space, and a malformed "%" sequence throws.
                // That error is caught below, so the method falls through to return "".
                filename = URLDecoder.decode(filename,"utf-8");
                if(StringUtil.isNotEmpty(filename) &&filename.split("\\.").length == 2) {
                    // The regex "/?=" splits on "=" with an optional slash before it, and the last
                    // piece is kept. For example, "x?=name.pdf" splits into "x?" and "name.pdf",
                    // and the result is name.pdf after any doubled single quotes are removed.
                    if(filename.contains("?=")) {
                        String[] tempfilenames = filename.split("/?=");
                        filename = tempfilenames[tempfilenames.length - 1];
                        filename = filename.replace("''","");
                    }
                    return filename;
                }
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Empty means no usable name, and callers skip the rename step in that case.
        return "";
    }

    public File downLoadFile(String fileUrl, File saveFilePath, final DownLoadListener listener) throws Exception {

        // Same up-front check as the other download methods: the listener is told and the method
        // also throws.
        if(saveFilePath == null || saveFilePath.isDirectory()) {
            FileNotFoundException fileNotFoundException = new FileNotFoundException("文件不存在");
            if(listener!=null) {
                listener.failed(new FileNotFoundException("文件不存在"));
            }
            throw fileNotFoundException;
        }
        Request request = new Request.Builder().url(fileUrl).build();
        // Uses getDownloadOkHttpClient, which builds a new client with its own connection pool on
        // every call.
        Response response = getDownloadOkHttpClient(listener).newCall(request).execute();

        String filename = getHeaderFileName(response);
        ResponseTimeUtil.getResponseServerTime(response);


        int responsecode = response.code();

        // A 500 or 404 is not treated as a download failure. The response is closed, and the
        // listener's success receives the status as text, for example "404". Other non-2xx codes
        // go to failed with a TimeOutException.
        if(500 != responsecode && 404 != responsecode) {
            if (response.isSuccessful()) {
                SizeDownLoadListener sizeDownLoadListener = null;
                if (listener instanceof SizeDownLoadListener) {
                    sizeDownLoadListener = (SizeDownLoadListener) listener;
                }

                InputStream is = null;
                // A 3 KB buffer, so progress callbacks come at most once per 3072 bytes read.
                byte[] buf = new byte[1024*3];
                int len = 0;
                FileOutputStream fos = null;
                BufferedInputStream bis = null;

                try {
                    ResponseBody body = response.body();
                    float total = body.contentLength();
                    is = body.byteStream();
                    fos = new FileOutputStream(saveFilePath);
                    bis = new BufferedInputStream(is);
                    float sum = 0;
                    while ((len = bis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (listener != null && total > 0) listener.onDownLoading((long) ((sum / total) * 100));
                        if (sizeDownLoadListener != null) sizeDownLoadListener.onDownLoading(sum, total);
                    }
                    if (listener != null) {
                        if (StringUtil.isNotEmpty(filename) && saveFilePath.getName().split("\\.").length != 2) {
                            String path = saveFilePath.getParent();
                            File newfile = new File(path + File.separator + filename);
                            boolean renamesuccess = saveFilePath.renameTo(newfile);
                            if (renamesuccess) {
                                JSONObject object = new JSONObject();
                                object.put("filename", filename);
                                object.put("filepath", newfile.getAbsolutePath());
                                listener.success(object);
                            } else {
                                listener.success(null);
                            }
                        } else {
                            listener.success(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception whose text contains "source exhausted prematurely" is reported
                    // through success(null) instead of failed, so the listener treats whatever
                    // bytes were written as a finished download.
                    if(listener != null && e.toString().contains("source exhausted prematurely")){
                        listener.success(null);
                    }else {
                        if (listener != null) listener.failed(e);
                    }
                }  finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (bis != null) {
                            bis.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                response.close();
                if (listener != null) listener.failed(new TimeOutException("下载失败"));
            }
            // Both branches return the original path, even when a rename moved the file.
            return saveFilePath;
        }else{
            response.close();
            if (listener != null) listener.success(responsecode+"");
        }
        return saveFilePath;
    }

    public JSONObject uploadImage(String uuid, File file,DownLoadListener listener,Map<String, String> data) throws Exception {
        // Delegates with encrypt false, so no emheadercode or emheaderuserid headers are sent.
        return uploadImage(uuid, file,false,listener,data);
    }

    /**
     * The request body is multipart: a "media" part holding the file, typed with getMimeType,
     * followed by a text part for each entry of data. The encrypt flag picks a client whose
     * headers include emheadercode and emheaderuserid. A 2xx body goes through String2Json and is
     * passed to the listener and returned. Any other status notifies failed and throws.
     */
    public JSONObject uploadImage(String uuid, File file, boolean encrypt,DownLoadListener listener,Map<String, String> data) throws Exception {
        //主要用于图片上传的类型
        OkHttpClient okHttpClient = getOkHttpClient(encrypt);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //创建RequestBody把文件封装进去
        builder.setType(MultipartBody.FORM);
        RequestBody aRequest = new ProgressRequestBody(0,MediaType.parse(getMimeType(file)), file ,listener);
        // The filename is URL-encoded, so "photo 1.jpg" is sent as "photo+1.jpg".
        builder.addFormDataPart("media",URLEncoder.encode(file.getName(),"utf-8"),aRequest);
        if(data != null){
            for(Map.Entry<String, String> item : data.entrySet()){
                builder.addFormDataPart(item.getKey(),item.getValue());
            }
        }
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder().url(uuid).post(multipartBody).build();
        Call call = okHttpClient.newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if (response.isSuccessful()) {
            String resultString = response.body().string();
            JSONObject resultJson = StringUtil.String2Json(resultString, uuid, data);
            if(listener!=null)listener.success(resultJson);
            return resultJson;
        } else {
            Exception e = new TimeOutException("请求失败");
            if(listener!=null)listener.failed(e);
            throw e;
        }
    }

    //----------------------------------人脸识别 --------------------
    public JSONObject verfyFace(String uuid,File imageEnvfile,File imageBestFile, Map<String, String> data) throws Exception {
        //主要用于图片上传的类型
        OkHttpClient okHttpClient = getOkHttpClient();
        // Two file parts are sent in a fixed order, image_best before image_env, followed by the
        // data fields. No progress listener is attached and no callbacks are made. Any non-2xx
        // status throws TimeOutException, and success returns String2Json's result.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //创建RequestBody把文件封装进去
        builder.setType(MultipartBody.FORM);



        RequestBody imageBestBody = new ProgressRequestBody(0,MediaType.parse(getMimeType(imageBestFile)), imageBestFile , null);
        builder.addFormDataPart("image_best",URLEncoder.encode(imageBestFile.getName(),"utf-8"),imageBestBody);


        RequestBody imageEnvBody = new ProgressRequestBody(0,MediaType.parse(getMimeType(imageEnvfile)), imageEnvfile , null);
        builder.addFormDataPart("image_env",URLEncoder.encode(imageEnvfile.getName(),"utf-8"),imageEnvBody);


        if(data != null){
            for(Map.Entry<String, String> item : data.entrySet()){
                builder.addFormDataPart(item.getKey(),item.getValue());
            }
        }
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder().url(uuid).post(multipartBody).build();
        Call call = okHttpClient.newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if (response.isSuccessful()) {
            String resultString = response.body().string();
            JSONObject resultJson = StringUtil.String2Json(resultString, uuid, null);
            return resultJson;
        } else {
            Exception e = new TimeOutException("请求失败");
            throw e;
        }
    }
    /**
     * Returns null for a null, missing or directory file, for an empty name, for a name ending in
     * ".", or for a name with no dot. Otherwise it returns the text after the last dot,
     * lower-cased with Locale.US so that "IMG.JPG" gives "jpg" whatever the device language.
     */
    private static String getSuffix(File file) {
        if(file == null || !file.exists() || file.isDirectory()) {
            return null;
        }

        String fileName =  file.getName();
        if(fileName.equals("") || fileName.endsWith(".") ){
            return null;
        }

        int index = fileName.lastIndexOf(".");
        if(index != -1){
            return  fileName.substring(index + 1).toLowerCase(Locale.US);
        }else{
            return null;
        }
    }

    public String getMimeType(File file){
        String suffix = getSuffix(file);
        if(suffix == null){
            return "file/*";
        }

        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        if(type != null && !type.isEmpty()){
            return type;
        }

        return "file/*";
    }


    public  JSONObject uploadFile(String uuid, byte[] fileBytes, final DownLoadListener listener, Map<String, Object> data, Map<String,String> header, String fileKey, String fileName) throws Exception {
        // Sends the whole byte array as one octet-stream part. An empty fileKey becomes "file",
        // and an empty fileName becomes StringUtil.getUUID(). Each data value is sent through
        // toString(), so a null value throws.
        OkHttpClient okHttpClient = getOkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if(StringUtil.isEmpty(fileKey)){
            fileKey = "file";
        }
        if(StringUtil.isEmpty(fileName)){
            fileName = StringUtil.getUUID();
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), fileBytes);
        builder.addFormDataPart(fileKey,URLEncoder.encode(fileName,"utf-8"),fileBody);
        if(data != null && data.size() != 0){
            for(Map.Entry<String, Object> item : data.entrySet()){
                builder.addFormDataPart(item.getKey(),item.getValue().toString());
            }
        }
        MultipartBody multipartBody = builder.build();
        Request request;
        // Headers.of replaces the builder's headers with the map and rejects null keys or values.
        // The client's interceptor still appends the shared headers afterwards.
        if(header!=null&&header.size()!=0){
            Headers head = Headers.of(header);
            request = new Request.Builder().headers(head).url(uuid).post(multipartBody).build();
        }else{
            request = new Request.Builder().url(uuid).post(multipartBody).build();
        }

        Call call = okHttpClient.newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if (response.isSuccessful()) {
            String resultString = response.body().string();
            JSONObject resultJson = StringUtil.String2Json(resultString, uuid, data);
            if(listener!=null)listener.success(resultJson);
            return resultJson;
        } else {
            Exception e = new TimeOutException("请求失败");
            if(listener!=null)listener.failed(e);
            throw e;
        }
    }


    public  JSONObject uploadBytes(String uuid, final byte[] fileData, final DownLoadListener listener, Map<String, Object> data, Map<String,String> header, String fileKey, String fileName) throws Exception {
        // Same flow as the byte-array uploadFile, but the default part name is "fileData" and the
        // body streams the array in chunks.
        OkHttpClient okHttpClient = getOkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //创建RequestBody把文件封装进去
        builder.setType(MultipartBody.FORM);
        if(StringUtil.isEmpty(fileKey)){
            fileKey = "fileData";
        }
        if(StringUtil.isEmpty(fileName)){
            fileName = StringUtil.getUUID();
        }
        // contentLength reports the exact array size, which lets the multipart body compute its
        // total length. writeTo opens a fresh source on each call, so a retried request can write
        // the body again from the start.
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() throws IOException {
                return fileData.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                if(fileData !=null){
                    Source source = Okio.source(new ByteArrayInputStream(fileData));
                    Buffer buf = new Buffer();
                    long remaining = contentLength();
                    // Reads at most 2048 bytes per pass until the source returns -1. For example,
                    // 5000 bytes are written as 2048, 2048 and 904.
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                    }
                }
            }
        };

        builder.addFormDataPart(fileKey,URLEncoder.encode(fileName,"utf-8") ,requestBody);
        if(data != null && data.size() != 0){
            for(Map.Entry<String, Object> item : data.entrySet()){
                builder.addFormDataPart(item.getKey(),item.getValue().toString());
            }
        }
        MultipartBody multipartBody = builder.build();
        Request request;
        if(header!=null&&header.size()!=0){
            Headers head = Headers.of(header);
            request = new Request.Builder().headers(head).url(uuid).post(multipartBody).build();
        }else{
            request = new Request.Builder().url(uuid).post(multipartBody).build();
        }

        Call call = okHttpClient.newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if (response.isSuccessful()) {
            String resultString = response.body().string();
            JSONObject resultJson = StringUtil.String2Json(resultString, uuid, data);
            if(listener!=null)listener.success(resultJson);
            return resultJson;
        } else {
            Exception e = new TimeOutException("请求失败");
            if(listener!=null)listener.failed(e);
            throw e;
        }
    }

    public  JSONObject uploadFile(String uuid, File file, final DownLoadListener listener, Map<String, Object> data, Map<String,String> header, String fileKey, String fileName) throws Exception {
        // Sends a "fileName" text part before the file part, so the server sees the name first.
        // Both parts use fileName when it is given, or the file's own name when it is empty. An
        // empty fileKey becomes "file".
        OkHttpClient okHttpClient = getOkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //创建RequestBody把文件封装进去
        builder.setType(MultipartBody.FORM);


        if(StringUtil.isEmpty(fileName)) {
            builder.addFormDataPart("fileName",URLEncoder.encode(file.getName(),"utf-8"));
        }else{
            builder.addFormDataPart("fileName",URLEncoder.encode(fileName,"utf-8"));
        }


        // The file body is always typed application/octet-stream here; MIME detection is not used.
        RequestBody aRequest = new ProgressRequestBody(0,MediaType.parse("application/octet-stream"), file ,listener);

        if(StringUtil.isEmpty(fileKey)) {
            fileKey = "file";
        }

        if(StringUtil.isEmpty(fileName)) {
            builder.addFormDataPart(fileKey,URLEncoder.encode(file.getName(),"utf-8"),aRequest);
        }else{
            builder.addFormDataPart(fileKey,URLEncoder.encode(fileName,"utf-8"),aRequest);
        }

        if(data != null && data.size() != 0){
            for(Map.Entry<String, Object> item : data.entrySet()){
                builder.addFormDataPart(item.getKey(),item.getValue().toString());
            }
        }
        MultipartBody multipartBody = builder.build();
        Request request;
        if(header!=null&&header.size()!=0){
            Headers head = Headers.of(header);
            request = new Request.Builder().headers(head).url(uuid).post(multipartBody).build();
        }else{
            request = new Request.Builder().url(uuid).post(multipartBody).build();
        }

        Call call = okHttpClient.newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if (response.isSuccessful()) {
            String resultString = response.body().string();
            JSONObject resultJson = StringUtil.String2Json(resultString, uuid, data);
            if(listener!=null)listener.success(resultJson);
            return resultJson;
        } else {
            Exception e = new TimeOutException("请求失败");
            if(listener!=null)listener.failed(e);
            throw e;
        }
    }

    public  JSONObject uploadFile(String uuid, File file, final DownLoadListener listener, Map<String, String> data, Map<String,String> header) throws Exception {
        // Adds a "name" part with the encoded file name. A URL containing "api/media/upload" sends
        // the file as "media" with its detected MIME type; any other URL sends it as "file" with
        // octet-stream. Headers are appended one by one, so duplicate names are allowed. The call
        // is stored in uploadFileCall so cancelUploadFile can stop it.
        OkHttpClient okHttpClient = getOkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //创建RequestBody把文件封装进去
            builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("name",URLEncoder.encode(file.getName(),"utf-8"));
        if(uuid.contains("api/media/upload")){
            RequestBody aRequest = new ProgressRequestBody(0,MediaType.parse(getMimeType(file)), file ,listener);
            builder.addFormDataPart("media",URLEncoder.encode(file.getName(),"utf-8"),aRequest);
        }else{
            RequestBody aRequest = new ProgressRequestBody(0,MediaType.parse("application/octet-stream"), file ,listener);
            builder.addFormDataPart("file",URLEncoder.encode(file.getName(),"utf-8"),aRequest);
        }
        if(data != null){
            for(Map.Entry<String, String> item : data.entrySet()){
                builder.addFormDataPart(item.getKey(),item.getValue());
            }
        }
        MultipartBody multipartBody = builder.build();

        Request.Builder builderhead = new Request.Builder();
        if(header!=null){
            for(Map.Entry<String, String> item : header.entrySet()){
                builderhead.addHeader(item.getKey(),item.getValue());
            }
        }
        Request request = builderhead.url(uuid).post(multipartBody).build();


        uploadFileCall = okHttpClient.newCall(request);
        Response response = uploadFileCall.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if (response.isSuccessful()) {
            String resultString = response.body().string();
            JSONObject resultJson = StringUtil.String2Json(resultString, uuid, data);
            if(listener!=null)listener.success(resultJson);
            return resultJson;
        } else {
            Exception e = new TimeOutException("请求失败");
            if(listener!=null)listener.failed(e);
            throw e;
        }
    }


    public  JSONObject uploadFileWeaverUrl(String uuid, File file, final DownLoadListener listener, Map<String, String> data, Map<String,String> header) throws Exception {
        // Same parts as the uploadFile above, plus emheadercode when a token exists and
        // emheaderuserid in every case. A missing config or contacts object throws before any
        // request is made.
        OkHttpClient okHttpClient = getOkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        //创建RequestBody把文件封装进去
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("name",URLEncoder.encode(file.getName(),"utf-8"));
        if(uuid.contains("api/media/upload")){
            RequestBody aRequest = new ProgressRequestBody(0,MediaType.parse(getMimeType(file)), file ,listener);
            builder.addFormDataPart("media",URLEncoder.encode(file.getName(),"utf-8"),aRequest);
        }else{
            RequestBody aRequest = new ProgressRequestBody(0,MediaType.parse("application/octet-stream"), file ,listener);
            builder.addFormDataPart("file",URLEncoder.encode(file.getName(),"utf-8"),aRequest);
        }
        if(data != null){
            for(Map.Entry<String, String> item : data.entrySet()){
                builder.addFormDataPart(item.getKey(),item.getValue());
            }
        }
        MultipartBody multipartBody = builder.build();

        Request.Builder builderhead = new Request.Builder();
        if(header!=null){
            for(Map.Entry<String, String> item : header.entrySet()){
                builderhead.addHeader(item.getKey(),item.getValue());
            }
        }
        if(StringUtil.isNotEmpty(access_token)) {
            builderhead.addHeader("emheadercode",access_token);
        }
        // Unlike emheadercode, this header is added without a check, and OkHttp's addHeader
        // rejects a null value.
        builderhead.addHeader("emheaderuserid",WeaverApplication.config.contacts.userId);
        Request request = builderhead.url(uuid).post(multipartBody).build();


        uploadFileCall = okHttpClient.newCall(request);
        Response response = uploadFileCall.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if (response.isSuccessful()) {
            String resultString = response.body().string();
            JSONObject resultJson = StringUtil.String2Json(resultString, uuid, data);
            if(listener!=null)listener.success(resultJson);
            return resultJson;
        } else {
            Exception e = new TimeOutException("请求失败");
            if(listener!=null)listener.failed(e);
            throw e;
        }
    }

    /**
     * Cancels only the call stored by the latest File-based upload. The thread blocked in
     * execute() then gets an IOException. Cancelling a call that has already finished has no
     * effect, and any failure here is only logged.
     */
    public void cancelUploadFile() {
        try {
            if (uploadFileCall != null) {
                uploadFileCall.cancel();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    //------------------------------get --------------------------------------

    public JSONObject getAndGetJson(String uuid) throws Exception {
        // Each call builds a new client from getOkHttpClient (20 s connect, 30 s read). Any
        // non-2xx status throws a TimeOutException with no message, and a 2xx body is parsed by
        // String2Json.
        Request request = new Request.Builder().url(uuid).build();
        Call call = getOkHttpClient().newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(response.isSuccessful()) {
            String resultString = response.body().string();
            return StringUtil.String2Json(resultString,uuid,null);

        }   else {
            throw new TimeOutException();
        }
    }
    public JSONObject getAndGetJsonForAuth(String uuid) throws Exception {
        // Same as getAndGetJson, except the client is built with encrypt true, so emheadercode and
        // emheaderuserid are added.
        Request request = new Request.Builder().url(uuid).build();
        Call call = getOkHttpClient(true).newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(response.isSuccessful()) {
            String resultString = response.body().string();
            return StringUtil.String2Json(resultString,uuid,null);

        }  else {
            throw new TimeOutException();
        }
    }

    public JSONObject postAndGetJsonForAuth(String uuid, NameValuePair... data) throws Exception {


        // Each pair becomes a form field in argument order. Passing no pairs sends an empty form
        // body.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (NameValuePair d : data) {
            formBodyBuilder.add(d.getName(), d.getValue());
        }
        FormBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder()
                .url(uuid).post(formBody).build();
        // The encrypt client adds the user headers, and the varargs array is passed to String2Json
        // with the body.
        Call call = getOkHttpClient(true).newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(response.isSuccessful()) {
            String resultString = response.body().string();
            return StringUtil.String2Json(resultString,uuid,data);

        }   else {
            throw new TimeOutException();
        }
    }

    public String getAndGetString(String uuid) throws Exception {
        // Unlike the JSON getters, a non-2xx status returns "" instead of throwing, so "" can mean
        // either a failed call or an empty body.
        Request request = new Request.Builder().url(uuid).build();
        Call call = getOkHttpClient().newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(response.isSuccessful()) {
            String resultString = response.body().string();
            return resultString;

        }   else {
            return "";
        }
    }

    public JSONObject getAndGetJson(String uuid, int connectTimeout, int readTimeout) throws Exception {
        Request request = new Request.Builder().url(uuid).build();
        // Both timeouts are in seconds; for example, (5, 15) gives a 5 s connect and a 15 s read,
        // and the write timeout stays 30 s.
        Call call = getOkHttpClient(connectTimeout,readTimeout).newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(response.isSuccessful()) {
            String resultString = response.body().string();
            return StringUtil.String2Json(resultString,uuid,null);

        }   else {
            throw new TimeOutException();
        }
    }

    /**
     * A new client whose redirects are turned off for both plain and TLS hops, so a 3xx reaches
     * the caller. It has an application-level header interceptor only, with no gzip handling and
     * no EncryptInterceptor.
     */
    public OkHttpClient getOkHttpClientForbidRedirect() {
        try {

            OkHttpClient.Builder builder = null;
            final Locale locale =  LocalManageUtil.getSetLanguageLocale(WeaverApplication.application);
            String currentcountry = locale.getCountry();
            String currentlanguage = locale.getLanguage();
            if ("TW".equalsIgnoreCase(currentcountry)){
                currentlanguage = "zh_TW";
            }

            builder = new OkHttpClient.Builder();

            if(isTrustSsl()) {
                builder.hostnameVerifier(hostNameVerifier());
            }

            builder.sslSocketFactory(createSSLSocketFactory());

            final String finalLanguage = currentlanguage;
            final String finalCountry = currentcountry;
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request newRequest = getBuildHeader(chain, finalLanguage, finalCountry).build();
                    Response response = chain.proceed(newRequest);
                    return response;
                }
            });
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            builder.writeTimeout(30, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(true);
            builder.cookieJar(new WebviewShareCookie());
            // getAndGetJsonForbidRedicet relies on this so that it can read the Location header
            // itself.
            builder.followRedirects(false);
            builder.followSslRedirects(false);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public OkHttpClient getOkHttpClientForHeader(final String token) {
        try {

            OkHttpClient.Builder builder = null;
            // 20 s connect and 30 s read, with the token sent as the Token header on every request
            // through this client.
            builder = getOkhttpBuilder(20 ,30, token);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public OkHttpClient getOkHttpClient() {
        try {

            OkHttpClient.Builder builder = null;
            // Each call builds a new client, and in OkHttp that means a new connection pool and
            // dispatcher, so connections are not reused across calls.
            builder = getOkhttpBuilder(20, 30);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    public OkHttpClient getOkHttpClient(boolean encrypt) {
        try {

            OkHttpClient.Builder builder = null;
            // encrypt true makes getBuildHeader add emheadercode and emheaderuserid to every
            // request.
            builder = getOkhttpBuilder(20, 30, encrypt, null);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private OkHttpClient getInstantceOkHttpClientforWebview() {
        // Double-checked locking on the class lock. The client is built once, so its locale and
        // TLS choice are fixed from then on, while the token and device headers are still read per
        // request.
        if (okHttpClient == null) {
            synchronized (OkHttpHelper.class) {
                if (okHttpClient == null) {
                    try {
                        OkHttpClient.Builder builder = null;
                        builder = getOkhttpBuilder(10, 20);
                        okHttpClient = builder.build();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return okHttpClient;
    }

    public OkHttpClient getOkHttpClient(int connectTimeout, int readTimeout) {
        try {

            OkHttpClient.Builder builder = null;
            // Passes the caller's timeouts straight through; the write timeout stays 30 s.
            builder = getOkhttpBuilder(connectTimeout, readTimeout);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private OkHttpClient.Builder getOkhttpBuilder(int connectTimeout, int readTimeout, final String token) {
          return getOkhttpBuilder(connectTimeout,readTimeout,false,token);
    }
    private OkHttpClient.Builder getOkhttpBuilder(int connectTimeout, int readTimeout) {
        return getOkhttpBuilder(connectTimeout,readTimeout,false,null);
    }

    /**
     * Shared builder. The header interceptor sends Accept-Encoding: identity from the application
     * layer, so OkHttp does not add gzip itself. If a server compresses anyway, the response is
     * decoded here. Timeouts are in seconds; write is fixed at 30 s. The TLS choice and the
     * encryption keys are read now, but header values are read per request.
     */
    private OkHttpClient.Builder getOkhttpBuilder(int connectTimeout, int readTimeout,final boolean encrypt,final String token) {
        final Locale locale =  LocalManageUtil.getSetLanguageLocale(WeaverApplication.application);
        String currentcountry = locale.getCountry();
        String currentlanguage = locale.getLanguage();
        if ("TW".equalsIgnoreCase(currentcountry)){
            currentlanguage = "zh_TW";
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if(isTrustSsl()) {
            builder.hostnameVerifier(hostNameVerifier());
        }

        builder.sslSocketFactory(createSSLSocketFactory());
        final String finalLanguage = currentlanguage;
        final String finalCountry = currentcountry;

        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request newRequest = getBuildHeader(chain, finalLanguage, finalCountry,encrypt,token).build();
                Response response = chain.proceed(newRequest);
                if(response != null) {
                    try {
                        String encodeing = response.header("Content-Encoding");
                        // For a gzip reply, the body is swapped for one that inflates the stream,
                        // with its length set to -1. Content-Encoding and Content-Length are
                        // removed because they would describe the compressed bytes, not the
                        // decoded ones.
                        if ("gzip".equalsIgnoreCase(encodeing)) {
                            Response.Builder responsebuilder = response.newBuilder();
                            ResponseBody body = new RealResponseBody(response.header("Content-Type"), -1, Okio.buffer(new GzipSource(response.body().source())));
                            Headers header = response.headers();
                            header = header.newBuilder().removeAll("Content-Encoding").removeAll("Content-Length").build();
                            responsebuilder.headers(header);
                            responsebuilder.body(body);
                            response = responsebuilder.build();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return response;
            }
        });

        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
        builder.readTimeout(readTimeout, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.cookieJar(new WebviewShareCookie());
        // Added after the header interceptor, so it runs later in the chain and receives the
        // request with the shared headers already in place.
        if(StringUtil.isNotEmpty(key_encrypt) && StringUtil.isNotEmpty(data_encrypt)
                ){
            builder.addInterceptor(new EncryptInterceptor(key_encrypt, rsa_publickey, sm2_publickey , data_encrypt));
        }
        return builder;
    }

    /**
     * Built once and cached. Its application interceptor turns every POST with a FormBody into a
     * JSON object body with the same names and string values. For example, a=1 and b=2 become
     * {"a":"1","b":"2"}, and with a repeated name the last value wins. It uses CalCookieStore
     * instead of the WebView cookie jar.
     */
    public OkHttpClient getSingleOkHttpClient() {
        if(singleokHttpClient == null) {

            try {
                final Locale locale =  LocalManageUtil.getSetLanguageLocale(WeaverApplication.application);
                String currentcountry = locale.getCountry();
                String currentlanguage = locale.getLanguage();
                if ("TW".equalsIgnoreCase(currentcountry)){
                    currentlanguage = "zh_TW";
                }
                OkHttpClient.Builder builder = new OkHttpClient.Builder();


                if(isTrustSsl()) {
                    builder.hostnameVerifier(hostNameVerifier());
                }

                builder.sslSocketFactory(createSSLSocketFactory());

                final String finalLanguage = currentlanguage;
                final String finalCountry = currentcountry;
                Interceptor netInterceptor = new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        Request.Builder builder = getBuildHeader(chain, finalLanguage, finalCountry);
                        // Only form POSTs are converted; JSON, multipart and GET requests pass
                        // through with headers added.
                        if (originalRequest.method().equals("POST") && originalRequest.body() instanceof FormBody ) {
                            FormBody formbody =  (FormBody)originalRequest.body();
                            JSONObject object = new JSONObject();
                            for(int i = 0 ; i  < formbody.size();i++){
                                try {
                                    object.put(formbody.name(i),formbody.value(i));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),object.toString());
                            builder.post(body);
                        }
                        Request newRequest = builder.build();
                        Response response = chain.proceed(newRequest);
                        return response;
                    }
                };

                // Logs full bodies through LogUtils. It is added only when LogUtils.shouldShow is
                // true, after the converter, so it records the JSON form.
                HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                        @Override
                        public void log(String message) {
                            LogUtils.showErrorLog("okhttp", message);
                        }
                    }).setLevel(HttpLoggingInterceptor.Level.BODY);

                builder.addInterceptor(netInterceptor);
                if(LogUtils.shouldShow) {
                    builder.addInterceptor(logInterceptor);
                }
                builder.connectTimeout(20, TimeUnit.SECONDS);
                builder.readTimeout(30, TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                builder.retryOnConnectionFailure(true);
                // Added after logging, so logged bodies show the request before this interceptor
                // runs.
                if(StringUtil.isNotEmpty(key_encrypt) && StringUtil.isNotEmpty(data_encrypt)
                ){
                    builder.addInterceptor(new EncryptInterceptor(key_encrypt, rsa_publickey, sm2_publickey , data_encrypt));
                }
                builder.cookieJar(new CalCookieStore());

                singleokHttpClient = builder.build();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return singleokHttpClient;
    }

    /**
     * Built once and cached, with headers only and no body rewriting. It uses 20 s connect and 20
     * s read timeouts and the WebviewShareCookie jar.
     */
    public OkHttpClient getUserSingleOkHttpClient() {
        if(userSingleOkHttpClient == null) {

            try {
                final Locale locale =  LocalManageUtil.getSetLanguageLocale(WeaverApplication.application);
                String currentcountry = locale.getCountry();
                String currentlanguage = locale.getLanguage();
                if ("TW".equalsIgnoreCase(currentcountry)){
                    currentlanguage = "zh_TW";
                }
                OkHttpClient.Builder builder = new OkHttpClient.Builder();



                if(isTrustSsl()) {
                    builder.hostnameVerifier(hostNameVerifier());
                }

                builder.sslSocketFactory(createSSLSocketFactory());


                final String finalLanguage = currentlanguage;
                final String finalCountry = currentcountry;
                Interceptor netInterceptor = new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = getBuildHeader(chain, finalLanguage, finalCountry);
                        Request newRequest = builder.build();

                        Response response = chain.proceed(newRequest);
                        return response;
                    }
                };

                HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
                logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);


                builder.addInterceptor(netInterceptor);
                if(LogUtils.shouldShow) {
                    builder.addInterceptor(logInterceptor);
                }
                builder.connectTimeout(20,TimeUnit.SECONDS);
                builder.readTimeout(20,TimeUnit.SECONDS);
                builder.writeTimeout(30, TimeUnit.SECONDS);
                builder.retryOnConnectionFailure(true);
                // Keeps at most 5 idle connections, each for only 1 second, so most requests
                // through this client open a new connection.
                ConnectionPool connectionPool = new ConnectionPool(5,1, TimeUnit.SECONDS);
                builder.connectionPool(connectionPool);
                builder.cookieJar(new WebviewShareCookie());
                if(StringUtil.isNotEmpty(key_encrypt) && StringUtil.isNotEmpty(data_encrypt)
                ){
                    builder.addInterceptor(new EncryptInterceptor(key_encrypt, rsa_publickey, sm2_publickey , data_encrypt));
                }
                userSingleOkHttpClient = builder.build();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return userSingleOkHttpClient;
    }

    public JSONObject postJsonAndGetJsonWithUserOkhttpclient(String uuid, Map<String,Object> paramMap) throws Exception {
        // A null map becomes empty, so the body sent is "{}".
        if(paramMap == null){
            paramMap = new HashMap<>();
        }
        JSONObject object = new JSONObject();
        for(Map.Entry<String,Object> item : paramMap.entrySet()){
            object.put(item.getKey(),item.getValue());
        }
        Request request = new Request.Builder().url(uuid).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),object.toString())).build();

        // The user client adds headers without rewriting the body, so the JSON goes out as built
        // here.
        Call call = getUserSingleOkHttpClient().newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(!response.isSuccessful()) {
            throw new TimeOutException();
        }
        String resultString = response.body().string();
        return StringUtil.String2Json(resultString,uuid,paramMap);
    }

    public JSONObject postJsonAndGetJsonWithSinglgeOkhttpclient(String uuid, Map<String,Object> paramMap) throws Exception {
        if(paramMap == null){
            paramMap = new HashMap<>();
        }
        JSONObject object = new JSONObject();
        for(Map.Entry<String,Object> item : paramMap.entrySet()){
            object.put(item.getKey(),item.getValue());
        }
        Request request = new Request.Builder().url(uuid).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),object.toString())).build();

        // The single client converts only FormBody posts, so this JSON body reaches the server
        // unchanged.
        Call call = getSingleOkHttpClient().newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(!response.isSuccessful()) {
            throw new TimeOutException();
        }
        String resultString = response.body().string();
        return StringUtil.String2Json(resultString,uuid,paramMap);
    }


    /**
     * A header value containing "application/json" switches the POST body from form to JSON. A
     * type other than POST, ignoring case, sends a GET with each parameter appended as an
     * already-encoded query parameter; for example, {id:"7"} gives ?id=7. The order of parameters
     * follows the map's iteration order.
     */
    public JSONObject postJsonAndGetJsonWithSinglgeOkhttpclient(String uuid, Map<String,Object> paramMap, Map<String,String> headerMap , String type) throws Exception {
        if(paramMap == null){
            paramMap = new HashMap<>();
        }
        JSONObject object = new JSONObject();
        FormBody.Builder formbuilder = new FormBody.Builder();
        for(Map.Entry<String,Object> item : paramMap.entrySet()){
            object.put(item.getKey(),item.getValue());
            // Both a JSON object and a form are filled from the same map, and only one is used. A
            // null value throws at toString().
            formbuilder.add(item.getKey(),item.getValue().toString());
        }

        Request.Builder builder = new Request.Builder();
        boolean iscontenttypejson = false;
        if(headerMap!=null){
            for(Map.Entry<String, String> item : headerMap.entrySet()){
                builder.addHeader(item.getKey(),item.getValue());
                if(item.getValue().contains("application/json")){
                    iscontenttypejson = true;
                }
            }
        }

        Request request;
        if(StringUtil.isNotEmpty(type) && type.equalsIgnoreCase("POST")) {
            RequestBody requestBody;
            if (iscontenttypejson) {
                requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            } else {
                requestBody = formbuilder.build();
            }
            request = builder.url(uuid).post(requestBody).build();
        }else{
            request = builder.url(uuid).get().build();
            if(paramMap.size()!=0){
                HttpUrl.Builder urlBuilder = request.url().newBuilder();
                for(Map.Entry<String,Object> item:paramMap.entrySet()){
                    urlBuilder.addEncodedQueryParameter(item.getKey(),item.getValue().toString());
                }
                // The builder still holds the headers and GET method, so only the URL changes when
                // the request is rebuilt.
                builder.url(urlBuilder.build());
                request = builder.build();
            }
        }

        // Uses the lazily built shared client with a 10 s connect and 20 s read timeout.
        Call call = getInstantceOkHttpClientforWebview().newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(!response.isSuccessful()) {
            throw new TimeOutException();
        }
        String resultString = response.body().string();

        // The body is parsed directly rather than through String2Json. Text that is not JSON
        // throws a ServerMessageException carrying that text, and an empty body returns null.
        try {
            JSONObject resultJSON = new JSONObject(resultString);
            return resultJSON;
        }catch (Exception e){
            if(StringUtil.isNotEmpty(resultString)) {
                throw new ServerMessageException(resultString);
            }
        }

        return null;
    }
    public JSONObject postJsonAndGetJsonWithSinglgeOkhttpclient(String uuid, JSONArray jsonArray) throws Exception {
        // Sends the array as a JSON body through the single client, which passes JSON bodies
        // through unchanged.
        Request request = new Request.Builder().url(uuid).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonArray.toString())).build();

        Call call = getSingleOkHttpClient().newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(!response.isSuccessful()) {
            throw new TimeOutException();
        }
        String resultString = response.body().string();
        return StringUtil.String2Json(resultString,uuid,null);
    }

    /**
     * Both branches validate server chains against the platform trust store. When isTrustSsl is
     * true, the context is initialised with PlatformTrustCerts, and any exception is swallowed,
     * which leaves the result null. Otherwise OkHttp's Platform context is initialised with the
     * platform trust manager, and a KeyManagementException is logged with the same null result.
     */
    private SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory sSLSocketFactory = null;
        if(isTrustSsl()){
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, new TrustManager[]{new PlatformTrustCerts()},
                        new SecureRandom());
                sSLSocketFactory = sc.getSocketFactory();
            } catch (Exception e) {
            }

        }else{
            try {
                X509TrustManager trustManager;
                SSLSocketFactory socketFactory;
                trustManager = Util.platformTrustManager();
                SSLContext sslContext = Platform.get().getSSLContext();
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                socketFactory = sslContext.getSocketFactory();
                sSLSocketFactory = socketFactory;
            }
            catch (KeyManagementException e) {
                e.printStackTrace();
            }
        }
        return sSLSocketFactory;
    }

    /**
     * Synchronized, so only one instance is created. Only the first call records the package name,
     * and later contexts are ignored. With a null context the name comes from the application
     * instance, and a failure is logged while the instance is still returned.
     */
    public static synchronized OkHttpHelper getInstance(Context context) {
        if(instance == null) {
            instance = new OkHttpHelper();

            try {
                if(context == null) {
                    packAgeName = WeaverApplication.getInstance().getPackageName();
                }else{
                    packAgeName = context.getPackageName();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return instance;
    }

    public JSONObject getAndGetJsonForbidRedicet(String url) throws Exception {
        Request request = new Request.Builder().url(url).build();
        Response response = getOkHttpClientForbidRedirect().newCall(request).execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(response.isSuccessful()) {
            return  StringUtil.String2Json(response.body().string(),url,null);
        } else {
            if(response.isRedirect()){
                String location = response.header("Location","");
                location = location.replaceFirst("https://","http://");
                if(location.equals(url)){
                    throw new RedircetException("302 Redirect");
                }else {
                    throw new TimeOutException();
                }
            }else {
                throw new TimeOutException();
            }
        }
    }

    public JSONObject getAndGetJsonWithSingleHttpClient(String url) throws Exception {
        Request request = new Request.Builder().url(url).build();
        // Uses the cached user client, whose 1 s idle pool and 20 s read timeout apply.
        Response response = getUserSingleOkHttpClient().newCall(request).execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(response.isSuccessful()) {
            return  StringUtil.String2Json(response.body().string(),url,null);
        } else {
            throw new TimeOutException();
        }
    }

    public JSONObject postAndGetJson(String uuid, NameValuePair... data) throws Exception {

        // Same as postAndGetJsonForAuth, but through a new default client without the encrypt
        // headers.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (NameValuePair d : data) {
            formBodyBuilder.add(d.getName(), d.getValue());
        }
        FormBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder()
                .url(uuid).post(formBody).build();
        Call call = getOkHttpClient().newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(response.isSuccessful()) {
            String resultString = response.body().string();
            return StringUtil.String2Json(resultString,uuid,data);
        }   else {
            throw new TimeOutException();
        }

    }

    public JSONObject postAndGetJsonForHeader(String uuid, JSONObject object,String token) throws Exception {
        // The token goes in the Token header through a new client, and the same JSON object is
        // passed to String2Json.
        Request request = new Request.Builder().url(uuid).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),object.toString())).build();

        Call call = getOkHttpClientForHeader(token).newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(!response.isSuccessful()) {
            throw new TimeOutException();
        }
        String resultString = response.body().string();
        return StringUtil.String2Json(resultString,uuid,object);
    }

    public JSONObject postAndGetJsonWithSingleHttpClient(String uuid, Map<String,Object> paramMap) throws Exception {
        // Same request as postJsonAndGetJsonWithUserOkhttpclient: the map becomes a JSON body sent
        // through the cached user client.
        if(paramMap == null){
            paramMap = new HashMap<>();
        }
        JSONObject object = new JSONObject();
        for(Map.Entry<String,Object> item : paramMap.entrySet()){
            object.put(item.getKey(),item.getValue());
        }
        Request request = new Request.Builder().url(uuid).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),object.toString())).build();

        Call call = getUserSingleOkHttpClient().newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(!response.isSuccessful()) {
            throw new TimeOutException();
        }
        String resultString = response.body().string();
        return StringUtil.String2Json(resultString,uuid,paramMap);
    }


    public JSONObject postJsonAndGetJson(String uuid, Map<String,?> paramMap) throws Exception {
        // Accepts any value type; each entry is put into the JSON object as given, and a null map
        // sends "{}".
        if(paramMap == null){
            paramMap = new HashMap<>();
        }
        JSONObject object = new JSONObject();
        for(Map.Entry<String,?> item : paramMap.entrySet()){
            object.put(item.getKey(),item.getValue());
        }
        Request request = new Request.Builder().url(uuid).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),object.toString())).build();

        Call call = getOkHttpClient().newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(!response.isSuccessful()) {
            throw new TimeOutException();
        }
        String resultString = response.body().string();
        return StringUtil.String2Json(resultString,uuid,paramMap);
    }

    public JSONObject postJsonObjectAndGetJson(String uuid, JSONObject object) throws Exception {

            // Sends the object's text unchanged through a new default client.
            Request request = new Request.Builder().url(uuid).post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),object.toString())).build();

            Call call = getOkHttpClient().newCall(request);
            Response response = call.execute();
            ResponseTimeUtil.getResponseServerTime(response);
            if(!response.isSuccessful()) {
                throw new TimeOutException();
            }
            String resultString = response.body().string();
            return StringUtil.String2Json(resultString,uuid,object);
    }


    public JSONObject postAndGetJson(String uuid, Map<String,String> paramMap) throws Exception {

        // Each entry becomes a form field. FormBody.Builder rejects a null key or value.
        if(paramMap == null){
            paramMap = new HashMap<>();
        }
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for(Map.Entry<String,String> item : paramMap.entrySet()){

            formBodyBuilder.add(item.getKey(),item.getValue());
        }
        FormBody formBody = formBodyBuilder.build();
        Request request = new Request.Builder().url(uuid).post(formBody).build();
        Call call = getOkHttpClient().newCall(request);
        Response response = call.execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(!response.isSuccessful()) {
            throw new TimeOutException();
        }
        String resultString = response.body().string();
        return StringUtil.String2Json(resultString,uuid,paramMap);
    }
    
    public File downLoadFile(String fileUrl, Map<String,String> dataMap,Map<String,String> headerMap, File saveFilePath, final DownLoadListener listener) throws Exception {
         // Rejects a null or directory target first, like the other download methods.
         if(saveFilePath == null || saveFilePath.isDirectory()) {
            FileNotFoundException fileNotFoundException = new FileNotFoundException("文件不存在");
            if(listener!=null) {
                listener.failed(new FileNotFoundException("文件不存在"));
            }
            throw fileNotFoundException;
        }

        Request.Builder builder = new Request.Builder();
        // headerMap and dataMap are iterated without null checks, and an unparsable URL makes
        // HttpUrl.parse return null, so any of these fails before the request is sent.
        for(Map.Entry<String,String> item : headerMap.entrySet()){
            builder.addHeader(item.getKey(),item.getValue());
        }

        HttpUrl url = HttpUrl.parse(fileUrl);
        HttpUrl.Builder urlbuilder = url.newBuilder();
        for(Map.Entry<String, String> item : dataMap.entrySet()){
            // addQueryParameter percent-encodes each key and value, unlike the encoded variant
            // used for GET elsewhere.
            urlbuilder.addQueryParameter(item.getKey(),item.getValue());
        }
        url = urlbuilder.build();
        Request request = builder.url(url).build();
        Response response = getDownloadOkHttpClient(listener).newCall(request).execute();
        ResponseTimeUtil.getResponseServerTime(response);
        String filename = getHeaderFileName(response);



        if(response.isSuccessful()) {
            SizeDownLoadListener sizeDownLoadListener = null;
            if(listener instanceof  SizeDownLoadListener){
                sizeDownLoadListener = (SizeDownLoadListener) listener;
            }


            InputStream is = null;
            byte[] buf = new byte[1024];
            int len = 0;
            FileOutputStream fos = null;
            BufferedInputStream bis = null;

            try {
                ResponseBody body = response.body();
                float total = body.contentLength();
                is = body.byteStream();
                fos = new FileOutputStream(saveFilePath);
                bis = new BufferedInputStream(is);
                float sum = 0;
                while ((len = bis.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    if(listener != null && total > 0) listener.onDownLoading((long) ( (sum / total)  * 100));
                    if(sizeDownLoadListener != null) sizeDownLoadListener.onDownLoading(sum,total);
                }
                if(listener!=null) {
                    if(StringUtil.isNotEmpty(filename) && saveFilePath.getName().split("\\.").length != 2){
                        String path = saveFilePath.getParent();
                        File newfile = new File(path+File.separator + filename);
                        boolean renamesuccess = saveFilePath.renameTo(newfile) ;
                        if(renamesuccess){
                            JSONObject object = new JSONObject();
                            object.put("filename",filename);
                            object.put("filepath",newfile.getAbsolutePath());
                            listener.success(object);
                        }else{
                            listener.success(null);
                        }
                    }else{
                        listener.success(null);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // With no listener, a streaming error is rethrown as a generic Exception, and the
                // finally block still closes the streams. With a listener, a truncated body counts
                // as success and every other error goes to failed.
                if (listener == null) {
                    throw new Exception("文件下载失败");
                }
                if(e.toString().contains("source exhausted prematurely")){
                    listener.success(null);
                }else {
                    listener.failed(e);
                }
            }
            finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (bis != null) {
                        bis.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // Non-2xx closes the response and either notifies the listener or, when there is none,
            // throws.
            response.close();
            if(listener!=null) listener.failed(new TimeOutException("下载失败"));
            else{throw new Exception("文件下载失败");}
        }
        return saveFilePath;
    }

    public JSONObject getWeaverUserJsonWithSingleHttpClient(String url) throws Exception {
        Request request = new Request.Builder().url(url).build();
        // Goes through the cached client that always sends the encrypt headers and has 300 s
        // timeouts.
        Response response = getWeaverUserHttpClient().newCall(request).execute();
        ResponseTimeUtil.getResponseServerTime(response);
        if(response.isSuccessful()) {
            return  StringUtil.String2Json(response.body().string(),url,null);
        } else {
            throw new TimeOutException();
        }
    }

    /**
     * Built once and cached. Its interceptor calls getBuildHeader with encrypt true, so each
     * request gets emheadercode and emheaderuserid. It uses 300 s connect, read and write timeouts
     * and an idle pool of 5 connections kept for 1 second each.
     */
    public OkHttpClient getWeaverUserHttpClient() {
        if(WeaverUserHttpClient == null) {

            try {
                final Locale locale =  LocalManageUtil.getSetLanguageLocale(WeaverApplication.application);
                String currentcountry = locale.getCountry();
                String currentlanguage = locale.getLanguage();
                if ("TW".equalsIgnoreCase(currentcountry)){
                    currentlanguage = "zh_TW";
                }
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                if(isTrustSsl()) {
                    builder.hostnameVerifier(hostNameVerifier());
                }

                builder.sslSocketFactory(createSSLSocketFactory());

                final String finalLanguage = currentlanguage;
                final String finalCountry = currentcountry;
                Interceptor netInterceptor = new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = getBuildHeader(chain, finalLanguage, finalCountry, true, null);
                        Request newRequest = builder.build();

                        Response response = chain.proceed(newRequest);
                        return response;
                    }
                };

                HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
                logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                builder.addInterceptor(netInterceptor);
                if(LogUtils.shouldShow) {
                    builder.addInterceptor(logInterceptor);
                }
                builder.connectTimeout(300,TimeUnit.SECONDS);
                builder.readTimeout(300,TimeUnit.SECONDS);
                builder.writeTimeout(300, TimeUnit.SECONDS);
                builder.retryOnConnectionFailure(true);
                ConnectionPool connectionPool = new ConnectionPool(5,1, TimeUnit.SECONDS);
                builder.connectionPool(connectionPool);
                builder.cookieJar(new WebviewShareCookie());
                if(StringUtil.isNotEmpty(key_encrypt) && StringUtil.isNotEmpty(data_encrypt)
                ){
                    builder.addInterceptor(new EncryptInterceptor(key_encrypt, rsa_publickey, sm2_publickey , data_encrypt));
                }
                WeaverUserHttpClient = builder.build();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return WeaverUserHttpClient;
    }

    /**
     * The new token is used by the next request on every client, since headers are built per
     * request. It changes isTrustSsl only for clients built afterwards.
     */
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getAccess_token() {
        return access_token;
    }

    /**
     * Downloads with HttpURLConnection rather than OkHttp, so no shared headers, cookie jar or
     * gzip handling apply. Progress goes to the listener as one reused DownLoadBean. Failures
     * after connecting go only to the listener. A failure setting up SSLContext before the try is
     * thrown to the caller.
     */
    public void downL(String fileUrl, File saveFilePath, final HttpDownLoadListener listener) throws Exception {
        if (saveFilePath == null || saveFilePath.isDirectory()) {
            FileNotFoundException fileNotFoundException = new FileNotFoundException("文件不存在");
            if (listener != null) {
                listener.failed(new FileNotFoundException("文件不存在"));
            }
            throw fileNotFoundException;
        }
        HttpURLConnection connection = null;
        TrustManager[] trustAllCerts = new TrustManager[1];
        TrustManager trustManager = new PlatformTrustCerts();
        trustAllCerts[0] = trustManager;
        SSLContext sc = SSLContext.getInstance("SSL");
        // Sets the timeout on the context's server-side session cache.
        sc.getServerSessionContext().setSessionTimeout(0);
        sc.init(null, trustAllCerts, null);

        long totallen;
        long downloadlen = 0;
        DownLoadBean downLoadBean = new DownLoadBean();
        InputStream is = null;
        FileOutputStream fos = null;
        String downloadtxt;
        NumberFormat decimalFormat = null;
        try {
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            // The custom socket factory and hostname verifier apply only to HTTPS and only when
            // isTrustSsl is true. Otherwise the connection keeps the platform defaults.
            if (isTrustSsl() && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(hostNameVerifier());
            }
            //设置连接方法
            connection.setRequestMethod("GET");
            //设置连接超时时间
            connection.setConnectTimeout(5000);
            //设置请求属性
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setDoOutput(true);
            // URLs that start with the configured server address turn doOutput off again; all
            // other URLs keep it on.
            try {
                if (fileUrl.startsWith(WeaverApplication.application.getServerAdd())) {
                    connection.setDoOutput(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            connection.setDoInput(true);
            connection.setUseCaches(false);

            connection.connect();
            // -1 when the length is unknown; progress then stays 0.
            totallen = connection.getContentLength();
            is = connection.getInputStream();
            fos = new FileOutputStream(saveFilePath);
            decimalFormat = NumberFormat.getNumberInstance();
            decimalFormat.setMaximumFractionDigits(2);
            // Sizes are shown in MiB with up to two decimals in the device locale's format, so
            // 1572864 bytes shows as 1.5.
            downloadtxt = decimalFormat.format(totallen / 1024f / 1024f);

            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer)) != -1) {
                downloadlen += len;
                // Integer division truncates: with 2048 bytes in total, 1023 bytes read gives
                // 1023*100/2048 = 49.
                long progress = totallen > 0 ? (downloadlen * 100) / totallen : 0;
                fos.write(buffer, 0, len);
                // The same bean is updated and passed on each chunk, so a listener that keeps it
                // will see later values.
                downLoadBean.setProgress(progress);
                String temp = decimalFormat.format(downloadlen / 1024f / 1024f) + "M/" + downloadtxt + "M";
                downLoadBean.setTitle(temp);
                if (listener != null) {
                    listener.onDownLoading(downLoadBean);
                }
            }
            if (listener != null) {
                // success(null) always, with no rename from a Content-Disposition header.
                listener.success(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.failed(e);
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

   /**
    * Returns false only when the config exists, android_SSLcertificates is true and a token is
    * set. Every other case, including an exception while reading the config, returns true, which
    * adds the custom hostname verifier and the PlatformTrustCerts-based factory.
    */
   public boolean isTrustSsl() {
        try {
            if(WeaverApplication.config !=  null && WeaverApplication.config.android_SSLcertificates == true && StringUtil.isNotEmpty(access_token)){
                return false;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Each new verifier leaves the host decision to ActivityUtil.intercepte, and its boolean
     * result is what OkHttp uses.
     */
    private HostnameVerifier hostNameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return ActivityUtil.intercepte(hostname,session);
            }
        };
    }

    /**
     * For a null or empty URL, it posts to the UI thread: show a toast, open the welcome screen
     * from the top activity, close all tracked activities, then end the process with
     * System.exit(0). Any exception in that sequence is only logged, and a non-empty URL does
     * nothing.
     */
    private void filterInteceptEmptyUrl(final String url){
        if(StringUtil.isEmpty(url)){
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ToastUtils.showShort("app被系统回收，正在重新启动");
                        WeaverUtil.goToWelcomeActivity(ActivityUtils.getTopActivity());
                        AppClose.getInstance().closeAll();
                        System.exit(0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * getBuildHeader reads this on every request, so the change takes effect at once on all
     * clients, including cached ones.
     */
    public void setHasAgreePrivacy(boolean hasAgreePrivacy) {
        this.hasAgreePrivacy = hasAgreePrivacy;
    }

}
