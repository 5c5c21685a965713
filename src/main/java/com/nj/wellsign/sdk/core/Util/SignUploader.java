package com.nj.wellsign.sdk.core.Util;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import sdk.net.http.client.request.callback.FileDownloadCallback;

/**
 * 与签批服务器之间的文件传输
 */
public class SignUploader {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * 下载url指向的文件，保存位置由callback决定；地址无效、请求失败或返回非2xx都回调onFailure
     */
    public static void downloadFile(final String url, final FileDownloadCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            callback.onFailure(null, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    File file = callback.saveFile(url, response.body());
                    callback.onResponse(file);
                } catch (IOException e) {
                    callback.onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
