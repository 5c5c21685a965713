/*
 * Wraps the XLog library so that logging stays off until setDebug is called, after which every
 * level goes both to logcat and to date-named files under AppUtils.getDocumentDir. Each static
 * method writes the caller's tag into the message as "[ tag ] ", because the XLog tag itself is
 * fixed to TAG. File lines are built by the flattener from getDateTimeDisplay and pad.
 */
package com.zalmevel.teams.common;

import android.content.Context;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.Flattener2;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.zalmevel.teams.utils.AppUtils;

import java.util.Arrays;
import java.util.Calendar;

public class WLog {

    /**
     * Debug 模式 LogCat 日志输出.
     */
    private static final String TAG = "WeaverLog";

    static {
        XLog.init(LogLevel.NONE); // 默认关闭日志，调用setDebug开启
    }

    /**
     * Uses the default-zone Calendar; months are zero-based, hence the +1, and the year is not
     * padded, e.g. March 5 at 9:04:07 gives "<year>-03-05 09:04:07".
     */
    private static String getDateTimeDisplay(long timeMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMillis);
        return String.format("%1$s-%2$s-%3$s %4$s:%5$s:%6$s", "" + cal.get(Calendar.YEAR), pad(cal.get(Calendar.MONTH) + 1), pad(cal.get(Calendar.DAY_OF_MONTH)),
                pad(cal.get(Calendar.HOUR_OF_DAY)), pad(cal.get(Calendar.MINUTE)), pad(cal.get(Calendar.SECOND)));
    }

    /**
     * Replaces the initial NONE configuration with LogLevel.ALL; each file line reads "date
     * time|short level|TAG|message", where the message already holds the caller's "[ tag ] "
     * prefix.
     */
    public static void setDebug(Context context) {
        XLog.init(new LogConfiguration.Builder().logLevel(LogLevel.ALL).tag(TAG).build(), new AndroidPrinter(), new FilePrinter.Builder(AppUtils.getDocumentDir(context)).flattener(new Flattener2() {
            @Override
            public CharSequence flatten(long timeMillis, int level, String tag, String message) {
                return getDateTimeDisplay(timeMillis) + "|" + LogLevel.getShortLevelName(level) + "|" + tag + "|" + message;
            }
        }).fileNameGenerator(new DateFileNameGenerator()).build());
    }

    /**
     * Adds a leading zero below ten: 7 becomes "07", while 12 stays "12".
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        return "0" + String.valueOf(c);
    }

    public static void v(String tag, String msg) {
        XLog.v("[ " + tag + " ] " + msg);

    }

    public static void d(String tag, String msg) {
        XLog.d("[ " + tag + " ] " + msg);
    }

    public static void i(String tag, String msg) {
        XLog.i("[ " + tag + " ] " + msg);
    }

    public static void w(String tag, String msg) {
        XLog.w("[ " + tag + " ] " + msg);
    }

    public static void e(String tag, String msg) {
        XLog.e("[ " + tag + " ] " + msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        XLog.e("[ " + tag + " ] " + msg, tr);
    }

    /**
     * Like the overloads above, the "[ tag ] " prefix is added; the arguments follow as a
     * bracketed list.
     */
    public static void d(String tag, Object... args) {
        // Arrays.deepToString also expands nested arrays, e.g. d("X", 1, new int[]{2, 3}) logs "[
        // X ] [1, [2, 3]]"; a call with one String argument still resolves to the more specific
        // d(String, String).
        XLog.d("[ " + tag + " ] " + Arrays.deepToString(args));
    }

    /**
     * @see #d(String, Object...)
     */
    public static void e(String tag, Object... args) {
        // A call e(tag, msg, throwable) still resolves to the three-argument overload, which hands
        // the Throwable to XLog instead of printing it inside the list.
        XLog.e("[ " + tag + " ] " + Arrays.deepToString(args));
    }
}
