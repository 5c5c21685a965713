/*
 * Downloads an APK on a background thread, saves it at the root of external storage and offers to
 * install it. showProgressBar builds a spinner dialog and calls downAppFile, which creates the
 * main-looper handler and starts a worker that streams the response to disk while posting progress
 * text through that handler. On completion haveDownLoad swaps the spinner for a dialog that either
 * launches the installer or dismisses. The worker's failure path, the dismiss button and the
 * install step each notify UniTrust.sLock so a thread waiting on it can go on.
 */
package com.alderel.umplus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;

import com.alderel.umplus.dao.UniTrust;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * APP更新工具箱
 */
public class UpdateUtil {
    private Activity activity = null;
    /**
     * Created in showProgressBar before downAppFile runs, then shown, updated and cancelled only
     * on the main thread.
     */
    private ProgressDialog pBar;
    /**
     * Set in downAppFile before the worker starts; haveDownLoad posts through it, so it must not
     * run earlier.
     */
    private Handler handler = null;
    private static final int BYTE_LENGTH =102400;


    /**
     * Serves as both the saved file name and the URL's last path part; installNewApk rebuilds the
     * same path from it.
     */
    private static final String APP_NAME = "UniTrust.apk";
    private static final String APP_DOWNLOAD_PATH = "https://app-updates.example/download/";

    public UpdateUtil(Activity context) {
        try {
            this.activity = context;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showProgressBar() {
        try {
            pBar = new ProgressDialog(activity);    // 进度条，在下载的时候实时更新进度
            pBar.setTitle("正在下载");
            pBar.setMessage("请稍后...");
            pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // With cancel disabled, the spinner closes only through cancel() on completion or
            // failure.
            pBar.setCancelable(false);
            downAppFile(APP_DOWNLOAD_PATH + APP_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载apk
     */
    private void downAppFile(final String url) throws Exception {
        pBar.show();
        handler = new Handler(activity.getMainLooper());
        // The thread policy only logs disk and network use on the calling thread, while the VM
        // policy's penaltyDeath ends the process when a leaked SQLite or closable object is
        // detected.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                    .penaltyLog().penaltyDeath().build());
        }
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // A negative length means the size is unknown; it feeds only the percentage
                    // text.
                    final long length = entity.getContentLength();
                    is = entity.getContent();

                    if (is == null) {
                        throw new RuntimeException("isStream is null");
                    }else{
                        // A non-appending FileOutputStream truncates any earlier download at this
                        // path.
                        File file = new File(
                                Environment.getExternalStorageDirectory(),APP_NAME);

                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[BYTE_LENGTH];
                        int ch;
                        int process = 0;
                        // read returns a byte count or -1 at end of stream, and a progress update
                        // is posted for every read, the final one included, before the loop
                        // decides to stop.
                        while (true) {
                            ch = is.read(buf);
                            if (ch > 0) {
                                process += ch;
                            }
                            final int progress = process;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Float casts avoid integer division: 512000 of 2048000 bytes
                                    // gives 0.25 * 100 = 25, shown as 25%.
                                    pBar.setMessage("当前进度 :" + (int)((float)progress / (float) length*100) + "%  ");
                                }
                            });
                            // Streams are closed here before the completion dialog is posted; when
                            // finally closes them again, any exception is ignored.
                            if (ch <= 0) {
                                is.close();
                                fileOutputStream.close();
                                haveDownLoad();
                                return;
                            }
                            fileOutputStream.write(buf, 0, ch);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure the spinner is cancelled and no completion dialog appears.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pBar.cancel();
                        }
                    });
                    // notify needs the monitor held, hence the synchronized block; it wakes at
                    // most one thread waiting on UniTrust.sLock.
                    synchronized (UniTrust.sLock) {
                        try {
                            UniTrust.sLock.notify();
                        } catch (Exception ignored) {
                        }
                    }
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

        }.start();

    }

    /**
     * 下载完成，通过handler将下载对话框取消
     */
    protected void haveDownLoad() throws Exception {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pBar.cancel();
                Dialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("下载完成")//设置dialog的title
                        .setMessage("请安装移证通。")//设置内容
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() { // 设置确定按钮
                                    // The negative-slot button, labelled 确定, installs and then
                                    // finishes the activity.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        installNewApk();
                                        activity.finish();
                                    }
                                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    // The positive-slot button, labelled 取消, only wakes the waiter and closes the
                    // dialog, leaving the APK on disk.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        synchronized (UniTrust.sLock) {
                            try {
                                UniTrust.sLock.notify();
                            } catch (Exception ignored) {
                            }
                        }
                        dialog.dismiss();
                    }
                }).create();
                dialog.show();
            }
        });
    }

    /**
     * 进行点安装
     */
    protected void installNewApk() {

        // ACTION_VIEW with the APK MIME type lets the system pick an app that installs packages;
        // the path must match the one downAppFile wrote.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),//应用下载目录
                APP_NAME));
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        activity.startActivity(intent);
        // startActivity returns at once, so the waiter is woken right after the installer opens,
        // not once installation ends.
        synchronized (UniTrust.sLock) {
            try {
                UniTrust.sLock.notify();
            } catch (Exception ignored) {
            }
        }
    }
}
