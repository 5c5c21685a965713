/*
 * Holds SDK-wide settings in static fields, so the last call wins. init creates the network
 * router, initializes file utilities and stores an optional unique id. The four-argument overload
 * then passes the host and a QID header into QYSHostConfig. injectHeader(String) reads qysPubApp
 * while building the map, so setQysPubApp must run before it for the chosen header name to apply.
 */
package com.lorsalia.sdk.config;

import android.content.Context;

import com.lorsalia.sdk.net.QYSRouter;
import com.lorsalia.sdk.net.retrofit.QYSRetrofitRouter;
import com.lorsalia.sdk.util.QYSFileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理SDK初始化的工具类。功能：设置唯一id，注入环境和header。
 */


public class QYSManager {


    /**
     * 唯一id，在init方法里赋值
     */
    private static String sUniqueId;
    /**
     * When true the QID goes under X-AUTH-QID, otherwise under X-QID; defaults to false.
     */
    private static boolean qysPubApp;
    private static String sExpiredRemindTime;


    /**
     * 初始化，不设置唯一id
     * @param context
     */
    public static void init(Context context) {
        // Passes a null id, so getUniqueId returns null until setUniqueId is called.
        init(context, null);
    }

    public static void setQysPubApp(boolean IsQysPublic) {
        qysPubApp = IsQysPublic;
    }

    /**
     * 初始化并接收用户的唯一id
     * @param context
     * @param uniqueId
     */
    public static void init(Context context, String uniqueId) {
        QYSRouter.create(context, QYSRetrofitRouter.class);
        QYSFileUtils.init(context);
        sUniqueId = uniqueId;
    }

    /**
     * 初始化并额外注入环境和header
     * @param context
     * @param uniqueId
     * @param host
     * @param xauthQId
     */
    public static void init(Context context,String uniqueId,String host, String xauthQId) {
        // Runs the base init first, then host injection, then header injection.
        init(context,uniqueId);
        injectHost(context,host);
        injectHeader(xauthQId);
    }

    /**
     * 注入环境
     * @param context
     * @param userUrl
     */
    public static void injectHost(Context context, String userUrl) {
        QYSHostConfig.getInstance().setQYSSealSDKHost(context,userUrl);
    }

    /**
     * 注入header
     * @param headers
     */
    public static void injectHeader(Map<String, String> headers) {
        QYSHostConfig.getInstance().setQYSSealSDKHeader(headers);
    }

    /**
     * 注入header
     * @param QId
     */
    public static void injectHeader(String  QId) {
        // Builds a fresh map on each call; with qysPubApp false and any QId the map holds four
        // entries, with the id under X-QID.
        Map<String,String> headers = new HashMap<>();
        headers.put("Cache-Control","max-age=0");
        headers.put("X-Client","android");

        if(qysPubApp){
            headers.put("X-AUTH-QID",QId);
        } else {
            headers.put("X-QID",QId);
        }

        headers.put("X-Requested-With","XMLHttpRequest");
        // Delegates to the map overload, which hands the headers to QYSHostConfig.
        injectHeader(headers);
    }

    public static String getUniqueId() {
        return sUniqueId;
    }

    public static void setUniqueId(String uniqueId) {
        sUniqueId = uniqueId;
    }


    public static String getsExpiredRemindTime(){

        return sExpiredRemindTime;
    }

    public static void setsExpiredRemindTime( String  time){

        sExpiredRemindTime = time;
    }

}
