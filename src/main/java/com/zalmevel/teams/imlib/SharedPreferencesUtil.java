/*
 * A static store for IM login state, server hosts and per-user settings, all kept in one private
 * SharedPreferences file named by SP_NAME. init must run before any other method, because every
 * accessor calls through sContext and a null context throws NullPointerException. Each save uses
 * apply, which updates the in-memory values at once and writes to disk in the background, so a get
 * right after a save sees the new value. Getters return a default when a key was never saved or
 * after clear.
 */
package com.zalmevel.teams.imlib;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    /**
     * Name of the single preferences file. Changing it leaves values saved earlier in a file this
     * class no longer reads.
     */
    private static final String SP_NAME = "WEAVER_IM_SP";
    private static final String KEY_IM_APP_KEY = "KEY_IM_APP_KEY";
    private static final String KEY_IM_TICKET = "KEY_IM_TICKET";
    private static final String KEY_TENANT_KEY = "KEY_TENANT_KEY";
    private static final String KEY_G_CID = "KEY_G_CID";
    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    private static final String KEY_LOGIN_CID = "KEY_LOGIN_CID";
    private static final String KEY_LOGIN_UID = "KEY_LOGIN_UID";
    private static final String KEY_LOGIN_NAME = "KEY_LOGIN_NAME";
    private static final String KEY_LOGIN_AVATAR = "KEY_LOGIN_AVATAR";
    private static final String KEY_IM_HOST = "KEY_IM_HOST";
    private static final String KEY_ETEAMS_FILE_NOAUTH_HOST = "KEY_ETEAMS_FILE_NOAUTH_HOST";

    private static final String KEY_ETEAMS_SOCKET_RESOURCE_HOST = "KEY_ETEAMS_SOCKET_RESOURCE_HOST";
    private static final String KEY_ETEAMS_SOCKET_RESOURCE_VERSION = "KEY_ETEAMS_SOCKET_RESOURCE_VERSION";
    /**
     * Public prefix. The stored key is this prefix followed by a group id.
     */
    public static final String KEY_SHOW_GROUP_MEMBER_NAME = "KEY_SHOW_GROUP_MEMBER_NAME";
    private static final String KEY_ALLOW_RE_LOGIN = "KEY_ALLOW_RE_LOGIN";
    private static final String KEY_SYS_GROUP_RESOURCE = "KEY_SYS_GROUP_RESOURCE";
    private static final String KEY_SYS_GROUP_RESOURCE_VERSION = "KEY_SYS_GROUP_RESOURCE_VERSION";

    /**
     * Set only by init, and null until then.
     */
    private static Context sContext;

    public SharedPreferencesUtil() {
    }

    public static void init(Context context)
    {
        // Stores the application context rather than the one passed in, so the static field never
        // holds an Activity.
        sContext = context.getApplicationContext();
    }

    /**
     * Returns the same file every accessor here uses, so edits made through it are seen by the
     * getters.
     */
    public static SharedPreferences getSharedPreferences()
    {
        return sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void clear()
    {
        // Removes every key, including hosts, login data and per-group flags. Afterwards the host
        // getters fall back to their built-in defaults and the other string getters to an empty
        // string.
        sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void saveImAppKey(String appKey) {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_IM_APP_KEY, appKey).apply();
    }

    public static String getImAppKey() {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when nothing was saved, so an unsaved key looks the
        // same as a saved empty one. The other login getters behave the same way.
        return sp.getString(KEY_IM_APP_KEY, "");
    }

    public static void saveImTicket(String ticket) {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_IM_TICKET, ticket).apply();
    }

    public static String getImTicket() {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_IM_TICKET, "");
    }

    public static void saveTenantKey(String tenantKey) {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_TENANT_KEY, tenantKey).apply();
    }

    public static String getTenantKey() {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_TENANT_KEY, "");
    }

    public static void saveGCid(String gCid) {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_G_CID, gCid).apply();
    }

    public static String getGCid() {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_G_CID, "");
    }

    public static void saveDeviceId(String deviceID) {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_DEVICE_ID, deviceID).apply();
    }

    public static String getDeviceId() {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_DEVICE_ID, "");
    }

    public static void saveLoginCid(String loginCid) {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_LOGIN_CID, loginCid).apply();
    }

    public static String getLoginCid() {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_LOGIN_CID, "");
    }

    public static void saveLoginUid(String loginUid) {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_LOGIN_UID, loginUid).apply();
    }

    public static String getLoginUid() {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_LOGIN_UID, "");
    }

    public static void saveLoginName(String loginName) {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_LOGIN_NAME, loginName).apply();
    }

    public static String getLoginName() {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_LOGIN_NAME, "");
    }

    public static void saveLoginAvatar(String avatarUrl) {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_LOGIN_AVATAR, avatarUrl).apply();
    }

    public static String getLoginAvatar() {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_LOGIN_AVATAR, "");
    }

    public static void saveImHost(String host)
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_IM_HOST, host).apply();
    }

    public static String getImHost()
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Unlike the login values, the hosts have a non-empty default, so URLs can be built before
        // any host is saved.
        return sp.getString(KEY_IM_HOST, "https://im.chatservice.example/");
    }

    public static void saveEteamsNoAuthFileHost(String host)
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_ETEAMS_FILE_NOAUTH_HOST, host).apply();
    }

    public static String getEteamsNoAuthFileHost()
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // DefaultFileUrlGenerator reads this for every URL it builds and appends its paths
        // directly, so a saved value must end with a slash.
        return sp.getString(KEY_ETEAMS_FILE_NOAUTH_HOST, "https://dl.chatservice.example/");
    }

    public static void saveSocketResourceHost(String host)
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_ETEAMS_SOCKET_RESOURCE_HOST, host).apply();
    }

    public static String getSocketResourceHost()
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_ETEAMS_SOCKET_RESOURCE_HOST, "https://cdn.chatservice.example/cdnstatic/");
    }

    public static void saveSocketResourceVersion(int version)
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The key appends the login cid and then the uid, so each account keeps its own version.
        // For cid 7 and uid 42, the key is KEY_ETEAMS_SOCKET_RESOURCE_VERSION742. Save and get
        // must run with the same login data stored, or they address different entries.
        sp.edit().putInt(KEY_ETEAMS_SOCKET_RESOURCE_VERSION+getLoginCid()+getLoginUid(), version).apply();
    }

    public static int getSocketResourceVersion()
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns 0 when this account has no stored version. Before login, cid and uid are empty,
        // so the bare key is used.
        return sp.getInt(KEY_ETEAMS_SOCKET_RESOURCE_VERSION+getLoginCid()+getLoginUid(), 0);
    }

    public static void saveGroupMemberNameVisible(String gid, boolean isVisible)
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Keeps one flag per group, keyed by the prefix plus gid.
        sp.edit().putBoolean(KEY_SHOW_GROUP_MEMBER_NAME+gid, isVisible).apply();
    }

    public static boolean isGroupMemberNameVisible(String gid)
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so member names show in any group that was never configured.
        return sp.getBoolean(KEY_SHOW_GROUP_MEMBER_NAME+gid, true);
    }

    public static void saveAllowReLogin(boolean isAllow)
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_ALLOW_RE_LOGIN, isAllow).apply();
    }

    public static boolean isAllowReLogin()
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // False unless re-login was explicitly allowed.
        return sp.getBoolean(KEY_ALLOW_RE_LOGIN, false);
    }

    public static void saveSysGroupResource(String res)
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_SYS_GROUP_RESOURCE, res).apply();
    }

    public static String getSysGroupResource()
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_SYS_GROUP_RESOURCE, "");
    }

    public static void saveSysGroupResourceVersion(int version)
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Unlike the socket resource version, this is a single entry shared by all logins.
        sp.edit().putInt(KEY_SYS_GROUP_RESOURCE_VERSION, version).apply();
    }

    public static int getSysGroupResourceVersion()
    {
        SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns 0 when never saved.
        return sp.getInt(KEY_SYS_GROUP_RESOURCE_VERSION, 0);
    }

}
