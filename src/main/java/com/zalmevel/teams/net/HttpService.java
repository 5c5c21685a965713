package com.zalmevel.teams.net;

import android.text.TextUtils;

import com.zalmevel.teams.imlib.TalriLiaClient;
import com.zalmevel.teams.imlib.callback.DownloadCallback;
import com.zalmevel.teams.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads files of the IM kit. A file key (not a url) is turned into its download url by the
 * client's FileUrlGenerator.
 */
public class HttpService {
    /**
     * One client is shared by all downloads, so OkHttp pools connections and threads across them.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Downloads the file of this key into the app's cache directory.
     */
    public static void downloadFile(String fileKey, DownloadCallback callback) {
        // The file name is the decimal hashCode of the key, so "a" becomes "97" and the same key
        // always lands on the same cache file.
        File target = new File(AppUtils.getCacheDirectory(TalriLiaClient.getContext()), String.valueOf(fileKey.hashCode()));
        downloadFile(fileKey, target.getPath(), callback);
    }

    /**
     * Downloads the url (or the file of this key) into the path; the callback gets the path.
     */
    public static void downloadFile(String urlOrKey, final String path, final DownloadCallback callback) {
        String url = urlOrKey;
        // The prefix test is case-sensitive, and an empty value skips the generator and reaches
        // the request builder unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
            url = TalriLiaClient.getFileUrlGenerator().getFileUrl(urlOrKey);
        }
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for text that is not a valid
            // http or https url; that failure is reported before anything is queued.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callback.onFailed();
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Non-2xx responses, such as 404, close the response and fail without creating or
                // truncating the target file.
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    callback.onFailed();
                    return;
                }
                // FileOutputStream replaces any existing file at path. Both streams close before
                // the finally block releases the response.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(path)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    callback.onFailed();
                    return;
                } finally {
                    response.close();
                }
                // Reached only when the copy loop finishes without an IOException, after every
                // stream has been closed.
                callback.onSuccess(path);
            }
        });
    }
}
