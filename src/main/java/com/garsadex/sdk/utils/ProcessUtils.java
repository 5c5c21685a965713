/*
 * Finds the current process's name by matching its pid against the running app processes that
 * ActivityManager reports. That name is then compared with the package name to tell the main
 * process from the others.
 */
package com.garsadex.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class ProcessUtils {
    /**
     * True when the running process carries the package's own name (not a ":sub" process).
     */
    public static boolean isMainProcess(Context context) {
        String name = getProcessName(context);
        // When the name cannot be found, the process is counted as the main one.
        return name == null || name.equals(context.getPackageName());
    }

    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        // The pid is the only key: the list holds every process of the app, and only the one with
        // our pid carries our name.
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        // Null when our pid is missing from the list.
        return null;
    }
}
