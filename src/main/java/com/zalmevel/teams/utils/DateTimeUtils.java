package com.zalmevel.teams.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times (milliseconds) as the message lists show them.
 */
public class DateTimeUtils {

    /**
     * Today: "HH:mm"; this year: "MM-dd HH:mm"; before: "yyyy-MM-dd HH:mm".
     */
    public static String getDateTimeDisplay(long time) {
        return display(time, "MM-dd HH:mm", "yyyy-MM-dd HH:mm");
    }

    /**
     * Today: "HH:mm"; this year: "MM-dd"; before: "yyyy-MM-dd".
     */
    public static String getSimpleDateTimeDisplay(long time) {
        return display(time, "MM-dd", "yyyy-MM-dd");
    }

    /** time as "HH:mm" today, in thisYear's pattern this year, in before's pattern before. */
    private static String display(long time, String thisYear, String before) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern;
        if (isSameDay(now, then)) {
            pattern = "HH:mm";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = thisYear;
        } else {
            pattern = before;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
