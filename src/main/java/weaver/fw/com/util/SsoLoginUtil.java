/*
 * Handles the single sign-on side of login and logout. It stores what the SSO endpoint returns,
 * syncs the UI language with the server, and sends the user to the main screen, a custom web login
 * page or the native login screen. A typical path starts with SsoLoginJSMethod posting the SSO
 * key. ssoCacheData then saves the token, user and config, and updateLanguageAndGoToMain2 fetches
 * the language pack before goToMainActivity2 opens MainActivity. The methods share state through
 * WeaverApplication (static config, mPref preferences, settingInfo, server address) and the token
 * held by OkHttpHelper, so the application and its server address must be set up first. Logout
 * clears that state and the WebView data before showing a login page again, and openUrlInWebview
 * turns a shared link message into a URL to open.
 */
package weaver.fw.com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.sqlite.CommonSqlHelper;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.sqlite.EM_DataBase;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.xmpp.MessageService;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.provider.ExtendInputProvider;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.LoginActivity;
import weaver.fw.com.MainActivity;
import weaver.fw.com.ServerActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.Config;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.bean.LoginInfo;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.task.ForceRemindUtil;

public class SsoLoginUtil {
    /**
     * Saves the result of a successful SSO login. The token goes to OkHttpHelper first. A Contacts
     * record is built from the response and placed in the saved Config, which is loaded from file
     * or created when none is stored. The account is added to the history table, the config is
     * written back, the theme config is cached and the per-user database is checked. Exceptions
     * from the final writes and requests propagate to the caller.
     */
    public static void ssoCacheData(Activity activity, JSONObject data) throws Exception {
        String server = WeaverApplication.application.getServerAddress();
        String access_token = ActivityUtil.getDataFromJson(data, "access_token");
        OkHttpHelper.getInstance(activity).setAccess_token(access_token);//保存token信息
        Contacts contacts = new Contacts();
        contacts.operationLogId = ActivityUtil.getDataFromJson(data, "operationLogId");//操作日志的id
        contacts.gender = ActivityUtil.getDataFromJson(data, "gender");//用户性别
        contacts.nickName = ActivityUtil.getDataFromJson(data, "base_nick_name");// 用户昵称
        contacts.mobile = ActivityUtil.getDataFromJson(data, "mobile");//手机号
        contacts.avatar = ActivityUtil.getDataFromJson(data, "avatar");//头像
        contacts.userName = ActivityUtil.getDataFromJson(data, "base_user_name");//账号
        contacts.userId = ActivityUtil.getDataFromJson(data, "base_user_id");
        contacts.email = null;
        contacts.birthday = ActivityUtil.getDataFromJson(data, "birthday");// 生日
        contacts.work_status_icon = ActivityUtil.getDataFromJson(data, "work_cond_icon");//工作状态的图标
        contacts.work_status_text = ActivityUtil.getDataFromJson(data, "work_cond_txt");//工作状态文本
        contacts.server = server;
        // The application-wide user id and name are set before the config is saved, so later code
        // that reads them sees the new user even if a later step throws.
        WeaverApplication.application.setBaseUserId(contacts.userId);
        WeaverApplication.application.setCurrentUserName(contacts.userName);
        // If reading the stored config throws, the error is only printed and the config already in
        // memory is updated and written instead.
        try {
            WeaverApplication.config = (Config) ObjectToFile.readObject(activity, "config", null);
            if (WeaverApplication.config == null) {
                WeaverApplication.config = new Config();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        WeaverApplication.config.contacts = contacts;
        WeaverApplication.config.msg_token = access_token;

        // The history check runs before the config is written; it uses the same response key as
        // contacts.userName, so both hold the same account name.
        checkAndInsertAccount(activity, ActivityUtil.getDataFromJson(data, "base_user_name"));

        ObjectToFile.writeObject(activity, WeaverApplication.config, "config", null);

        // The theme request runs after the token was set on OkHttpHelper, so it goes out with the
        // helper already holding the new token.
        WeaverUtil.cacheServerConfigData(activity, server, server + "/api/theme/client/get?client_type=3");

        EM_DataBase.checkSHUDB(activity, (server + contacts.userId).replace(".", "").replace("/", "").replace(":", "").replace("https", "").replace("http", ""));

    }

    /**
     * Clears the logged-out flag so the next start is not treated as logged out, then opens
     * MainActivity with the SSO marker and current server. The caller is finished so Back does not
     * return to the login flow.
     */
    public static void goToMainActivity(Activity activity) {
        WeaverApplication.mPref.edit().putBoolean("isLogOut", false).apply();
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        intent.putExtra("isFromSsologin", true);
        intent.putExtra("server", WeaverApplication.application.getServerAddress());
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same as goToMainActivity but also passes a link URL for MainActivity to open after login.
     */
    public static void goToMainActivity2(Activity activity, String url) {
        WeaverApplication.mPref.edit().putBoolean("isLogOut", false).apply();
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        intent.putExtra("linkurl", url);
        intent.putExtra("isFromSsologin", true);
        intent.putExtra("server", WeaverApplication.application.getServerAddress());
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 进入设置服务器页面
     */
    public static void goToServerActivity(Activity activity) {
        // The isFromSwitchAccount extra tells ServerActivity it was opened while switching
        // accounts; the calling activity is finished.
        Intent intent = new Intent(activity, ServerActivity.class);
        intent.putExtra("isFromSwitchAccount", true);//是否为切换账号
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * WebView objects must be created on the main thread, so calls from other threads are posted
     * to the main looper instead of running directly.
     */
    public static void goToSsoLogin(final Activity activity) {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            goTosslLoginInMainThread(activity);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    goTosslLoginInMainThread(activity);
                }
            });
        }
    }

    /**
     * Follows exactly the same path as goToSsoLogin.
     */
    public static void goToSsoLogin2(final Activity activity) {

        if (Looper.getMainLooper() == Looper.myLooper()) {
            goTosslLoginInMainThread(activity);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    goTosslLoginInMainThread(activity);
                }
            });
        }
    }

    /**
     * Wipes cookies, cache, history and web storage for both WebView implementations, then opens
     * the custom login page. Each implementation is cleaned in its own try block, so if one throws
     * (for example when its library fails to load) the other is still cleared and the login page
     * still opens.
     */
    private static void goTosslLoginInMainThread(Activity activity) {

        try {
            WebViewUtil.getInstance().clearWebViewCookie(activity);
            WebView webView = new WebView(activity);
            webView.getSettings().setSavePassword(false);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            webView.clearHistory();
            /*
            *   webview加载一个空页面，然后移除系统注入的这几个js接口，防止被利用
            * */
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");

            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The second WebView class is cleaned the same way as the platform one above.
        try {
            com.tencent.smtt.sdk.WebView webView=new com.tencent.smtt.sdk.WebView(activity);
            webView.getSettings().setSavePassword(false);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearCache(true);
            webView.clearHistory();
            /*
            *   webview加载一个空页面，然后移除系统注入的这几个js接口，防止被利用
            * */
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            WebStorage.getInstance().deleteAllData();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Screenshots are blocked only when a config is loaded and asks for it; with no config the
        // login page allows them.
        boolean no_screenshot = WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot;

        //自定义登入页面
        WebViewActivity.startActivity(activity, WeaverApplication.application.getServerAddress(), SsoLoginUtil.getCustomLoginPage(), "登录", false, true, no_screenshot);
    }


    /**
     * 进入本地登录页面
     */
    public static void goToNativeLogin(Activity activity) {
        // The caller is not finished, so it stays on the back stack under LoginActivity.
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Logs out in two stages. A background task resets local flags, disconnects messaging and
     * calls the server logout endpoint. Then, on the UI thread, the token is cleared, the next
     * screen is opened and all tracked activities are closed. isFromCheck only adds the from_check
     * extra on the native login route.
     */
    public static void logoutAndGoToNativeOrSsoLogin(final Activity activity, boolean no_screenshot, final boolean isFromCheck) throws Exception {
        final String[] errmsg = {null};
        // The callable does network and disk work off the UI thread while a progress text is
        // shown.
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "loggouting"), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                //重置主题版本
                ObjectToFile.writeObject(activity, "", "theme_version", "");
                // The logged-out flag is set at the start so it is already stored even if a later
                // step throws and the error callback runs.
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).apply();
                try {
                    // Logs the current stack to a file so the cause of each logout can be traced
                    // later.
                    LogUtils.writeLog2File("logout/logoutAndGoToNativeOrSsoLogin", Log.getStackTraceString(new Throwable()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //断开融云
                RongIM.getInstance().disconnectionXmpp();
                //断开应用通知
                MessageService.getInstance().destoryLoginThread();
                //清除讨论组成员缓存
                try {
                    RongContext.getInstance().getCacheSyncDiscussionMember().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed logout request is only printed; logoutJson then stays null and local
                // logout continues regardless.
                String restUrl = WeaverApplication.application.getServerAddress() + "/api/passport/logout";
                JSONObject logoutJson = null;
                try {
                    logoutJson = OkHttpHelper.getInstance(activity).getAndGetJson(restUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String errcode = ActivityUtil.getDataFromJson(logoutJson, "errcode");
                // The local database is closed whatever the server answered.
                EM_DBHelper.getEMDBHelper().closeDB();
                if (!"0".equals(errcode)) {
                    errmsg[0] = ActivityUtil.getDataFromJson(logoutJson, "errmsg");
                }
                // The callable returns true whenever it finishes; the error callback only runs if
                // an unguarded step above throws.
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {

                ForceRemindUtil.stopAttendanceForceRemind(activity);

                // commit writes the flag synchronously, so it is stored before closeAll tears down
                // the activities.
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();

                try {
                    RongIM.getInstance().logoutRtmClient();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //应用通知
                try {
                    RongContext.getInstance().mNotificationCache.map.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Clearing the token here keeps any later request from carrying the old session.
                OkHttpHelper.getInstance(activity).setAccess_token(null);
                // A configured custom login page wins over the native LoginActivity.
                if (isHasCustomLoginPage()) {
                    goToSsoLogin(activity);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    if (isFromCheck) {
                        intent.putExtra("from_check", true);
                    }
                    intent.putExtra("server", WeaverApplication.application.getServerAddress());
                    intent.putExtra("isOpenMultiLanguage", LanguageUtil.getMutiLanguageStatus(activity));
                    activity.startActivity(intent);
                }
                // Closed after the next screen has been started, so the app is never left with no
                // activity to show.
                AppClose.getInstance().closeAll();
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {
                // On failure the user is sent to the server setup screen instead of a login page,
                // again with the token cleared.
                ExceptionWorkAndToast.ExceptionToast(activity, result);
                OkHttpHelper.getInstance(activity).setAccess_token(null);
                Intent intent = new Intent(activity, ServerActivity.class);
                activity.startActivity(intent);
                AppClose.getInstance().closeAll();
            }
        }, false, no_screenshot);
    }

    /**
     * Returns the custom login page from the cached server settings, or "" when the settings have
     * no login info.
     */
    public static String getCustomLoginPage() {
        LoginInfo loginInfo = WeaverApplication.settingInfo.getLogin_info();
        if (loginInfo != null) {
            String custom_login_page = loginInfo.getCustom_login_page();
            return custom_login_page;
        }
        return "";
    }

    /**
     * True only when a custom login page is set and not empty.
     */
    public static boolean isHasCustomLoginPage() {
        String customLoginPage = getCustomLoginPage();
        if (!TextUtils.isEmpty(customLoginPage)) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前的语言标识
     */
    public static String getCurrentLanguageTag(Activity activity) {
        return SPUtil.getInstance(activity).getCurrentLanguageTag();
    }

    /**
     * Fetches and applies the server language pack for lang_tag, then opens MainActivity when
     * isNeedSwitch is 1. Any other isNeedSwitch value updates the language without navigating.
     */
    public static void updateLanguageAndGoToMain(final Activity activity, final int isNeedSwitch, final String lang_tag) throws Exception {

        // The fetch is skipped only when navigation is wanted and there is nothing to change. For
        // example, current tag "en" and lang_tag "en" with isNeedSwitch 1 goes straight to main.
        // The same tags with isNeedSwitch 0 still fetch.
        if ((TextUtils.isEmpty(lang_tag) || getCurrentLanguageTag(activity).equals(lang_tag)) && isNeedSwitch == 1) {
            goToMainActivity(activity);
            return;
        }

        EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                String currentLanguageVersion = SPUtil.getInstance(activity).getCurrentLanguageVersion();
                String server = WeaverApplication.application.getServerAddress();
                // The locally cached language version is sent along with the requested tag.
                String url = server + "/api/lang/client/detail?client_type=3&lang_tag=" + lang_tag + "&version=" + currentLanguageVersion;
                JSONObject object = OkHttpHelper.getInstance(activity).getAndGetJson(url);
                String new_version = ActivityUtil.getDataFromJson(object, "version");

                // The returned version is saved before errcode is checked, so an error response
                // also overwrites the cached version.
                SPUtil.getInstance(activity).saveCurrentLanguageVersion(new_version);

                if ("0".equals(ActivityUtil.getDataFromJson(object, "errcode"))) {
                    String json_lang_detail = ActivityUtil.getDataFromJson(object, "lang_detail");
                    saveMultiLanguageCacheData(activity, json_lang_detail);
                    try {
                        // The extension input providers are removed from private and discussion
                        // chats after the new language is loaded; failures here do not stop the
                        // update.
                        RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.PRIVATE, ExtendInputProvider.class);
                        RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.DISCUSSION, ExtendInputProvider.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //清空主题版本，强制刷新服务器配置缓存
                    String serverConfig = server + "/api/theme/client/get?client_type=3";
                    // The theme version is cleared first so cacheServerConfigData reloads the
                    // server config in the new language.
                    ObjectToFile.writeObject(activity, "", "theme_version", "");
                    WeaverUtil.cacheServerConfigData(activity, server, serverConfig);
                    return true;
                } else {
                    // On a non-zero errcode the language cache is emptied and false is returned,
                    // so the callback does not record lang_tag as the selected language.
                    clearMultiLanguageCacheData(activity);
                    return false;
                }
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                // Only a successful pack download saves lang_tag as the chosen language;
                // navigation below happens either way when isNeedSwitch is 1.
                if (result) {//需要切换语言
                    LocalManageUtil.saveSelectLanguage(activity, lang_tag);
                    LogUtils.showErrorLog("sso_debug", "SsoLoginUtil的updateLanguageAndGoToMain（）：" + lang_tag);
                }
                if (isNeedSwitch == 1) {
                    goToMainActivity(activity);
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {
                // Errors are only shown as a toast; the user stays on the current screen.
                ExceptionWorkAndToast.ExceptionToast(activity, result);
            }
        }, false, false);
    }

    /**
     * Same flow as updateLanguageAndGoToMain but forwards a link URL to MainActivity.
     */
    public static void updateLanguageAndGoToMain2(final Activity activity, final int isNeedSwitch, final String lang_tag, final String url) throws Exception {

        if ((TextUtils.isEmpty(lang_tag) || getCurrentLanguageTag(activity).equals(lang_tag)) && isNeedSwitch == 1) {
            goToMainActivity2(activity, url);
            return;
        }

        EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                String currentLanguageVersion = SPUtil.getInstance(activity).getCurrentLanguageVersion();
                String server = WeaverApplication.application.getServerAddress();
                // This local url is the language API address and shadows the parameter only inside
                // call(); the callback below still uses the link URL parameter.
                String url = server + "/api/lang/client/detail?client_type=3&lang_tag=" + lang_tag + "&version=" + currentLanguageVersion;
                JSONObject object = OkHttpHelper.getInstance(activity).getAndGetJson(url);
                String new_version = ActivityUtil.getDataFromJson(object, "version");

                SPUtil.getInstance(activity).saveCurrentLanguageVersion(new_version);

                if ("0".equals(ActivityUtil.getDataFromJson(object, "errcode"))) {
                    String json_lang_detail = ActivityUtil.getDataFromJson(object, "lang_detail");
                    saveMultiLanguageCacheData(activity, json_lang_detail);
                    try {
                        RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.PRIVATE, ExtendInputProvider.class);
                        RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.DISCUSSION, ExtendInputProvider.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //清空主题版本，强制刷新服务器配置缓存
                    String serverConfig = server + "/api/theme/client/get?client_type=3";
                    ObjectToFile.writeObject(activity, "", "theme_version", "");
                    WeaverUtil.cacheServerConfigData(activity, server, serverConfig);
                    return true;
                } else {
                    clearMultiLanguageCacheData(activity);
                    return false;
                }
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                if (result) {//需要切换语言
                    LocalManageUtil.saveSelectLanguage(activity, lang_tag);
                    LogUtils.showErrorLog("sso_debug", "SsoLoginUtil的updateLanguageAndGoToMain（）：" + lang_tag);
                }
                if (isNeedSwitch == 1) {
                    goToMainActivity2(activity, url);
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception result) {
                ExceptionWorkAndToast.ExceptionToast(activity, result);
            }
        }, false, false);
    }

    /**
     * Stores the raw language JSON to file and merges its entries into the shared in-memory
     * language map. Empty input returns early and leaves both untouched.
     */
    public static void saveMultiLanguageCacheData(Activity activity, String json_lang_detail) {

        if (TextUtils.isEmpty(json_lang_detail))
            return;

        HashMap<String, String> multiLanguageHashMap = LanguageUtil.getMultiLanguageHashMap();

        ObjectToFile.writeObjectInMultiLanguage(activity, json_lang_detail.toString(), "langDetailList", "");
        // putAll overwrites keys already in the map and keeps keys the new pack lacks; an empty or
        // unparsable pack leaves the map as it was.
        Map<String, String> strMap = LanguageUtil.getMapForJson(json_lang_detail);
        if (strMap != null && strMap.size() > 0 && multiLanguageHashMap != null) {

            multiLanguageHashMap.putAll(strMap);
        }

    }

    /**
     * Writes an empty language file and empties the shared map, so lookups no longer find the old
     * translations.
     */
    public static void clearMultiLanguageCacheData(Activity activity) {

        HashMap<String, String> multiLanguageHashMap = LanguageUtil.getMultiLanguageHashMap();

        ObjectToFile.writeObjectInMultiLanguage(activity, "", "langDetailList", "");
        if (multiLanguageHashMap != null)
            multiLanguageHashMap.clear();


    }

    /**
     * Adds an SSO account record to the account history table unless one already exists for this
     * user on this server. Records are read newest first, but the order does not change the
     * outcome because every record is checked.
     */
    public static void checkAndInsertAccount(Activity activity, String userName) {

        ArrayList<Map<String, String>> recoders = CommonSqlHelper.getHelper().queryBySql(activity,
                "select * from AcountHistory order by recoderId desc ");
        String currentServerAddress = WeaverApplication.application.getServerAddressNoEmp();


        boolean isContains = false;
        if (recoders != null && !recoders.isEmpty()) {
            for (Map<String, String> recoder : recoders) {
                // The history table stores user name and server address under the columns kogh and
                // dpue.
                String recoderUserName = recoder.get("kogh");
                String recoderServerAddress = recoder.get("dpue");

                try {

                    if (currentServerAddress.contains(recoderServerAddress) && userName.equals(recoderUserName)) {// 不完全匹配的情况下，必须是所存数据，是现在用户的服务器地址的子集
                        isContains = true;
                    }
                } catch (Exception e) {

                }

            }

        }

        // New records are marked isSsoAccount in extra1 and timestamped in milliseconds.
        if (!isContains) {
            HashMap<String, String> parms = new HashMap<>();
            parms.put("dpue", currentServerAddress);//服务器地址
            parms.put("kogh", userName);//名称
            parms.put("time", System.currentTimeMillis() + "");//时间
            parms.put("extra1", "isSsoAccount");//是否sso类型账号登入

            CommonSqlHelper.getHelper().insert(activity, "AcountHistory", parms);

        }
    }

    /**
     * Stores whether the current session came from SSO; isSsoLogin reads it back and returns false
     * when it was never set.
     */
    public static void setSSoLogin(boolean ssoction) {
        WeaverApplication.mPref.edit().putBoolean("isSsologin", ssoction).apply();
    }

    public static boolean isSsoLogin() {
        return WeaverApplication.mPref.getBoolean("isSsologin", false);
    }

    //未绑定设备
    public static void toBindDevice(JSONObject obj) {
        try {
            // Opens the errurl from a failed login response in WebViewActivity; a missing or empty
            // errurl does nothing.
            if (obj != null && obj.has("errurl")) {
                String errurl = ActivityUtil.getDataFromJson(obj, "errurl");
                if (!TextUtils.isEmpty(errurl)) {
                    Intent intent = new Intent(WeaverApplication.application, WebViewActivity.class);
                    intent.putExtra("url", errurl);
                    // The application context is not an Activity, so a new task flag is needed to
                    // start an activity from it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WeaverApplication.application.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the SSO key to the server login endpoint off the UI thread and routes on the result.
     * On success the data is cached, SSO mode is recorded and the language update runs, navigating
     * when isLoginAndUpdate is 1. Results containing 42005 or 42006 go to main or to a login page,
     * and network or caching errors go to the exception callback as a toast.
     */
    public static void SsoLoginJSMethod(final String lang_type, final String ssokey, final Activity activity, final int isLoginAndUpdate, final String linkurl) {


        EMobileTask.doAsync(activity, "", LanguageUtil.getText(activity, "loging"), new Callable<String>() {
            @Override
            public String call() throws Exception {
                String server = WeaverApplication.application.getServerAddress();
                String sso_url = server + "/passport/ssologin";
                JSONObject param = new JSONObject();

                // When the key contains the marker substring, the marker is stripped from the key
                // sent and tokentype 2 is added; other keys are sent as given.
                if (ssokey.contains("jingwutong")) {//如果是警务通 走警务通登录
                    param.put("ssokey", ssokey.replace("jingwutong", ""));
                    param.put("tokentype", "2");
                } else {
                    param.put("ssokey", ssokey);
                }
                // The account is left empty because the SSO key identifies the user; login_type
                // and client_type are fixed values for this client.
                param.put("account", "");
                param.put("login_type", 2);
                param.put("client_type", 3);
                param.put("client_version", ActivityUtil.getVersionName(activity));
                param.put("device_id", ActivityUtil.getIMEI(activity));
                param.put("device_name", WeaverUtil.getDeviceName());
                param.put("lang_type", lang_type);
                param.put("os_version", ActivityUtil.getSystemVersion());
                param.put("client_model", ActivityUtil.getSystemModel());

                try {
                    // Diagonal size in inches is the pixel size over dpi on each axis. For
                    // example, 1080x1920 at 480 dpi gives 2.25 and 4 inches, and sqrt(5.0625 + 16)
                    // is about 4.59.
                    WindowManager wm11 = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    Point size11 = new Point();
                    wm11.getDefaultDisplay().getRealSize(size11);

                    DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    double x = Math.pow(size11.x / dm.xdpi, 2);
                    double y = Math.pow(size11.y / dm.ydpi, 2);
                    double screenInches = Math.sqrt(x + y);// 屏幕尺寸
                    param.put("device_size", screenInches);
                } catch (Exception e) {
                    // Any failure while measuring the screen is wrapped and thrown, so the login
                    // is aborted and the exception callback shows it.
                    throw new RuntimeException(e);
                }
                JSONObject obj = OkHttpHelper.getInstance(activity).postJsonObjectAndGetJson(sso_url, param);
                String errcode = ActivityUtil.getDataFromJson(obj, "errcode");
                String errmsg = ActivityUtil.getDataFromJson(obj, "errmsg");
                if ("0".equals(errcode)) {
                    // A caching failure is printed and rethrown, so control goes to the exception
                    // callback instead of the success path.
                    try {
                        ssoCacheData(activity, obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                } else {
                    toBindDevice(obj);
                    // errcode and errmsg are joined into one string so the callback can match
                    // codes with contains. For example, "42006" plus "bad key" gives "42006bad
                    // key".
                    errcode = errcode + errmsg;
                }

                return errcode;
            }
        }, new Callback<String>() {

            @Override
            public void onCallback(String result) {

                try {
                    // Only an exact "0" counts as success; the joined error strings never equal
                    // it.
                    if (result.equals("0")) {
                        SsoLoginUtil.setSSoLogin(true);
                        // SSO mode is recorded before navigation starts, and the attendance
                        // reminder is stopped on this path.
                        updateLanguageAndGoToMain2(activity, isLoginAndUpdate, lang_type, linkurl);
                        ForceRemindUtil.stopAttendanceForceRemind(activity);

                    } else if (result.contains("42005")) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("server", WeaverApplication.application.getServerAddress());
                        activity.startActivity(intent);
                        activity.finish();
                    } else if (result.contains("42006")) {
                        Toast.makeText(activity.getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                        // The raw result string is shown as the toast, then the user goes to the
                        // custom login page if one is set, or else to native login without asking
                        // for server settings.
                        if (SsoLoginUtil.isHasCustomLoginPage()) {
                            SsoLoginUtil.goToSsoLogin(activity);
                        } else {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("server", WeaverApplication.application.getServerAddress());
                            intent.putExtra("shouldRequestServerSetting", false);
                            activity.startActivity(intent);
                        }

                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception result) {
                ExceptionWorkAndToast.ExceptionToast(activity, result);
            }
        }, false, true);

    }

    /**
     * Exchanges a shared link message for a URL on the server the message came from, then opens it
     * in WebViewActivity. The title is sharetypename when present, else message, and the page only
     * opens while the app is in the foreground.
     */
    public static void openUrlInWebview(final String message, final Activity activity, final String originServerAddress, final JSONObject jsonObject, final String ptype, final String target_id, final String sendId, final String logo) {

        final String sharetypename = ActivityUtil.getDataFromJson(jsonObject, "sharetypename");
        jsonObject.optInt("opentype", 1);

        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "opening"),
                new Callable<JSONObject>() {

                    @Override
                    public JSONObject call() throws Exception {
                        // Fields stay null if reading the message JSON throws and are then sent as
                        // nulls.
                        String corpid = null, agentid = null, linkurl = null, sharetype = null, shareid = null, sysid = null;
                        try {
                            corpid = ActivityUtil.getDataFromJson(jsonObject, "corpid");
                            agentid = ActivityUtil.getDataFromJson(jsonObject, "agentid");
                            linkurl = ActivityUtil.getDataFromJson(jsonObject, "linkurl");
                            shareid = ActivityUtil.getDataFromJson(jsonObject, "shareid");
                            sysid = ActivityUtil.getDataFromJson(jsonObject, "sysid");
                            sharetype = MessageUtils.getDataFromJson(jsonObject, "sharetype");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The request goes to the message's origin server, not to the server of
                        // the current login.
                        String restUrl = originServerAddress + "/api/agent/client/link/msg";

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("corpid", corpid);
                        params.put("agentid", agentid);
                        params.put("linkurl", linkurl);
                        params.put("sharetype", sharetype);
                        params.put("shareid", shareid);
                        // Only the part before the first "|" of sendId is sent as the sharer. For
                        // example, "123|abc" becomes "123", and ids without "|" are sent whole.
                        String sendIdNew = sendId;
                        if (sendIdNew.contains("|")) {
                            int indexOf = sendId.indexOf("|");
                            sendIdNew = sendId.substring(0, indexOf);
                        }
                        params.put("sharer", sendIdNew);
                        params.put("sysid", sysid);
                        params.put("ptype", ptype);

                        String target_id_new = target_id;
                        int indexOf = target_id_new.indexOf("|");
                        if (indexOf > 0) {
                            String substring = target_id_new.substring(0, indexOf);
                        }
                        params.put("target_id", target_id);

                        // Every request tags the client type as 3, the same value the login calls
                        // use.
                        params.put("em_client_type", "3");
                        final JSONObject json = OkHttpHelper.getInstance(activity).postJsonAndGetJson(restUrl, params);
                        return json;
                    }
                },
                new Callback<JSONObject>() {
                    @Override
                    public void onCallback(JSONObject result) {
                        // On errcode "0" the returned tourl is opened; any other code is shown as
                        // a server message toast.
                        String errcode = ActivityUtil.getDataFromJson(result, "errcode");
                        if ("0".equals(errcode)) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("logo", logo);
                            intent.putExtra("title", TextUtils.isEmpty(sharetypename) ? message : sharetypename);
                            intent.putExtra("url", ActivityUtil.getDataFromJson(result, "tourl"));
                            intent.putExtra("targetId", target_id);
                            JSONArray headers = ActivityUtil.getArrDataFromJson(result, "toheaders");
                            // Response headers are passed as a JSON string only when the array is
                            // present and not empty.
                            if (headers != null && headers.length() > 0) {
                                intent.putExtra("toheaders", headers.toString());
                            }


                            // When the app is in the background the intent is not started, so the
                            // link is not opened.
                            if (PushManager.getInstance().isRunningInFront)
                                activity.startActivity(intent);
                        } else {
                            // The toast text is the server errmsg followed by a colon and the
                            // code, for example "denied:40001".
                            String errmsg = ActivityUtil.getDataFromJson(result, "errmsg") + ":" + errcode;
                            ExceptionWorkAndToast.ExceptionToast(activity, new ServerMessageException(errmsg));
                        }
                    }
                }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception result) {
                ExceptionWorkAndToast.ExceptionToast(activity, result);
            }
        }, false, true);
    }
}
