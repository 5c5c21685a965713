/*
 * Streams a file as an OkHttp request body and reports the upload percentage to an UploadCallback.
 * writeTo wraps the network sink in CountingSink, which counts the bytes of each write. For each
 * write it posts a ProgressUpdater to the main looper, so callbacks run on the UI thread after the
 * bytes were handed on.
 */
package com.zalmevel.teams.im.ettalk.network;

import android.os.Handler;
import android.os.Looper;

import com.zalmevel.teams.imlib.callback.UploadCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    private UploadCallback mListener;
    private File mFile;
    private MediaType mMediaType;

    public static RequestBody create(MediaType mediaType, File file, UploadCallback listener) {
        return new ProgressRequestBody(file, mediaType, listener);
    }

    private ProgressRequestBody(File file, MediaType mediaType, UploadCallback listener) {
        mFile = file;
        mMediaType = mediaType;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mMediaType;
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink));
        Source source = null;
        try {
            source = Okio.source(mFile);
            countingSink.writeAll(source);
        } finally {
            Util.closeQuietly(source);
        }
        // Flushing pushes the last buffered bytes through CountingSink, so the final update (100
        // for a complete write) is posted only at this point.
        countingSink.flush();
    }

    private final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;
        private Handler handler = new Handler(Looper.getMainLooper());

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            bytesWritten += byteCount;
            // Each write posts the running total with contentLength. For example, 4096 of 16384
            // bytes gives 4096 * 100 / 16384 = 25, and each chunk produces its own callback.
            handler.post(new ProgressUpdater(bytesWritten, contentLength()));
        }
    }

    private class ProgressUpdater implements Runnable {
        private long bytesWritten;
        private long totalSize;

        ProgressUpdater(long bytesWritten, long totalSize) {
            this.bytesWritten = bytesWritten;
            this.totalSize = totalSize;
        }

        @Override
        public void run() {
            mListener.onProgress((int) (bytesWritten * 100 / totalSize));
        }
    }
}
