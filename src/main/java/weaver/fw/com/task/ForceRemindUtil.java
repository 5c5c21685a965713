package weaver.fw.com.task;

import android.app.NotificationManager;
import android.content.Context;

import weaver.fw.com.WeaverApplication;

/** The insistent reminder to clock in or out: stopped when the user logs out or changes account. */
public class ForceRemindUtil {
    /** The tag of the reminder's notifications. */
    public static final String ATTENDANCE_REMIND_TAG = "attendance_force_remind";

    public static void stopAttendanceForceRemind(Context context) {
        WeaverApplication.mPref.edit().putBoolean(ATTENDANCE_REMIND_TAG, false).commit();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(ATTENDANCE_REMIND_TAG, 0);
        }
    }
}
