/*
 * Downloads a batch of files in parallel and reports one combined result through
 * WSProgressCallBack. downloadAll resets the shared static counters and starts one request per
 * URL. The callbacks of each request post a success or failure message to a single Handler, which
 * counts the messages and calls callback.result once every URL has reported. Only one batch runs
 * at a time; a call made while one is running is retried every 500 ms until the running batch
 * ends. A download fails when the request fails, the file is missing, or a given MD5 does not
 * match.
 */
package com.nj.wellsign.sdk.core.Util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nj.wellsign.sdk.core.bean.WSResult;
import com.nj.wellsign.sdk.core.entrance.WSProgressCallBack;

import sdk.net.http.client.request.callback.FileDownloadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SignFileDownloader {

    /**
     * URLs whose download failed in the current batch; the list is cleared when the next batch
     * starts.
     */
    private static List<Object> failedItems = new ArrayList<>(16);
    private static int total;
    private static int successCount;
    private static int failCount;
    /**
     * Guards the shared static state. It is true from the start of a batch until the handler has
     * counted every URL.
     */
    private static boolean running = false;
    private static WSProgressCallBack callback;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first initialises this class. All counter updates run there, one message at a time, and
     * the network callbacks only post messages.
     */
    private static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == AppConfig.MSG_FAILED){
                failCount++;
                failedItems.add(msg.obj);
            }else if(msg.what == AppConfig.MSG_SUCCESS){
                successCount++;
            }

            // The batch ends once each URL has reported exactly once. An empty URL list sends no
            // messages; downloadAll reports it at once instead.
            if(total == successCount + failCount){
                running = false;
                if(callback != null){
                    if(failCount > 0){
                        // The failed URLs are handed out as a copy, since the next batch clears
                        // the shared list.
                        callback.result(false,new WSResult(-2,failCount + "个处理失败" ,new ArrayList<Object>(failedItems)));
                    }else{
                        callback.result(true,new WSResult(0, "成功"));
                    }
                }
            }
        }
    };

    public static void downloadAll(final List<String> downLoadUrls, final List<String> filePaths, final List<String> md5s, final WSProgressCallBack callback){

        if(!running){
            running = true;
            // filePaths, and md5s when it is non-empty, are read with the same index, so they must
            // be at least as long as downLoadUrls.
            total = downLoadUrls.size();
            SignFileDownloader.callback = callback;
            SignFileDownloader.failCount = 0;
            SignFileDownloader.successCount =0;
            failedItems.clear();
            if(total == 0){
                running = false;
                if(callback != null){
                    callback.result(true,new WSResult(0, "成功"));
                }
                return;
            }

            for (int i=0;i<downLoadUrls.size();i++){

                final String url = downLoadUrls.get(i);
                final String path = filePaths.get(i);
                String tempMd5 = null;
                // A null or empty md5s list skips verification for every file. An empty string at
                // one index skips it for that file only.
                if(md5s != null && md5s.size() > 0){
                    tempMd5 = md5s.get(i);
                }
                final  String md5 = tempMd5;
                SignUploader.downloadFile(url,new FileDownloadCallback(path,null){

                    @Override
                    public void onFailure(Call call, Exception e) {
                        Log.e("SDKO","下载文件失败:" + e.getMessage());
                        Message msg = new Message();
                        msg.what = AppConfig.MSG_FAILED;
                        // The URL travels in msg.obj so that the handler can add it to
                        // failedItems.
                        msg.obj = url;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(File response) {

                        if(response == null || !response.exists()){
                            Log.e("SDKO","下载文件失败");
                            Message msg = new Message();
                            msg.what = AppConfig.MSG_FAILED;
                            msg.obj = url;
                            handler.sendMessage(msg);
                        }else{
                            if(!TextUtils.isEmpty(md5)){
                                // The MD5 computed from the saved file is compared with the given
                                // value by exact, case-sensitive string equality.
                                final String fileMd5 = FileCopyUtil.getFileMd5(response.getAbsolutePath());
                                Log.e("SDKO","下载文件失败:md5值" +fileMd5);
                                if(!fileMd5.equals(md5)){
                                    Log.e("SDKO","下载文件失败:md5值不相同");
                                    Message msg = new Message();
                                    msg.what = AppConfig.MSG_FAILED;
                                    msg.obj = url;
                                    handler.sendMessage(msg);
                                    return;
                                }
                            }
                            Message msg = new Message();
                            msg.what = AppConfig.MSG_SUCCESS;
                            msg.obj = url;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onProgress(float progress) {
                        // Per-file progress is forwarded only for a single-file batch. With more
                        // files, the caller sees nothing until the final result.
                        if(downLoadUrls.size() == 1){
                            callback.onProgress((int)progress);
                        }
                    }
                });

            }
        }else{
            // 上一批下载尚未结束，稍后重试
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The retry goes through the same running check, so it keeps waiting in 500 ms
                    // steps until the current batch has finished, then starts with the captured
                    // arguments.
                    downloadAll(downLoadUrls,filePaths,md5s,callback);
                }
            },500);
        }

    }

}
