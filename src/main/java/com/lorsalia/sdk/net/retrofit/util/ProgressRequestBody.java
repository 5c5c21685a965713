/*
 * Streams a file into an OkHttp request in 8 KB chunks and, after each chunk, passes the share
 * written so far as a whole percent to the optional callbacks. The declared length is the file's
 * size, so the request states it before sending.
 */
package com.lorsalia.sdk.net.retrofit.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file upload body that reports how much of the file has been written, in percent.
 */
public class ProgressRequestBody extends RequestBody {
    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    private final File file;
    private final String contentType;
    private final UploadCallbacks callbacks;

    public ProgressRequestBody(File file, String contentType, UploadCallbacks callbacks) {
        this.file = file;
        this.contentType = contentType;
        this.callbacks = callbacks;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long written = 0;
        byte[] buffer = new byte[8192];
        InputStream in = new FileInputStream(file);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                written += read;
                if (callbacks != null && total > 0) {
                    // Integer division rounds down: a 20000 byte file reports 40 after the first
                    // 8192 bytes, then 81, then 100. An empty file reports nothing, since total 0
                    // is skipped.
                    callbacks.onProgressUpdate((int) (written * 100 / total));
                }
            }
        } finally {
            in.close();
        }
    }
}
