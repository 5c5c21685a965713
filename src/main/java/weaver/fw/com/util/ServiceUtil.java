/*
 * Scans the services the ActivityManager reports as running and compares each one's class name
 * with the given full name; no manager or no list gives false.
 */
package weaver.fw.com.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/** Whether a service of the program is running. */
public class ServiceUtil {

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every service, with no cap on the list.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
