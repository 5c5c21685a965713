/*
 * Obtains a push-service access token and a per-device push configuration, and caches both in the
 * app's shared preferences under keys prefixed with the package name. reqAppPushConfigDatas first
 * checks whether the cached token's "seconds_millis" stamp is still within its lifetime, and posts
 * a signed token request when it is not or when no token is stored. With a token in hand, it
 * checks the config stamp the same way and, when stale, posts device and channel codes to the
 * config endpoint. On Xiaomi devices it stores the returned app id and key, which
 * getXiaoMiPushAppId and getXiaoMiPushAppKey read back with fixed fallbacks.
 * reqAppPushConfigDatasInThread runs that work on the io scheduler, and clearAppPushConfigCache
 * blanks all five stored keys so the next request fetches everything again.
 */
package com.talrilia.common;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;

//app推送配置数据数据管理

public class AppPushConfigManager {
    //其他参数相关
    public static int device_type = 1; //1为均为手机
    public static int push_type = 1; //1为华为手机,2为小米手机,4为oppo手机,5为vivo手机

    /**
     * The token endpoint is posted to first; the config endpoint below needs the token it returns.
     */
    public static String REQ_PUSH_TOKEN_URL = "https://push.example/api/im/auth/token";
    public static String REQ_PUSH_CONFIG_URL = "https://push.example/api/im/push/getAppCfg";
    public static String REQ_PUSH_TOKEN_URL_BETA = "http://push-beta.example/api/im/auth/token";
    public static String REQ_PUSH_CONFIG_URL_BETA = "http://push-beta.example/api/im/push/getAppCfg";
    /**
     * Sent as "appId" in the token request body.
     */
    public static String Req_Push_Appid = "YOUR_PUSH_APP_ID";
    public static String Req_Push_Secret = "YOUR_PUSH_APP_SECRET";


    /**
     * Key suffixes, each appended to the package name, so every entry is scoped to this package.
     */
    private static String Yun_Token_Able = "yun_token_able";
    private static String Push_Config_stamp = "push_config_stamp";
    private static String Push_Token = "push_token";
    private static String Mi_Push_Id = "mipush_id";
    private static String Mi_Push_Key = "mipush_key";


    /**
     * Sent as "dev" in the config request: 11 when ActivityUtil.isPad reports a tablet, otherwise
     * 1.
     */
    private static int getDevice_type(Context context) {
        if (ActivityUtil.isPad(context)) {
            return 11;
        }
        return 1;
    }


    /**
     * Sent as "channel"; makers are tested in this order and the first match wins, with 6 for any
     * maker not listed in the push_type comment.
     */
    private static int getPush_type(Context context) {
        if (ActivityUtil.isHuaWeiPhone()) {
            return 1;
        } else if (ActivityUtil.isXiaoMiPhone()) {
            return 2;
        } else if (ActivityUtil.isOppoPhone()) {
            return 4;
        } else if (ActivityUtil.isVivoPhone()) {
            return 5;
        } else {
            return 6;
        }
    }


    /**
     * Returns the key saved by reqAppPushConfigDatas, or the built-in constant when none is
     * stored, the stored value is empty (as after clearAppPushConfigCache), or reading throws.
     */
    public static String getXiaoMiPushAppKey(Context context) {
        String appKey = null;
        try {
            String packName = context.getPackageName();
            appKey = WeaverApplication.mPref.getString(packName + Mi_Push_Key, null);
            if(StringUtil.isNotEmpty(appKey)){
                return appKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "YOUR_MI_PUSH_APP_KEY";
    }

    /**
     * Same lookup and fallback rules as getXiaoMiPushAppKey, for the app id.
     */
    public static String getXiaoMiPushAppId(Context context) {
        String appId = null;
        try {
            String packName = context.getPackageName();
            appId = WeaverApplication.mPref.getString(packName + Mi_Push_Id, null);
            if(StringUtil.isNotEmpty(appId)){
                return appId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "YOUR_MI_PUSH_APP_ID";
    }


    /**
     * Null if never saved, empty after clearAppPushConfigCache; both count as expired.
     */
    private static String getYunTokenStamp(Context context) {

        String packName = context.getPackageName();
        String stamp = WeaverApplication.mPref.getString(packName + Yun_Token_Able, null);
        return stamp;
    }

    // 存储格式: 有效秒数_获取时间戳
    private static void saveYunTokenStamp(Context context, String expireTime, String lastStamp) {
        String packName = context.getPackageName();
        // commit() writes synchronously, so the stamp is persisted before the next request step
        // reads it.
        WeaverApplication.mPref.edit().putString(packName + Yun_Token_Able, expireTime + "_" + lastStamp).commit();
    }


    /**
     * Null if never saved, empty after a clear; either forces a token request.
     */
    private static String getPushToken(Context context) {

        String packName = context.getPackageName();
        String token = WeaverApplication.mPref.getString(packName + Push_Token, null);
        return token;
    }

    private static void savePushToken(Context context, String token) {
        String packName = context.getPackageName();
        WeaverApplication.mPref.edit().putString(packName + Push_Token, token).commit();
    }


    /**
     * Read by reqAppPushConfigDatas to decide whether the config must be fetched again.
     */
    private static String getPushConfigStamp(Context context) {

        String packName = context.getPackageName();
        String stamp = WeaverApplication.mPref.getString(packName + Push_Config_stamp, null);
        return stamp;
    }

    // 存储格式: 有效秒数_获取时间戳
    private static void savePushConfigStamp(Context context, String expireTime, String lastStamp) {
        // An expiry of "0" stored here makes reqAppPushConfigDatas treat the config as stale on
        // every call.
        String packName = context.getPackageName();
        WeaverApplication.mPref.edit().putString(packName + Push_Config_stamp, expireTime + "_" + lastStamp).commit();
    }

    public static void reqAppPushConfigDatasInThread(final Context context) {

        // Wraps the blocking network work so it can run on a background scheduler; the emitted
        // true carries no information.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                reqAppPushConfigDatas(context);
                emitter.onSuccess(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

            }
        });
    }

    /**
     * Makes up to two blocking HTTP posts, so it should normally be reached through
     * reqAppPushConfigDatasInThread; every exception is caught and printed rather than thrown.
     */
    public static void reqAppPushConfigDatas(Context context) {

        try {
            boolean yunTokenAble = false;//yun_token是否可用
            boolean appPushConfig = false;//机型手机配置是否可用
            try {
                String yunTokenStamp = getYunTokenStamp(context);
                if (!TextUtils.isEmpty(yunTokenStamp)) {
                    // A stamp with no "_" throws on the index below; the catch leaves yunTokenAble
                    // false, so the token is fetched again.
                    String tempArray[] = yunTokenStamp.split("_");
                    String possibleTime = tempArray[0];
                    String lastStamp = tempArray[1];
                    // Example: stamp "3600_T" stays valid while now minus T is at most 3,600,000
                    // ms; toLong gives 0 for an unparsable time, so the token then counts as
                    // expired.
                    long stampInterval = System.currentTimeMillis() - NumberUtils.toLong(lastStamp);
                    if (stampInterval <= NumberUtils.toInt(possibleTime) * 1000) {
                        yunTokenAble = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String pushToken = getPushToken(context);
            // A fresh stamp alone is not enough: an empty stored token also triggers a new
            // request.
            if ((!yunTokenAble) || TextUtils.isEmpty(pushToken)) {

                try {
                    // The same string is signed and stored as the fetch time, so the lifetime
                    // counts from the moment the request was built.
                    String timestamp = "" + System.currentTimeMillis();
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("requestId", StringUtil.getUid());
                    requestJson.put("appId", Req_Push_Appid);
                    requestJson.put("timestamp", timestamp);
                    requestJson.put("sign", StringUtil.getAuthSignCode(timestamp));
                    JSONObject responseJson = OkHttpHelper.getInstance(context).postJsonObjectAndGetJson(REQ_PUSH_TOKEN_URL, requestJson);
                    // The token is saved even without expiresIn, but then no stamp is written and
                    // the next call fetches again; a missing accessToken yields "", which skips
                    // the config step.
                    if (responseJson != null && responseJson.has("data")) {
                        JSONObject dataObj = responseJson.optJSONObject("data");
                        String token = dataObj.optString("accessToken");
                        String expireTime = dataObj.optString("expiresIn");
                        if (!TextUtils.isEmpty(expireTime)) {
                            saveYunTokenStamp(context, expireTime, timestamp);
                        }
                        savePushToken(context, token);
                        pushToken = token;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Without a token the config step is skipped entirely.
            if (!TextUtils.isEmpty(pushToken)) {
                try {
                    String pushConfigStamp = getPushConfigStamp(context);
                    if (!TextUtils.isEmpty(pushConfigStamp)) {
                        String tempArray[] = pushConfigStamp.split("_");
                        String possibleTime = tempArray[0];
                        String lastStamp = tempArray[1];
                        // An expiry of "0" means the config never counts as valid.
                        if ("0".equals(possibleTime)) {
                            appPushConfig = false;
                        } else {
                            // Unlike the token check, this uses parseLong, which throws on bad
                            // input; the catch leaves appPushConfig false so the config is
                            // refetched.
                            long stampInterval = System.currentTimeMillis() - Long.parseLong(lastStamp);
                            if (stampInterval <= Long.parseLong(possibleTime) * 1000) {
                                appPushConfig = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!appPushConfig) {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("requestId", StringUtil.getUid());
                    requestJson.put("package", context.getPackageName());
                    requestJson.put("dev", getDevice_type(context));
                    requestJson.put("channel", getPush_type(context));
                    // The token is passed to postAndGetJsonForHeader along with the body.
                    JSONObject responseJson = OkHttpHelper.getInstance(context).postAndGetJsonForHeader(REQ_PUSH_CONFIG_URL, requestJson, pushToken);
                    if (responseJson != null && responseJson.has("data")) {
                        JSONObject dataObj = responseJson.optJSONObject("data");
                        String expireTime = dataObj.optString("expiresIn");
                        // On Xiaomi, the stamp is saved only when both id and key arrive, so an
                        // incomplete answer is retried on the next call; other makers need only
                        // the stamp.
                        if (ActivityUtil.isXiaoMiPhone()) {
                            String appId = dataObj.optString("appId");
                            String appKey = dataObj.optString("appKey");
                            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                                String packName = context.getPackageName();
                                WeaverApplication.mPref.edit().putString(packName + Mi_Push_Id, appId).commit();
                                WeaverApplication.mPref.edit().putString(packName + Mi_Push_Key, appKey).commit();
                                if (!TextUtils.isEmpty(expireTime)) {
                                    // Stamped with the time after the response, whereas the token
                                    // stamp uses the request time.
                                    savePushConfigStamp(context, expireTime, "" + System.currentTimeMillis());
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(expireTime)) {
                                savePushConfigStamp(context, expireTime, "" + System.currentTimeMillis());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes "" instead of removing the keys; every getter and check here treats empty the same as
     * missing.
     */
    public static void clearAppPushConfigCache(Context context) {

        try {
            String packName = context.getPackageName();
            WeaverApplication.mPref.edit()
                    //yun_token是否可用
                    .putString(packName + Yun_Token_Able, "")
                    //机型手机配置是否可用
                    .putString(packName + Push_Config_stamp, "")
                    .putString(packName + Push_Token, "")
                    .putString(packName + Mi_Push_Id, "")
                    .putString(packName + Mi_Push_Key, "").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
