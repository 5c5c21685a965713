/*
 * Keeps login and session values in one private SharedPreferences file, with static save and get
 * pairs that share a key constant for each entry. init must run first, because every method reads
 * the static appContext it sets and throws NullPointerException while that is null. Each save
 * opens the file, writes one entry through an Editor and calls apply, which updates the in-memory
 * copy at once and writes to disk later, so a get right after a save already sees the new value.
 * String getters return an empty string and boolean getters return false when nothing was saved,
 * and getServerEnum falls back to ServerEnum.formal.
 */
package com.zalmevel.teams.im.ettalk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmevel.teams.im.ettalk.model.ServerEnum;

import java.util.HashSet;
import java.util.Set;

public class SharePreferenceUtils {

    /**
     * These keys name entries inside the file, so changing a key's value stops reading whatever
     * was stored under the old name.
     */
    private static final String KEY_LOGIN_ACCOUNT = "KEY_LOGIN_ACCOUNT";
    private static final String KEY_LOGIN_ACCOUNTS = "KEY_LOGIN_ACCOUNTS";
    private static final String KEY_LOGIN_PASSWORD = "KEY_LOGIN_PASSWORD";
    private static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";
    private static final String KEY_REMEMBER_PASSWORD = "KEY_REMEMBER_PASSWORD";
    private static final String KEY_SESSION_ID = "KEY_SESSION_ID";
    private static final String KEY_LOGIN_USER_ID = "KEY_LOGIN_USER_ID";
    private static final String KEY_IM_TICKET = "KEY_IM_TICKET";
    private static final String KEY_IM_APP_KEY = "KEY_IM_APP_KEY";
    private static final String KEY_TENANT_KEY = "KEY_TENANT_KEY";
    private static final String KEY_GCID = "KEY_GCID";
    private static final String KEY_CID = "KEY_CID";

    private static final String KEY_SERVER_ENUM = "KEY_SERVER_ENUM";

    /**
     * Holds the application context rather than the caller's, so keeping it in a static field does
     * not hold on to an Activity that passed itself in; it is set only by init.
     */
    private static Context appContext;

    /**
     * Every method opens this same file name with MODE_PRIVATE, so all keys share one store.
     */
    private static final String DATA_SHARE_PREFERENCE = "DATA_SHARE_PREFERENCE";

    /**
     * Must be called before any other method; calling it again only replaces the stored context.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void saveLoginAccount(String loginAccount) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Passing null here removes the entry, so getLoginAccount then returns the empty default;
        // the same holds for the other putString and putStringSet saves.
        edit.putString(KEY_LOGIN_ACCOUNT, loginAccount);
        // apply reports no failure, so a failed disk write goes unnoticed while the in-memory
        // value is still updated.
        edit.apply();
    }

    public static String getLoginAccount() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        // An account that was never saved reads back as an empty string, not null.
        return sp.getString(KEY_LOGIN_ACCOUNT, "");
    }

    public static void saveLoginAccounts(Set<String> loginAccounts) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putStringSet(KEY_LOGIN_ACCOUNTS, loginAccounts);
        edit.apply();
    }

    public static Set<String> getLoginAccounts() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        // When a set is stored, this returns that set itself, which must not be changed in place:
        // copy it, add to the copy and pass the copy to saveLoginAccounts. When nothing is stored,
        // each call returns a new empty HashSet.
        return sp.getStringSet(KEY_LOGIN_ACCOUNTS, new HashSet<String>());
    }

    public static void saveLoginPassword(String loginPassword) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_LOGIN_PASSWORD, loginPassword);
        edit.apply();
    }

    public static String getLoginPassword() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(KEY_LOGIN_PASSWORD, "");
    }

    public static void rememberPassword(boolean remember) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(KEY_REMEMBER_PASSWORD, remember);
        edit.apply();
    }

    public static boolean isRememberPassword() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        // Reads false until rememberPassword(true) is saved; isAutoLogin uses the same false
        // default.
        return sp.getBoolean(KEY_REMEMBER_PASSWORD, false);
    }

    public static void saveAutoLogin(boolean isAutoLogin) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(KEY_AUTO_LOGIN, isAutoLogin);
        edit.apply();
    }

    public static boolean isAutoLogin() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_AUTO_LOGIN, false);
    }

    public static void saveSessionId(String sessionId) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_SESSION_ID, sessionId);
        edit.apply();
    }

    public static String getSessionId() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(KEY_SESSION_ID, "");
    }

    public static void saveLoginUserId(String loginUserId) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_LOGIN_USER_ID, loginUserId);
        edit.apply();
    }

    public static String getLoginUserId() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(KEY_LOGIN_USER_ID, "");
    }

    public static void saveImTicket(String imTicket) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_IM_TICKET, imTicket);
        edit.apply();
    }

    public static String getImTicket() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(KEY_IM_TICKET, "");
    }

    public static void saveImAppKey(String imAppKey) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_IM_APP_KEY, imAppKey);
        edit.apply();
    }

    public static String getImAppKey() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(KEY_IM_APP_KEY, "");
    }

    public static void saveTenantKey(String tenantKey) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_TENANT_KEY, tenantKey);
        edit.apply();
    }

    public static String getTenantKey() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(KEY_TENANT_KEY, "");
    }

    public static void saveGcid(String gcid) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_GCID, gcid);
        edit.apply();
    }

    public static String getGcid() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(KEY_GCID, "");
    }


    public static void saveCid(String cid) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KEY_CID, cid);
        edit.apply();
    }

    public static String getCid() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString(KEY_CID, "");
    }


    public static void saveServerEnum(ServerEnum serverEnum) {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Stores the constant's name, not its ordinal, so reordering ServerEnum constants keeps
        // saved values readable; a null argument throws NullPointerException here.
        edit.putString(KEY_SERVER_ENUM, serverEnum.name());
        edit.apply();
    }

    public static ServerEnum getServerEnum() {
        SharedPreferences sp = appContext.getSharedPreferences(DATA_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        String serverEnumName = sp.getString(KEY_SERVER_ENUM, "");
        // An unset key yields an empty string, and valueOf throws IllegalArgumentException for it
        // and for any name no longer in ServerEnum; the catch maps every such case to formal. For
        // example, a value saved under a constant that was later renamed reads back as formal.
        try {
            return ServerEnum.valueOf(serverEnumName);
        } catch (Exception e) {
            return ServerEnum.formal;
        }
    }


}
