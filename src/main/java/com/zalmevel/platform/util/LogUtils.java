/*
 * Logging helpers that send messages to Logcat and write log text to files. The Logcat methods and
 * two of the file writers do nothing unless the shared static flag shouldShow is true, while the
 * two-argument writeLog2File ignores that flag and only skips paths containing "logout". Each file
 * writer builds a folder under weaverlogcat7 on external storage, creates it if it is absent, and
 * writes the whole string into a new file. That file is named from a second-resolution timestamp
 * plus the millisecond clock. writeLog2FileInThread does the same steps on an RxJava IO thread,
 * saveConsoleLog passes text to an XLog file printer, and writeMessageDb2File copies a per-user
 * message folder from app storage into a collection folder.
 */
package com.zalmevel.platform.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import weaver.fw.com.WeaverApplication;

/**
 * log工具类
 */
public class LogUtils
{

    /**
     * Global switch read by the Logcat methods, writeLog2FileSwitch and the three-argument
     * writeLog2File; it starts false, so all of them are silent until some caller sets it.
     */
    public static boolean shouldShow = false;
    /**
     * Path segment placed directly under the app files folder when writeMessageDb2File locates the
     * message cache.
     */
    private static String appkey = "YOUR_APP_KEY";

    public static void showErrorLog(String tag, String errorString)
    {
        // Nothing reaches Logcat while shouldShow is false; the two overloads below follow the
        // same rule.
        if (shouldShow)
        {
            Log.e(tag, errorString);
        }
    }

    public static void showErrorLog(String tag, String errorString, Throwable throwable)
    {
        if (shouldShow)
        {
            Log.e(tag, errorString, throwable);
        }
    }

    public static void showWarnLog(String tag, String errorString)
    {
        if (shouldShow)
        {

            Log.w(tag, errorString);
        }
    }

    /**
     * Uses the same folder and file-name rules as writeLog2File(path, logs) but runs off the
     * calling thread, and unlike that method it does not skip paths containing "logout". It
     * returns at once, before the file exists.
     */
    public static void writeLog2FileInThread(final String path, final String logs)
    {
        // The work only starts when the chain is subscribed at the end. It runs on the IO
        // scheduler, but the emitter is never signalled, so the empty consumer never runs; its
        // only job is to start the chain.
        Single.create(new SingleOnSubscribe<Boolean>()
        {
            @Override
            public void subscribe(SingleEmitter<Boolean> e) throws Exception
            {
                FileOutputStream outputStream = null;

                try
                {
                    String log_dir = "";
                    // An empty or null path writes straight into weaverlogcat7. Otherwise path
                    // becomes one more folder level, e.g. path "net" gives
                    // <external>/weaverlogcat7/net/.
                    if (TextUtils.isEmpty(path))
                    {
                        log_dir = Environment.getExternalStorageDirectory().getPath() + File.separator
                            + "weaverlogcat7" + File.separator;
                    }
                    else
                    {
                        log_dir = Environment.getExternalStorageDirectory().getPath() + File.separator
                            + "weaverlogcat7" + File.separator + path + File.separator;
                    }

                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    long time = System.currentTimeMillis();
                    String timestamp = df.format(new Date());
                    // Without mounted external storage nothing is written and no error is raised.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    {
                        File oFile = new File(log_dir);
                        if (!oFile.exists())
                        {
                            oFile.mkdirs();
                        }
                        // The seconds-level timestamp plus the raw milliseconds keeps names
                        // distinct for calls made within the same second. Two calls in the same
                        // millisecond share a name, and the later one replaces the earlier file
                        // because the stream is not opened for append.
                        String fileName = "request-" + timestamp + "-" + time + ".log";
                        outputStream = new FileOutputStream(log_dir + fileName);
                        // getBytes uses the platform default charset; a null logs throws here and
                        // the exception is caught below.
                        outputStream.write(logs.getBytes());
                    }
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
                finally
                {
                    // Closing in finally releases the file handle even when the write fails.
                    try
                    {
                        if (outputStream != null)
                        {
                            outputStream.close();
                        }
                    }
                    catch (Exception e3)
                    {
                        e3.printStackTrace();
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>()
        {
            @Override
            public void accept(Boolean boolean1) throws Exception
            {

            }
        });

    }

    /**
     * Writes one debug entry per call through XLog into a webviewconsole folder. A new file
     * printer is built on every call, and DateFileNameGenerator names the files by date.
     */
    public static void saveConsoleLog(String consolemsg)
    {
        try
        {
            String log_dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "weaverlogcat7"
                + File.separator + "webviewconsole" + File.separator;
            FilePrinter printer = new FilePrinter // 打印日志到文件的打印器
                .Builder(log_dir) // 指定保存日志文件的路径
                .fileNameGenerator(new DateFileNameGenerator()) // 指定日志文件名生成器
                .build();
            // printers(printer) applies the file printer to this single call rather than changing
            // the global setup.
            XLog.printers(printer) // 使用文件打印器
                .d(consolemsg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** 日志落地 */
    public static void writeLog2File(String path, String logs)
    {
        // Runs on the caller's thread and, unlike writeLog2FileSwitch, writes whether or not
        // shouldShow is set.
        FileOutputStream outputStream = null;
        try
        {
            // Any path containing "logout", e.g. "user/logout", is skipped entirely. A null path
            // passes this check and writes to the weaverlogcat7 root.
            if (path != null && path.contains("logout"))
            {
                return;
            }
            String log_dir = "";
            if (TextUtils.isEmpty(path))
            {
                log_dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "weaverlogcat7"
                    + File.separator;
            }
            else
            {
                log_dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "weaverlogcat7"
                    + File.separator + path + File.separator;
            }

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            long time = System.currentTimeMillis();
            String timestamp = df.format(new Date());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                File oFile = new File(log_dir);
                if (!oFile.exists())
                {
                    oFile.mkdirs();
                }
                String fileName = "request-" + timestamp + "-" + time + ".log";
                outputStream = new FileOutputStream(log_dir + fileName);
                outputStream.write(logs.getBytes());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 日志落地 */
    public static void writeLog2FileSwitch(String path, String logs)
    {
        // Same as writeLog2File(path, logs), except that it is gated by shouldShow and has no
        // "logout" filter.
        FileOutputStream outputStream = null;
        try
        {
            if (!shouldShow)
            {
                return;
            }
            String log_dir = "";
            if (TextUtils.isEmpty(path))
            {
                log_dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "weaverlogcat7"
                    + File.separator;
            }
            else
            {
                log_dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "weaverlogcat7"
                    + File.separator + path + File.separator;
            }

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            long time = System.currentTimeMillis();
            String timestamp = df.format(new Date());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                File oFile = new File(log_dir);
                if (!oFile.exists())
                {
                    oFile.mkdirs();
                }
                String fileName = "request-" + timestamp + "-" + time + ".log";
                outputStream = new FileOutputStream(log_dir + fileName);
                outputStream.write(logs.getBytes());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 日志落地 */
    public static void writeLog2File(String path, String childpath, String logs)
    {
        // Gated by shouldShow. It nests childpath under path and names files crash-... instead of
        // request-....
        FileOutputStream outputStream = null;
        try
        {
            if (!shouldShow)
            {
                return;
            }
            String log_dir = "";
            // With an empty path, childpath is ignored and the file lands in the weaverlogcat7
            // root. A non-empty path with a null childpath gives a folder literally named "null".
            if (TextUtils.isEmpty(path))
            {
                log_dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "weaverlogcat7"
                    + File.separator;
            }
            else
            {
                log_dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "weaverlogcat7"
                    + File.separator + path + File.separator + childpath + File.separator;
            }

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            long time = System.currentTimeMillis();
            String timestamp = df.format(new Date());
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                File oFile = new File(log_dir);
                if (!oFile.exists())
                {
                    oFile.mkdirs();
                }
                String fileName = "crash-" + timestamp + "-" + time + ".log";
                outputStream = new FileOutputStream(log_dir + fileName);
                outputStream.write(logs.getBytes());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }



    /** 从消息缓存中复制到手机固定目录下 */
    public static void writeMessageDb2File(Context context)
    {
        // Each lookup has its own try block, so a failure in one leaves that value null and the
        // other still runs.
        String serverUrl = null, currentUserId = null;
        try
        {
            serverUrl = WeaverApplication.application.getServerAddressNoEmp();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // A missing key gives an empty user id, which leaves an empty segment (two slashes) in
            // the source path. A null id from a failed lookup becomes the text "null".
            currentUserId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String currentUserPath;
        if (StringUtil.isNotEmpty(serverUrl))
        {
            String strEnglischServerTag = serverUrl;
            String serverTag = ActivityUtil.getEnglishOrNomberForString(strEnglischServerTag);
            // "https" is removed before "http" so that it disappears whole. For example,
            // "httpsabc" gives "abc" here, but the reverse order would leave "sabc". replace
            // removes every occurrence, not just a prefix.
            serverTag = serverTag.replace("https", "");
            serverTag = serverTag.replace("http", "");
            currentUserPath =
                context.getFilesDir().getAbsolutePath() + "/" + appkey + "/" + serverTag + "/" + currentUserId + "/";
        }
        else
        {
            // Without a server address, the serverTag level is left out of the path.
            currentUserPath = context.getFilesDir().getAbsolutePath() + "/" + appkey + "/" + currentUserId + "/";
        }
        try
        {
            File dbfileRoot = new File(currentUserPath);
            String log_dir = context.getFilesDir().getPath() + File.separator + "weaverlogcat7"
                + File.separator + "messageCollect" + File.separator;
            // Copying depends on the external-storage mount check, even though both folders are
            // under the app files directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                File oFile = new File(log_dir);
                if (!oFile.exists())
                {
                    oFile.mkdirs();
                }
                // Only the direct entries of the user folder are copied, each keeping its name. If
                // that folder does not exist, listFiles returns null, the loop throws, and the
                // catch below prints the error, so nothing is copied.
                File[] dbfiles = dbfileRoot.listFiles();
                for (File dbfile : dbfiles)
                {
                    File targetFile =
                        new File(context.getFilesDir() + File.separator + "weaverlogcat7"
                            + File.separator + "messageCollect", dbfile.getName());
                    FileUtils.copyFile2(dbfile.getAbsolutePath(), targetFile.getAbsolutePath(), "test");
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
