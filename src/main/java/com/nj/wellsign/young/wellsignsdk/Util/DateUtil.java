/*
 * Formats the current time and tells whether a given day has passed. The date patterns are shared
 * static formatters using the device's default locale; only compareNowDate reads a date, and only
 * in the yyyy-MM-dd form.
 */
package com.nj.wellsign.young.wellsignsdk.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static final SimpleDateFormat DATE_TIME_STAMP1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat DATE_TIME_STAMP2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
    public static final SimpleDateFormat DATE_TIME_STAMP3 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_TIME_STAMP4 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
    private static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Current local time as year-month-day hours:minutes:seconds, in the 24-hour clock.
     */
    public static String getDateTime() {
        return DATE_TIME.format(new Date());
    }

    /**
     * True when today is after the given day (yyyy-MM-dd), or when the day can't be read.
     */
    public static boolean compareNowDate(String date) {
        try {
            Date end = DATE_TIME_STAMP1.parse(date);
            // The day counts as passed only after its last millisecond: midnight plus 86,400,000
            // ms minus 1, which is 23:59:59.999 local time. So on the given day itself the result
            // is false.
            return new Date().after(new Date(end.getTime() + 24L * 60 * 60 * 1000 - 1));
        } catch (ParseException | NullPointerException e) {
            // A null date makes parse throw NullPointerException, so unreadable and missing dates
            // both count as passed.
            return true;
        }
    }
}
