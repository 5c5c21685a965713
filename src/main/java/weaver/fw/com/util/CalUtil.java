/*
 * Keeps the phone's calendar and a remote work-schedule server in step, in both directions,
 * through the Android calendar provider. Local events from the first calendar account are read
 * within a time window and tagged in their customAppPackage column with a user-prefixed
 * identifier. They are then posted to the server. Server schedules are fetched and either update
 * the tagged local event or are inserted as new events with a reminder. The tag, userId + "_" + an
 * internal id, optionally followed by the separator field and a server detail id, is what links
 * the two sides, so every sync method both reads and rewrites it. One shared instance holds an
 * isLoading flag that the sync methods check and set on entry and clear in a finally block.
 */
package weaver.fw.com.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.ArrayMap;

import androidx.core.app.ActivityCompat;

import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.CalInfo;
import com.zalmevel.platform.service.EService;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;

/**
 * Singleton helper whose only per-instance state is the tag separator and the loading flag, both
 * shared by all sync methods.
 */
public class CalUtil {

    /**
     * Separator placed between the internal plan id and the server detail id inside an event's
     * customAppPackage tag; the sync methods split and match on it, so changing it makes tags
     * written earlier unrecognisable.
     */
    private String calSpitStr = "ayz";
    /**
     * Set when a sync run starts and cleared in that run's finally block; while it is true,
     * further sync calls return early without doing any work.
     */
    private boolean isLoading;
    private static CalUtil calUtil;

    /**
     * Creates the instance on first use and returns the same object afterwards, so every caller
     * sees one shared isLoading flag.
     */
    public static CalUtil getInstance() {
        if(calUtil == null){
            calUtil = new CalUtil();
        }
        return calUtil;
    }

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private CalUtil(){
    }

    /**
     * Lets callers see whether a sync run is currently in progress on the shared instance.
     */
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * 开启日历同步服务
     */
    public void startCalService(Activity activity){
        // Starts the background sync service only when a bound account id is stored for the
        // current server and user and at least one direction of automatic sync is switched on; in
        // every other case nothing is started.
        try {
            //获取绑定的人员id
            String toLoginId = WeaverApplication.mPref.getString(ActivityUtil.getServerAndUserString() + "_cal_ec_id", "");
            if(StringUtil.isNotEmpty(toLoginId)){
                // Both flags use the key server-and-user string + "_" + bound id + flag name, and
                // read as false when they were never saved.
                boolean autoToserver = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "_" + toLoginId + "autoToserver", false);
                boolean autoTomobile = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "_" + toLoginId + "autoTomobile", false);
                if(autoToserver || autoTomobile){
                    /** 判断版本是否在8.0以上 */
                    Intent intent = new Intent(activity, EService.class);
                    // From Android O a service launched this way has to be started as a foreground
                    // service; older versions use the plain startService call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.startForegroundService(intent);
                    } else {
                        activity.startService(intent);
                    }
                }
            }
        }catch (Exception e){
            // Any failure reading preferences or starting the service is printed and swallowed, so
            // the caller never sees an exception.
            e.printStackTrace();
        }
    }

    /**
     * Performs the same preference test as startCalService without starting anything: true only
     * when a bound id exists and either auto-sync flag is set, false on any exception.
     */
    public static boolean isCalStart(){
        boolean isStart = false;
        try {
            //获取绑定的人员id
            String toLoginId = WeaverApplication.mPref.getString(ActivityUtil.getServerAndUserString() + "_cal_ec_id", "");
            if(StringUtil.isNotEmpty(toLoginId)){
                boolean autoToserver = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "_" + toLoginId + "autoToserver", false);
                boolean autoTomobile = WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "_" + toLoginId + "autoTomobile", false);
                if(autoToserver || autoTomobile){
                    isStart = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isStart;
    }

    /**
     * 请求日历同步权限
     * @return
     */
    public boolean hasCalPermission(Context context,int requestCode,boolean isDisplayToast){
        // Runtime permission checks apply only from Android M; on earlier versions the method goes
        // straight to the local-calendar test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both read and write calendar permissions are needed; missing either one fails the
            // check.
            if(context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED ){
                if(isDisplayToast){
                    ActivityUtil.DisplayToast(context, "请允许app使用日程权限");
                }
                String[] perissions = new String[]{Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR};
                // Permissions can only be requested through an Activity; with any other Context
                // the method just returns false and the user sees no prompt.
                if(context instanceof Activity){
                    ((Activity) context).requestPermissions(perissions,requestCode);
                }
                // Returns false even right after the request is made; the user's answer arrives
                // later through the activity's permission callback with the given requestCode.
                return false;
            }
        }
        // With permissions granted, sync still needs at least one calendar on the device; this
        // toast is shown whatever isDisplayToast says.
        if(!hasLocalCal(context)){
            ActivityUtil.DisplayToast(context, "改设备无日程账号,无法使用同步功能");
            return false;
        }
        return true;
    }

    /**
     * 是否有日历软件,否则无法读取
     * @return
     */
    public boolean hasLocalCal(Context context){
        // The result stays false unless the calendars table returns at least one row.
        boolean isHasCalLoad = false;
        Cursor calCursor = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(context.checkSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED){
                    context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR);
                }
            }
            String hecheng2 = Build.VERSION.SDK;
            // Build.VERSION.SDK is the API level as text; a level of 15 or lower returns false
            // before any query is made.
            if((Integer.valueOf(hecheng2)) <= 15) { //版本号15, 系统版本号是 4.0.3
                return false;
            }
            // Reads only the _id column of every calendar; a null cursor or a refused query falls
            // into the catch and gives false.
            calCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{"_id"}, null, null, null);
            int num = calCursor.getCount();
            if(num > 0){
                isHasCalLoad = true;
            }
        } catch (Exception e) {
            isHasCalLoad = false;
            e.printStackTrace();
        }finally{
            // The cursor is closed on both the success and the failure path.
            if(calCursor != null){
                calCursor.close();
            }
        }
        return isHasCalLoad;
    }

    /**
     * 同步日历到服务器
     * @param context
     * @param authUrl 授权请求地址
     * @param url syn2服务地址
     * @param link 工作日程传值的路径
     * @param fromDate 开始时间
     * @param toDate 结束时间
     * @param userId 用户id
     */
    public void synchronToEcology2(Context context, String authUrl, final String url, String link, String fromDate,String toDate,String userId,String scheduleType){
        //没有日历权限
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            // Batch upload of local events; without write permission the run is abandoned, because
            // the method writes tags back into local events.
            return;
        }
        //如果用户ID为空, 则取消本次同步
        if(StringUtil.isEmpty(userId)){
            return;
        }
        //如果还在加载中,则不在请求
        if(isLoading){
            // When a run is already in progress this call does nothing; otherwise the flag is
            // claimed here and released in the finally at the end of the method.
            return;
        }else{
            isLoading = true;
        }
        // Defaults to the plain link and is replaced by the link carrying authorization parameters
        // only when the authorization request succeeds.
        String authUrl2 = link;
        try {
            /** 获取手机日历所有日程 */
            List<CalInfo> calInfos = loadAllLocalScheduleDate(context,fromDate,toDate);
            // data collects events that are new to the server; details collects events whose tag
            // already holds the separator and which are sent as updates.
            JSONArray data = new JSONArray();
            JSONArray details = new JSONArray();
            JSONObject d2 = null;
            /** 过滤法定节假日 */
            List<String> clalfilter = getClalfilter();
            for(int i = 0; i < calInfos.size(); i++){
                CalInfo calInfo = calInfos.get(i);
                // 跳过法定节假日
                try {
                    if(clalfilter.contains(calInfo.getTitle())){
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Start and end millis are formatted in the device's default time zone as
                // "yyyy-MM-dd HH:mm:ss", the form the server payload uses.
                String startData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(calInfo.getDtstart()));
                startData = StringUtil.isEmpty(startData) ? "" : startData;
                String endData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(calInfo.getDtend()));
                endData = StringUtil.isEmpty(endData) ? "" : endData;
                String customAppPackage = calInfo.getCustomAppPackage();
                // Skips events tagged by something else: a non-empty tag is kept only when it is
                // purely numeric or starts with userId. With userId "7", tag "9_x5" is skipped,
                // while "7_x5" and "35" are kept; untagged events are always kept.
                if(StringUtil.isNotEmpty(customAppPackage) && (!NumberUtils.isNumber(customAppPackage) && !customAppPackage.startsWith(userId))){//本地日程的保存格式 userId + _ + appWorkPlanId + calSpitStr + detailid
                    continue;
                }
                // A null tag becomes "" so the replace and the isEmpty test below work; the userId
                // prefix is then stripped, so "7_x5<sep>35" becomes "x5<sep>35".
                customAppPackage = customAppPackage == null ? "" : customAppPackage;
                customAppPackage = customAppPackage.replace(userId + "_", "");
                /*
                main req body
                 */
                d2 = new JSONObject();
                d2.putOpt("startdate", startData);
                d2.putOpt("enddate", endData);
                d2.putOpt("scheduletype", scheduleType);
                d2.putOpt("title",calInfo.getTitle());
                d2.putOpt("notes",calInfo.getDescription());
                d2.putOpt("isFromSys", "1");
                // Internal id is "x" + current millis + loop index; the index keeps ids distinct
                // when several events are handled within the same millisecond.
                String str = "x" + System.currentTimeMillis() + i;  //内部日程id
                //日程不存在(新建)
                if(StringUtil.isEmpty(customAppPackage)){
                    insertOAIdTodateLocal(context,userId + "_" + str + calSpitStr,calInfo.getCalId());
                    d2.putOpt("appWorkPlanId",str);
                    data.put(d2);
                }else{
                    // Tag with separator: split yields the plan id and, if present, the detail id.
                    // "x5<sep>35" gives ["x5","35"], sending appWorkPlanId x5 and detailid 35;
                    // "x5<sep>" gives ["x5"], because split drops trailing empty strings, so only
                    // appWorkPlanId is sent.
                    if(customAppPackage.contains(calSpitStr)){
                        String[] spitStrings = customAppPackage.split(calSpitStr);
                        if(spitStrings.length == 1){
                            d2.putOpt("appWorkPlanId",spitStrings[0]);
                        }else if(spitStrings.length == 2){
                            d2.putOpt("appWorkPlanId",spitStrings[0]);
                            d2.putOpt("detailid",spitStrings[1]);
                        }
                        details.put(d2);
                    }else{
                        // Tag without separator, such as a bare numeric detail id "35": the event
                        // is re-tagged userId_str<sep>35 and sent as new data carrying both the
                        // fresh plan id and the old detail id.
                        insertOAIdTodateLocal(context,userId + "_" + str + calSpitStr + customAppPackage,calInfo.getCalId());
                        d2.putOpt("detailid",customAppPackage);
                        d2.putOpt("appWorkPlanId",str);
                        data.put(d2);
                    }
                }
            }
            try {
                // 获取带授权码的 link
                Map<String, Object> requestAuth = new HashMap<String, Object>();
                // The authorization request posts client type 3, the user id and the target link
                // to authUrl; errcode "0" means the reply carries a tourl holding the auth
                // parameters.
                requestAuth.put("em_client_type", 3);
                requestAuth.put("sysid", userId);
                requestAuth.put("linkurl", link);
                JSONObject authJSON = OkHttpHelper.getInstance(context).postJsonAndGetJsonWithSinglgeOkhttpclient(authUrl, requestAuth);
                String errcode = ActivityUtil.getDataFromJson(authJSON, "errcode");
                if("0".equals(errcode)){
                    String tourl = ActivityUtil.getDataFromJson(authJSON, "tourl");
                    // The offset just past '?' is measured on link but cut from tourl, which gives
                    // the right query only when tourl begins with the same text as link. When link
                    // has no '?', indexOf gives -1, be becomes 0, and the whole tourl is parsed.
                    int be = link.indexOf("?") + 1;
                    String params = tourl.substring(be);
                    String em_client_type = ActivityUtil.getRequestParameter(params, "em_client_type");
                    String em_auth_code = ActivityUtil.getRequestParameter(params, "em_auth_code");
                    // Appends both auth parameters with '&' if link already has a query, or starts
                    // one with '?' if it does not, e.g. "a/b?x=1" becomes
                    // "a/b?x=1&em_client_type=…&em_auth_code=…".
                    if(link.contains("?")){
                        authUrl2 = link + "&em_client_type=" + em_client_type + "&em_auth_code=" + em_auth_code;
                    }else{
                        authUrl2 = link + "?em_client_type=" + em_client_type + "&em_auth_code=" +em_auth_code;
                    }
                }
            }catch (Exception e2){
                // An authorization failure is not fatal; the upload goes on using the plain link.
                e2.printStackTrace();
            }
            //先更新老的
            try {
                // Updates are posted before new events; each array is posted even when it is
                // empty, and a failure of one post does not stop the other.
                OkHttpHelper.getInstance(context).postJsonAndGetJsonWithSinglgeOkhttpclient(authUrl2, details);
            }catch (Exception e3){
                e3.printStackTrace();
            }
            //再新建
            try {
                OkHttpHelper.getInstance(context).postJsonAndGetJsonWithSinglgeOkhttpclient(url, data);
            }catch (Exception e1){
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Clears the flag after the run, including when an exception escaped, so a failed run
            // doesn't block later syncs.
            isLoading = false;
        }
    }

    /**
     * Deletes the event row with the given _id and then its reminder rows; returns true unless a
     * delete throws, so an id that matches no row still reports true.
     */
    public static boolean deleteEvent(Context context,String calId){
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = CalendarContract.Events.CONTENT_URI;
            contentResolver.delete(uri,CalendarContract.Events._ID + "= ?", new String[]{calId + ""});
            Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
            contentResolver.delete(remindersUri,CalendarContract.Reminders.EVENT_ID + "= ?", new String[]{calId + ""});
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 同步日历到手机日历
     * @param context
     * @param url syn2服务地址
     * @param link 工作日程传值的路径
     * @param fromDate 开始时间
     * @param toDate 结束时间
     * @param userId 用户id
     */
    public boolean synchronToLocal2(Context context,String url,String link,String fromDate,String toDate,String userId,String scheduleType){
        try {
            // Download-and-merge run; an empty userId returns false at once.
            if(StringUtil.isEmpty(userId)){
                return false;
            }
            if(isLoading){
                return false;
            }else{
                isLoading = true;
            }
            // Starts as link; when authorization succeeds it is replaced entirely by the returned
            // tourl, and that address is used to fetch the schedules.
            String authUrl2 = link;
            try {
                Map<String, Object> requestAuth = new HashMap<String, Object>();
                requestAuth.put("em_client_type", 3);
                requestAuth.put("sysid", userId);
                requestAuth.put("linkurl", link);
                JSONObject authJSON = OkHttpHelper.getInstance(context).postJsonAndGetJson(url, requestAuth);
                String errcode = ActivityUtil.getDataFromJson(authJSON, "errcode");
                if("0".equals(errcode)){
                    authUrl2 = ActivityUtil.getDataFromJson(authJSON, "tourl");
                }
            }catch (Exception e2){
                e2.printStackTrace();
            }
            // Includes rows the provider marks deleted, so events the user removed on the phone
            // are still recognised by their tag and are not created again.
            List<CalInfo> calInfos = loadAllLocalScheduleDateWithDelete(context);//获得日历中所有文件
            // Returns both the server schedules and the ids the server reports as deleted; after a
            // failed request both lists are empty.
            CalDateList calDateList = loadSchedualFromServer(context,authUrl2,fromDate,toDate,scheduleType);//从服务器上或去文件信息
            List<CalInfo> serverInfos = calDateList.list;
            List<String> delList = calDateList.delList;
            /** 同步过的文件 */
            List<String> existOAIds = new ArrayList<String>();
            if(existOAIds == null || existOAIds.isEmpty()){
                existOAIds = new ArrayList<String>();
                // Records each local tag with the userId prefix removed; a server id found
                // verbatim in this list is later not inserted again.
                for(int j = 0; j < calInfos.size(); j++){
                    CalInfo tmpe = calInfos.get(j);
                    String customAppPackage = tmpe.getCustomAppPackage();
                    if(StringUtil.isNotEmpty(customAppPackage)){
                        existOAIds.add(customAppPackage.replace(userId + "_", ""));

                        // 服务器上已删除的日程, 从本地日历中删除
                        if(customAppPackage.contains(calSpitStr)){
                            String[] spitStrings = customAppPackage.split(calSpitStr);
                            // A tag made only of the separator splits to an empty array and is
                            // skipped.
                            if(spitStrings.length < 1){
                                continue;
                            }
                            String detailId = "";
                            if(spitStrings.length == 1){
                                detailId = spitStrings[0];
                            }else{
                                detailId = spitStrings[1];
                            }
                            if(!delList.contains(detailId)){
                                continue;
                            }
                            String calId = tmpe.getCalId();
                            if(StringUtil.isNotEmpty(calId)){
                                deleteEvent(context,calId);
                            }
                        }
                    }
                }
            }
            
            // For each server schedule, flag starts true, meaning "insert as new", and turns false
            // once a tagged local event matches it by content or by id.
            for(int i = 0; i < serverInfos.size(); i++){
                CalInfo tmp = serverInfos.get(i);
                String id = tmp.getId();
                // Server dates "yyyy-MM-dd HH:mm:ss" become {year, month, day} and {hour, minute};
                // missing or unparsable values give zeros.
                int[] startDates = getDateArr(tmp.getStartdate());
                int[] startTimes = getTimeArr(tmp.getStartdate());
                int[] endDates = getDateArr(tmp.getEnddate());
                int[] endTimes = getTimeArr(tmp.getEnddate());
                boolean flag = true;    //是否需要新增到本地日历
                for(int j = 0; j < calInfos.size(); j++){
                    CalInfo tmpe = calInfos.get(j);
                    String customAppPackage = tmpe.getCustomAppPackage();
                    // Untagged local events are never compared, so only events already carrying a
                    // tag take part in matching.
                    if(!StringUtil.isNotEmpty(customAppPackage)){
                        continue;
                    }
                    // Content match: the same trimmed title and notes and the same start and end
                    // calendar day (times ignored) mean the item already exists locally; it is
                    // then not inserted, but this test alone does not update it.
                    if(flag){
                        String title = tmpe.getTitle();
                        title = title == null ? "" : title;
                        String description = tmpe.getDescription();//说明
                        description = description == null ? "" : description;
                        String title1 = tmp.getTitle();
                        title1 = title1 == null ? "" : title1;
                        String description1 = tmp.getNotes();
                        description1 = description1 == null ? "" : description1;
                        if(title.trim().equals(title1.trim()) && description.trim().equals(description1.trim())
                                && startDates[0] == tmpe.getStart_year()
                                && startDates[1] == tmpe.getStart_month()
                                && startDates[2] == tmpe.getStart_day()
                                && endDates[0] == tmpe.getEnd_year()
                                && endDates[1] == tmpe.getEnd_month()
                                && endDates[2] == tmpe.getEnd_day()){
                            flag = false;
                        }
                    }
                    // Only tags that belong to this user, purely numeric or starting with userId,
                    // can be updated from the server.
                    if(NumberUtils.isNumber(customAppPackage) || customAppPackage.startsWith(userId)) {
                        customAppPackage = customAppPackage.replace(userId + "_", "");
                        // Id match: the stripped tag equals the server id or ends with separator +
                        // id; id "35" matches both "35" and "x5<sep>35".
                        if(customAppPackage.equals(id) || customAppPackage.endsWith(calSpitStr + id)){  //如果日程已经存在，则更新日程
                            flag = false;
                            // A locally deleted event still counts as matched, so it is not
                            // recreated, but it isn't updated either; continue moves on to the
                            // next local event.
                            if(tmpe.isLocationDelete){ //删除过
                                continue;
                            }
                            // Reminder minutes come from alarmstart; a missing or non-numeric
                            // value gives 15, and 0 is also turned into 15.
                            int alarmstart = NumberUtils.toInt(tmp.getAlarmstart(), 15);
                            alarmstart = alarmstart == 0 ? 15 : alarmstart;
                            //更新日历
                            updateLocalCal(context, tmpe.getCalId(), tmp.getTitle(), tmp.getNotes(), startDates, startTimes, endDates, endTimes, alarmstart);
                            String str = "x" + System.currentTimeMillis() + j;  //内部日程id
                            insertOAIdTodateLocal(context,userId + "_" + str + calSpitStr + customAppPackage,tmpe.getCalId());
                            // The first id match ends the scan of local events for this server
                            // item.
                            break;
                        }else{
                            // Otherwise a tag with separator matches when its first part is one of
                            // the server item's appDetails values, or its second part equals the
                            // server id.
                            if(customAppPackage.contains(calSpitStr)){
                                String[] spitStrings = customAppPackage.split(calSpitStr);
                                if(tmp.appDetailsList.contains(spitStrings[0]) || (spitStrings.length > 1 && id.equals(spitStrings[1]))){
                                    flag = false;
                                    if(tmpe.isLocationDelete){ //删除过
                                        continue;
                                    }
                                    int alarmstart = NumberUtils.toInt(tmp.getAlarmstart(), 15);
                                    alarmstart = alarmstart == 0 ? 15 : alarmstart;
                                    //更新日历
                                    updateLocalCal(context, tmpe.getCalId(), tmp.getTitle(), tmp.getNotes(), startDates, startTimes, endDates, endTimes, alarmstart);
                                    // A tag holding only a plan id gets the server id appended as
                                    // its detail id, so later runs can match it through the
                                    // endsWith test.
                                    if(spitStrings.length == 1){
                                        String str = "x" + System.currentTimeMillis() + j;  //内部日程id
                                        insertOAIdTodateLocal(context,userId + "_" + str + calSpitStr + id,tmpe.getCalId());
                                    }
                                }
                            }
                        }
                    }
                }
                // Inserts only when no local event matched and the id isn't already a local tag;
                // adding the id afterwards keeps a repeated id in the same server list from
                // producing two events.
                if(!flag || existOAIds.contains(id)){   //已更新过，或已同步过
                    continue;
                }
                int alarmstart = NumberUtils.toInt(tmp.getAlarmstart(), 15);
                alarmstart = alarmstart == 0 ? 15 : alarmstart;
                String str = "x" + System.currentTimeMillis() + i;  //内部日程id
                // The new event is tagged userId_ + internal id + separator + server id, which
                // later runs match through the endsWith test above.
                addEvent(context, tmp.getTitle(), tmp.getNotes(), startDates, startTimes, endDates, endTimes, alarmstart, userId + "_" + str + calSpitStr + id);
                existOAIds.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            isLoading = false;
        }
        return false;
    }

    /**
     * 同步日历到服务器
     * @param context
     * @param authUrl 授权请求地址
     * @param url syn2 服务
     * @param link 工作日程传值的路径
     * @param fromDate 开始时间
     * @param toDate 结束时间
     * @param userId 用户id
     * @param mode 为1则走同步方法 1
     */
    public void synchronToEcology(Context context, String authUrl, final String url, String link, String fromDate,String toDate,String userId,String scheduleType,String mode){
        // 没有日历权限
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED){
            // Per-event upload; write permission and a non-empty userId are required before
            // anything else happens.
            return;
        }
        //如果用户ID为空, 则取消本次同步
        if(StringUtil.isEmpty(userId)){
            return;
        }
        // 同步方案1
        if("1".equals(mode)){
            // Mode "1" hands the whole run to the batch variant before the flag is touched,
            // because that variant checks and claims the flag itself.
            this.synchronToEcology2(context,authUrl,url,link,fromDate,toDate,userId,scheduleType);
            return;
        }

        // 如果还在加载中,则不在请求
        if(isLoading){
            return;
        }else{
            isLoading = true;
        }
        try {
            /** 获取手机日历所有日程 */
            List<CalInfo> calInfos = loadAllLocalScheduleDate(context,fromDate,toDate);
            // 过滤法定节假日
            List<String> clalfilter = getClalfilter();
            boolean authIsSuccess = false;
            for(int i = 0; i < calInfos.size(); i++){
                CalInfo calInfo = calInfos.get(i);
                // 跳过法定节假日
                try {
                    if(clalfilter.contains(calInfo.getTitle())){
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each event starts with the create address url; a tagged event switches to link
                // and sends its stripped tag as detailid.
                String url2 = url;
                boolean needNewEvent = true;
                String parseCustomAppPackage = null;
                String customAppPackage = calInfo.getCustomAppPackage();
                // Same ownership filter as the batch upload: foreign tags (not numeric and not
                // starting with userId) are skipped.
                if(StringUtil.isNotEmpty(customAppPackage) && !NumberUtils.isNumber(customAppPackage) && !customAppPackage.startsWith(userId)){
                    continue;
                }
                if(!StringUtil.isEmpty(customAppPackage)){
                    url2 = link;
                    needNewEvent = false;
                    parseCustomAppPackage = customAppPackage.replace(userId + "_", "");
                }

                String startData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(calInfo.getDtstart()));
                startData = StringUtil.isEmpty(startData) ? "" : startData;
                String endData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(calInfo.getDtend()));
                endData = StringUtil.isEmpty(endData) ? "" : endData;
                // Authorization is requested per event until one reply has errcode "0"; the
                // finally below marks it done even if extracting the parameters then throws.
                if(!authIsSuccess) {
                    // 获取带授权码的请求地址, 只在第一次成功时拼接
                    try {
                        Map<String, Object> requestAuth = new HashMap<String, Object>();
                        requestAuth.put("em_client_type", 3);
                        requestAuth.put("sysid", userId);
                        requestAuth.put("linkurl", url2);
                        JSONObject authJSON = OkHttpHelper.getInstance(context).postJsonAndGetJsonWithSinglgeOkhttpclient(authUrl, requestAuth);
                        String errcode = ActivityUtil.getDataFromJson(authJSON, "errcode");
                        if("0".equals(errcode)){
                            try {
                                String tourl = ActivityUtil.getDataFromJson(authJSON, "tourl");
                                // The offset past '?' is measured on url2 and cut from tourl, so
                                // the extracted query is right only when tourl starts with the
                                // same text as url2.
                                int be = url2.indexOf("?") + 1;
                                String params = tourl.substring(be);
                                String em_client_type = ActivityUtil.getRequestParameter(params, "em_client_type");
                                String em_auth_code = ActivityUtil.getRequestParameter(params, "em_auth_code");

                                if(url2.contains("?")){
                                    url2 = url2 + "&em_client_type=" + em_client_type + "&em_auth_code=" + em_auth_code;
                                }else{
                                    url2 = url2 + "?em_client_type=" + em_client_type + "&em_auth_code=" +em_auth_code;
                                }
                            } finally {
                                authIsSuccess = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Map<String, Object> requestParams = new HashMap<>();
                    // New events send scheduletype, existing ones send detailid; both then send
                    // title, notes, both dates and isFromSys "1".
                    if(needNewEvent){
                        requestParams.put("scheduletype",scheduleType);
                    }else{
                        requestParams.put("detailid", parseCustomAppPackage);
                    }
                    requestParams.put("title", calInfo.getTitle());
                    requestParams.put("notes", calInfo.getDescription());
                    requestParams.put("startdate", startData);
                    requestParams.put("enddate", endData);
                    requestParams.put("isFromSys", "1");
                    //请求数据
                    JSONObject tmpJson = OkHttpHelper.getInstance(context).postJsonAndGetJsonWithSinglgeOkhttpclient(url2, requestParams);
                    //如果是新建的话，一请求detailid的返回
                    if(needNewEvent){
                        String result = ActivityUtil.getDataFromJson(tmpJson, "result");
                        if(StringUtil.isNotEmpty(result) && "1".equals(result)){
                            String detailid = ActivityUtil.getDataFromJson(tmpJson, "detailid");
                            if(StringUtil.isNotEmpty(detailid)){
                                insertOAIdTodateLocal(context,userId + "_" + detailid,calInfo.getCalId());
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed request or parse only skips this event; the loop carries on with
                    // the next one.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isLoading = false;
        }
    }

    /**
     * Writes param into the customAppPackage column of the event whose _id is calid; failures are
     * printed and ignored, so callers cannot tell whether the tag was stored.
     */
    public void insertOAIdTodateLocal(Context context,String param,String calid){
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("customAppPackage", param);
            contentResolver.update(CalendarContract.Events.CONTENT_URI, values, CalendarContract.Events._ID + "=?",
                    new String[]{calid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步日历到手机日历
     * @param context
     * @param url OA请求链接
     * @param link 工作日程传值的路径
     * @param fromDate
     * @param toDate
     * @param userId
     * @param scheduleType
     * @param mode
     */
    public boolean synchronToLocal(Context context,String url,String link,String fromDate,String toDate,String userId,String scheduleType,String mode){
        try {
            // Single-pass download-and-merge; an empty userId returns false immediately.
            if(StringUtil.isEmpty(userId)){
                return false;
            }
            // Mode "1" delegates before the flag is claimed, since synchronToLocal2 checks and
            // claims it itself.
            if("1".equals(mode)){
                return synchronToLocal2(context,url,link,fromDate,toDate,userId,scheduleType);
            }
            if(isLoading){
                return false;
            }else{
                isLoading = true;
            }
            String authUrl2 = link;
            try {
                Map<String, Object> requestAuth = new HashMap<String, Object>();
                requestAuth.put("em_client_type", 3);
                requestAuth.put("sysid", userId);
                requestAuth.put("linkurl", link);
                JSONObject authJSON = OkHttpHelper.getInstance(context).postJsonAndGetJson(url, requestAuth);
                String errcode = ActivityUtil.getDataFromJson(authJSON, "errcode");

                if("0".equals(errcode)){
                    // On success the fetch address becomes the whole returned tourl; otherwise the
                    // plain link is used.
                    authUrl2 = ActivityUtil.getDataFromJson(authJSON, "tourl");
                }
            }catch (Exception e2){
                e2.printStackTrace();
            }
            List<CalInfo> calInfos = loadAllLocalScheduleDateWithDelete(context);//获得日历中所有文件
            CalDateList calDateList = loadSchedualFromServer(context,authUrl2,fromDate,toDate,scheduleType);//从服务器上或去文件信息
            List<CalInfo> serverInfos = calDateList.list;
            /** 同步过的文件 */
            List<String> existOAIds = new ArrayList<String>();
            if(existOAIds == null || existOAIds.isEmpty()){
                existOAIds = new ArrayList<String>();
                // Records every local tag with the userId prefix removed; unlike mode "1", there
                // is no deletion pass against server-deleted ids.
                for(int j = 0; j < calInfos.size(); j++){
                    CalInfo tmpe = calInfos.get(j);
                    String customAppPackage = tmpe.getCustomAppPackage();
                    if(StringUtil.isNotEmpty(customAppPackage)){
                        customAppPackage = customAppPackage.replace(userId + "_", "");
                        existOAIds.add(customAppPackage);
                    }
                }
            }
            
            for(int i = 0; i < serverInfos.size(); i++){
                CalInfo tmp = serverInfos.get(i);
                String id = tmp.getId();
                int[] startDates = getDateArr(tmp.getStartdate());
                int[] startTimes = getTimeArr(tmp.getStartdate());
                int[] endDates = getDateArr(tmp.getEnddate());
                int[] endTimes = getTimeArr(tmp.getEnddate());
                boolean flag = true;    //是否需要新增到本地日历

                for(int j = 0; j < calInfos.size(); j++){
                    CalInfo tmpe = calInfos.get(j);
                    String customAppPackage = tmpe.getCustomAppPackage();
                    if(!StringUtil.isNotEmpty(customAppPackage)){
                        continue;
                    }
                    if(flag){
                        String dtl = tmpe.getTitle();

                        String tmpDtl = tmp.getTitle();
                        dtl = dtl == null ? "" : dtl;
                        tmpDtl = tmpDtl == null ? "" : tmpDtl;
                        String description = tmpe.getDescription();
                        String description2 = tmp.getNotes();
                        description = description == null ? "" : description;
                        description2 = description2 == null ? "" : description2;
                        // Content match here compares only trimmed title and notes; dates are not
                        // compared, so a renamed or retimed event is not caught by this test.
                        if(dtl.trim().equals(tmpDtl.trim()) && description.trim().equals(description2.trim())){
                            flag = false;
                        }
                    }
                    
                    if(NumberUtils.isNumber(customAppPackage) || customAppPackage.startsWith(userId)) {
                        customAppPackage = customAppPackage.replace(userId + "_", "");
                        // Id match updates the local event from the server item and stops
                        // scanning; unlike mode "1", the tag is left as it was.
                        if (customAppPackage.equals(id) || customAppPackage.endsWith(calSpitStr + id)) {
                            flag = false;
                            if (tmpe.isLocationDelete) {
                                continue;
                            }
                            int alarmstart = NumberUtils.toInt(tmp.getAlarmstart(), 15);
                            alarmstart = alarmstart == 0 ? 15 : alarmstart;
                            //更新日历
                            updateLocalCal(context, tmpe.getCalId(), tmp.getTitle(), tmp.getNotes(), startDates, startTimes, endDates, endTimes, alarmstart);
                            break;
                        }
                    }
                }
                if(!flag || existOAIds.contains(id)){
                    continue;
                }
                int alarmstart = NumberUtils.toInt(tmp.getAlarmstart(), 15);
                alarmstart = alarmstart == 0 ? 15 : alarmstart;
                //添加日程
                addEvent(context, tmp.getTitle(), tmp.getNotes(), startDates, startTimes, endDates, endTimes, alarmstart, userId + "_" + id);
                existOAIds.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            isLoading = false;
        }
        return false;
    }

    /**
     *  根据日期、时间添加事件，到Android手机日历中
     * @return
     */
    public long addEvent(Context context,String title,String description,
                         int[] startDate,int [] startTime,int []endDate,
                         int[] endTime,int warningTime,String customAppPackage) {
        // Returns -1 when the device has no calendar or any step fails, otherwise the new event's
        // row id.
        long id = -1L;
        if(!hasLocalCal(context)){
            return id;
        }
        try {
            // Events go into the first calendar returned by the provider.
            long calID = getFirstCalAccounts(context);//获得日历账户
            //起始日期
            Calendar calendar = Calendar.getInstance();
            // Calendar months are 0-based, so month 3 from a parsed date becomes 2; the millis are
            // computed in the device's default time zone.
            calendar.set(startDate[0],startDate[1] - 1 ,  startDate[2], startTime[0], startTime[1]);// 参数1赋值 0 - 11 ；
            long startMillis = calendar.getTimeInMillis();// 转化为毫秒

            //终止日期
            Calendar calendar2= Calendar.getInstance();
            calendar2.set(endDate[0],endDate[1] - 1 ,  endDate[2], endTime[0], endTime[1]);
            long endMillis = 	calendar2.getTimeInMillis();// 转化为毫秒

            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(Events.DTSTART, startMillis);// 起始时间
            values.put(Events.DTEND,endMillis);//结束时间
            values.put(Events.TITLE, title);//事件标题
            values.put(Events.DESCRIPTION, description);
            values.put(Events.CALENDAR_ID, calID);	//插入到哪个账户里
            // The provider requires a time zone when inserting an event; both the start and end
            // zone columns are set to Asia/Shanghai.
            values.put(Events.EVENT_TIMEZONE,"Asia/Shanghai");
            values.put("eventEndTimezone","Asia/Shanghai");
            // The tag column is written only for a non-null, non-empty tag.
            if(customAppPackage != null && "".equals(customAppPackage) == false){
                values.put(Events.CUSTOM_APP_PACKAGE, customAppPackage);
            }
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The inserted row id is the last path segment of the returned URI; a null URI throws
            // here and the method returns -1.
            id = Long.parseLong(uri.getLastPathSegment());


            //事件提醒的设定
            cr = context.getContentResolver();
            values = new ContentValues();
            // Adds one alert reminder warningTime minutes before the start, linked to the new
            // event by its id.
            values.put(CalendarContract.Reminders.MINUTES, warningTime);// 提前的时间
            values.put(CalendarContract.Reminders.EVENT_ID, id);// 事件id，外键
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            uri = cr.insert(CalendarContract.Reminders.CONTENT_URI, values);

        }catch (Exception e){
            e.printStackTrace();
            id = -1L;
        }
        return id;
    }
    /***
     * 从服务器加载数据
     * @return
     */
    public CalDateList loadSchedualFromServer(Context context,String url,String fromdate,String enddate,String scheduleTypes) {
        // Both lists start empty and are returned even when the request fails, so callers never
        // get null lists.
        CalDateList list = new CalDateList();
        List<CalInfo> result = new ArrayList<CalInfo>();
        List<String> delIds = new ArrayList<String>();
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("fromdate", fromdate);
            params.put("enddate", enddate);
            params.put("scheduleTypes", scheduleTypes);
            // Posts the date range and schedule types; the reply's "data" array holds schedules
            // and "delData" holds ids deleted on the server.
            JSONObject result_ =  OkHttpHelper.getInstance(context).postJsonAndGetJson(url,params);
            JSONArray arr = ActivityUtil.getArrDataFromJson(result_, "data");
            for(int i = 0; i < arr.length(); i++){
                JSONObject item = arr.getJSONObject(i);
                CalInfo tmp = new CalInfo();
                tmp.setId(ActivityUtil.getDataFromJson(item,"id"));
                tmp.setTitle(ActivityUtil.getDataFromJson(item, "title", true));
                String startdate = ActivityUtil.getDataFromJson(item,"startdate");
                tmp.setStartdate(startdate);
                String enddate_ = ActivityUtil.getDataFromJson(item,"enddate");
                // A schedule without an end date gets a fixed far-future end, so getDateArr and
                // getTimeArr still have a value to parse.
                if(enddate_ == null || "".equals(enddate_)){
                    enddate_ = "2999-12-31 00:00:00";
                }
                tmp.setEnddate(enddate_);
                tmp.setCreatedate(ActivityUtil.getDataFromJson(item,"createdate"));
                tmp.setCreatorid(ActivityUtil.getDataFromJson(item,"creatorid"));
                tmp.setCreator(ActivityUtil.getDataFromJson(item,"creator"));
                tmp.setNotes(ActivityUtil.getDataFromJson(item,"notes", true));
                tmp.setUrgentlevel(ActivityUtil.getDataFromJson(item,"urgentlevel"));
                tmp.setTouser(ActivityUtil.getDataFromJson(item,"touser"));
                tmp.setScheduletype(ActivityUtil.getDataFromJson(item,"scheduletype"));
                tmp.setAlarmtype(ActivityUtil.getDataFromJson(item,"alarmtype"));
                tmp.setAlarmstart(ActivityUtil.getDataFromJson(item,"alarmstart"));
                tmp.setAlarmend(ActivityUtil.getDataFromJson(item,"alarmend"));
                tmp.setCanFinish(ActivityUtil.getDataFromJson(item,"canFinish"));
                tmp.setCanEdit(ActivityUtil.getDataFromJson(item,"canEdit"));
                JSONObject appDetailList = ActivityUtil.getJSONFromJson(item, "appDetails");
                try {
                    // Every value of the appDetails object is gathered as a detail id; empty
                    // values are skipped, and a missing object just leaves the list empty.
                    Iterator<String> keys = appDetailList.keys();
                    while(keys.hasNext()){
                        String detailId = ActivityUtil.getDataFromJson(appDetailList, keys.next());
                        if(StringUtil.isNotEmpty(detailId)) {
                            tmp.appDetailsList.add(detailId);
                        }
                    }
                }catch (Exception e){e.printStackTrace();}
                result.add(tmp);
            }

            // Deleted-schedule ids are read after all schedules; if "data" parsing throws first,
            // this list stays empty.
            JSONArray delData = ActivityUtil.getArrDataFromJson(result_, "delData");
            for(int i = 0; i < delData.length(); i++) {
                JSONObject jsonObject = delData.getJSONObject(i);
                delIds.add(ActivityUtil.getDataFromJson(jsonObject,"id"));
            }
        }catch (Exception e){
            // Items parsed before a failure are kept in the result.
            e.printStackTrace();
        }
        list.list = result;
        list.delList = delIds;
        return list;
    }

    /**
     * 查询所有日历(包含已经删除的日历)
     * @return
     */
    public List<CalInfo> loadAllLocalScheduleDateWithDelete(Context context) {
        List<CalInfo> list = new ArrayList<CalInfo>(1);
        Cursor eventCursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int calenderPermission = context.checkSelfPermission(Manifest.permission.READ_CALENDAR);
        }
        // EVENTS
        if (!hasLocalCal(context)) {
            return list;
        }
        // Reads only events of the first calendar account, the same one addEvent writes to.
        long calID = getFirstCalAccounts(context);
        Uri calendarUri = CalendarContract.Events.CONTENT_URI;
        // 结束日历
        Calendar canlendar2 = Calendar.getInstance();
        canlendar2.set(Calendar.YEAR,  canlendar2.get(Calendar.YEAR) + 1 );
        String enddate = canlendar2.getTimeInMillis() + "";

        // 开始日历
        Calendar canlendar3 = Calendar.getInstance();
        canlendar3.set(Calendar.YEAR,  canlendar3.get(Calendar.YEAR) - 1 );
        String enddate2 = canlendar3.getTimeInMillis() + "";

        // Overlap test: an event is kept when it starts before the window end and ends after the
        // window start, so events straddling either edge are included.
        String selection = "calendar_id=? and dtstart<=? and dtend>=? ";
        String[] selectionArgs = new String[] { calID + "",enddate,enddate2};
        eventCursor = context.getContentResolver().query(calendarUri, new String[] { "_id", "title",
                        "description", "dtstart", "dtend","customAppPackage","deleted" }, selection,
                selectionArgs, null);
        while (eventCursor.moveToNext()) {
            CalInfo info = new CalInfo();
            String deleted = eventCursor.getString(6);
            // Provider rows marked deleted are kept but flagged, so sync can match them without
            // updating them.
            if("1".equals(deleted)){
                info.isLocationDelete = true;
            }
            info.setCalId(eventCursor.getLong(0) + "");
            try {
                info.setTitle(eventCursor.getString(1));
            } catch (Exception e) {
                info.setTitle("");
                e.printStackTrace();
            }
            try {
                info.setDescription(eventCursor.getString(2));
            } catch (Exception e) {
                info.setDescription("");
                e.printStackTrace();
            }

            try {
                // Start millis are parsed from text; an unparsable value is only logged, leaving
                // whatever dtstart the new CalInfo already holds.
                info.setDtstart(Long.parseLong(eventCursor.getString(3)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fills the year, month and day used by the content match in synchronToLocal2.
            mkStart(info);
            try {
                info.setDtend(Long.parseLong(eventCursor.getString(4)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mkEnd(info);
            try {
                String appPackage = eventCursor.getString(5);
                info.setCustomAppPackage(appPackage);
            } catch (Exception e) {
            }
            list.add(info);
        }
        // The cursor is closed only after the whole loop; an exception thrown inside the loop
        // skips this step.
        if (eventCursor != null && eventCursor.isClosed() == false) {
            eventCursor.close();
        }
        return list;
    }

    /**
     * 查询所有日历
     * @return
     */
    public List<CalInfo> loadAllLocalScheduleDate(Context context,String startDate,String endDate) {
        List<CalInfo> list = new ArrayList<CalInfo>(1);
        Cursor eventCursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int calenderPermission = context.checkSelfPermission(Manifest.permission.READ_CALENDAR);
        }
        // EVENTS
        if (!hasLocalCal(context)) {
            return list;
        }
        long calID = getFirstCalAccounts(context);
        Uri calendarUri = CalendarContract.Events.CONTENT_URI;
        // 结束日历
        String enddate = "";
        // An empty endDate falls back to one year after now.
        if(StringUtil.isEmpty(endDate)){
            Calendar canlendar2 = Calendar.getInstance();
            canlendar2.set(Calendar.YEAR, canlendar2.get(Calendar.YEAR) + 1);
            enddate = canlendar2.getTimeInMillis() + "";
        }else{
            try{
                // A given endDate must be "yyyy-MM-dd HH:mm:ss" in the device time zone; a
                // ParseException also falls back to one year ahead.
                Date endDate_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endDate);
                long time = endDate_.getTime();
                enddate = String.valueOf(time);
            }catch (ParseException e){
                Calendar canlendar2 = Calendar.getInstance();
                canlendar2.set(Calendar.YEAR, canlendar2.get(Calendar.YEAR) + 1);
                enddate = canlendar2.getTimeInMillis() + "";
            }
        }

        // 开始日历
        String enddate2 = "";
        // The start bound uses the same rules: empty or unparsable gives one year before now.
        if(StringUtil.isEmpty(startDate)){
            Calendar canlendar3 = Calendar.getInstance();
            canlendar3.set(Calendar.YEAR,  canlendar3.get(Calendar.YEAR) - 1 );
            enddate2 = canlendar3.getTimeInMillis() + "";
        }else{
            try{
                Date startDate_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startDate);
                long time = startDate_.getTime();
                enddate2 = String.valueOf(time);
            }catch (ParseException e){
                Calendar canlendar3 = Calendar.getInstance();
                canlendar3.set(Calendar.YEAR,  canlendar3.get(Calendar.YEAR) - 1 );
                enddate2 = canlendar3.getTimeInMillis() + "";
            }
        }

        // Same overlap test as the deleted-inclusive query, but with caller-chosen bounds.
        String selection = "calendar_id=? and dtstart<=? and dtend>=? ";
        String[] selectionArgs = new String[] { calID + "",enddate,enddate2};
        eventCursor = context.getContentResolver().query(calendarUri, new String[] { "_id", "title",
                        "description", "dtstart", "dtend","customAppPackage","deleted" }, selection,
                selectionArgs, null);
        while (eventCursor.moveToNext()) {
            String deleted = eventCursor.getString(6);
            // Unlike loadAllLocalScheduleDateWithDelete, rows the provider marks deleted are
            // dropped entirely.
            if("1".equals(deleted)){
                continue;
            }
            CalInfo info = new CalInfo();
            info.setCalId(eventCursor.getLong(0) + "");
            try {
                info.setTitle(eventCursor.getString(1));
            } catch (Exception e) {
                info.setTitle("");
                e.printStackTrace();
            }
            try {
                info.setDescription(eventCursor.getString(2));
            } catch (Exception e) {
                info.setDescription("");
                e.printStackTrace();
            }

            try {
                info.setDtstart(Long.parseLong(eventCursor.getString(3)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mkStart(info);
            try {
                info.setDtend(Long.parseLong(eventCursor.getString(4)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mkEnd(info);
            try {
                String appPackage = eventCursor.getString(5);
                info.setCustomAppPackage(appPackage);
            } catch (Exception e) {
            }
            list.add(info);
        }
        if (eventCursor != null && eventCursor.isClosed() == false) {
            eventCursor.close();
        }
        return list;
    }

    /**
     * 获得第一个日历账户Id
     * @return
     */
    public long getFirstCalAccounts(Context context) {
        // Returns -1 when either calendar permission is missing on Android M and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED ){
                return -1;
            }
        }
        // Stays 0 when the provider has no calendars or the query fails.
        long result_id = 0L;
        Cursor calendarCursor = null;
        try {
            calendarCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    new String[] { "_id", "account_name","calendar_displayName" }, null, null, null);
            // Takes the first row in the provider's default order; no account filter is applied.
            if (calendarCursor.moveToFirst()) {
                result_id = calendarCursor.getLong(0);
            }
        } catch (Exception e) {
            result_id = 0L;
            e.printStackTrace();
        }finally{
            if (calendarCursor != null && calendarCursor.isClosed() == false) {
                calendarCursor.close();
            }
        }
        return result_id;
    }

    /**
     * 获取具体账号 id, 名称, 日历名称
     * @param activity
     * @param requestCode
     * @return
     */
    public Map<String,String> getFirstCalAccountsMsg(final Activity activity, int requestCode) {
        // Keys are the provider's column names for id, account name and display name.
        Map<String, String> james = new ArrayMap<String, String>();
        // Permission and local-calendar checks run first without the permission toast; when they
        // fail, the method returns null.
        if(hasCalPermission(activity,requestCode,false)){    //日历权限开启了
            Cursor calendarCursor = null;
            try {
                String[] CALENDAR_PROJECTION = new String[]{
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
                };
                Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
                calendarCursor = activity.getContentResolver().query(calendarUri, CALENDAR_PROJECTION, null, null, null);
                // When there are no calendars the map is returned empty; a query failure returns
                // null instead.
                if (calendarCursor.moveToFirst()) {
                    james.put(CalendarContract.Calendars._ID,calendarCursor.getString(0));
                    james.put(CalendarContract.Calendars.ACCOUNT_NAME,calendarCursor.getString(1));
                    james.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,calendarCursor.getString(2));
                }
            } catch (Exception e) {
                james = null;
                e.printStackTrace();
            }finally{
                if (calendarCursor != null && calendarCursor.isClosed() == false) {
                    calendarCursor.close();
                }
            }
            return james;
        }else{
            return null;
        }
    }

    private void mkStart(CalInfo calInfo) {
        try {
            // Formats the start millis in the default time zone and keeps only the date part;
            // months are 1-based, matching getDateArr's output.
            String dateStr = new SimpleDateFormat("yyyy/MM/dd hh:mm").format(new Date(
                    calInfo.getDtstart()));
            String[] dateArr = dateStr.split(" ");
            String[] dateArr2 = dateArr[0].split("/");
            if (dateArr2.length == 3) {
                calInfo.setStart_year(Integer.parseInt(dateArr2[0]));
                calInfo.setStart_month(Integer.parseInt(dateArr2[1]));
                calInfo.setStart_day(Integer.parseInt(dateArr2[2]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void mkEnd(CalInfo calInfo) {
        try {
            // Same as mkStart for the end millis, filling the end year, month and day.
            String dateStr = new SimpleDateFormat("yyyy/MM/dd hh:mm").format(new Date(
                    calInfo.getDtend()));
            String[] dateArr = dateStr.split(" ");
            String[] dateArr2 = dateArr[0].split("/");
            if (dateArr2.length == 3) {
                calInfo.setEnd_year(Integer.parseInt(dateArr2[0]));
                calInfo.setEnd_month(Integer.parseInt(dateArr2[1]));
                calInfo.setEnd_day(Integer.parseInt(dateArr2[2]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int[] getDateArr(String dateStr){
        int[] dateArr_ = new int[3];
        try{
            // Empty or null input yields {0, 0, 0}, as does any parse failure in the catch below.
            if(dateStr == null || "".equals(dateStr)){
                dateArr_[0] = 0;
                dateArr_[1] = 0;
                dateArr_[2] = 0;
            }else{
                // Splits on the space, then the date part on '-', giving {year, month, day} as
                // written in the string.
                String[] dateArr = dateStr.split(" ");
                dateArr_[0] = Integer.parseInt(dateArr[0].split("-")[0]);
                dateArr_[1] = Integer.parseInt(dateArr[0].split("-")[1]);
                dateArr_[2] = Integer.parseInt(dateArr[0].split("-")[2]);
            }
        }catch (Exception e){
            e.printStackTrace();
            dateArr_[0] = 0;
            dateArr_[1] = 0;
            dateArr_[2] = 0;
        }
        return dateArr_;
    }

    public int[] getTimeArr(String dateStr){
        int[] dateArr_ = new int[2];
        try{
            // Empty or null input yields {0, 0}.
            if(dateStr == null || "".equals(dateStr)){
                dateArr_[0] = 0;
                dateArr_[1] = 0;
            }else{
                // Takes the text after the first space and splits it on ':'; "09:30:00" gives {9,
                // 30}. A string with no time part throws and yields {0, 0}.
                String[] dateArr = dateStr.split(" ");
                dateArr_[0] = Integer.parseInt(dateArr[1].split(":")[0]);
                dateArr_[1] = Integer.parseInt(dateArr[1].split(":")[1]);
            }
        }catch (Exception e){
            e.printStackTrace();
            dateArr_[0] = 0;
            dateArr_[1] = 0;
        }
        return dateArr_;
    }

    /**
     * 更新本地日程
     * @param context
     * @param calId
     * @param title
     * @param description
     * @param startDate
     * @param startTime
     * @param endDate
     * @param endTime
     * @param warningTime
     * @return
     */
    public boolean updateLocalCal(Context context,String calId,String title,String description,
                                  int[] startDate,int [] startTime,int []endDate,
                                  int[] endTime,int warningTime) {
        // Returns true without changing anything when the device has no calendar.
        if(!hasLocalCal(context)){
            return true;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            //起始日期
            Calendar calendar = Calendar.getInstance();
            // Months are turned 0-based exactly as in addEvent, so the same arrays produce the
            // same millis.
            calendar.set(startDate[0],startDate[1] - 1 ,  startDate[2], startTime[0], startTime[1]);// 参数1赋值 0 - 11 ；
            long startMillis = calendar.getTimeInMillis();// 转化为毫秒

            //终止日期
            Calendar calendar2= Calendar.getInstance();
            calendar2.set(endDate[0],endDate[1] - 1 ,  endDate[2], endTime[0], endTime[1]);
            long endMillis = 	calendar2.getTimeInMillis();// 转化为毫秒

            ContentValues values = new ContentValues();
            values.put(Events.DTSTART, startMillis);// 起始时间
            values.put(Events.DTEND,endMillis);//结束时间
            values.put(Events.TITLE, title);//事件标题
            values.put(Events.DESCRIPTION, description);
            values.put(Events.EVENT_TIMEZONE,"Asia/Shanghai");
            values.put("eventEndTimezone","Asia/Shanghai");
            // Updates the event whose _id equals calId; rowAffected is not checked, so an unknown
            // id still returns true.
            int rowAffected = cr.update(CalendarContract.Events.CONTENT_URI, values, CalendarContract.Events._ID + "=?",
                    new String[]{calId});

            //事件提醒的设定
            cr = context.getContentResolver();
            values = new ContentValues();
            values.put(CalendarContract.Reminders.MINUTES, warningTime);// 提前的时间
            // Updates the minutes of every reminder tied to the event; an event with no reminder
            // rows gets none added.
            cr.update(CalendarContract.Reminders.CONTENT_URI, values, CalendarContract.Reminders.EVENT_ID+"=?", new String[]{calId});

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 用于日历过滤,过滤法定节假日
     * @return
     */
    private List<String> getClalfilter() {
        // A new list on each call; sync compares event titles to these entries by exact equality.
        List<String> list = new ArrayList<String>();
        list.add("元旦");
        list.add("腊八节");
        list.add("立春");
        list.add("北方小年");
        list.add("南方小年");
        list.add("情人节");
        list.add("除夕");
        list.add("除夕夜");
        list.add("春节");
        list.add("雨水");
        list.add("元宵节");
        list.add("惊蛰");
        list.add("妇女节");
        list.add("植树节");
        list.add("消费者权益日");
        list.add("春分");
        list.add("愚人节");
        list.add("清明节");
        list.add("谷雨");
        list.add("劳动节");
        list.add("青年节");
        list.add("立夏");
        list.add("母亲节");
        list.add("小满");
        list.add("儿童节");
        list.add("芒种");
        list.add("父亲节");
        list.add("端午节");
        list.add("夏至");
        list.add("香港回归");
        list.add("中国国产党建党日");
        list.add("小暑");
        list.add("大暑");
        list.add("建军节");
        list.add("火把节");
        list.add("立秋");
        list.add("七夕节");
        list.add("处暑");
        list.add("中元节");
        list.add("白露");
        list.add("教师节");
        list.add("国庆节");
        list.add("中秋节");
        list.add("寒露");
        list.add("重阳节");
        list.add("霜降");
        list.add("万圣节");
        list.add("光棍节");
        list.add("小雪");
        list.add("感恩节");
        list.add("大雪");
        list.add("南京大屠杀死难者国家公祭日");
        list.add("澳门回归");
        list.add("冬至");
        list.add("平安夜");
        list.add("圣诞节");
        list.add("小寒");
        list.add("大寒");
        list.add("小年");
        list.add("建党节");
        list.add("秋分");
        list.add("立冬");
        return list;
    }

}
