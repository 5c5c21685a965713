package weaver.fw.com.view.patternlockview;

import android.content.SharedPreferences;

import weaver.fw.com.WeaverApplication;

/**
 * The gesture lock of the logged-in user: whether it is on, whether a pattern is set, and the marks
 * that let the user leave the program for a moment (camera, phone call, a relogin) without being
 * asked for the pattern on return.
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

    /** The user has just logged in again (true) or the mark was used (false). */
    public static void setReLoginSymb(boolean relogin) {
        pref().edit().putBoolean(KEY_RELOGIN, relogin).commit();
    }
}
