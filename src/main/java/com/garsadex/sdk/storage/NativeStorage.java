/*
 * Maps each SDK setting onto one key of a single private SharedPreferences file, with a prefix per
 * family of values. The prefixes let one user key hold a gesture passcode, an error count, a
 * frozen time and a config value side by side without clashing. Reads fall back to a default when
 * the key is absent. Writes use commit, which writes synchronously and blocks the caller until the
 * value is on disk. Every call fetches the preferences through SandboxManager.getContext(), so
 * that context has to be set before any method here runs.
 */
package com.garsadex.sdk.storage;

import android.content.SharedPreferences;
import android.content.Context;

import com.garsadex.sandbox.SandboxManager;

/**
 * The SDK's settings store, kept in the app's private preferences. The global and per-user values
 * are written through DataStorageManager; the session values (ticket, line, address, login name,
 * server version, app list, SSO info, ...) are written by a login at the VPN gateway, which can't
 * be reached, so they read as empty (or false, 0, not authenticated).
 */
class NativeStorage {
    /**
     * The file name; changing it leaves every value already stored behind in the old file, and
     * reads start again from their defaults.
     */
    private static final String PREFS = "garsadex_native_storage";
    /**
     * Prefixes keep the families apart: for user key "u1" the gesture passcode sits at
     * "gesture.u1", its error count at "gesture_err.u1" and its frozen time at "frozen.u1".
     */
    private static final String PREFIX_DATA = "data.";
    private static final String PREFIX_SESSION = "session.";
    private static final String PREFIX_GESTURE = "gesture.";
    private static final String PREFIX_GESTURE_ERR = "gesture_err.";
    private static final String PREFIX_FROZEN = "frozen.";
    private static final String PREFIX_USER_CONFIG = "user_config.";
    /**
     * These two keys carry no prefix: each holds one value for the whole app, not one per user.
     */
    private static final String KEY_HIDDEN_TIME = "hidden_time";
    private static final String KEY_NATIVE_AUTH = "native_auth";

    /**
     * Fetched again on each call instead of being kept in a field, so it works only once
     * SandboxManager has a context.
     */
    private static SharedPreferences prefs() {
        return SandboxManager.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing session value reads as "", never null, so callers can call length() or equals() on
     * it directly.
     */
    private static String session(String name) {
        return prefs().getString(PREFIX_SESSION + name, "");
    }

    /**
     * Unlike the session values, a missing data key gives null, so callers can tell a key that was
     * never set from one set to "".
     */
    static String nativeGetData(String key) {
        return prefs().getString(PREFIX_DATA + key, null);
    }

    /**
     * Passing a null value removes the key, so a later nativeGetData returns null again.
     */
    static void nativeSetData(String key, String value) {
        prefs().edit().putString(PREFIX_DATA + key, value).commit();
    }

    static String nativeGetTwfid() {
        return session("twfid");
    }

    static boolean nativeIsTicketEnable() {
        // A flag counts as on only when the stored text is exactly "1"; "true", "yes" or "" all
        // read as false.
        return "1".equals(session("ticket_enable"));
    }

    static String nativeGetTicketCode() {
        return session("ticket_code");
    }

    static String nativeGetTicketType() {
        return session("ticket_type");
    }

    static String nativeGetServerVersion() {
        return session("server_version");
    }

    static String nativeGetAuthStatus() {
        String status = session("auth_status");
        // An empty status is mapped to "AuthStatusNone", so callers always get a named state back.
        return status.length() == 0 ? "AuthStatusNone" : status;
    }

    static String nativeGetAppListXml() {
        return session("app_list");
    }

    static String nativeGetSSOInfoXml() {
        return session("sso_info");
    }

    static String nativeGetLoginName() {
        return session("login_name");
    }

    static String nativeGetAuthCipher() {
        return session("auth_cipher");
    }

    static String nativeGetGMVersion() {
        return session("gm_version");
    }

    static boolean nativeIsAntiMITMEnable() {
        return "1".equals(session("anti_mitm"));
    }

    static String nativeGetMessageDigest() {
        return session("message_digest");
    }

    static String nativeGetSelectedLine() {
        return session("selected_line");
    }

    static String nativeGetVPNAddress() {
        return session("vpn_address");
    }

    static String nativeIsCanCreateShortcut() {
        return session("can_create_shortcut");
    }

    static String nativeGetSelectedLineUrl() {
        return session("selected_line_url");
    }

    static String nativeGetSelectedDomainUrl() {
        return session("selected_domain_url");
    }

    static String nativeGetInputLineUrl() {
        return session("input_line_url");
    }

    static String nativeGetExitButton() {
        return session("exit_button");
    }

    static boolean nativeIsAllowChangeWallpaper() {
        return "1".equals(session("allow_change_wallpaper"));
    }

    static boolean nativeIsPubUser() {
        return "1".equals(session("pub_user"));
    }

    static long nativeGetLockIntervalTime() {
        String value = session("lock_interval");
        // Empty reads as 0 and "300" as 300; any other text that is not a number makes
        // Long.parseLong throw NumberFormatException to the caller.
        return value.length() == 0 ? 0 : Long.parseLong(value);
    }

    static void nativeSetGesturePasscode(String userKey, String passcode) {
        prefs().edit().putString(PREFIX_GESTURE + userKey, passcode).commit();
    }

    static String nativeGetGesturePasscode(String userKey) {
        // "" means no passcode has been set for that user.
        return prefs().getString(PREFIX_GESTURE + userKey, "");
    }

    static void nativeSetGestureUnLockErrTimes(String userKey, int times) {
        prefs().edit().putInt(PREFIX_GESTURE_ERR + userKey, times).commit();
    }

    static int nativeGetGestureUnLockErrTimes(String userKey) {
        // 0 when no failed unlock has been recorded for that user.
        return prefs().getInt(PREFIX_GESTURE_ERR + userKey, 0);
    }

    static void nativeSetHiddenTime(long time) {
        prefs().edit().putLong(KEY_HIDDEN_TIME, time).commit();
    }

    static long nativeGetHiddenTime() {
        // 0 when no hidden time has ever been stored.
        return prefs().getLong(KEY_HIDDEN_TIME, 0);
    }

    static void nativeSetNativeAuthEnable(boolean enable) {
        prefs().edit().putBoolean(KEY_NATIVE_AUTH, enable).commit();
    }

    static boolean nativeGetNativeAuthEnable() {
        // Off unless nativeSetNativeAuthEnable(true) has been called.
        return prefs().getBoolean(KEY_NATIVE_AUTH, false);
    }

    static void nativeSetFrozenTime(String userKey, long time) {
        prefs().edit().putLong(PREFIX_FROZEN + userKey, time).commit();
    }

    static long nativeGetFrozenTime(String userKey) {
        // 0 for a user who has never been frozen.
        return prefs().getLong(PREFIX_FROZEN + userKey, 0);
    }

    static void nativeSetUserNativeAuthConfig(String key, String value) {
        prefs().edit().putString(PREFIX_USER_CONFIG + key, value).commit();
    }

    static String nativeGetUserNativeAuthConfig(String key) {
        // "" when the key was never written.
        return prefs().getString(PREFIX_USER_CONFIG + key, "");
    }
}
