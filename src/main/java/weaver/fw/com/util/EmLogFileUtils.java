/*
 * Packs the app's log folder into a timestamped zip and hands the zip path to a callback on the
 * main thread. The errorLogs output folder is emptied and recreated first. Zip4jUtils then builds
 * the archive inside an RxJava Observable, while BaseObserver shows a processing message; a run
 * longer than one minute ends in onFail.
 */
package weaver.fw.com.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.zalmevel.platform.util.ActivityUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import weaver.fw.com.Rx2Utils.RxThreadUtils;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.request.base.BaseObserver;

/**
 * 内部是的日志打包工具
 *
 */
public class EmLogFileUtils {

    /**
     * Name of the log folder, also used as the prefix of each zip file name.
     */
    public static final String LOG_DIRECTORY_NAME = "weaverlogcat7";

    public static void getZipFilePath(Context context, CommonRequestCallback<String, String> callback) {
        try{
            // Logs are read from this external storage folder, while the zip is written to
            // errorLogs under the device root path.
            final String PATH = android.os.Environment.getExternalStorageDirectory().getPath() + File.separator;

            final String logDirPath = ActivityUtil.getDeviceRootPath() + LOG_DIRECTORY_NAME + File.separator + "errorLogs";
            final File logDir = new File(logDirPath);
            try {
                if (logDir.exists()) {
                    // Old archives are deleted on every call, so only the newest zip remains.
                    // Errors here are printed and zipping still goes ahead.
                    FileUtils.deleteAllInDir(logDir);
                }
                if (!logDir.exists() && !logDir.isDirectory()) {
                    logDir.mkdirs();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            long time = System.currentTimeMillis();
            final Date date = new Date(time);
            // The name ends with the year-month-day-hour-minute-second of the call joined by
            // dashes, so two calls in the same second produce the same name.
            final String zipPath = logDirPath + File.separator + LOG_DIRECTORY_NAME + "-" + sdf.format(date) + ".zip";
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    long start = System.currentTimeMillis();
                    Log.d("ZipUtils.zip", "start = " + start);
                    Zip4jUtils.packageZip(PATH + LOG_DIRECTORY_NAME, zipPath);
                    long last = System.currentTimeMillis();
                    Log.d("ZipUtils.zip", "end = " + last);
                    Log.d("ZipUtils.zip", "耗时 = " + (last - start));
                    e.onNext(zipPath);
                    e.onComplete();
                }
            }).timeout(1, TimeUnit.MINUTES).compose(RxThreadUtils.observableToMain()).subscribe(new BaseObserver<String>(context, LanguageUtil.getText(context, "processing")) {
                @Override
                public void onSuccess(String s) {
                    callback.onSuccess(s);
                }

                @Override
                public void onFail(Throwable throwable) {
                    // After a toast, the planned zip path is still passed to onFail, and that file
                    // may not exist.
                    ActivityUtil.DisplayShortToast(context, "文件压缩失败");
                    callback.onFail(zipPath);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
