/*
 * Streams a file to OkHttp from byte offset start, so an upload can begin part way into the file.
 * It tells the listener how much of the remaining bytes has been written so far. contentLength and
 * writeTo agree on the same remaining length, which OkHttp uses for the body's length.
 */
package com.zalmevel.platform.OkHttp;

import com.zalmevel.platform.listener.DownLoadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * A file to upload that tells its listener how much of it was sent (percent), from an offset of
 * start bytes.
 */
public class ProgressRequestBody extends RequestBody {

    private final long start;
    private final MediaType contentType;
    private final File file;
    private final DownLoadListener listener;

    public ProgressRequestBody(long start, MediaType contentType, File file, DownLoadListener listener) {
        this.start = start;
        this.contentType = contentType;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        // A start past the end of the file gives 0 rather than a negative length.
        return Math.max(0, file.length() - start);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long sent = 0;
        // Starts at -1 so the first chunk always reports, even when it rounds down to 0 percent.
        long lastPercent = -1;
        try (InputStream in = new FileInputStream(file)) {
            if (start > 0) {
                // skip may move fewer bytes than asked. A short skip ends the upload with an error
                // rather than sending bytes from the wrong place.
                long skipped = in.skip(start);
                if (skipped < start) {
                    throw new IOException("file shorter than its start");
                }
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                // A total of 0 would divide by zero, so empty bodies report nothing.
                if (listener != null && total > 0) {
                    // This is a percent of the remaining bytes, not of the whole file. With start
                    // 1000 on a 5000-byte file, 2000 bytes sent gives 2000*100/4000 = 50. Only
                    // changes are reported, so there are at most 101 calls.
                    long percent = sent * 100 / total;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onDownLoading(percent);
                    }
                }
            }
        }
    }
}
