/*
 * Simulated upload client. When the file exists it succeeds with probability 0.75, reporting
 * progress 10 to 90 every 300 ms on the main handler and then onSuccess with the current time in
 * milliseconds. A missing file or an unlucky draw calls onFailed at once on the calling thread.
 */
package com.zalmevel.teams.im.ettalk.network;

import com.zalmevel.teams.common.MainHandler;
import com.zalmevel.teams.imlib.IUploadClient;
import com.zalmevel.teams.imlib.callback.UploadCallback;

import java.io.File;
import java.util.Random;

public class FakeUploadClient implements IUploadClient {
    private static final float PROBABILITY = 0.75f;

    private Random random = new Random();

    public static FakeUploadClient getInstance() {
        return SingletonHolder.sInstance;
    }

    @Override
    public void upload(File file, UploadCallback listener) {
        // 模拟上传:按概率成功,成功时逐步回调进度
        if (file.exists()) {
            if (random.nextFloat() < PROBABILITY) {
                MainHandler.postDelay(new ProgressRunnable(listener), 300);
            } else {
                listener.onFailed();
            }
        } else {
            listener.onFailed();
        }
    }

    private static class SingletonHolder {
        static FakeUploadClient sInstance = new FakeUploadClient();
    }

    private static class ProgressRunnable implements Runnable {
        private int progress;
        private final UploadCallback callback;

        ProgressRunnable(UploadCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // One runnable reschedules itself, so progress goes 10, 20 ... 90 over nine ticks. The
            // tenth tick, about 3 s after upload, reports success instead.
            progress += 10;
            if (progress >= 100) {
                callback.onSuccess(System.currentTimeMillis() + "");
            } else {
                MainHandler.postDelay(this, 300);
                callback.onProgress(progress);
            }
        }
    }
}
