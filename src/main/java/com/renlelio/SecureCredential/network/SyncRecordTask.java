/*
 * Fire-and-forget sending: submit queues the task on one static single-thread executor, and run
 * sends the model through a new HttpSender. A transport error code or an SdkException is only
 * logged at warning level, and the caller never gets a result.
 */
package com.renlelio.SecureCredential.network;

import android.content.Context;

import com.renlelio.SecureCredential.http.base.BaseModel;
import com.renlelio.SecureCredential.http.base.HttpRes;
import com.renlelio.SecureCredential.util.GetLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends a record of a certificate's use to the service in the background; a record the service
 * doesn't take is only logged.
 */
public class SyncRecordTask implements Runnable {
    private static final String TAG = "SyncRecordTask";
    /**
     * One daemon thread is shared by all tasks, so records go out one at a time in submission
     * order, and the thread doesn't keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final BaseModel model;
    private final Context context;
    private final String serverUrl;

    public SyncRecordTask(BaseModel model, Context context, String serverUrl) {
        this.model = model;
        this.context = context;
        this.serverUrl = serverUrl;
    }

    public void submit() {
        EXECUTOR.execute(this);
    }

    @Override
    public void run() {
        try {
            HttpRes res = new HttpSender().send(context, model, serverUrl);
            // A non-zero code is -1 for an unreachable service, or otherwise the HTTP status.
            if (res.getErrorCode() != 0) {
                GetLog.ShowLog(TAG, "record not sent: " + res.getErrorCode(), "W");
            }
        } catch (SdkException e) {
            GetLog.ShowLog(TAG, "record not taken: " + e.getMessage(), "W");
        }
    }
}
