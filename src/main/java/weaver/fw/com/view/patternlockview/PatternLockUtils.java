package weaver.fw.com.view.patternlockview;

import android.app.Activity;
import android.content.SharedPreferences;

import weaver.fw.com.CheckPatternViewActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.WelcomeActivity;

/**
 * The gesture lock of the logged-in user: whether it is on, whether a pattern is set, and the
 * marks that decide when the pattern is asked: the relogin mark (a start with the kept login, or
 * a return of the program from the background) asks it on the next screen that shows; the mark
 * of leaving on purpose (camera, phone call) spares that asking once.
 */
public class PatternLockUtils {
    private static final String KEY_OPEN = "isOpenPattern";
    private static final String KEY_PATTERN = "pattern";
    private static final String KEY_THIRD_CHANGE = "thirdPatternChange";
    private static final String KEY_RELOGIN = "patternReLogin";

    private static String user() {
        return WeaverApplication.application.getServerAddress() + WeaverApplication.application.getBaseUserId();
    }

    private static SharedPreferences pref() {
        return WeaverApplication.mPref;
    }

    public static boolean isOpenPattern() {
        return pref().getBoolean(user() + KEY_OPEN, false);
    }

    public static boolean hasPattern() {
        return pref().getString(user() + KEY_PATTERN, "").length() > 0;
    }

    /** Removes the user's pattern and turns the lock off. */
    public static void clearAllPattern() {
        pref().edit().remove(user() + KEY_PATTERN).putBoolean(user() + KEY_OPEN, false).commit();
    }

    /** Turns the lock on or off; the stored pattern stays. */
    public static void setPatternMode(boolean mode) {
        pref().edit().putBoolean(user() + KEY_OPEN, mode).commit();
    }

    /** The user leaves for another app on purpose; the next return asks for no pattern. */
    public static void setThirdChangeSymb() {
        pref().edit().putBoolean(KEY_THIRD_CHANGE, true).commit();
    }

    public static boolean isThirdPatternChange() {
        return pref().getBoolean(KEY_THIRD_CHANGE, false);
    }

    public static void resetAllthirdChangeSymb() {
        pref().edit().putBoolean(KEY_THIRD_CHANGE, false).commit();
    }

    /** The user comes back with the kept login (true), or the mark was used (false). */
    public static void setReLoginSymb(boolean relogin) {
        pref().edit().putBoolean(KEY_RELOGIN, relogin).commit();
    }

    /** The program's screen in front (between its onResume and onPause), if any. */
    private static Activity front;

    /**
     * A screen of the program comes to the front: where the relogin mark is set, it is used, and
     * the pattern is asked (CheckPatternViewActivity, before this screen can be used) when the
     * user is logged in with the lock on and did not leave on purpose. The welcome screen leaves
     * the mark to the screen it opens.
     */
    public static void onScreenResume(Activity activity) {
        front = activity;
        if (activity instanceof WelcomeActivity || !pref().getBoolean(KEY_RELOGIN, false)) {
            return;
        }
        setReLoginSymb(false);
        if (isThirdPatternChange()) {
            resetAllthirdChangeSymb();
            return;
        }
        if (!pref().getBoolean("isLogOut", false) && isOpenPattern() && hasPattern()
                && !(activity instanceof CheckPatternViewActivity)) {
            CheckPatternViewActivity.startPatternCheck(activity);
        }
    }

    public static void onScreenPause(Activity activity) {
        if (front == activity) {
            front = null;
        }
    }

    /**
     * A screen stops with no screen of the program in front (none, or one that is closing): the
     * program went to the background.
     */
    public static void onScreenStop(Activity activity) {
        if ((front == null || front.isFinishing()) && !activity.isFinishing() && !activity.isChangingConfigurations()) {
            setReLoginSymb(true);
        }
    }
}
