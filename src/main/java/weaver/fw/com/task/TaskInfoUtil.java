/*
 * Static helpers used while tasks run and while their responses are handled. Time-window checks
 * decide whether a task may send now: isAcceptSendMessage and getOtherParam parse a time_setting
 * JSON of start/end windows and hand each to isBelongCalendar, which reduces times to HH:mm and
 * lets belongCalendar handle windows that cross midnight. getSingleTask builds a Task from its
 * JSON with Gson and attaches the time setting and the otherparam of the window that matches now.
 * setLocation_info and setClient_info assemble request payloads, and dealTaskResult and
 * dealNotifyInfo act on server replies on the main thread by clearing caches, opening pages,
 * showing messages, vibrating, playing audio or posting a notification.
 */
package weaver.fw.com.task;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.example.base.TextFontUtil;
import com.google.gson.Gson;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.SPUtil;
import com.zalmevel.platform.util.XunFeiVoiceUtil;
import com.talrilia.common.FileUtils;
import com.talrilia.imageloader.core.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.request.base.BaseObserver;
import weaver.fw.com.util.NetworkUtil;
import weaver.fw.com.util.WeaverUtil;

public class TaskInfoUtil {

    /**
     * Set in each vibration observer's onSubscribe, so it holds only the most recent subscription;
     * every observer stops itself through its own ownDisposable.
     */
    private static Disposable disposable;

    public static void setUploadLocationLastTime(long last) {
        // Stored in WeaverApplication.mPref under "UploadLocationLastTime"; the unit is whatever
        // the caller passes.
        WeaverApplication.mPref.edit().putLong("UploadLocationLastTime", last).apply();
    }

    public static long getUploadLocationLastTime() {
        // Returns 0 when no time has ever been stored.
        return WeaverApplication.mPref.getLong("UploadLocationLastTime", 0l);
    }

    /**
     * Set once when the class loads, from the time since boot rather than wall-clock time; public
     * and mutable, so callers may overwrite it.
     */
    public static long lastGetTaskTime = SystemClock.elapsedRealtime();

    /**
     * 是否允许发送定位
     */
    public static boolean isAcceptSendMessage(int otherSet, String timerStartTime, String timerEndTime) {
        boolean flag = false;
        // 0 always refuses and 1 always allows; 2 checks the single window, and any other value
        // refuses.
        switch (otherSet) {
            case 0:
                flag = false;
                break;
            case 1:
                flag = true;
                break;
            case 2:
                flag = isBelongCalendar(timerStartTime, timerEndTime);
                break;
        }

        return flag;
    }

    /**
     * Same switch as above, but mode 2 reads a list of windows from a time_setting JSON string.
     */
    public static boolean isAcceptSendMessage(int otherSet, String timeSetting) {
        boolean flag = false;
        switch (otherSet) {
            case 0:
                flag = false;
                break;
            case 1:
                flag = true;
                break;
            case 2:
                try {
                    // An empty setting leaves flag false, so mode 2 refuses when no setting is
                    // given.
                    if (!TextUtils.isEmpty(timeSetting)) {
                        JSONObject jsonObject = new JSONObject(timeSetting);
                        JSONArray timeList = jsonObject.optJSONArray("time_list");
                        //timeList为null表示没有时间段设置，默认允许
                        if (timeList == null)
                            flag = true;
                        else {
                            // An empty time_list array runs no iteration and refuses; the first
                            // window that contains now allows and ends the loop.
                            for (int i = 0; i < timeList.length(); i++) {
                                JSONObject timeObject = (JSONObject) timeList.get(i);
                                String timerStartTime = timeObject.optString("task_starttime");
                                String timerEndTime = timeObject.optString("task_endtime");
                                // isBelongCalendar returns true when a time fails to parse, so a
                                // malformed window counts as a match.
                                flag = isBelongCalendar(timerStartTime, timerEndTime);
                                if (flag)
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON or a non-object element lands here with flag still false,
                    // since a true value would already have ended the loop.
                    e.printStackTrace();
                }

                break;
        }

        return flag;
    }

    /**
     * Returns the otherparam object of the first window in time_list that contains now; null when
     * the setting is empty, has no time_list, no window matches, the match has no otherparam, or
     * parsing fails.
     */
    public static JSONObject getOtherParam(String timeSetting) {
        JSONObject jsonObject = null;
        try {
            if (!TextUtils.isEmpty(timeSetting)) {
                JSONObject timeObject = new JSONObject(timeSetting);
                JSONArray timeList = timeObject.optJSONArray("time_list");
                if (timeList == null)
                    return null;
                else {
                    for (int i = 0; i < timeList.length(); i++) {
                        JSONObject timeListObject = (JSONObject) timeList.get(i);
                        String timerStartTime = timeListObject.optString("task_starttime");
                        String timerEndTime = timeListObject.optString("task_endtime");
                        boolean flag = isBelongCalendar(timerStartTime, timerEndTime);
                        if (flag)
                        {
                            // The loop stops at the first match, so later windows that also
                            // contain now are never consulted.
                            jsonObject = timeListObject.optJSONObject("otherparam");
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 获取单个task的bean
     */
    public static Task getSingleTask(JSONObject taskJson, int type) {
        Task task = null;
        try {
            // Gson maps the JSON fields onto Task; a null taskJson throws here and the catch
            // returns null, which deal treats as a skipped entry.
            task = new Gson().fromJson(taskJson.toString(), Task.class);
            // Stamping the report type lets the request built from this task carry the trigger
            // that caused it.
            task.setReport_type(type);
            JSONObject timeSetting = taskJson.optJSONObject("time_setting");
            // An absent or empty time_setting object leaves the task's time setting and otherparam
            // unset.
            if (timeSetting != null && timeSetting.length() > 0) {
                task.setTimeSetting(timeSetting.toString());
                task.setOtherParam(getOtherParam(timeSetting.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return task;
    }

    /**
     * 获取延迟的毫秒数
     */
    public static int getDelayMillis(int delayMillis, long timestamp) {
        // timestamp is wall-clock milliseconds, compared against System.currentTimeMillis().
        long interval = System.currentTimeMillis() - timestamp;
        if (interval >= delayMillis) {
            return 0;
        }
        // Returns the whole delay rather than what remains: with a 5000 ms delay, a timestamp 2000
        // ms old gives 5000 and one 6000 ms old gives 0.
        return delayMillis;
    }

    public static void dealTaskResult(final Context context, final JSONObject result) {
        try {
            // Posting to the main looper puts the WebView, activity start, toast and dialog on the
            // UI thread; the try only guards the post itself, since run executes later.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A missing action_type becomes -1 and matches no case, the same as 0 and 1.
                    int action_type = result.optInt("action_type", -1);
                    String action_setting = result.optString("action_setting");
                    //2：清除缓存 3：跳转到页面 4：弹出消息 5：弹出窗口
                    switch (action_type) {
                        case 0:
                        case 1:
                            break;
                        case 2:
                            // File cleanup and WebView cleanup sit in separate try blocks, so a
                            // failure in one does not skip the other.
                            try {
                                FileUtils.cleanFiles(context);
                                FileUtils.cleanInternalCache(context);
                                FileUtils.cleanExternalCache(context);
                                ImageLoader.getInstance().getDiskCache().clear();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // A throwaway WebView is made only to reach the WebView disk
                                // cache, which clearCache(true) empties for the whole app; it is
                                // destroyed at the end.
                                WebView webView = new WebView(context);
                                webView.getSettings().setSavePassword(false);
                                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                                webView.clearCache(true);
                                webView.clearHistory();
                                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                                webView.removeJavascriptInterface("accessibility");
                                webView.removeJavascriptInterface("accessibilityTraversal");
                                webView.destroy();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            if (!TextUtils.isEmpty(action_setting)) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                // A relative path is joined to the server address; anything
                                // starting with "http", https included, is used as is.
                                if (!action_setting.startsWith("http")) {
                                    action_setting = WeaverApplication.application.getServerAddressNoEmp() + action_setting;
                                }
                                intent.putExtra("url", action_setting);
                                LogUtils.showErrorLog("TaskInfoUtil", "url = " + action_setting);
                                // NEW_TASK is needed because the context may be a service or the
                                // application rather than an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            break;
                        case 4:
                            if (!TextUtils.isEmpty(action_setting)) {
                                ActivityUtil.DisplayShortToast(WeaverApplication.application, action_setting);
                            }
                            break;
                        case 5:
                            if (!TextUtils.isEmpty(action_setting)) {
                                // The dialog is shown over whatever activity AppClose reports as
                                // current, not over the given context.
                                WeaverUtil.sureDialog(AppClose.getInstance().getCurrActivity(), "", action_setting);
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断时间是否在时间段内
     */
    public static boolean isBelongCalendar(String timerStartTime, String timerEndTime) {
        try {
            SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            //获取当前时间
            String curTime = df.format(new Date());
            // Formatting now to HH:mm and parsing it back puts now on the same base day as the
            // parsed start and end, so only hours and minutes are compared.
            Date now = df.parse(curTime);
            Date beginTime = TextUtils.isEmpty(timerStartTime) ? df.parse("00:00") : df.parse(timerStartTime);
            // An empty start means 00:00 and an empty end means 24:00; the default lenient parsing
            // turns 24:00 into midnight of the next day, so the default end lies after every
            // minute of the base day.
            Date endTime = TextUtils.isEmpty(timerEndTime) ? df.parse("24:00") : df.parse(timerEndTime);

            return belongCalendar(now, beginTime, endTime);
        } catch (Exception e) {
            // Any parse error makes the caller treat the time as inside the window.
            e.printStackTrace();
            //解析失败时默认始终可以发送
            return true;
        }
    }

    /**
     * Both ends are inclusive, and a window whose end is earlier than its start is read as running
     * overnight.
     */
    public static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        try {
            Calendar date = Calendar.getInstance();
            date.setTime(nowTime);

            //设置开始时间
            Calendar begin = Calendar.getInstance();
            begin.setTime(beginTime);
            //设置结束时间
            Calendar end = Calendar.getInstance();
            end.setTime(endTime);

            //处理跨天的问题
            if (end.before(begin)) {
                // With begin 22:00 and end 06:00, end moves to 06:00 of the next day; now at 03:00
                // is before begin and also moves forward, landing inside the window, while now at
                // 12:00 moves forward and falls after end, giving false.
                end.add(Calendar.DATE, 1);
                if (date.before(begin)) {
                    date.add(Calendar.DATE, 1);
                }
            }

            // Equal begin and end only match that exact minute, since end is not before begin and
            // no shift happens.
            if (date.equals(begin) || date.after(begin)) {
                if (date.equals(end)) return true;
                if (date.before(end)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            //出错时默认始终可以发送
            return true;
        }

        return false;
    }

    /**
     * 拼接数据
     */
    public static JSONObject setLocation_info(double longitude, double latitude, String locationDesc, String locationType) {
        JSONObject jsonObject = null;
        try {
            // The object is created before any put, so a failed put returns a partly filled
            // object, not null.
            jsonObject = new JSONObject();
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("address", locationDesc);
            // The same description goes into both address and locating.
            jsonObject.put("locating", locationDesc);
            jsonObject.put("locationType", locationType);
            jsonObject.put("buildingName", "");
            jsonObject.put("notes", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 拼接数据
     */
    public static JSONObject setClient_info() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // clientType is fixed at 3 for every call.
            jsonObject.put("clientType", 3);
            jsonObject.put("clientVersion", ActivityUtil.getVersionName(WeaverApplication.application));
            jsonObject.put("deviceId", ActivityUtil.getIMEI(WeaverApplication.application));
            // osVersion is the numeric API level, not the release name.
            jsonObject.put("osVersion", Build.VERSION.SDK_INT);

            jsonObject.put("clientModel", Build.BRAND + "," + ActivityUtil.getSystemModel());
            jsonObject.put("clientFont", TextFontUtil.getClientFont());
            jsonObject.put("clientTheme", SPUtil.getInstance(WeaverApplication.application).getCurrentThemeID());
            // Theme comes from the platform's SPUtil and language from this package's SPUtil, two
            // distinct classes.
            jsonObject.put("clientLang", weaver.fw.com.util.SPUtil.getInstance(WeaverApplication.application).getCurrentLanguageTag());

            String netType = NetworkUtil.getNetType();
            jsonObject.put("networkType", netType);
            // BSSID and SSID are only added when the network type is exactly "wifi"; their own
            // catch keeps a failure there from dropping the later keys.
            if ("wifi".equals(netType)) {
                try {
                    WifiManager wifiManager = (WifiManager) WeaverApplication.application.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String bssid = wifiInfo.getBSSID();
                    jsonObject.put("BSSID", bssid);
                    String ssid = wifiInfo.getSSID();
                    // getSSID wraps a UTF-8 network name in double quotes, which are stripped
                    // here.
                    if (ssid != null)
                        jsonObject.put("SSID", ssid.replace("\"", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            jsonObject.put("electricity", ActivityUtil.getCurrentBattery());//当前电量
            // This catch only takes JSONException; other failures, such as a null LocationManager,
            // fall to the outer catch and leave gpsStatus out of the returned object.
            try {
                LocationManager locationManager
                        = (LocationManager) WeaverApplication.application.getSystemService(Context.LOCATION_SERVICE);
                // 判断GPS是否开启
                jsonObject.put("gpsStatus", locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0);//0是关闭gps，1是开启。
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 震动
     */
    public static void startVibrator(final Context context, final int vibrateCount) {
        if (context != null && vibrateCount > 0) {
            final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Ticks come at 0, 3000 and 6000 ms and so on, each starting a 2000 ms vibration,
            // which leaves a 1000 ms pause between them; for vibrateCount 3 the vibrations start
            // at 0 s, 3 s and 6 s, then the subscription ends.
            long DURATION = 3000;
            //立即开始，之后每隔DURATION毫秒震动一次，达到次数后取消
            Observable.interval(0, DURATION, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Long>() {
                int temp = 0;
                Disposable ownDisposable;

                @Override
                public void onSubscribe(Disposable d) {
                    // temp and ownDisposable belong to this observer, so overlapping calls each
                    // count and stop on their own, while the static field keeps only the latest.
                    disposable = d;
                    ownDisposable = d;
                }

                @Override
                public void onSuccess(Long aLong) {
                    temp++;
                    vibrator.vibrate(2000);
                    // The check runs after the vibration, so exactly vibrateCount vibrations start
                    // before disposal.
                    if (temp >= vibrateCount && ownDisposable != null && !ownDisposable.isDisposed())
                        ownDisposable.dispose();
                }

                @Override
                public void onFail(Throwable e) {
                }
            });
        }

    }

    /**
     * 播放路径语音文件
     */
    public static void playVoice(final Context context, final String voiceUrl) {
        if (context != null && !TextUtils.isEmpty(voiceUrl)) {
            // The download folder sits in the app's directory on external storage and is created
            // when missing.
            String path = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/download/";
            File fileRoot = new File(path);
            if (!fileRoot.exists()) {
                fileRoot.mkdirs();
            }

            // The fixed name means each call writes over the file of the previous one.
            final File file = new File(path, "voice.mp3");
            try {
                file.createNewFile();
                // The download runs inside doAsync's Callable; its listener callbacks are empty,
                // and the last callback, which gets any exception, is empty too, so a failed
                // download plays nothing and reports nothing.
                EMobileTask.doAsync(context, null, "", new Callable<File>() {
                    @Override
                    public File call() throws Exception {
                        return OkHttpHelper.getInstance(context).downLoadFile(voiceUrl, file, new DownLoadListener() {
                            @Override
                            public void onDownLoading(long progress) {

                            }

                            @Override
                            public void failed(Exception e) {
                            }

                            @Override
                            public void success(Object result) {
                            }
                        });
                    }
                }, new Callback<File>() {
                    @Override
                    public void onCallback(File result) {
                        // A null file skips playback.
                        if (result != null) {
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.reset();
                                mediaPlayer.setDataSource(result.getAbsolutePath());
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置音乐流的类型
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                // The player releases itself when playback ends, since no
                                // reference to it is kept anywhere.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        if (mp != null)
                                            mp.release();
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A failure while setting the source or preparing releases the
                                // player at once, because no completion callback will come.
                                mediaPlayer.release();
                            }
                        }
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception result) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放文字语音
     */
    public static void playTextVoice(final Context context, final String voiceText) {
        if (context != null && !TextUtils.isEmpty(voiceText)) {
            // A new helper is made on every call; both of its callbacks are empty, so a failure is
            // silent.
            XunFeiVoiceUtil mXunFeiVoiceUtil = new XunFeiVoiceUtil();
            mXunFeiVoiceUtil.playVoice(voiceText, context, new XunFeiVoiceUtil.InitCallBack() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void fail() {

                }
            });
        }
    }

    /**
     * 通知显示
     */
    public static void notifyMsg(final Context context, final String title) {
        if (context != null && !TextUtils.isEmpty(title)) {
            // Posts the text through PushManager, with null as the third argument.
            PushManager.getInstance().pushMessage(context, title, null);
        }
    }

    public static void dealNotifyInfo(final Context context, final JSONObject result) {
        if (context != null && result != null) {
            try {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The actions run on the main looper; result is read only when run executes, not
                // at the time of the call.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject dataObject = result.optJSONObject("data");
                        if (dataObject != null) {
                            JSONObject appNotify = dataObject.optJSONObject("appNotifyInfo");
                            if (appNotify != null) {
                                // Missing keys give 0 or an empty string, and each of the four
                                // actions below is skipped in that case; the rest still run, so
                                // one reply can vibrate, play a file, speak text and post a
                                // notification together.
                                int vibrateCount = appNotify.optInt("vibrateCount");
                                String voiceText = appNotify.optString("voiceText");
                                String voiceFileUrl = appNotify.optString("voiceFileUrl");
                                String pushText = appNotify.optString("pushText");
                                if (vibrateCount > 0)
                                    startVibrator(context, vibrateCount);
                                if (!TextUtils.isEmpty(voiceFileUrl))
                                    playVoice(context, voiceFileUrl);
                                if (!TextUtils.isEmpty(voiceText))
                                    playTextVoice(context, voiceText);
                                if (!TextUtils.isEmpty(pushText))
                                    notifyMsg(context, pushText);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
