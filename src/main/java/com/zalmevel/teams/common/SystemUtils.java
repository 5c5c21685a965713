/*
 * Answers questions about this device's processes through the ActivityManager's running-process
 * list, and copies text to the system clipboard. isAppRunning, getCurrentProcessName and
 * killIpcProcess each fetch the list afresh and match entries by process name or pid.
 * isInBackground reads process importance on newer API levels and the top running task on older
 * ones, and logs through WLog when it finds the app in front. No state is kept between calls, so
 * the methods can be called in any order.
 */
package com.zalmevel.teams.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

public class SystemUtils {


    /**
     * 判断指定名称的进程是否在运行
     *
     * @param context
     * @param packageName 进程名
     * @return
     */
    public static boolean isAppRunning(Context context, String packageName) {
        // A null or empty name returns false before any system service is touched.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // A null process list is treated as not running.
        if (list == null) {
            return false;
        }
        for (RunningAppProcessInfo info : list) {
            // The match is exact, so a package name finds only a process of that exact name; a
            // process named "pkg:remote" is not matched by "pkg".
            if (info.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前运行的应用的进程名
     *
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }
        // The current process is found by pid rather than by name; null comes back when the
        // context or the list is null or no entry carries this pid.
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        if (list == null) {
            return null;
        }
        for (RunningAppProcessInfo process : list) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // KITKAT_WATCH is API 20, so this branch covers API 21 and later; there the app counts as
        // in front only if some process of foreground importance lists its package in pkgList.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos == null) {
                // With no process list the app is reported as in background.
                return true;
            }
            for (ActivityManager.RunningAppProcessInfo process : processInfos) {

                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String pkgName : process.pkgList) {
                        if (pkgName.equals(context.getPackageName())) {
                            WLog.d("SystemUtils", "the process is in foreground:" + pkgName);
                            return false;
                        }
                    }
                }
            }
            return true;
        } else {
            // On API 20 and earlier, the top activity of the most recent task decides: any package
            // other than this app's means background.
            List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
            return !taskInfos.get(0).topActivity.getPackageName().equals(context.getPackageName());
        }
    }

    /**
     * 文本copy到粘贴板
     *
     * @param context
     * @param text
     * @return
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static boolean copyToClipboard(Context context, String text) {
        try {
            // API 11 and later use android.content.ClipboardManager with a ClipData; earlier
            // levels use the older text-only android.text.ClipboardManager.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", text);
                if (clipboard == null) {
                    return false;
                }
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    return false;
                }
                clipboard.setText(text);
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * 杀死本应用的IPC进程（:ettalk）
     */
    public static void killIpcProcess(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> list = am.getRunningAppProcesses();

        // The target is this app's process with the ":ettalk" suffix, e.g. "pkg:ettalk" for
        // package "pkg"; only the first matching entry is killed.
        final String processName = context.getPackageName() + ":ettalk";
        for(RunningAppProcessInfo info : list){
            if(processName.equals(info.processName)){
                android.os.Process.killProcess(info.pid);
                break;
            }
        }
    }


}
