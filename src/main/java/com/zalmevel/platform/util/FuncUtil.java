/*
 * Opens server-issued web pages and apps for an enterprise messaging client. Most methods share
 * one path: build an /api/agent/client/link/... request and run it off the main thread, through
 * EMobileTask.doAsync or an RxJava chain on the io scheduler. On the result they require "errcode"
 * to be "0", read "tourl" and optional "toheaders", and start WebViewActivity with them, in most
 * cases only while PushManager reports the app in front. Any other errcode becomes a
 * ServerMessageException toast. Other helpers build icon URLs, fetch app details to launch a
 * native app or its download link, hand an FTP link to an external app, and prompt for
 * battery-optimization exemption at most once per 15 days.
 */
package com.zalmevel.platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.widget.SystemShareDialog;
import com.talrilia.imkit.RongContext;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.MainActivity;
import weaver.fw.com.Rx2Utils.AppCommonCallback;
import weaver.fw.com.Rx2Utils.AppRxTask;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.AppData;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.base.BaseObserver;
import weaver.fw.com.util.LanguageUtil;

/**
 * Stateless static helpers: each method gets its context and server as arguments or from
 * WeaverApplication.application, so no instance is needed.
 */
public class FuncUtil {
    /**
     * Relative link that openH54Cloud posts as "linkurl"; the server answers with the page address
     * in "tourl".
     */
    public static final String YUN_PAN = "/spa/document/static4mobile/index.html#/cloudCategory";
    /**
     * Intent extra key; openH54Cloud sets it to true on the WebViewActivity intent it starts.
     */
    public static final String SAVE_CLOUD = "save_cloud";

    /**
     * 请求单点地址后在WebView中打开
     */
    public static void openModifyMessage(final Context activity, final String url, final String title, final Map<String, Object> params) {
        // The callable makes the blocking POST in the background. The first callback handles the
        // parsed response, and the second gets any exception from the task and shows it through
        // ExceptionWorkAndToast.
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "opening"), new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                // params go out unchanged as the JSON body; the branches below read only errcode,
                // errmsg, tourl and toheaders from the answer.
                JSONObject jsonResult = OkHttpHelper.getInstance(activity).postJsonAndGetJson(url, params);
                return jsonResult;
            }
        }, new Callback<JSONObject>() {
            public void onCallback(JSONObject jsonObject) {
                String errCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                // Only the exact string "0" counts as success; every other value goes to the error
                // toast.
                if ("0".equals(errCode)) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    String toUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                    intent.putExtra("url", toUrl);
                    intent.putExtra("title", title);
                    JSONArray toheaders = ActivityUtil.getArrDataFromJson(jsonObject, "toheaders");
                    // Headers are passed as the array's JSON text and only when the array is
                    // non-empty, so an empty or absent array adds no "toheaders" extra.
                    if (toheaders != null && toheaders.length() > 0) {
                        intent.putExtra("toheaders", toheaders.toString());
                    }
                    //如果在后台跳转时webview 则不显示
                    if (PushManager.getInstance().isRunningInFront) {
                        // A response that arrives while the app is not in front is dropped: no
                        // page opens and no toast is shown.
                        activity.startActivity(intent);
                    }
                } else {
                    // Error text joins message and code, e.g. errmsg "no access" with errcode
                    // "40001" gives "no access:40001".
                    String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg") + ":" + errCode;
                    ExceptionWorkAndToast.ExceptionToast(activity, new ServerMessageException(errmsg));
                }
            }
        }, new Callback<Exception>() {
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(activity, e);
            }
        }, false, true);
    }

    /**
     * 打开微搜H5
     *
     * @param activity
     * @param corpId
     * @param agentId
     * @param title
     * @param param
     */
    public static void openMicroSearchH5(final Context activity, final String corpId, final String agentId, final String title, final String param) {
        // Same request and response flow as openModifyMessage, but a GET against the app's
        // configured server address instead of a URL from the caller.
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "opening"), new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                // corpId, agentId and param are concatenated raw into the query string, with
                // em_client_type=3 as in the other link requests here.
                String url = WeaverApplication.application.getServerAddress() + "/api/agent/client/link/home?corpid=" + corpId + "&agentid=" + agentId + "&em_client_type=3&param=" + param;
                JSONObject jsonResult = OkHttpHelper.getInstance(activity).getAndGetJson(url);
                return jsonResult;
            }
        }, new Callback<JSONObject>() {
            public void onCallback(JSONObject jsonObject) {
                String errCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                if ("0".equals(errCode)) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", title);
                    // Unlike openModifyMessage, corpid and agentid are also put on the intent next
                    // to url and title.
                    intent.putExtra("corpid", corpId);
                    intent.putExtra("agentid", agentId);
                    String toUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                    intent.putExtra("url", toUrl);
                    JSONArray toheaders = ActivityUtil.getArrDataFromJson(jsonObject, "toheaders");
                    if (toheaders != null && toheaders.length() > 0) {
                        intent.putExtra("toheaders", toheaders.toString());
                    }
                    //如果在后台跳转时webview 则不显示
                    if (PushManager.getInstance().isRunningInFront) {
                        activity.startActivity(intent);
                    }
                } else {
                    String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg") + ":" + errCode;
                    ExceptionWorkAndToast.ExceptionToast(activity, new ServerMessageException(errmsg));
                }
            }
        }, new Callback<Exception>() {
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(activity, e);
            }
        }, false, true);
    }


    /**
     * 微应用各功能的H5
     *
     * @param activity
     * @param server
     * @param corpId
     * @param param
     * @param logo
     * @param title
     */
    public static void opemH5(final Activity activity, final String server, final String corpId, final String param, final String logo, final String title) {
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "opening"), new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                // param fills the agentid query parameter, and the server base comes from the
                // caller rather than WeaverApplication.
                String url = server + "/api/agent/client/link/home?corpid=" + corpId + "&agentid=" + param + "&em_client_type=3";
                JSONObject jsonResult = OkHttpHelper.getInstance(activity).getAndGetJson(url);
                return jsonResult;
            }
        }, new Callback<JSONObject>() {
            public void onCallback(JSONObject jsonObject) {
                String errCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                if ("0".equals(errCode)) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("logo", logo);
                    intent.putExtra("title", title);
                    intent.putExtra("corpid", corpId);
                    // The "agentid" extra carries param as well, matching the query above.
                    intent.putExtra("agentid", param);
                    String toUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                    intent.putExtra("url", toUrl);
                    JSONArray toheaders = ActivityUtil.getArrDataFromJson(jsonObject, "toheaders");
                    if (toheaders != null && toheaders.length() > 0) {
                        intent.putExtra("toheaders", toheaders.toString());
                    }
                    //如果在后台跳转时webview 则不显示
                    if (PushManager.getInstance().isRunningInFront) {
                        // clearHishtory runs only when the page is about to open, never for a
                        // background response or an error.
                        HandSighManager.getInstance().clearHishtory();
                        activity.startActivity(intent);
                    }
                } else {
                    String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg") + ":" + errCode;
                    ExceptionWorkAndToast.ExceptionToast(activity, new ServerMessageException(errmsg));
                }
            }
        }, new Callback<Exception>() {
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(activity, e);
            }
        }, false, true);
    }

    /**
     * 申请单点登录
     *
     * @param activity
     * @param server
     * @param url
     */
    public static void opemEcologyH5(final Activity activity, final String server, final String url) {
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "opening"), new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                String uri = server + "/api/agent/client/link/msg";
                // Only em_client_type and linkurl are posted; there are no corpid or agentid
                // fields.
                Map map = new HashMap();
                map.put("em_client_type", "3");
                // Makes linkurl start with a slash: "workflow/view" becomes "/workflow/view", and
                // "/workflow/view" is kept as is; url must be non-null.
                if (url.startsWith("/")) {
                    map.put("linkurl", url);
                } else {
                    map.put("linkurl", "/" + url);
                }
                JSONObject jsonResult = OkHttpHelper.getInstance(activity).postJsonAndGetJson(uri, map);
                return jsonResult;
            }
        }, new Callback<JSONObject>() {
            public void onCallback(JSONObject jsonObject) {
                String errCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                if ("0".equals(errCode)) {
                    // No title extra is set here, unlike the other WebViewActivity launches.
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    String toUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                    intent.putExtra("url", toUrl);
                    JSONArray toheaders = ActivityUtil.getArrDataFromJson(jsonObject, "toheaders");
                    if (toheaders != null && toheaders.length() > 0) {
                        intent.putExtra("toheaders", toheaders.toString());
                    }
                    //如果在后台跳转时webview 则不显示
                    if (PushManager.getInstance().isRunningInFront) {
                        // As in opemH5, clearHishtory runs only on the path that actually starts
                        // the page.
                        HandSighManager.getInstance().clearHishtory();
                        activity.startActivity(intent);
                    }
                } else {
                    String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg") + ":" + errCode;
                    ExceptionWorkAndToast.ExceptionToast(activity, new ServerMessageException(errmsg));
                }
            }
        }, new Callback<Exception>() {
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(activity, e);
            }
        }, false, true);
    }

    /**
     * 消息H5接口
     *
     * @param activity
     * @param server
     */
    public static void opemH5Msg(final String title, final Activity activity, final String server, final JSONObject json, final String ptype, final String target_id, final String sharer, final String logo) {
        // Read before the task starts because only the result callback uses it, where it replaces
        // the caller's title.
        final String sharetypename = ActivityUtil.getDataFromJson(json, "sharetypename");
        final int openType = json.optInt("opentype", 1);//1应用打开，2外部浏览器打开
        // One-element array so the background callable can replace the target id and the result
        // callback can read the replaced value; a captured local variable would have to stay
        // final.
        final String[] targetIdHolder = {target_id};
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "opening"), new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                String corpid = ActivityUtil.getDataFromJson(json, "corpid");
                String agentid = ActivityUtil.getDataFromJson(json, "agentid");
                String linkurl = ActivityUtil.getDataFromJson(json, "linkurl");
                String shareid = ActivityUtil.getDataFromJson(json, "shareid");
                String sysid = ActivityUtil.getDataFromJson(json, "sysid");
                String sharetype = MessageUtils.getDataFromJson(json, "sharetype");
                String sharer2 = sharer;
                // sharer is cut at its first "|": "u123|corp" becomes "u123", and a leading "|"
                // leaves an empty string. sharer must be non-null.
                if (sharer2.contains("|")) {
                    int s = sharer2.indexOf("|");
                    sharer2 = sharer2.substring(0, s);
                }
                // target_id is cut only when "|" comes after index 0: "g42|x" becomes "g42", while
                // "|x" or an id without "|" stays whole in targetIdHolder.
                int t = target_id.indexOf("|");
                if (t > 0) {
                    targetIdHolder[0] = target_id.substring(0, t);
                }

                String url = server + "/api/agent/client/link/msg";
                // Every field is posted with whatever getDataFromJson returned for it, plus the
                // trimmed sharer and target id.
                Map<String, Object> map = new HashMap<>();
                map.put("corpid", corpid);
                map.put("agentid", agentid);
                map.put("linkurl", linkurl);
                map.put("sharetype", sharetype);
                map.put("shareid", shareid);
                map.put("sharer", sharer2);
                map.put("sysid", sysid);
                map.put("ptype", ptype);
                map.put("target_id", targetIdHolder[0]);
                map.put("em_client_type", "3");

                JSONObject jsonResult = OkHttpHelper.getInstance(activity).postJsonAndGetJson(url, map);
                return jsonResult;
            }
        }, new Callback<JSONObject>() {
            public void onCallback(JSONObject jsonObject) {
                String errCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                if ("0".equals(errCode)) {
                    // Browser path: a system ACTION_VIEW intent with FLAG_ACTIVITY_NEW_TASK,
                    // started without the foreground check used on the WebView path.
                    if (openType == 2) {
                        String toUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                        Uri uri = Uri.parse(toUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("logo", logo);
                        // A non-empty sharetypename from the message overrides the title given by
                        // the caller.
                        String title2 = !TextUtils.isEmpty(sharetypename) ? sharetypename : title;
                        intent.putExtra("title", title2);
                        String toUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                        intent.putExtra("url", toUrl);
                        // The "targetId" extra carries the trimmed id, not the raw target_id.
                        intent.putExtra("targetId", targetIdHolder[0]);
                        JSONArray toheaders = ActivityUtil.getArrDataFromJson(jsonObject, "toheaders");
                        if (toheaders != null && toheaders.length() > 0) {
                            intent.putExtra("toheaders", toheaders.toString());
                        }
                        //如果在后台跳转时webview 则不显示
                        if (PushManager.getInstance().isRunningInFront) {
                            activity.startActivity(intent);
                        }
                    }
                } else {
                    String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg") + ":" + errCode;
                    ExceptionWorkAndToast.ExceptionToast(activity, new ServerMessageException(errmsg));
                }
            }
        }, new Callback<Exception>() {
            public void onCallback(Exception e) {
                ExceptionWorkAndToast.ExceptionToast(activity, e);
            }
        }, false, true);
    }

    /**
     * 微应用扩展功能的H5
     *
     * @param activity
     * @param server
     * @param corpId
     * @param param
     */
    public static void opemH5Extend(final Context activity, final String server, final String corpId, final String param, final String logo, final String title, final String targetId) {
        // Shared between the background callable, which records the request URL, and the error
        // callback, which writes it to the log.
        final StringBuffer errorStr = new StringBuffer();
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "opening"), new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                String url = server + "/api/agent/client/link/extend?corpid=" + corpId + "&agentid=" + param + "&em_client_type=3";
                // Appended before the request, so the URL is there even when getAndGetJson throws.
                errorStr.append(url);
                JSONObject jsonResult = OkHttpHelper.getInstance(activity).getAndGetJson(url);
                return jsonResult;
            }
        }, new Callback<JSONObject>() {
            public void onCallback(JSONObject jsonObject) {
                String errCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                if ("0".equals(errCode)) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("logo", logo);
                    intent.putExtra("title", title);
                    String toUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                    intent.putExtra("url", toUrl);
                    intent.putExtra("targetId", targetId);
                    // Besides the link, the page gets RongContext's current service URL as
                    // "server", plus corpid and agentid.
                    intent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
                    intent.putExtra("corpid", corpId);
                    intent.putExtra("agentid", param);
                    JSONArray toheaders = ActivityUtil.getArrDataFromJson(jsonObject, "toheaders");
                    if (toheaders != null && toheaders.length() > 0) {
                        intent.putExtra("toheaders", toheaders.toString());
                    }
                    //如果在后台跳转时webview 则不显示
                    if (PushManager.getInstance().isRunningInFront) {
                        activity.startActivity(intent);
                    }
                } else {
                    String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg") + ":" + errCode;
                    ExceptionWorkAndToast.ExceptionToast(activity, new ServerMessageException(errmsg));
                }
            }
        }, new Callback<Exception>() {
            public void onCallback(Exception e) {
                //把报错的url和异常写入日志文件
                String exceptionLog = errorStr + "\n" + e.toString();
                // The log entry holds the URL, a newline and the exception's toString, under the
                // "RequsetRecord/opemH5Extend" key.
                LogUtils.writeLog2FileSwitch("RequsetRecord/opemH5Extend", exceptionLog);
                ExceptionWorkAndToast.ExceptionToast(activity, e);
            }
        }, false, true);
    }


    /**
     * 拼接url后请求单点链接
     *
     * @param url
     * @param server
     */
    public static JSONObject openH5ByServer(String url, String server) {
        // Blocking variant: it makes the request on the caller's thread and returns the parsed
        // JSON directly. It returns null when server is empty or the request throws, so callers
        // must handle null.
        if (!TextUtils.isEmpty(server)) {
            String linkUrl = "";
            // url is added as the "url" query parameter: server "/sso/login" gives
            // "/sso/login?url=X", and "/sso/login?a=1" gives "/sso/login?a=1&url=X".
            if (server.contains("?")) {
                linkUrl = server + "&url=" + url;
            } else {
                linkUrl = server + "?url=" + url;
            }
            String uri = WeaverApplication.application.getServerAddress() + "/api/agent/client/link/msg";
            try {
                Map<String, Object> map = new HashMap();
                map.put("linkurl", linkUrl);
                map.put("em_client_type", "3");
                // No context is passed in, so the top activity from ActivityUtils serves as the
                // OkHttpHelper context.
                JSONObject jsonResult = OkHttpHelper.getInstance(ActivityUtils.getTopActivity()).postJsonAndGetJson(uri, map);
                return jsonResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 云盘单点
     */
    public static void openH54Cloud(final Activity activity) {
        // Overload for callers with no share dialog to dismiss.
        openH54Cloud(activity, null);
    }

    public static void openH54Cloud(final Activity activity, final SystemShareDialog systemShareDialog) {
        // RxJava chain: doWork runs on the io scheduler, the result is handled on the main thread,
        // and BaseObserver passes it to onSuccess or onFail.
        AppRxTask.doWork(new AppCommonCallback<JSONObject>() {
            @Override
            public JSONObject doWork() throws Exception {
                String url = WeaverApplication.application.getServerAddress() + "/api/agent/client/link/msg";
                Map<String, Object> map = new HashMap<>();
                map.put("linkurl", YUN_PAN);
                map.put("em_client_type", "3");
                JSONObject jsonResult = OkHttpHelper.getInstance(activity).postJsonAndGetJson(url, map);
                return jsonResult;
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String errCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                if ("0".equals(errCode)) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    // The title is the localized "save_to_cloud" text, and the SAVE_CLOUD extra
                    // marks this launch.
                    intent.putExtra("title", LanguageUtil.getText(activity, "save_to_cloud"));
                    intent.putExtra(SAVE_CLOUD, true);
                    String toUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                    intent.putExtra("url", toUrl);
                    JSONArray toheaders = ActivityUtil.getArrDataFromJson(jsonObject, "toheaders");
                    if (toheaders != null && toheaders.length() > 0) {
                        intent.putExtra("toheaders", toheaders.toString());
                    }
                    //如果在后台跳转时webview 则不显示
                    if (PushManager.getInstance().isRunningInFront) {
                        activity.startActivity(intent);
                    }
                } else {
                    String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg") + ":" + errCode;
                    ExceptionWorkAndToast.ExceptionToast(activity, new ServerMessageException(errmsg));
                }
                // Runs whatever the outcome: unless the host is MainActivity, any share dialog is
                // dismissed and the host finished, after a launch, a server error or a dropped
                // background response.
                if (!(activity instanceof MainActivity)) {
                    if (systemShareDialog != null) {
                        systemShareDialog.dismiss();
                    }
                    activity.finish();
                }
            }

            @Override
            public void onFail(Throwable e) {
                ExceptionWorkAndToast.ExceptionToast(activity, (Exception) e);
                // The same cleanup on failure, so the host screen closes whether or not the cloud
                // page opened.
                if (!(activity instanceof MainActivity)) {
                    if (systemShareDialog != null) {
                        systemShareDialog.dismiss();
                    }
                    activity.finish();
                }
            }
        });
    }


    /**
     * 获取应用详情后打开对应的app或H5
     *
     * @param agentid
     * @param server
     */
    public static void toAppDetail(final Context context, final String server, final String agentid) {
        // Two steps: the callable fetches app details and copies them into AppData, throwing
        // ServerMessageException for a non-"0" errcode so no AppData is returned; the callback
        // then starts a native app or a WebView. No progress text is passed.
        EMobileTask.doAsync(context, null, null, new Callable<AppData>() {//调用应用详情接口
            public AppData call() throws Exception {
                String url = server + "/api/agent/client/get?agentid=" + agentid + "&client_type=3";
                JSONObject appJsonResult =
                        OkHttpHelper.getInstance(context).getAndGetJson(url);
                String resultCode = ActivityUtil.getDataFromJson(appJsonResult, "errcode");
                AppData appInfo = new AppData();
                if (!("0".equals(resultCode))) {
                    String errmsg = ActivityUtil.getDataFromJson(appJsonResult, "errmsg") + ":" + resultCode;
                    throw new ServerMessageException(errmsg);
                }
                appInfo.agentType = ActivityUtil.getDataFromJson(appJsonResult, "agent_type");
                appInfo.andPkgname = ActivityUtil.getDataFromJson(appJsonResult, "and_pkgname");
                // The literal text "null" from the response is reset to an empty package name
                // before the installed-app check.
                if ("null".endsWith(appInfo.andPkgname)) {
                    appInfo.andPkgname = "";
                }
                appInfo.andDownloadurl = ActivityUtil.getDataFromJson(appJsonResult, "and_downloadurl");
                appInfo.logo = ActivityUtil.getDataFromJson(appJsonResult, "logo");
                appInfo.agentName = ActivityUtil.getDataFromJson(appJsonResult, "name");
                appInfo.id = ActivityUtil.getDataFromJson(appJsonResult, "id");
                appInfo.agentid = ActivityUtil.getDataFromJson(appJsonResult, "agentid");
                appInfo.description = ActivityUtil.getDataFromJson(appJsonResult, "description");
                appInfo.homeUrl = ActivityUtil.getDataFromJson(appJsonResult, "home_url");
                appInfo.englishName = ActivityUtil.getDataFromJson(appJsonResult, "english_name");
                appInfo.homeUrlPc = ActivityUtil.getDataFromJson(appJsonResult, "home_url_pc");
                appInfo.manageUrl = ActivityUtil.getDataFromJson(appJsonResult, "manage_url");
                appInfo.appGopage = ActivityUtil.getDataFromJson(appJsonResult, "app_gopage");
                appInfo.appAuth = ActivityUtil.getDataFromJson(appJsonResult, "app_auth");
                return appInfo;
            }
        }, new Callback<AppData>() {
            public void onCallback(AppData appInfo) {
                if (appInfo != null) {
                    Intent intent = new Intent();
                    //agentType为2的时候，唤醒其他app，其他的跳转到h5
                    if ("2".equals(appInfo.agentType)) {
                        // The launch intent from PackageManager replaces the empty intent built
                        // above.
                        if (ActivityUtil.checkPackage(appInfo.andPkgname, context)) {//跳转到已安装的应用
                            intent = context.getPackageManager().getLaunchIntentForPackage(appInfo.andPkgname);
                        } else {
                            // Not installed: the trimmed download URL is opened with a plain VIEW
                            // action. With no URL the method shows a toast and returns before
                            // startActivity.
                            if (StringUtil.isNotEmpty(appInfo.andDownloadurl)) {
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(appInfo.andDownloadurl.trim());
                                intent.setData(content_url);
                            } else {
                                ActivityUtil.DisplayToast(context, "应用下载地址为空");
                                return;
                            }
                        }
                    } else {
                        // Web apps get the logo as a media URL: server "S" with logo "77" gives
                        // "S/api/media/get?media_id=77", and the page opens at home_url.
                        intent.putExtra("logo", server + "/api/media/get?media_id=" + appInfo.logo);
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("title", appInfo.agentName);
                        intent.putExtra("url", appInfo.homeUrl);
                    }
                    context.startActivity(intent);
                }
            }
        },
                new Callback<Exception>() {
                    public void onCallback(Exception e) {
                        ExceptionWorkAndToast.ExceptionToast(context, e);
                    }
                });
    }

    /**
     * Builds an icon URL from a logo value and returns "" for an empty logo. A logo starting with
     * "/" is appended to the server, which is first passed through ActivityUtil.replaceEndStr with
     * "/emp" when it ends in "/emp". Any other logo is a media id, and the URL carries "/emp"
     * once: "S/emp" with "12" and "S" with "12" both give "S/emp/api/media/get?media_id=12".
     * server must be non-null when logo is non-empty.
     */
    public static String initShowIconUrl(String logo, String server) {
        String showIconUrl = "";
        if (StringUtil.isNotEmpty(logo)) {
            if (logo.startsWith("/")) {
                String realServerUrl = server.endsWith("/emp") ? ActivityUtil.replaceEndStr(server, "/emp") : server;
                showIconUrl = realServerUrl + logo;
            } else {
                if (server.endsWith("/emp")) {
                    showIconUrl =
                            server + "/api/media/get?media_id=" + logo;
                } else {
                    showIconUrl =
                            server + "/emp/api/media/get?media_id=" + logo;
                }
            }
        }
        return showIconUrl;
    }

    /**
     * 打开迅雷下载器
     *
     * @param activity
     * @param ftp
     */
    public static void openFtp(Activity activity, String ftp) {
        // Targets one fixed external app component with the ftp URI as data. If that app is not
        // there, startActivity throws and the catch shows a toast instead.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(ftp));
            intent.setClassName("com.xunlei.downloadprovider",
                    "com.xunlei.downloadprovider.launch.LaunchActivity");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ActivityUtil.DisplayToast(activity, "调用迅雷下载ftp失败，请检查是否已安装迅雷app");
        }
    }


    /**
     * 请求忽略电池优化
     */
    public static void openBatteryIgnore(Activity context) {
        try {
            // isIgnoringBatteryOptimizations and the request action exist only from API 23 (M), so
            // on older systems the method does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                if (!isIgnoring) {
                    // A missing preference reads as 0, so the first check always passes.
                    long batteryIgnoreTime = WeaverApplication.mPref.getLong("batteryIgnoreTime", 0);
                    // 1000 * 3600 * 24 * 15 = 1,296,000,000 ms (15 days), which fits in int before
                    // the long subtraction is compared with it.
                    if (System.currentTimeMillis() - batteryIgnoreTime > 1000 * 3600 * 24 * 15) {
                        //至少间隔15天提示一次
                        ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "battery_ignore"));
                        // The timestamp is saved with a synchronous commit before the settings
                        // screen opens, so the 15-day limit holds even if startActivity throws.
                        WeaverApplication.mPref.edit().putLong("batteryIgnoreTime", System.currentTimeMillis()).commit();
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is only printed; if starting the settings screen fails, the user has
            // still seen the toast.
            e.printStackTrace();
        }

    }
}
