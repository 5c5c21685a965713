/*
 * Keeps a local SQLCipher copy of the organization directory (users, departments and
 * user-to-department links) in step with the server, and builds JSON views over it for contact
 * lists and department trees. syncHrmResourceData fetches a full or incremental snapshot on an IO
 * thread. operationWeaverUserData then deletes stale rows and inserts the new ones, and the sync
 * time saved in preferences becomes the next request's lastsynctime. The tree and search methods
 * read WEAVER_USER and WEAVER_DEPT through DBCipherManager, localize names with formatMultiLang
 * and attach avatar data built from the stored avatar rule. A second group writes tenant,
 * HR_RESOURCE and HrmAllUser rows through EM_DBHelper and pushes user info into the IM user cache.
 */
package weaver.fw.com.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.sqlite.EM_DataBase;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.HrmManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Node;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.adapter.recycler.AddressAdapter;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.bean.WeaverAvatarModel;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.base.BaseObserver;
import weaver.fw.com.sqlcipher.DBCipherManager;

/**
 * Static helpers handle the sync and the preference stamps; instance methods serve the tree,
 * search and IM-cache queries, and are reached through getInstance.
 */
public class HrmUtil {
	/**
	 * Lazily created shared instance; getInstance creates it on first call and returns the same
	 * object afterwards.
	 */
	private static HrmUtil instance;
	/**
	 * Set while loadHrm runs, so a second call made during a load returns at once instead of
	 * starting another tenant download.
	 */
	private boolean isLoading;
	public static HrmUtil getInstance(){
		if(instance==null){
			instance = new HrmUtil();
		}
		return instance;
	}
	/**
	 * Suffix of the preference key that holds the sync tag; the key is prefixed with the server
	 * string only, so every user on one server shares one tag.
	 */
	private static String SYNC_HRM_TAG = "syncHrmTag";
	/**
	 * Suffix of the preference key that holds the last server sync time; the key is prefixed with
	 * server and current user, so each account keeps its own stamp.
	 */
	private static String SYNC_HRM_STAMP = "new_syncHrmStamp";
	/**
	 * Markers for multi-language text: the prefix opens the value, the suffix closes it and the
	 * splitter separates one entry per language; formatMultiLang strips the first two and splits
	 * on the third.
	 */
	public static final String LANG_CONTENT_PREFIX = "~`~`";
	public static final String LANG_CONTENT_SUFFIX = "`~`~";
	public static final String LANG_CONTENT_SPLITTER1 = "`~`";
	/**
	 * Runs one directory sync: optionally shows a blocking dialog, then on an IO thread checks the
	 * local schema, requests changes since the saved stamp, applies them and saves the new stamp.
	 * The dialog is dismissed with a success toast on the UI thread when the sync finishes, or
	 * with a failure toast through the error consumer. When showLoading is true, context must be
	 * an Activity, because both the back-key handler and the success path cast it.
	 */
	public static void syncHrmResourceData(final Context context,final boolean showLoading) {
		Dialog tempDialog = null ;
		if (showLoading)
		{
			try
			{
	        	tempDialog = ActivityUtil.createLoadingDialog(context, LanguageUtil.getText(context,"sync_hrm_wait"),false);
	        	tempDialog.show();
	        	// Pressing back while the dialog is up dismisses it and finishes the hosting
	        	// activity; the background sync is not cancelled and keeps running.
	        	tempDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
              	@Override
            	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                	if (keyCode == KeyEvent.KEYCODE_BACK) {
                    	arg0.dismiss();
                    	Activity activity = (Activity) context;
                    	activity.finish();
                    	return true;
                	}
                	return false;
            	}
        	});
        }
        catch(Exception e){
            e.printStackTrace();
        }
	}
		final Dialog finalLoadingDialog =  tempDialog;

		Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> e) throws Exception {
				List<Map<String, String>> list = DBCipherManager.getInstance(context).queryBySql("PRAGMA table_info(WEAVER_USER)");
				boolean isExists = false;
				for (Map<String, String> map : list) {
					String columnName = map.get("name");
					if ("u_telphone".equals(columnName)) {
						isExists = true;
						break;
					}
				}
				// If the column is missing, the three directory tables are dropped and recreated
				// through initWeaverTables. Any failure here is only logged, and the sync goes on
				// with whatever tables exist.
				if (!isExists) {
					try {

						DBCipherManager.getInstance(context).queryBySql("DROP TABLE WEAVER_USER");
						DBCipherManager.getInstance(context).queryBySql("DROP TABLE WEAVER_DEPT");
						DBCipherManager.getInstance(context).queryBySql("DROP TABLE WEAVER_USER_DEPT");
						DBCipherManager.getInstance(context).getmDBCipherHelper().initWeaverTables(DBCipherManager.getInstance(context).getSqLiteDatabase());
						// Clearing the stamp makes the following request send an empty
						// lastsynctime, so the server answers with a full snapshot for the freshly
						// created tables.
						saveSyncHrmStamp("");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}


				String url = WeaverApplication.config.sync_url;

				String stamp = getSyncHrmStamp();

				if (url.contains("?")) {
					url += "&synctag=" + getSyncHrmUUID() + "&lastsynctime=" + stamp;
				} else {
					url += "?synctag=" + getSyncHrmUUID() + "&lastsynctime=" + stamp;
				}


				JSONObject jsonObject = OkHttpHelper.getInstance(context).getWeaverUserJsonWithSingleHttpClient(url);

				String errcode = MessageUtils.getDataFromJson(jsonObject, "errcode");
				LogUtils.showErrorLog("test000000", "request url = " + url + "///errcode = " + errcode);
				// Only errcode "0" applies data and moves the stamp forward. Any other code, or a
				// null response, reaches onError, and the stamp stays as it was, so the next
				// attempt asks for the same range again.
				if ("0".equals(errcode)) {
					operationWeaverUserData(context, jsonObject);
					// The errcode variable is reused to hold the server's synctime, which is saved
					// as the next lastsynctime only after operationWeaverUserData has returned
					// without throwing.
					errcode = MessageUtils.getDataFromJson(jsonObject, "synctime");
					LogUtils.showErrorLog("test000000", "synctime = " + errcode);
					saveSyncHrmStamp(errcode);

					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (showLoading && finalLoadingDialog != null && finalLoadingDialog.isShowing()) {
								ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "synchronization_success"));
								finalLoadingDialog.dismiss();
							}

						}
					});

					e.onComplete();
				} else {
					// The error message carries the whole response JSON when there is one, or
					// "request error" when the request returned null.
					e.onError(new Throwable(jsonObject != null ? jsonObject.toString() : "request error"));
				}

			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
			@Override
			public void accept(Object o) throws Exception {
				LogUtils.showErrorLog("test000000", "onComplete");
				if(showLoading && finalLoadingDialog !=null)
				finalLoadingDialog.dismiss();
			}
		}, new Consumer<Throwable>() {
			// Failure path: logs the message and, only when a dialog exists, shows the failure
			// toast and dismisses it; a silent sync fails with just the log line.
			@Override
			public void accept(Throwable throwable) throws Exception {
				LogUtils.showErrorLog("test000000", "throwable =" + throwable.getMessage());
				if (showLoading && finalLoadingDialog != null) {
					ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "synchronization_failure"));
					finalLoadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Reads the avatar rule JSON that operationWeaverUserData stored under
	 * server+user+"avatar_rule" and turns it into a WeaverAvatarModel with Gson.
	 * initUserAvatarData checks the model for null before using it.
	 */
	public static WeaverAvatarModel getAvatarRuleModel() {
		return new Gson().fromJson(WeaverApplication.mPref.getString(ActivityUtil.getServerAndCurrentUserNameStringDefault()+"avatar_rule",""), new TypeToken<WeaverAvatarModel>(){}.getType());
	}

	/**
	 * Applies one sync response in a fixed order: store the avatar rule, clear or prune old rows,
	 * then insert users, user-department links and departments. Exceptions from the prune and
	 * insert helpers propagate to the caller's subscribe, which turns them into a failed sync and
	 * leaves the stamp unchanged.
	 */
	private static void operationWeaverUserData(Context mContext, JSONObject jsonObject) throws Exception {
		String datatype = MessageUtils.getDataFromJson(jsonObject, "datatype");

		String avatar_rule = MessageUtils.getDataFromJson(jsonObject, "avatar_rule");
		// The avatar rule is stored only when the response carries one, so a response without it
		// keeps the previously stored rule.
		if (StringUtil.isNotEmpty(avatar_rule)) {
			WeaverApplication.mPref.edit().putString(ActivityUtil.getServerAndCurrentUserNameStringDefault() + "avatar_rule", avatar_rule).commit();
		}


		JSONArray userArray = MessageUtils.getArrDataFromJson(jsonObject, "user_data");
		JSONArray deptArray = MessageUtils.getArrDataFromJson(jsonObject, "dept_data");

		// datatype "1" means the response is a full snapshot: all three tables are emptied first.
		// Any other value is treated as a delta, where only ids that are deleted or re-sent are
		// removed before the inserts.
		if ("1".equals(datatype)) {
			deleteTableDatas(mContext);
		}else{
			JSONArray user_del_id = MessageUtils.getArrDataFromJson(jsonObject, "user_del_id");
			removeExistUsers(mContext, userArray, user_del_id);
			removeExistDepts(mContext, deptArray);
		}

		// The inserts reuse the arrays of the delta, so each re-sent user or department is written
		// back after its old row was deleted above, giving replace-by-id behavior without upserts.
		insertWeaverUserTable(mContext, userArray);
		insertWeaverUser2DeptTable(mContext, userArray);
		insertWeaverDeptTable(mContext, deptArray);
	}

	/**
	 * Deletes every department whose id is the first element of an entry in the given array, all
	 * in one transaction. The caller passes the incoming dept_data, so existing rows are cleared
	 * before insertWeaverDeptTable re-adds them. Null or empty input does nothing.
	 */
	private static void removeExistDepts(Context mContext, JSONArray dept_del_id) throws Exception {
		if (dept_del_id == null || dept_del_id.length() <= 0)
			return;

		SQLiteDatabase db = DBCipherManager.getInstance(mContext).getSqLiteDatabase();

		SQLiteStatement deleteDeptStatement = db.compileStatement(" delete from WEAVER_DEPT where d_deptid = ?");
		db.beginTransactionNonExclusive();
		try {
			for (int i = 0; i < dept_del_id.length(); i++) {
				deleteDeptStatement.clearBindings();
				// Each entry is itself a JSON array with the department id at index 0; an entry
				// that is not an array throws, and the transaction is rolled back.
				deleteDeptStatement.bindString(1, dept_del_id.getJSONArray(i).getString(0));
				deleteDeptStatement.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Builds the full list of user ids to remove: the server's explicit deletions plus the id
	 * (index 0) of every user being re-sent, so that updated users are deleted and then
	 * re-inserted. When user_del_id is null, a new array is created.
	 */
	private static void removeExistUsers(Context mContext, JSONArray user_data, JSONArray user_del_id) throws Exception {
		if (user_del_id == null) {
			user_del_id = new JSONArray();
		}

		if (user_data != null && user_data.length() > 0) {
			for (int i = 0; i < user_data.length(); i++) {
				// Appending to user_del_id also changes the caller's array, because it is the same
				// object taken from the response.
				user_del_id.put(user_data.getJSONArray(i).getString(0));
			}
		}

		removeWeaverUsers(mContext, user_del_id);
	}

	/**
	 * For each id, deletes the user row and every one of that user's department links in one
	 * transaction; the ids may be JSON strings or numbers, since each is turned into text with
	 * String.valueOf.
	 */
	private static void removeWeaverUsers(Context mContext, JSONArray userDelIds) throws Exception {
		if (userDelIds == null || userDelIds.length() <= 0)
			return;

		SQLiteDatabase db = DBCipherManager.getInstance(mContext).getSqLiteDatabase();

		SQLiteStatement deleteUserStatement = db.compileStatement(" delete from WEAVER_USER where u_id = ?");
		SQLiteStatement deleteUserDeptStatement = db.compileStatement(" delete from WEAVER_USER_DEPT where ud_id = ?");
		db.beginTransactionNonExclusive();
		try {
			for (int i = 0; i < userDelIds.length(); i++) {
				String userDelId = String.valueOf(userDelIds.get(i));

				deleteUserStatement.clearBindings();
				deleteUserStatement.bindString(1, userDelId);
				deleteUserStatement.execute();

				deleteUserDeptStatement.clearBindings();
				deleteUserDeptStatement.bindString(1, userDelId);
				deleteUserDeptStatement.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// After users are removed, the cached per-department totals in d_extra1 are reset for
		// every department; the concatenation yields the SQL text "d_extra1=null", so the tree
		// code must recount.
		db.execSQL("update WEAVER_DEPT set d_extra1=" + null);
	}

	/**
	 * Searches local users by name, pinyin name, mobile (ignoring dashes) or telephone, with a
	 * substring LIKE, and returns {errcode:"0", keyword, userlist}. Each row is renamed to id,
	 * mobile, name, telephone, position and avatar, and gets a deptlist when its department has a
	 * name. On any failure the result lacks errcode, which is how callers can tell.
	 */
	public static JSONObject getWeaverUserDataForSearch(Context mContext, String key , boolean isSearchOk) {
		String sql = "select A.u_id,A.u_mobile,A.u_name,A.u_gender," +
				"A.u_telphone,A.u_position,A.u_avatar," +
				"B.d_dept_name from WEAVER_USER A left join WEAVER_DEPT B on A.u_deptid= B.d_deptid" +
				" where A.u_name like ? or A.u_pyname like ?"
				+ " or replace(A.u_mobile,'-','') like ?"
				+ " or A.u_telphone like ?"
				+ " order by A.u_id" + (isSearchOk ? "" : " asc limit 51");
		// The key is wrapped as %key% and bound as a parameter four times, once per column. For
		// example, key "li" matches "Li Lei" in u_name or "lilei" in u_pyname, depending on how
		// LIKE compares case.
		String likeKey = "%" + key + "%";
		String[] selectionArgs = {likeKey, likeKey, likeKey, likeKey};
		JSONObject jsonObject = new JSONObject();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBCipherManager.getInstance(mContext).getSqLiteDatabase();
			jsonObject.put("errcode", "0");
			jsonObject.put("keyword", key);
			JSONArray userlist = new JSONArray();
			cursor = db.rawQuery(sql , selectionArgs);
			int columnCount = cursor.getColumnCount();
			JSONObject jsonUser = null;
			JSONArray deptlist = null;
			String gender = null;
			String name = null;
			// The avatar rule is read once per search instead of once per row.
			WeaverAvatarModel avatarModel = getAvatarRuleModel();
			while (cursor.moveToNext()) {
				jsonUser = new JSONObject();
				deptlist = new JSONArray();
				gender = null;
				name = null;
				String value = null;
				for (int i = 0; i < columnCount; i++) {
					String columnName = cursor.getColumnName(i);

					value = cursor.getString(i);

					// This renaming depends on the column order in the SELECT: u_name and u_gender
					// come before u_avatar, so name and gender are already filled when the avatar
					// JSON is built from them. Reordering the select list would pass null to
					// initUserAvatarData.
					if ("u_id".equals(columnName)) {
						columnName = "id";
					} else
						if ("u_name".equals(columnName)) {
						columnName = "name";
						name = formatMultiLang(value);
						value = name;
					} else if ("u_position".equals(columnName)) {
						columnName = "position";
						value = formatMultiLang(value);
					}else if ("u_avatar".equals(columnName)) {
						columnName = "avatar";
						// The avatar column is replaced by the avatar object's JSON text, which
						// holds media_id, default, show_color and show_name, rather than by the
						// raw media id.
						JSONObject jsonObjectAvatar = initUserAvatarData(value,gender,name,avatarModel);
						value = jsonObjectAvatar.toString();
					}else if ("u_gender".equals(columnName)) {
						gender = value;
					}else if ("d_dept_name".equals(columnName)){
						// The department name comes from the left join and is null when the user's
						// department row is missing. In that case no deptlist key is added, but
						// d_dept_name is still written under its own name.
						value = formatMultiLang(value);

						if(StringUtil.isNotEmpty(value)){
							deptlist.put(value);
							jsonUser.put("deptlist", deptlist);
						}
					}else if ("u_mobile".equals(columnName)){
						columnName = "mobile";
					}else if ("u_telphone".equals(columnName)){
						columnName = "telephone";
					}

					// Columns that are not renamed (u_gender and d_dept_name) are stored under
					// their raw column names.
					jsonUser.put(columnName, value);
				}

				userlist.put(jsonUser);
			}

			jsonObject.put("userlist", userlist);
		} catch (Exception e) {
			jsonObject.remove("errcode");
			return jsonObject;
		}  finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return jsonObject;
	}

	/**
	 * Returns one user's card as JSON text with id, name, mobile, telephone, position, workcode,
	 * showorder and gender from WEAVER_USER. If the id is not in the local table, it falls back to
	 * SQLTransaction's offline card, which adds only id, name and gender. Errors are logged and
	 * whatever was gathered so far is returned, "{}" at least.
	 */
	public String getWeaverUserInfo(Context mContext,String userId){
		JSONObject jsonUser = new JSONObject();
		try {
			String [] userColumns = {"u_id", "u_name", "u_mobile", "u_telphone",
					"u_position", "u_workcode", "u_showorder", "u_gender"};
			String userWhereClause = userColumns[0]+" = ? ";
			String[] userSelectionArgs = {userId};
			String userSql = "select "+userColumns[1] + ","+userColumns[2] + ","+userColumns[3]+","+userColumns[4]+","+userColumns[5]+","+userColumns[6] +","+userColumns[7]+" from WEAVER_USER where "+ userWhereClause;
			List<Map<String, String>> resultUserlist = DBCipherManager.getInstance(mContext).execlSQL(userSql, userSelectionArgs);

			if (resultUserlist != null && resultUserlist.size() > 0) {
				// If several rows matched, each one overwrites the same keys, so the last row
				// wins.
				for (Map<String, String> map : resultUserlist) {
					String name = formatMultiLang(map.get(userColumns[1]));
					jsonUser.put("id", userId);
					jsonUser.put("name", name);//名字
					jsonUser.put("mobile", map.get(userColumns[2]));//电话
					jsonUser.put("telephone", map.get(userColumns[3]));
					jsonUser.put("position", formatMultiLang(map.get(userColumns[4])));//职位
					jsonUser.put("workcode", map.get(userColumns[5]));
					jsonUser.put("showorder", map.get(userColumns[6]));//排序
					jsonUser.put("gender", map.get(userColumns[7]));
				}
			} else {
				// The offline card uses the keys "user_name" and "gender"; other entries are
				// ignored and a null card leaves the result empty.
				Map<String, String> userMap = SQLTransaction.getInstance().getUserDataOfflineCard(userId);
				if (userMap != null) {
					jsonUser.put("id", userId);
					for (Map.Entry<String, String> userData : userMap.entrySet()) {
						String key = userData.getKey();
						String value = userData.getValue();
						if (key.equals("user_name")) {
							jsonUser.put("name", value);//名字
						} else if (key.equals("gender")) {
							jsonUser.put("gender", value);
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonUser.toString();
	}

	/**
	 * Lists the top-level departments, meaning those whose parent id is "0" or an empty string, as
	 * {department:[{id, parentid, name, total_count}]}. total_count is the cached d_extra1 value
	 * and is missing or null until a count has been stored.
	 */
	public JSONObject getCompanyBranchDatas(Context mContext) { // 获取公司分部数据
		JSONObject jsonObject = new JSONObject();

		JSONArray jsonArray = new JSONArray();
		String [] deptColumns = {"d_deptid","d_dept_name","d_showorder","d_parentid","d_extra1"};
		String deptWhereClause = deptColumns[3]+" = ? or "+ deptColumns[3] +" = ?";
		String[] deptSelectionArgs = {"0", ""};
		String deptSql = "select "+deptColumns[0]+","+deptColumns[1]+","+deptColumns[2]+","+deptColumns[3]+","+deptColumns[4]+" from WEAVER_DEPT where "+deptWhereClause;
		List<Map<String, String>> resultDeptlist = DBCipherManager.getInstance(mContext).execlSQL(deptSql, deptSelectionArgs);

		for (Map<String, String> map : resultDeptlist) {
			try {
				JSONObject dept = new JSONObject();
				String name = formatMultiLang(map.get(deptColumns[1]));// 部门名称
				dept.put("id", map.get(deptColumns[0])); // 部门ID
				dept.put("parentid", map.get(deptColumns[3])); // 父部门ID
				dept.put("name", name); // 部门名称
				dept.put("total_count", map.get(deptColumns[4]));  // 用户总数

				jsonArray.put(dept);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			jsonObject.put("department", jsonArray);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Builds the avatar JSON used in every user row: media_id, plus default image and color picked
	 * by gender from the rule, plus show_name, the text drawn in a placeholder avatar. Without a
	 * rule, only media_id and show_name are set.
	 */
	private static JSONObject initUserAvatarData(String value, String gender,String showName,WeaverAvatarModel avatarModel) {
		JSONObject jsonObjectAvatar = new JSONObject();
		try {
			jsonObjectAvatar.put("media_id", value);
			// Gender "1" takes the rule's first image URL and first color; any other gender,
			// including null, takes the second pair.
			if (avatarModel != null && "1".equals(gender)) {
				jsonObjectAvatar.put("default",avatarModel.getMmessagerurl());
				jsonObjectAvatar.put("show_color",avatarModel.getBgcolor1());
			}else if (avatarModel != null) {
				jsonObjectAvatar.put("default",avatarModel.getFmessagerurl());
				jsonObjectAvatar.put("show_color",avatarModel.getBgcolor2());
			}

			// showtype "1" keeps the first character of the name; otherwise names longer than two
			// characters keep their last two. For example, "ABCD" gives "A" or "CD", and "AB"
			// stays "AB". Empty or null names pass through unchanged.
			if(avatarModel != null && "1".equals(avatarModel.getShowtype())){
				showName = StringUtil.isEmpty(showName) ? showName : showName.substring(0,1);
			}else {
				if(showName != null && showName.length() > 2){
					showName = showName.substring(showName.length() - 2,showName.length());
				}
			}

			jsonObjectAvatar.put("show_name",showName);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObjectAvatar;
	}

	/**
	 * Returns a department's direct users (ordered by numeric show order) and direct child
	 * departments as {department, userlist}. Users carry base_user_id, base_user_name, position,
	 * telephone (from u_mobile), english_name (from u_pyname) and an avatar object. A row that
	 * fails is skipped and logged.
	 */
	public JSONObject getUsersAndDeptsByDeptId(Context mContext, String deptId) {
		JSONObject jsonObject = new JSONObject();

		JSONArray userject = new JSONArray();
		JSONArray deptject = new JSONArray();
		String [] userColumns = {"u_id", "u_name", "u_avatar", "u_position",
				"u_mobile", "u_pyname", "u_deptid", "u_gender"};
		String userWhereClause = userColumns[6]+" = ?";
		String[] userSelectionArgs = {deptId};
		// Casting u_showorder to integer sorts "10" after "9"; a text sort would put it first.
		String userSql = "select "+userColumns[0] + ","+userColumns[1] + ","+userColumns[2]+","+userColumns[3]+","+userColumns[4]+","+userColumns[5] +","+userColumns[7]+" from WEAVER_USER where "+ userWhereClause + " order by cast(u_showorder as integer) asc";
		List<Map<String, String>> resultUserlist = DBCipherManager.getInstance(mContext).execlSQL(userSql, userSelectionArgs);
		WeaverAvatarModel avatarModel = getAvatarRuleModel();
		for (Map<String, String> map : resultUserlist) {
			try {
				JSONObject user = new JSONObject();
				String name = formatMultiLang(map.get(userColumns[1]));
				user.put("base_user_id", map.get(userColumns[0]));
				user.put("base_user_name", name);//名字
				user.put("position", map.get(userColumns[3]));
				user.put("telephone", map.get(userColumns[4]));//电话
				user.put("english_name", map.get(userColumns[5]));//拼音
				String gender = map.get(userColumns[7]);
				user.put("avatar", initUserAvatarData(map.get(userColumns[2]),gender,name,avatarModel));//头像

				userject.put(user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Child departments are found by d_parentid equal to deptId; d_showorder is selected so
		// the cast ORDER BY can use it, but it is not copied to the output.
		String [] deptColumns = {"d_deptid","d_dept_name","d_showorder","d_parentid","d_extra1"};
		String deptWhereClause = deptColumns[3]+" = ?";
		String[] deptSelectionArgs = {deptId};
		String deptSql = "select "+deptColumns[0]+","+deptColumns[1]+","+deptColumns[2]+","+deptColumns[3]+","+deptColumns[4]+" from WEAVER_DEPT where "+deptWhereClause + " order by cast(d_showorder as integer) ASC";
		List<Map<String, String>> resultDeptlist = DBCipherManager.getInstance(mContext).execlSQL(deptSql, deptSelectionArgs);

		for (Map<String, String> map : resultDeptlist) {
			try {
				JSONObject dept = new JSONObject();
				String name = formatMultiLang(map.get(deptColumns[1]));
				dept.put("id", map.get(deptColumns[0])); //部门ID
				dept.put("name", name); //部门名称
				dept.put("total_count", map.get(deptColumns[4]));  //用户总数

				deptject.put(dept);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			jsonObject.put("department", deptject);
			jsonObject.put("userlist",userject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Returns one map per user whose manager is userId, holding only u_managerid; callers use the
	 * list size as the subordinate count.
	 */
	public  List<Map<String, String>> getMysubordUserCounts(Context mContext,String userId){
		String [] userColumns = {"u_id","u_managerid"};
		String userWhereClause = userColumns[1]+" = ?";
		String[] userSelectionArgs = {userId};
		String userSql = "select "+userColumns[1]+" from WEAVER_USER where "+ userWhereClause + " order by cast(u_showorder as integer) asc";
		List<Map<String, String>> resultUserlist = DBCipherManager.getInstance(mContext).execlSQL(userSql, userSelectionArgs);
		return resultUserlist;
	}

	/**
	 * Returns the direct reports of userId (or of the logged-in user when userId is empty) as
	 * {errcode:"0", userlist}, each user with id, names, simple pinyin, position, telephone,
	 * avatar and a deptlist string. If the outer query fails, the result has errmsg instead of
	 * errcode.
	 */
	public JSONObject getMysubordinates(Context mContext,String userId) throws Exception{
		JSONObject jsonObject = new JSONObject();

		JSONArray userject = new JSONArray();
		try {
			String [] userColumns = {"u_id", "u_name", "u_avatar", "u_position",
					"u_mobile", "u_pyname", "u_managerid", "u_gender", "u_deptid"};
			String userWhereClause = userColumns[6]+" = ?";
			if (StringUtil.isEmpty(userId)) {
				userId = WeaverApplication.config.contacts.userId;
			}
			String[] userSelectionArgs = {userId};
			String userSql = "select "+userColumns[0] + ","+userColumns[1] + ","+userColumns[2]+","+userColumns[3]+","+userColumns[4]+","+userColumns[5] +","+userColumns[7]+","+userColumns[8]+" from WEAVER_USER where "+ userWhereClause + " order by cast(u_showorder as integer) asc";
			List<Map<String, String>> resultUserlist = DBCipherManager.getInstance(mContext).execlSQL(userSql, userSelectionArgs);
			WeaverAvatarModel avatarModel = getAvatarRuleModel();
			for (Map<String, String> map : resultUserlist) {
				try {
					JSONObject user = new JSONObject();
					String name = formatMultiLang(map.get(userColumns[1]));
					user.put("base_user_id", map.get(userColumns[0]));
					user.put("userid", map.get(userColumns[0]));
					user.put("name", name);//名字
					user.put("base_user_name", name);//名字
					String pinyin = map.get(userColumns[5]);
					if(StringUtil.isNotEmpty(pinyin)){
						// u_pyname is split on "^", and the first part becomes
						// name_simple_pingyin. For example, "zs^zhangsan" gives "zs".
						String[] pinyinArr = pinyin.split("\\^");
						user.put("name_simple_pingyin", pinyinArr.length >0 ? pinyinArr[0]: "");
					}
					user.put("position", map.get(userColumns[3]));
					user.put("telephone", map.get(userColumns[4]));//电话

					String gender = map.get(userColumns[7]);
					user.put("avatar", initUserAvatarData(map.get(userColumns[2]),gender,name,avatarModel));//头像

					String deptId = map.get(userColumns[8]);
					String deptName = getDeptmentNameByDeptId(mContext,deptId);

					if(StringUtil.isNotEmpty(deptName)){
						// deptlist is a string made by wrapping the localized department name in
						// brackets, such as "[Sales]", not a JSON array.
						user.put("deptlist","[" +formatMultiLang(deptName)+ "]");
					}

					userject.put(user);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			jsonObject.put("errcode","0");

			jsonObject.put("userlist",userject);
		} catch (Exception e) {
			e.printStackTrace();
			// This put sits inside the catch, so a JSONException here reaches the caller through
			// the throws clause.
			jsonObject.put("errmsg",mContext.getString(weaver.fw.com.weaverlibrary.R.string.get_data_failed));
		}

		return jsonObject;
	}

	/**
	 * Returns the tree level shown when the user opens deptId, relative to the logged-in user's
	 * own department. Its own department shows users and all children. An ancestor shows only the
	 * child on the path down to the user, with no users. Any other department shows its users and
	 * all children. If the logged-in user has no WEAVER_USER row, it returns an empty object.
	 */
	public JSONObject getChildNodes(Context mContext,String deptId) {

		Map<String, String> map = getMydepartmentData(mContext);

		if (map == null) {
			return new JSONObject();
		}

		String currentDepartId = map.get("u_deptid");

		// Opening the user's own department passes the same id three times, which makes
		// getDeptOrSubDatas list its users and every child department.
		if (deptId.equals(currentDepartId)) {
			return getDeptOrSubDatas(mContext, currentDepartId, currentDepartId, currentDepartId);
		}

		String superDepartId = currentDepartId;
		String deptIdTemp;
		// Climbs at most 10 parents. Example: own department 5, with parents 3 and then 1; opening
		// 1 finds it at the second step with superDepartId 3, so only department 3 is listed under
		// 1.
		for (int i = 0; i < 10; i++) {

			deptIdTemp = getUpDeptmentId(mContext, superDepartId);

			if (deptId.equals(deptIdTemp)) {

				return getDeptOrSubDatas(mContext, deptIdTemp, superDepartId, currentDepartId);
			}

			superDepartId = deptIdTemp;
		}

		// deptId is not among the first 10 ancestors, so it is treated as an unrelated department
		// and shown in full.
		return getDeptOrSubDatas(mContext, deptId, deptId, deptId);
	}

	/**
	 * Returns the parent id of a department, or null when the department is not in WEAVER_DEPT.
	 */
	private String getUpDeptmentId(Context mContext, String departId) {
		String [] deptColumns = {"d_deptid","d_dept_name","d_parentid"};
		String deptWhereClause = deptColumns[0]+" = ?";
		String[] deptSelectionArgs = {departId};
		String deptSql = "select "+deptColumns[0]+","+deptColumns[1]+","+deptColumns[2]+" from WEAVER_DEPT where "+deptWhereClause;
		List<Map<String, String>> resultDeptlist = DBCipherManager.getInstance(mContext).execlSQL(deptSql, deptSelectionArgs);

		if (resultDeptlist.size() > 0)
			return resultDeptlist.get(0).get(deptColumns[2]);

		return null;
	}

	/**
	 * Builds {department, userlist} for departId. Users are added only when departId equals
	 * currentDepartId. Child departments are filtered by subId: if a child's id equals subId, only
	 * that child is returned; if subId, departId and currentDepartId are all equal, every child is
	 * returned. An empty subId returns no departments.
	 */
	public JSONObject getDeptOrSubDatas(Context mContext, String departId, String subId, String currentDepartId) {
		JSONObject jsonObject = new JSONObject();

		JSONArray deptject = new JSONArray();
		JSONArray userject = new JSONArray();

		if (departId.equals(currentDepartId)) {
			String [] userColumns = {"u_id", "u_name", "u_avatar", "u_position",
					"u_mobile", "u_pyname", "u_deptid", "u_gender"};
			String userWhereClause = userColumns[6]+" = ?";
			String[] userSelectionArgs = {departId};
			String userSql = "select "+userColumns[0] + ","+userColumns[1] + ","+userColumns[2]+","+userColumns[3]+","+userColumns[4]+","+userColumns[5] +","+userColumns[7]+" from WEAVER_USER where "+ userWhereClause + " order by cast(u_showorder as integer) asc";
			List<Map<String, String>> resultUserlist = DBCipherManager.getInstance(mContext).execlSQL(userSql, userSelectionArgs);
			WeaverAvatarModel avatarModel = getAvatarRuleModel();
			for (Map<String, String> map : resultUserlist) {
				try {
					JSONObject user = new JSONObject();
					String name = formatMultiLang(map.get(userColumns[1]));
					user.put("base_user_id", map.get(userColumns[0]));
					user.put("base_user_name", name);//名字
					user.put("position", map.get(userColumns[3]));
					user.put("telephone", map.get(userColumns[4]));//电话
					user.put("english_name", map.get(userColumns[5]));//拼音

					String gender = map.get(userColumns[7]);
					user.put("avatar", initUserAvatarData(map.get(userColumns[2]),gender,name,avatarModel));//头像

					userject.put(user);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (StringUtil.isNotEmpty(subId)) {
			String [] deptColumns = {"d_deptid","d_dept_name","d_parentid","d_extra1"};
			String deptWhereClause = deptColumns[2]+" = ?";
			String[] deptSelectionArgs = {departId};
			String deptSql = "select "+deptColumns[0]+","+deptColumns[1]+","+deptColumns[2]+","+deptColumns[3]+" from WEAVER_DEPT where "+deptWhereClause+ " order by cast(d_showorder as integer) ASC";
			List<Map<String, String>> resultDeptlist = DBCipherManager.getInstance(mContext).execlSQL(deptSql, deptSelectionArgs);

			for (Map<String, String> map : resultDeptlist) {
				try {
					String deptId = map.get(deptColumns[0]);
					// The break stops at the matching child, so on the ancestor path exactly one
					// department is returned, even when later children would match the other
					// branch.
					if (deptId.equals(subId)) {
						JSONObject jsonDept = new JSONObject();
						jsonDept.put("id", deptId);

						jsonDept.put("name", formatMultiLang(map.get(deptColumns[1])));
						jsonDept.put("total_count", map.get(deptColumns[3]));
						deptject.put(jsonDept);
						break;
					}else if (subId.equals(currentDepartId) && departId.equals(currentDepartId)) {
						JSONObject jsonDept = new JSONObject();
						jsonDept.put("id", deptId);

						jsonDept.put("name", formatMultiLang(map.get(deptColumns[1])));
						jsonDept.put("total_count", map.get(deptColumns[3]));

						deptject.put(jsonDept);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		try {
			jsonObject.put("department", deptject);
			jsonObject.put("userlist",userject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Like getChildNodes, but the path starts at the user's u_subid instead of u_deptid and climbs
	 * from there. Opening u_subid itself lists all its child departments, plus users when it is
	 * also the user's department. Opening an ancestor lists only the child on the path. Reaching a
	 * department with no parent falls back to getUsersAndDeptsByDeptId.
	 */
	public JSONObject getMySubFirstTopNode(Context mContext,String deptId){
		Map<String, String> map = getMydepartmentData(mContext);

		if (map == null) {
			return new JSONObject();
		}
		String superDepartId = map.get("u_subid");
		String currentDepartId = map.get("u_deptid");

		if (deptId.equals(superDepartId)) {
			return getMySubFirstTopNodeChildMethod(mContext, deptId, null, currentDepartId);
		}

		String subDepartId = superDepartId;
		String deptIdTemp;
		// subDepartId trails one step behind superDepartId, so a match returns the child on the
		// path; the check at the top of the loop cannot match on the first pass, because it was
		// tested just above.
		for (int i = 0; i < 10; i++) {

			if (deptId.equals(superDepartId)) {
				return getMySubFirstTopNodeChildMethod(mContext, deptId, subDepartId, currentDepartId);
			}

			deptIdTemp = getUpDeptmentId(mContext, superDepartId);

			// An empty or null parent means the root was reached without finding deptId, so the
			// department is shown with all its users and children.
			if (StringUtil.isEmpty(deptIdTemp))
				return getUsersAndDeptsByDeptId(mContext, deptId);

			subDepartId = superDepartId;
			superDepartId = deptIdTemp;
		}

		// After 10 levels without a match or a root, an empty object is returned.
		return new JSONObject();
	}

	/**
	 * Builds {department, userlist} for departId. Users are added only when it is the user's own
	 * department. Children are all included when subId is empty; otherwise only the child whose id
	 * equals subId is included.
	 */
	public JSONObject getMySubFirstTopNodeChildMethod(Context mContext, String departId, String subId, String currentDepartId) {
		JSONObject jsonObject = new JSONObject();

		JSONArray deptject = new JSONArray();
		JSONArray userject = new JSONArray();
		if (currentDepartId.equals(departId)) {
			String [] userColumns = {"u_id", "u_name", "u_avatar", "u_position",
					"u_mobile", "u_pyname", "u_deptid", "u_gender"};
			String userWhereClause = userColumns[6]+" = ?";
			String[] userSelectionArgs = {departId};
			String userSql = "select "+userColumns[0] + ","+userColumns[1] + ","+userColumns[2]+","+userColumns[3]+","+userColumns[4]+","+userColumns[5] +","+userColumns[7]+" from WEAVER_USER where "+ userWhereClause + " order by cast(u_showorder as integer) asc";
			List<Map<String, String>> resultUserlist = DBCipherManager.getInstance(mContext).execlSQL(userSql, userSelectionArgs);
			WeaverAvatarModel avatarModel = getAvatarRuleModel();
			for (Map<String, String> map : resultUserlist) {
				try {
					JSONObject user = new JSONObject();
					String name = formatMultiLang(map.get(userColumns[1]));
					user.put("base_user_id", map.get(userColumns[0]));
					user.put("base_user_name", name);//名字
					user.put("position", map.get(userColumns[3]));
					user.put("telephone", map.get(userColumns[4]));//电话
					user.put("english_name", map.get(userColumns[5]));//拼音

					String gender = map.get(userColumns[7]);
					user.put("avatar", initUserAvatarData(map.get(userColumns[2]),gender,name,avatarModel));//头像

					userject.put(user);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		String [] deptColumns = {"d_deptid","d_dept_name","d_showorder","d_parentid","d_extra1"};
		String deptWhereClause = deptColumns[3]+" = ?";
		String[] deptSelectionArgs = {departId};
		String deptSql = "select "+deptColumns[0]+","+deptColumns[1]+","+deptColumns[2]+","+deptColumns[3]+","+deptColumns[4]+" from WEAVER_DEPT where "+deptWhereClause+ " order by cast(d_showorder as integer) ASC";
		List<Map<String, String>> resultDeptlist = DBCipherManager.getInstance(mContext).execlSQL(deptSql, deptSelectionArgs);

		for (Map<String, String> map : resultDeptlist) {
			try {
				if (StringUtil.isEmpty(subId)) {
					JSONObject jsonDept = new JSONObject();
					jsonDept.put("id", map.get(deptColumns[0]));

					jsonDept.put("name", formatMultiLang(map.get(deptColumns[1])));
					jsonDept.put("total_count", map.get(deptColumns[4]));

					deptject.put(jsonDept);
				}else if (subId.equals(map.get(deptColumns[0]))) {
					JSONObject jsonDept = new JSONObject();
					jsonDept.put("id", map.get(deptColumns[0]));

					jsonDept.put("name", formatMultiLang(map.get(deptColumns[1])));
					jsonDept.put("total_count", map.get(deptColumns[4]));
					deptject.put(jsonDept);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		try {
			jsonObject.put("department", deptject);
			jsonObject.put("userlist",userject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Returns the logged-in user's u_deptid and u_subid as a map, or null when that user's id is
	 * not in WEAVER_USER; the tree methods return an empty JSON object in that case.
	 */
	public Map<String,String> getMydepartmentData(Context mContext) {

		String [] userColumns = {"u_id", "u_deptid", "u_subid"};
		String userWhereClause = userColumns[0]+" = ?";
		String[] userSelectionArgs = {WeaverApplication.config.contacts.userId};
		String userSql = "select "+userColumns[1] + ","+userColumns[2]+" from WEAVER_USER where "+ userWhereClause;
		List<Map<String, String>> resultUserlist = DBCipherManager.getInstance(mContext).execlSQL(userSql, userSelectionArgs);

		Map<String,String> mymap = null;
		if (resultUserlist.size() > 0) {
			mymap = resultUserlist.get(0);
		}

		return mymap;
	}

	/**
	 * Collects every user in deptId and all its descendant departments into {userlist, deptId}.
	 * The deptId key lets getDeptAllTotalUserCount match each result back to its adapter node.
	 * Errors are logged, and a partial or empty object is returned.
	 */
	public JSONObject getDownAllUsers(Context mContext,String deptId){
		JSONObject jsonObject = new JSONObject();

		try {
			List<String> deptIds = new ArrayList<>();
			initAllDeptIDS(mContext, deptId, deptIds);
			// Descendants are collected first and the department itself is added last. For
			// example, dept 1 with children 2 and 3, where 2 has child 4, is read in the order 2,
			// 4, 3, 1.
			deptIds.add(deptId);

			JSONArray userject = new JSONArray();
			for (String string : deptIds) {
				userject = getUsersByDeptId(mContext,string,userject);
			}

			jsonObject.put("userlist",userject);
			jsonObject.put("deptId",deptId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Caches a department's total user count in d_extra1, which later queries return as
	 * total_count. The int is concatenated into the SQL, and only the department id is bound.
	 */
	public void updateDeptIdTotalCount(Context mContext,String deptId,int totalCount){
		String [] deptColumns = {"d_deptid","d_extra1"};
		String deptWhereClause = deptColumns[0]+" = ?";
		String[] deptSelectionArgs = {deptId};
		String deptSql = "update WEAVER_DEPT set "+deptColumns[1] +" = " +totalCount+" where "+deptWhereClause;
		DBCipherManager.getInstance(mContext).execlSQL(deptSql, deptSelectionArgs);
	}

	/**
	 * In the background, counts all users under parentNode's subtree, stores the count on the node
	 * and in the database, then shows "name(count)" in tv_title on the main thread. A count of "0"
	 * leaves the title unchanged.
	 */
	public void getParentDeptAllCount(final Context mContext,  final Node parentNode, final TextView tv_title){

		// Runs only when sync is enabled and a sync stamp exists, meaning at least one directory
		// sync has finished, so the local tables are filled.
		if (WeaverApplication.config !=null&&WeaverApplication.config.enable_sync
				&& StringUtil.isNotEmpty(getSyncHrmStamp())) {
			Observable.create(new ObservableOnSubscribe<Integer>() {
				@Override
				public void subscribe(ObservableEmitter<Integer> e) throws Exception {
					JSONArray userlist = ActivityUtil.getArrDataFromJson(HrmUtil.getInstance().getDownAllUsers(mContext, parentNode.id), "userlist");
					// The node is changed on the IO thread before the count is emitted, so
					// onSuccess on the main thread reads the new value.
					parentNode.total_count = userlist.length() + "";
					e.onNext(userlist.length());
					HrmUtil.getInstance().updateDeptIdTotalCount(mContext, parentNode.id, userlist.length());
					e.onComplete();

				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Integer>() {
				@Override
				public void onSuccess(Integer integer) {
					if(parentNode !=null&&tv_title !=null && StringUtil.isNotEmpty(parentNode.total_count)){
						if(!"0".equals( parentNode.total_count)){
							tv_title.setText(parentNode.name+("("+parentNode.total_count+")"));

						}
					}
					}

				@Override
				public void onFail(Throwable throwable) {

				}
			});

		}

	}

	/**
	 * Fills in missing total counts for the non-leaf nodes in mDatas, one subtree count at a time
	 * on an IO thread, and updates each adapter row as its count arrives. After the last node it
	 * may also set the parent's total and title. It returns at once when isChange is true, when
	 * the list is empty or when every folder node already has a count.
	 */
	public  void getDeptAllTotalUserCount(final Context mContext, boolean isChange,
										  final List<Node> mDatas, final AddressAdapter mAdapter,
										  final Node parentNode, final TextView tv_title){

		if(isChange){
			return;
		}

		if(mDatas.isEmpty()){
			return;
		}


		if (WeaverApplication.config !=null&&WeaverApplication.config.enable_sync
				&& StringUtil.isNotEmpty(getSyncHrmStamp())) {
			// Only folders without a cached count are counted again; leaves and nodes that already
			// have a total_count are skipped.
			final List<Node> iterableDatas = new ArrayList<>();
			for (Node node:mDatas){
				if(!node.isLeaf && StringUtil.isEmpty(node.total_count)){
					iterableDatas.add(node);
				}
			}
			if(iterableDatas.isEmpty()){
				return ;
			}


			// The count is held in a one-element array so the anonymous mapper can add to it; map
			// runs the nodes one by one, so the sum is complete when the last node is handled.
			final int[] computedCount = {0};
			Observable.fromIterable(iterableDatas).map(new Function<Node, JSONObject>() {
				@Override
				public JSONObject apply(final Node node) throws Exception {
					JSONObject resultObj = HrmUtil.getInstance().getDownAllUsers(mContext, node.id);
					JSONArray userlist = ActivityUtil.getArrDataFromJson(resultObj, "userlist");
					HrmUtil.getInstance().updateDeptIdTotalCount(mContext, node.id, userlist.length());
					computedCount[0] += userlist.length();
					if (parentNode != null && tv_title != null) {
						// The parent total is derived only while the last pending node is handled,
						// and only when the parent has no count yet or has "0". The last node is
						// matched by id, so a duplicate id earlier in the list would trigger it
						// early.
						if (node.id.equals(iterableDatas.get(iterableDatas.size() - 1).id)) {
							if (StringUtil.isEmpty(parentNode.total_count) || "0".equals(parentNode.total_count)) {
								int total_userlist_count = 0;
								// Nodes in the adapter that were not recounted contribute their
								// stored count, with empty or non-numeric values taken as 0. For
								// example, adapter counts "5" and "" plus computed 3 and 4 give a
								// parent total of 12.
								for (Node n : mAdapter.getDatas()) {
									if (!iterableDatas.contains(n)) {
										total_userlist_count += NumberUtils.toInt(n.total_count, 0);
									}
								}
								parentNode.total_count = (total_userlist_count + computedCount[0]) + "";
								HrmUtil.getInstance().updateDeptIdTotalCount(mContext, parentNode.id, total_userlist_count + computedCount[0]);
							}
						}
					}
					return resultObj;
				}
			}).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<JSONObject>() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					// Each emitted result is matched to its adapter row by the deptId key that
					// getDownAllUsers added. That row is refreshed with a payload so only its
					// count changes, and the title is set again from the parent count computed on
					// the IO thread.
					if (jsonObject != null) {
						JSONArray userlist = ActivityUtil.getArrDataFromJson(jsonObject, "userlist");
						String deptId = ActivityUtil.getDataFromJson(jsonObject, "deptId");
						List<Node> nodes = mAdapter.getDatas();
						int size = nodes.size();
						Node temN = null;
						for (int i = 0; i < size; i++) {
							temN = nodes.get(i);
							if (temN.id.equals(deptId)) {
								temN.total_count = userlist.length() + "";
								mAdapter.notifyItemChanged(i, 0);
								break;
							}
						}
						if (parentNode != null && tv_title != null && StringUtil.isNotEmpty(parentNode.total_count)) {
							if (!"0".equals(parentNode.total_count)) {
								tv_title.setText(parentNode.name + ("(" + parentNode.total_count + ")"));
							}
						}
					}
				}

				@Override
				public void onFail(Throwable e) {

				}
			});
		}
	}

	/**
	 * Looks up each id in WEAVER_USER and returns {userId, user_name, user_avatar,
	 * simple_pinyin_name} for the ids that are found; ids that are missing are left out. Empty ids
	 * and the text "null" are skipped.
	 */
	public JSONArray getUserDatasByLocal(Context context, ArrayList<String> userIds) {
		JSONArray jsonArray = new JSONArray();

		for (String userId : userIds) {
			if (StringUtil.isEmpty(userId) || "null".equalsIgnoreCase(userId)){
				continue ;
			}
			// Ids of the form "user|suffix" are cut at the first bar. For example, "123|abc" is
			// looked up as "123", and "123" is what is written to userId.
			if(userId.contains("|")){
				userId = userId.substring(0 , userId.indexOf("|"));
			}
			try {

				String[] userColumns = {"u_id", "u_name", "u_avatar", "u_pyname", "u_gender"};
				String userWhereClause = userColumns[0] + " = ? ";
				String[] userSelectionArgs = {userId};
				String userSql = "select " + userColumns[0] + "," + userColumns[1] + "," + userColumns[2] + "," + userColumns[3] + "," + userColumns[4] + " from WEAVER_USER where " + userWhereClause;
				List<Map<String, String>> resultUserlist = DBCipherManager.getInstance(context).execlSQL(userSql, userSelectionArgs);

				if (resultUserlist != null && resultUserlist.size() > 0) {
					WeaverAvatarModel avatarModel = getAvatarRuleModel();
					for (Map<String, String> map : resultUserlist) {
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("userId", userId);

							String name = formatMultiLang(map.get(userColumns[1]));
							jsonObject.put("user_name", name);

							String gender = map.get(userColumns[4]);
							// user_avatar is the avatar object's JSON text here, while the tree
							// methods put the object itself.
							jsonObject.put("user_avatar", initUserAvatarData(map.get(userColumns[2]), gender, name, avatarModel).toString());

							String pinyin = map.get(userColumns[3]);
							if (StringUtil.isNotEmpty(pinyin)) {
								String[] pinyinArr = pinyin.split("\\^");
								jsonObject.put("simple_pinyin_name", pinyinArr.length > 0 ? pinyinArr[0] : "");
							}
								jsonArray.put(jsonObject);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return jsonArray;
	}

	/**
	 * Returns the raw, not yet localized, name of the department, or null when it is not found;
	 * the caller runs formatMultiLang on it.
	 */
	private String getDeptmentNameByDeptId(Context mContext,String deptId) {
		String [] deptColumns = {"d_deptid","d_dept_name"};
		String deptWhereClause = deptColumns[0]+" = ?";
		String[] deptSelectionArgs = {deptId};
		String deptSql = "select "+deptColumns[1] +" from WEAVER_DEPT where "+deptWhereClause;
		List<Map<String, String>> resultDeptlist = DBCipherManager.getInstance(mContext).execlSQL(deptSql, deptSelectionArgs);

		for (Map<String, String> map : resultDeptlist) {
			return map.get(deptColumns[1]);
		}
		return null;
	}
	/**
	 * Appends the users of one department to the array passed in and returns that same array, so
	 * getDownAllUsers can add department after department into one list.
	 */
	public JSONArray getUsersByDeptId(Context mContext,String deptId,JSONArray userject) {
		String [] userColumns = {"u_id", "u_name", "u_avatar", "u_position",
				"u_mobile", "u_pyname", "u_deptid", "u_gender"};
		String userWhereClause = userColumns[6]+" = ?";
		String[] userSelectionArgs = {deptId};
		String userSql = "select "+userColumns[0] + ","+userColumns[1] + ","+userColumns[2]+","+userColumns[3]+","+userColumns[4]+","+userColumns[5] +","+userColumns[7]+" from WEAVER_USER where "+ userWhereClause + " order by cast(u_showorder as integer) asc";
		List<Map<String, String>> resultUserlist = DBCipherManager.getInstance(mContext).execlSQL(userSql, userSelectionArgs);
		WeaverAvatarModel avatarModel = getAvatarRuleModel();
		for (Map<String, String> map : resultUserlist) {
			try {
				JSONObject user = new JSONObject();
				String name = formatMultiLang(map.get(userColumns[1]));
				user.put("base_user_id", map.get(userColumns[0]));
				user.put("base_user_name", name);//名字
				user.put("position", map.get(userColumns[3]));
				user.put("telephone", map.get(userColumns[4]));//电话
				user.put("english_name", map.get(userColumns[5]));//拼音

				String gender = map.get(userColumns[7]);
				user.put("avatar", initUserAvatarData(map.get(userColumns[2]),gender,name,avatarModel));//头像

				userject.put(user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userject;
	}

	/**
	 * Recursively adds the ids of all descendants of deptId to idList, depth-first, with each
	 * child followed by its own subtree; the recursion ends at departments that have no children.
	 */
	private void initAllDeptIDS(Context mContext,String deptId,List<String > idList){
		String [] deptColumns = {"d_deptid","d_parentid" };
		String deptWhereClause = deptColumns[1]+" = ?";
		String[] deptSelectionArgs = {deptId};
		String deptSql = "select "+deptColumns[0]+" from WEAVER_DEPT where "+deptWhereClause;
		List<Map<String, String>> resultDeptlist = DBCipherManager.getInstance(mContext).execlSQL(deptSql, deptSelectionArgs);

		for (Map<String, String> map : resultDeptlist) {
			String id = map.get(deptColumns[0]);
			idList.add(id);
			initAllDeptIDS(mContext,id,idList);
		}
	}

	/**
	 * Empties the three directory tables before a full snapshot is inserted; the tables themselves
	 * are kept.
	 */
	public static void deleteTableDatas(Context mContext) {
		DBCipherManager.getInstance(mContext).deleteTable("WEAVER_USER");

		DBCipherManager.getInstance(mContext).deleteTable("WEAVER_DEPT");

		DBCipherManager.getInstance(mContext).deleteTable("WEAVER_USER_DEPT");
	}

	/**
	 * Inserts every incoming user in one transaction. A row that fails to bind or insert is logged
	 * and skipped while the rest continue, so one bad user does not block the sync. Null or empty
	 * input does nothing.
	 */
	private static void insertWeaverUserTable(Context mContext, JSONArray user_data) throws Exception {
		if (user_data == null || user_data.length() <= 0) {
			return;
		}

		SQLiteDatabase db = DBCipherManager.getInstance(mContext).getSqLiteDatabase();


		SQLiteStatement inserSQLiteStatement = db.compileStatement(" insert into WEAVER_USER (u_id,u_name,u_avatar,u_position,u_gender,u_alldeptid,u_mobile,u_pyname,u_workcode,u_showorder,u_managerid,u_deptid,u_telphone,u_subid,u_extra1,u_extra2,u_extra3,u_extra4,u_extra5,u_extra6) values "
				+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		db.beginTransactionNonExclusive();
		for (int i = 0; i < user_data.length(); i++) {

			JSONArray user = null;
			try {
				user = user_data.getJSONArray(i);

				inserSQLiteStatement.clearBindings();

				// Each user entry is a positional array: 0 id, 1 name, 2 pinyin, 3 sub id, 4
				// department id, 5 comma-separated department ids, 6 manager id, 7 avatar, 8
				// mobile, 9 telephone, 10 position, 11 work code, 12 show order, 13 gender. The
				// bind order follows the column list, not the array order.
				inserSQLiteStatement.bindString(1, user.getString(0));
				inserSQLiteStatement.bindString(2, user.getString(1));
				inserSQLiteStatement.bindString(3, user.getString(7));
				inserSQLiteStatement.bindString(4, user.getString(10));
				inserSQLiteStatement.bindString(5, user.getString(13));
				inserSQLiteStatement.bindString(6, user.getString(5));
				inserSQLiteStatement.bindString(7, user.getString(8));
				inserSQLiteStatement.bindString(8, user.getString(2));
				inserSQLiteStatement.bindString(9, user.getString(11));
				inserSQLiteStatement.bindString(10, user.getString(12));
				inserSQLiteStatement.bindString(11, user.getString(6));
				inserSQLiteStatement.bindString(12, user.getString(4));
				inserSQLiteStatement.bindString(13, user.getString(9));
				inserSQLiteStatement.bindString(14, user.getString(3));
				// The six extra columns are always stored as empty strings; only WEAVER_DEPT's
				// d_extra1 is reused by this class, to cache totals.
				inserSQLiteStatement.bindString(15, "");
				inserSQLiteStatement.bindString(16, "");
				inserSQLiteStatement.bindString(17, "");
				inserSQLiteStatement.bindString(18, "");
				inserSQLiteStatement.bindString(19, "");
				inserSQLiteStatement.bindString(20, "");
				inserSQLiteStatement.executeInsert();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Inserts every incoming department in one transaction. Unlike the user insert, any bad entry
	 * throws, the transaction rolls back and the exception fails the whole sync.
	 */
	private static void insertWeaverDeptTable(Context mContext, JSONArray dept_data) throws Exception {
		if (dept_data == null || dept_data.length() <= 0) {
			return;
		}

		JSONArray dept = null;

		SQLiteDatabase db = DBCipherManager.getInstance(mContext).getSqLiteDatabase();

		SQLiteStatement inserSQLiteStatement = db.compileStatement(" insert into WEAVER_DEPT (d_deptid,d_dept_name,d_showorder,d_parentid,d_dept_type,d_extra1,d_extra2,d_extra3,d_extra4,d_extra5) values "
				+ "(?,?,?,?,?,?,?,?,?,?)");
		db.beginTransactionNonExclusive();
		try {
		for (int i = 0; i < dept_data.length(); i++) {
			dept = dept_data.getJSONArray(i);

			inserSQLiteStatement.clearBindings();

			// The department array is positional: 0 id, 1 name, 2 parent id, 3 show order, 4 type;
			// the show order and parent id swap places to match the column order.
			inserSQLiteStatement.bindString(1, dept.getString(0));
			inserSQLiteStatement.bindString(2, dept.getString(1));
			inserSQLiteStatement.bindString(3, dept.getString(3));
			inserSQLiteStatement.bindString(4, dept.getString(2));
			inserSQLiteStatement.bindString(5, dept.getString(4));
			// d_extra1 starts empty, so new departments show no cached total until a count is
			// stored through updateDeptIdTotalCount.
			inserSQLiteStatement.bindString(6, "");
			inserSQLiteStatement.bindString(7, "");
			inserSQLiteStatement.bindString(8, "");
			inserSQLiteStatement.bindString(9, "");
			inserSQLiteStatement.bindString(10, "");
			inserSQLiteStatement.executeInsert();
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes one WEAVER_USER_DEPT row per department a user belongs to, in one transaction that
	 * rolls back if any entry fails.
	 */
	private static void insertWeaverUser2DeptTable(Context mContext, JSONArray user_data) throws Exception {
		if (user_data == null || user_data.length() <= 0) {
			return;
		}

		SQLiteDatabase db = DBCipherManager.getInstance(mContext).getSqLiteDatabase();

		SQLiteStatement inserSQLiteStatement = db.compileStatement(" insert into WEAVER_USER_DEPT (ud_id,ud_deptid,ud_extra1,ud_extra2,ud_extra3,ud_extra4,ud_extra5,ud_extra6) values "
				+ "(?,?,?,?,?,?,?,?)");
		db.beginTransactionNonExclusive();
		try {
		for (int i = 0; i < user_data.length(); i++) {

			JSONArray user = user_data.getJSONArray(i);

			String alldeptids = user.getString(5);

			// Index 5 holds the user's department ids, separated by commas. For example, "3,7"
			// yields two link rows for the user, and an empty string yields one row with an empty
			// department id.
			String[] deptids = alldeptids.split(",");

			for (int j = 0; j < deptids.length; j++) {
				inserSQLiteStatement.clearBindings();

				inserSQLiteStatement.bindString(1, user.getString(0));
				inserSQLiteStatement.bindString(2, deptids[j]);
				inserSQLiteStatement.bindString(3, "");
				inserSQLiteStatement.bindString(4, "");
				inserSQLiteStatement.bindString(5, "");
				inserSQLiteStatement.bindString(6, "");
				inserSQLiteStatement.bindString(7, "");
				inserSQLiteStatement.bindString(8, "");
				inserSQLiteStatement.executeInsert();
			}
		}
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the saved sync time for the current server and user: an empty string before the
	 * first successful sync, or null if reading the preference throws.
	 */
	public static String getSyncHrmStamp() {
		String stamp = null;
		try {
			stamp = WeaverApplication.mPref.getString(ActivityUtil.getServerAndCurrentUserNameString()+ SYNC_HRM_STAMP, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stamp;
	}

	/**
	 * Saves the sync time with a synchronous commit, so the stamp is on disk before the next sync
	 * reads it; returns false only when the write throws.
	 */
	public static boolean saveSyncHrmStamp(String stamp) {
		try {
			WeaverApplication.mPref.edit().putString(ActivityUtil.getServerAndCurrentUserNameString()+SYNC_HRM_STAMP, stamp).commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the sync tag for the current server; on the first call a new id from
	 * ActivityUtil.getUid is created and stored, and later calls return that same value.
	 */
	private static String getSyncHrmUUID() {
		String uuid = null;

		try {
			uuid = WeaverApplication.mPref.getString(ActivityUtil.getServerString() + SYNC_HRM_TAG, "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (StringUtil.isEmpty(uuid)) {
			uuid = ActivityUtil.getUid();
			WeaverApplication.mPref.edit().putString(ActivityUtil.getServerString()+ SYNC_HRM_TAG, uuid).commit();
		}

		return uuid;
	}

	/**
	 * Replaces the HR_RESOURCE rows of one parent with the departments in a server response. When
	 * isSubordinate is false, it also writes each department's nested userlist as person rows
	 * under that department. Rows with isPerson "2" or "3" are department rows and "1" are person
	 * rows. Every error is logged, not thrown.
	 */
	public static void saveDateToDabaBaseOldSave(String parentId,String corpid, JSONObject jsonObject, boolean isSubordinate) {
		android.database.sqlite.SQLiteDatabase db = null;
		try {
			// The delete runs before the transaction begins, with the parent id concatenated into
			// the where clause; it removes every row under that parent, whatever its isPerson
			// kind.
			EM_DBHelper.getEMDBHelper().delete("HR_RESOURCE", "parentId='" + parentId + "'");
			db = EM_DBHelper.getEMDBHelper().getSQLDatabase();

			android.database.sqlite.SQLiteStatement sqLiteStatement = db.compileStatement(" insert into HR_RESOURCE (corpid,id,total_count,parentId,name,deptId,isPerson,baseUserId,tenantId,userId,baseUserName,position,show_color,show_name,imageurl,englishName,telephone,mobile_prefix,hrm_name_simple_pingyin,hrm_name_full_pingyin,base_name_simple_pingyin,email,showorder) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			db.beginTransactionNonExclusive();
			String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
			if ("0".equals(errcode)) {
				HrmManager.getManager().getData();

				JSONArray departmentArray = ActivityUtil.getArrDataFromJson(jsonObject, "department");

				for (int i = 0; i < departmentArray.length(); i++) {
					JSONObject departmentOBJ = departmentArray.getJSONObject(i);
				    new Node();
					sqLiteStatement.clearBindings();
					String deptId = ActivityUtil.getDataFromJson(departmentOBJ, "id");
					sqLiteStatement.bindString(1, corpid);
					//ID
					sqLiteStatement.bindString(2, deptId);
					sqLiteStatement.bindString(3, ActivityUtil.getDataFromJson(departmentOBJ, "total_count"));
					sqLiteStatement.bindString(4, ActivityUtil.getDataFromJson(departmentOBJ, "parentid"));
					sqLiteStatement.bindString(5, ActivityUtil.getDataFromJson(departmentOBJ, "name"));

					sqLiteStatement.bindString(6, deptId);
					// After clearBindings, department rows bind only the first 17 parameters, so
					// pinyin, email and show order are stored as NULL.
					sqLiteStatement.bindString(7, isSubordinate ? "2" : "3");

					sqLiteStatement.bindString(8, "");
					sqLiteStatement.bindString(9, "");
					sqLiteStatement.bindString(10, "");
					sqLiteStatement.bindString(11, "");
					sqLiteStatement.bindString(12, "");
					sqLiteStatement.bindString(13, "");
					sqLiteStatement.bindString(14, "");
					sqLiteStatement.bindString(15, "");
					sqLiteStatement.bindString(16, "");
					sqLiteStatement.bindString(17, "");
					sqLiteStatement.executeInsert();

					// Person rows store the department id as parentId and the user id in both id
					// and baseUserId. All 23 parameters are bound for each user, so the values
					// from the previous row do not carry over.
					if (!isSubordinate) {
						try {
							JSONArray userArray = ActivityUtil.getArrDataFromJson(departmentOBJ, "userlist");
							sqLiteStatement.clearBindings();
						    for(int j=0;j<userArray.length();j++){
						    	JSONObject jb = userArray.getJSONObject(j);
						    	String baseUserId = ActivityUtil.getDataFromJson(jb, "base_user_id");

								sqLiteStatement.bindString(1, corpid);
					    		sqLiteStatement.bindString(2, baseUserId);
						    	sqLiteStatement.bindString(3, "");
						    	sqLiteStatement.bindString(4, deptId);
						    	sqLiteStatement.bindString(5, ActivityUtil.getDataFromJson(jb, "base_user_name"));
						    	sqLiteStatement.bindString(6, "");
						    	sqLiteStatement.bindString(7, "1");

						    	sqLiteStatement.bindString(8, baseUserId);
						    	sqLiteStatement.bindString(9, ActivityUtil.getDataFromJson(jb, "tenantId"));
						    	sqLiteStatement.bindString(10, ActivityUtil.getDataFromJson(jb, "hrm_user_id"));
						    	sqLiteStatement.bindString(11, ActivityUtil.getDataFromJson(jb, "base_user_name"));
						    	sqLiteStatement.bindString(12, ActivityUtil.getDataFromJson(jb, "position"));
						    	String avatar_media_id = "";
						    	String avatar_show_color = "";
						    	String avatar_show_name = "";
						    	try {
						    		JSONObject avatar = jb.getJSONObject("avatar");
						    		if (avatar!=null) {
						    			avatar_media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
						    			if ("null".equals(avatar_media_id)) {
						    				avatar_media_id = "";
										}
						    			avatar_show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
						    			avatar_show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
									}
						    	} catch (JSONException e) {
						    		e.printStackTrace();
						    	}
						    	sqLiteStatement.bindString(13, avatar_show_color);
						    	sqLiteStatement.bindString(14, avatar_show_name);
						    	sqLiteStatement.bindString(15, avatar_media_id);
						    	sqLiteStatement.bindString(16, ActivityUtil.getDataFromJson(jb, "english_name"));
						    	sqLiteStatement.bindString(17, ActivityUtil.getDataFromJson(jb, "telephone"));
						    	sqLiteStatement.bindString(18, ActivityUtil.getDataFromJson(jb, "mobile_prefix"));
						    	sqLiteStatement.bindString(19, ActivityUtil.getDataFromJson(jb, "hrm_name_simple_pingyin"));
						    	sqLiteStatement.bindString(20, ActivityUtil.getDataFromJson(jb, "hrm_name_full_pingyin"));
						    	sqLiteStatement.bindString(21, ActivityUtil.getDataFromJson(jb, "mobibase_name_simple_pingyinle_prefix"));
						    	sqLiteStatement.bindString(22, ActivityUtil.getDataFromJson(jb, "email"));

								// A show order that is not a number is stored as 0.
								sqLiteStatement.bindLong(23, NumberUtils.toLong(ActivityUtil.getDataFromJson(jb, "showorder") , 0));

								sqLiteStatement.executeInsert();
						    }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(db!=null){
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Like the older variant, but the delete keeps department rows of the other kind under the
	 * same parent, and users come from the top-level userlist and are filed under parentId, not
	 * under each department.
	 */
	public static void saveDateToDabaBase(String parentId,String corpid, JSONObject jsonObject, boolean isSubordinate) {
		android.database.sqlite.SQLiteDatabase db = null;
		try {
			// Deletes rows under parentId that are either of this call's department kind ("2" for
			// subordinate, "3" otherwise) or person rows ("1"). This runs even when the response
			// errcode is not "0", so such a response leaves the parent with no rows.
			EM_DBHelper.getEMDBHelper().delete("HR_RESOURCE", "parentId='" + parentId + "' and ( " + "isPerson" +"='"+(isSubordinate ? "2" : "3")+"' or isPerson='1' ) ");
			db = EM_DBHelper.getEMDBHelper().getSQLDatabase();

			android.database.sqlite.SQLiteStatement sqLiteStatement = db.compileStatement(" insert into HR_RESOURCE (corpid,id,total_count,parentId,name,deptId,isPerson,baseUserId,tenantId,userId,baseUserName,position,show_color,show_name,imageurl,englishName,telephone,mobile_prefix,hrm_name_simple_pingyin,hrm_name_full_pingyin,base_name_simple_pingyin,email,showorder) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			db.beginTransactionNonExclusive();
			String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
			if ("0".equals(errcode)) {
				HrmManager.getManager().getData();
				JSONArray departmentArray = ActivityUtil.getArrDataFromJson(jsonObject, "department");

				for (int i = 0; i < departmentArray.length(); i++) {
					JSONObject departmentOBJ = departmentArray.getJSONObject(i);
					new Node();
					sqLiteStatement.clearBindings();
					String deptId = ActivityUtil.getDataFromJson(departmentOBJ, "id");
					sqLiteStatement.bindString(1, corpid);
					//ID
					sqLiteStatement.bindString(2, deptId);
					sqLiteStatement.bindString(3, ActivityUtil.getDataFromJson(departmentOBJ, "total_count"));
					sqLiteStatement.bindString(4, ActivityUtil.getDataFromJson(departmentOBJ, "parentid"));
					sqLiteStatement.bindString(5, ActivityUtil.getDataFromJson(departmentOBJ, "name"));

					sqLiteStatement.bindString(6, deptId);
					sqLiteStatement.bindString(7, isSubordinate ? "2" : "3");

					sqLiteStatement.bindString(8, "");
					sqLiteStatement.bindString(9, "");
					sqLiteStatement.bindString(10, "");
					sqLiteStatement.bindString(11, "");
					sqLiteStatement.bindString(12, "");
					sqLiteStatement.bindString(13, "");
					sqLiteStatement.bindString(14, "");
					sqLiteStatement.bindString(15, "");
					sqLiteStatement.bindString(16, "");
					sqLiteStatement.bindString(17, "");
					sqLiteStatement.executeInsert();

				}
				try {
					JSONArray userArray = ActivityUtil.getArrDataFromJson(jsonObject, "userlist");
					sqLiteStatement.clearBindings();
					for(int j=0;j<userArray.length();j++){
						JSONObject jb = userArray.getJSONObject(j);
						String baseUserId = ActivityUtil.getDataFromJson(jb, "base_user_id");

						sqLiteStatement.bindString(1, corpid);
						sqLiteStatement.bindString(2, baseUserId);
						sqLiteStatement.bindString(3, "");
						// Users are attached to the parentId argument, so they appear beside the
						// department rows of the same level.
						sqLiteStatement.bindString(4, parentId);
						sqLiteStatement.bindString(5, ActivityUtil.getDataFromJson(jb, "base_user_name"));
						sqLiteStatement.bindString(6, "");
						sqLiteStatement.bindString(7, "1");

						sqLiteStatement.bindString(8, baseUserId);
						sqLiteStatement.bindString(9, ActivityUtil.getDataFromJson(jb, "tenantId"));
						sqLiteStatement.bindString(10, ActivityUtil.getDataFromJson(jb, "hrm_user_id"));
						sqLiteStatement.bindString(11, ActivityUtil.getDataFromJson(jb, "base_user_name"));
						sqLiteStatement.bindString(12, ActivityUtil.getDataFromJson(jb, "position"));
						String avatar_media_id = "";
						String avatar_show_color = "";
						String avatar_show_name = "";
						try {
							JSONObject avatar = jb.getJSONObject("avatar");
							if (avatar!=null) {
								avatar_media_id = ActivityUtil.getDataFromJson(avatar, "media_id");
								if ("null".equals(avatar_media_id)) {
									avatar_media_id = "";
								}
								avatar_show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
								avatar_show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						sqLiteStatement.bindString(13, avatar_show_color);
						sqLiteStatement.bindString(14, avatar_show_name);
						sqLiteStatement.bindString(15, avatar_media_id);
						sqLiteStatement.bindString(16, ActivityUtil.getDataFromJson(jb, "english_name"));
						sqLiteStatement.bindString(17, ActivityUtil.getDataFromJson(jb, "telephone"));
						sqLiteStatement.bindString(18, ActivityUtil.getDataFromJson(jb, "mobile_prefix"));
						sqLiteStatement.bindString(19, ActivityUtil.getDataFromJson(jb, "hrm_name_simple_pingyin"));
						sqLiteStatement.bindString(20, ActivityUtil.getDataFromJson(jb, "hrm_name_full_pingyin"));
						sqLiteStatement.bindString(21, ActivityUtil.getDataFromJson(jb, "mobibase_name_simple_pingyinle_prefix"));
						sqLiteStatement.bindString(22, ActivityUtil.getDataFromJson(jb, "email"));

						sqLiteStatement.bindLong(23, NumberUtils.toLong(ActivityUtil.getDataFromJson(jb, "showorder") , 0));

						sqLiteStatement.executeInsert();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The transaction is marked successful even when errcode is not "0", so the result is
			// simply no new rows.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(db!=null){
				try {
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Downloads the tenant list, saves it to the "company_list" file for the company switcher,
     * refreshes the IM user cache when due and marks the first HRM sync as done. This is a
     * blocking network call, so it needs a background thread. isLoading is cleared on every path,
     * including failures.
     */
    public void loadHrm(Context context, String baseUrl) {
        if (isLoading){
            return;
        }
        isLoading = true;
        try {
            //同步企业和用户
            String requestUrl = baseUrl + "/api/tenant/joinlist";
            JSONObject jsonObject = OkHttpHelper.getInstance(context).getAndGetJson(requestUrl);
            String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
            if ("0".equals(errcode)) {

                // The HR_RESOURCE_temp table is created if needed and emptied before each load.
                EM_DataBase.createHrResouceTemp();
                EM_DBHelper.getEMDBHelper().delete("HR_RESOURCE_temp",null);

                JSONArray jsonArray = ActivityUtil.getArrDataFromJson(jsonObject, "tenantlist");

                JSONObject temp = null;
                String corpid;
                String main_tenant_id = ActivityUtil.getDataFromJson(jsonObject, "main_tenant_id");
                List<Tenantlist> tenantlists = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    temp = jsonArray.getJSONObject(i);
                    corpid = ActivityUtil.getDataFromJson(temp, "corpid");

                    Tenantlist tenantlist = new Tenantlist();
                    tenantlist.setTenantName(ActivityUtil.getDataFromJson(temp, "tenant_name"));
                    tenantlist.setCorpId(corpid);
                    JSONObject jsonObjectlogo = ActivityUtil.getJSONFromJson(temp, "logo");
                    // A tenant logo uses media_id when present; otherwise the default image path
                    // is stored instead.
                    tenantlist.logo = ActivityUtil.getDataFromJson(jsonObjectlogo,"media_id");

                    if (StringUtil.isEmpty(tenantlist.logo)) {
                        tenantlist.defaultLogo = ActivityUtil.getDataFromJson(jsonObjectlogo, "default");
                    }

                    // A tenant is the main company when its id equals the response's
                    // main_tenant_id.
                    tenantlist.isMainCompany = main_tenant_id.equals(ActivityUtil.getDataFromJson(temp, "id"));
                    tenantlists.add(tenantlist);
                }
                try {
                    // A failure to write the tenant file is only logged, so the user refresh and
                    // the first-sync flag still run.
                    ObjectToFile.writeObject(context, tenantlists, "company_list", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                insertAllUserToDataBase( context, baseUrl);
                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getKeyWithServerAndUser("first_SyncHrm"),false).commit();
            }
            isLoading = false;
        } catch (Exception e) {
            isLoading = false;
            e.printStackTrace();
        }
    }

    /**
     * Refreshes cached IM user info for up to 101 private-chat partners, at most once every six
     * hours per server and user. The first call only records the current time, so the first
     * refresh comes six hours later. The stamp moves forward only when the server answers with
     * errcode "0".
     */
    private  void insertAllUserToDataBase(Context context, String baseUrl) {
        long lastStamp = WeaverApplication.mPref.getLong(ActivityUtil.getServerAndUserString()+"syncUserStamp", 0);
        long currentTime = System.currentTimeMillis();
        if(0 == lastStamp){
            WeaverApplication.mPref.edit().putLong(ActivityUtil.getServerAndUserString()+"syncUserStamp", currentTime).commit();
            return ;
        }
        // refresh at most every six hours
        if((currentTime - lastStamp) >= 60 * 60  * 6 * 1000){
            List<Conversation> conversationList = RongContext.getInstance().conversationCacheData;
            JSONArray jsonArray = new JSONArray();
            StringBuffer userIds = new StringBuffer();
            String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");

            String targetId = null;
            String filterId = null;
            String filter = "|ding";

            if(conversationList !=null){
                for (Conversation conversation:conversationList){
                    Conversation.ConversationType type = conversation.getConversationType();
                    targetId = conversation.getTargetId();
                    // Only private conversations are used, and targets ending with "|ding" are
                    // skipped.
                    if(type ==Conversation.ConversationType.PRIVATE && !targetId.endsWith(filter)){
                        // The length is checked before each put, so the array stops at 101 ids.
                        if(jsonArray.length() < 101){
                            // The IM target id is turned back into a directory id by removing the
                            // bar and the ryudid suffix. For example, "abc|xyz" with ryudid "xyz"
                            // becomes "abc".
                            filterId = targetId.replace("|","").replace(ryudid,"").replace(ryudid.toLowerCase(),"");
                            jsonArray.put(filterId);
                            // userIds is built as ",'a','b'"; replaceIntoHrmUserDB strips the
                            // leading comma to get an SQL IN list.
                            userIds.append(","+"'" + filterId +"'");
                        }else {
                            break;
                        }
                    }
                }
            }

            if(jsonArray.length() > 0){
                JSONObject jsObj = MessageUtils.getUsersfromServer(context, jsonArray);

                if ("0".equals(ActivityUtil.getDataFromJson(jsObj, "errcode"))) {
                    try {
                        HrmUtil.getInstance().replaceIntoHrmUserDB(ryudid, jsObj, userIds.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    WeaverApplication.mPref.edit().putLong(ActivityUtil.getServerAndUserString()+"syncUserStamp", currentTime).commit();
                }
            }
        }
    }

    /**
     * Updates the given users in HrmAllUser and in the IM user-info cache from a server userlist,
     * inside one transaction, then posts a conversation refresh event after the last user. ryudid
     * is appended to each user id to form the IM id, such as "123|xyz".
     */
    public void replaceIntoHrmUserDB(String ryudid,JSONObject jsObj,String userIds){
        android.database.sqlite.SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();

        try {
            // userIds must already be a quoted, comma-led list such as ",'a','b'"; removing the
            // first comma gives "'a','b'" for the IN clause. If the delete fails, it is logged and
            // the inserts continue.
            db.execSQL("delete from HrmAllUser where userId in ("+ userIds.replaceFirst(",","") +")");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // REPLACE INTO overwrites any existing row that clashes with the new one on a unique key
        // of HrmAllUser.
        android.database.sqlite.SQLiteStatement	sqLiteStatement = db.compileStatement("replace into HrmAllUser(userId,user_type,user_name,simple_pinyin_name,user_avatar,status,gender,full_pinyin_name,extra1,extra2,extra3,extra4,work_cond_txt,work_cond_icon) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        db.beginTransactionNonExclusive();
        try {
            JSONArray dataArray = ActivityUtil.getArrDataFromJson(jsObj, "userlist");
            JSONObject temp = null;
            for (int i = 0; i < dataArray.length(); i++) {
                sqLiteStatement.clearBindings();
                temp = (JSONObject) dataArray.get(i);
                String userType =  ActivityUtil.getDataFromJson(temp, "user_type");
                sqLiteStatement.bindString(2,userType);
                String userId = ActivityUtil.getDataFromJson(temp, "base_user_id");
                sqLiteStatement.bindString(1, userId);

                String name = ActivityUtil.getDataFromJson(temp, "name");
                sqLiteStatement.bindString(3, name);
                sqLiteStatement.bindString(4, ActivityUtil.getDataFromJson(temp, "name_simple_pingyin").toLowerCase());
                String avatar = ActivityUtil.getDataFromJson(temp, "avatar");
                sqLiteStatement.bindString(5, avatar);
                String status = ActivityUtil.getDataFromJson(temp, "status");
                String gender = ActivityUtil.getDataFromJson(temp, "gender");
                String full_pinyin_name = ActivityUtil.getDataFromJson(temp, "name_full_pingyin").toLowerCase();
                sqLiteStatement.bindString(6, status);
                sqLiteStatement.bindString(7, gender);
                sqLiteStatement.bindString(8, full_pinyin_name);
                String dialog_url = MessageUtils.getDataFromJson(temp,"dialog_url");
                String url_data = "";

                // For user type "2" with a dialog URL, extra1 holds a small JSON of dialog_url,
                // agentid, tenant_corpid and the count settings; for every other user it is empty.
                if("2".equals(userType) && StringUtil.isNotEmpty(dialog_url)){
                    try {
                        String agentid = MessageUtils.getDataFromJson(temp, "agentid");
                        JSONObject tenantJsonObj = MessageUtils.getJSONFromJson(temp, "tenant_info");
                        String tenant_corpid = MessageUtils.getDataFromJson(tenantJsonObj, "tenant_corpid");

                        JSONObject url_dataJs = new JSONObject();
                        url_dataJs.put("dialog_url",dialog_url);
                        url_dataJs.put("agentid",agentid);
                        url_dataJs.put("tenant_corpid",tenant_corpid);
                        url_dataJs.put("count_clear_type",ActivityUtil.getDataFromJson(temp, "count_clear_type"));
                        url_dataJs.put("count_type",ActivityUtil.getDataFromJson(temp, "count_type"));
                        url_dataJs.put("count_cycle",ActivityUtil.getDataFromJson(temp, "count_cycle"));
                        url_data = url_dataJs.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                sqLiteStatement.bindString(9, url_data);

                // extra2 keeps the whole server record as JSON text.
                sqLiteStatement.bindString(10, temp.toString());
                sqLiteStatement.bindString(11,"");
                sqLiteStatement.bindString(12,"");
                String work_cond_txt = ActivityUtil.getDataFromJson(temp, "work_cond_txt");
                sqLiteStatement.bindString(13,work_cond_txt);
                String work_cond_icon = ActivityUtil.getDataFromJson(temp, "work_cond_icon");
                sqLiteStatement.bindString(14,work_cond_icon);

                String default_show_name = null;
                String default_show_color = null;
                Uri avatarUri = null;
                try {
                    // The avatar URL is the media endpoint for a media_id, or else the server
                    // address plus the default path; if both are missing or the avatar JSON does
                    // not parse, the URI is null.
                    JSONObject avatarJs = new JSONObject(avatar);
                    String media_id = ActivityUtil.getDataFromJson(avatarJs, "media_id");
                    default_show_name = ActivityUtil.getDataFromJson(avatarJs, "show_name");
                    default_show_color = ActivityUtil.getDataFromJson(avatarJs, "show_color");
                    if (StringUtil.isNotEmpty(media_id)) {
                        avatarUri = Uri.parse(RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id);
                    }else {
                        String defaultUrl = ActivityUtil.getDataFromJson(avatarJs, "default");
                        if (StringUtil.isNotEmpty(defaultUrl)) {
                            avatarUri = Uri.parse(WeaverApplication.application.getServerAddressNoEmp() + defaultUrl);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                String jsUserId = userId + "|" + ryudid;
                UserInfo info = new UserInfo(jsUserId,name,avatarUri);
                info.work_cond_icon = work_cond_icon;
                info.work_cond_txt = work_cond_txt;
                info.default_show_name = default_show_name;
                info.default_show_color = default_show_color;

                try {
                    RongUserInfoManager.getInstance().putUserInfoInCache(info);

                    // The refresh event is posted once, with the last user, not once per user; a
                    // cache failure for one user does not stop the row insert.
                    if(i ==dataArray.length()-1){
                        RongContext.getInstance().getEventBus().post(new Event.freshConversationEvent());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                sqLiteStatement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts a whole server userlist into HrmAllUser with a plain INSERT, using the same column
     * mapping as replaceIntoHrmUserDB but without updating the IM cache. An error rolls back the
     * whole batch and is only logged.
     */
    public void insertBaseAllUserData( JSONObject jsonObject) {
        android.database.sqlite.SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();
        android.database.sqlite.SQLiteStatement sqLiteStatement = db.compileStatement("insert into HrmAllUser(userId,user_type,user_name,simple_pinyin_name,user_avatar,status,gender,full_pinyin_name,extra1,extra2,extra3,extra4,work_cond_txt,work_cond_icon) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        db.beginTransactionNonExclusive();
        try {
            JSONArray dataArray = ActivityUtil.getArrDataFromJson(jsonObject, "userlist");
            JSONObject temp = null;
            for (int i = 0; i < dataArray.length(); i++) {
                sqLiteStatement.clearBindings();
                temp = (JSONObject) dataArray.get(i);
                String userType = ActivityUtil.getDataFromJson(temp, "user_type");
                sqLiteStatement.bindString(2, userType);
                sqLiteStatement.bindString(1, ActivityUtil.getDataFromJson(temp, "base_user_id"));
                sqLiteStatement.bindString(3, ActivityUtil.getDataFromJson(temp, "name"));
                sqLiteStatement.bindString(4, ActivityUtil.getDataFromJson(temp, "name_simple_pingyin").toLowerCase());
                sqLiteStatement.bindString(5, ActivityUtil.getDataFromJson(temp, "avatar"));
                String status = ActivityUtil.getDataFromJson(temp, "status");
                String gender = ActivityUtil.getDataFromJson(temp, "gender");
                String full_pinyin_name = ActivityUtil.getDataFromJson(temp, "name_full_pingyin").toLowerCase();
                sqLiteStatement.bindString(6, status);
                sqLiteStatement.bindString(7, gender);
                sqLiteStatement.bindString(8, full_pinyin_name);
                String dialog_url = MessageUtils.getDataFromJson(temp, "dialog_url");
                String url_data = "";

                if ("2".equals(userType) && StringUtil.isNotEmpty(dialog_url)) {
                    try {
                        String agentid = MessageUtils.getDataFromJson(temp, "agentid");
                        JSONObject tenantJsonObj = MessageUtils.getJSONFromJson(temp, "tenant_info");
                        String tenant_corpid = MessageUtils.getDataFromJson(tenantJsonObj, "tenant_corpid");
                        JSONObject url_dataJs = new JSONObject();
                        url_dataJs.put("dialog_url", dialog_url);
                        url_dataJs.put("agentid", agentid);
                        url_dataJs.put("tenant_corpid", tenant_corpid);
                        url_dataJs.put("count_clear_type", ActivityUtil.getDataFromJson(temp, "count_clear_type"));
                        url_dataJs.put("count_type", ActivityUtil.getDataFromJson(temp, "count_type"));
                        url_dataJs.put("count_cycle", ActivityUtil.getDataFromJson(temp, "count_cycle"));
                        url_data = url_dataJs.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sqLiteStatement.bindString(9, url_data);

                sqLiteStatement.bindString(10, temp.toString());
                sqLiteStatement.bindString(11, "");
                sqLiteStatement.bindString(12, "");
                sqLiteStatement.bindString(13, ActivityUtil.getDataFromJson(temp, "work_cond_txt"));
                sqLiteStatement.bindString(14, ActivityUtil.getDataFromJson(temp, "work_cond_icon"));
                sqLiteStatement.executeInsert();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the work status text and icon of one HrmAllUser row through EM_DBHelper. The user id is
     * concatenated into the where clause. Returns the helper's result, or false if it throws.
     */
    public boolean updateUserWorkStatus(String userId, String work_cond_txt, String work_cond_icon)
    {
        boolean flag = false;
        try {
            String whereClause = " where "+ "userId" + "='"+userId+"'";
            Map<String, String> values = new HashMap<String , String >();
            values.put("work_cond_icon", work_cond_icon);
            values.put("work_cond_txt", work_cond_txt);
            flag = EM_DBHelper.getEMDBHelper().updateColumnNumber2("HrmAllUser", values, whereClause);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Rebuilds HrmAllUser from a full userlist by filling HrmAllUser_temp and then letting
     * dropTableAndRename swap it in, so readers see the old table until the new one is complete.
     * The version stamp is saved to a file only after the swap call returns.
     */
    public void syncAllUser2DB( Context context, String versionStamp,JSONObject jsonObject){
        try {
            EM_DataBase.createHrmAllUserTemp();
            EM_DBHelper.getEMDBHelper().delteTable("HrmAllUser_temp");
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.database.sqlite.SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();

        // Rows go into the temp table; if any row throws, the swap is skipped and the old
        // HrmAllUser stays in place.
        android.database.sqlite.SQLiteStatement	sqLiteStatement = db.compileStatement("insert into HrmAllUser_temp (userId,user_type,user_name,simple_pinyin_name,user_avatar,status,gender,full_pinyin_name,extra1,extra2,extra3,extra4,work_cond_txt,work_cond_icon) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        db.beginTransactionNonExclusive();
        try {
            JSONArray dataArray = ActivityUtil.getArrDataFromJson(jsonObject, "userlist");
            JSONObject temp = null;

            for (int i = 0; i < dataArray.length(); i++) {
                sqLiteStatement.clearBindings();
                temp = (JSONObject) dataArray.get(i);
                String userType =  ActivityUtil.getDataFromJson(temp, "user_type");
                sqLiteStatement.bindString(2,userType);

                String userId = ActivityUtil.getDataFromJson(temp, "base_user_id");
                sqLiteStatement.bindString(1, userId);

                sqLiteStatement.bindString(3, ActivityUtil.getDataFromJson(temp, "name"));
                sqLiteStatement.bindString(4, ActivityUtil.getDataFromJson(temp, "name_simple_pingyin").toLowerCase());
                sqLiteStatement.bindString(5, ActivityUtil.getDataFromJson(temp, "avatar"));
                String status = ActivityUtil.getDataFromJson(temp, "status");
                String gender = ActivityUtil.getDataFromJson(temp, "gender");
                String full_pinyin_name = ActivityUtil.getDataFromJson(temp, "name_full_pingyin").toLowerCase();
                sqLiteStatement.bindString(6, status);
                sqLiteStatement.bindString(7, gender);
                sqLiteStatement.bindString(8, full_pinyin_name);
                String dialog_url =MessageUtils.getDataFromJson(temp,"dialog_url");
                String url_data = "";

                if("2".equals(userType) && StringUtil.isNotEmpty(dialog_url)){
                    try {
                        String agentid = MessageUtils.getDataFromJson(temp, "agentid");
                        JSONObject tenantJsonObj = MessageUtils.getJSONFromJson(temp, "tenant_info");
                        String tenant_corpid = MessageUtils.getDataFromJson(tenantJsonObj, "tenant_corpid");
                        JSONObject url_dataJs = new JSONObject();
                        url_dataJs.put("dialog_url",dialog_url);
                        url_dataJs.put("agentid",agentid);
                        url_dataJs.put("tenant_corpid",tenant_corpid);

                        url_dataJs.put("count_clear_type",ActivityUtil.getDataFromJson(temp, "count_clear_type"));
                        url_dataJs.put("count_type",ActivityUtil.getDataFromJson(temp, "count_type"));
                        url_dataJs.put("count_cycle",ActivityUtil.getDataFromJson(temp, "count_cycle"));

                        url_data = url_dataJs.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                sqLiteStatement.bindString(9,url_data);

                sqLiteStatement.bindString(10, temp.toString());
                sqLiteStatement.bindString(11,"");
                sqLiteStatement.bindString(12,"");

                String work_cond_txt = ActivityUtil.getDataFromJson(temp, "work_cond_txt");
                sqLiteStatement.bindString(13, work_cond_txt);

                String work_cond_icon = ActivityUtil.getDataFromJson(temp, "work_cond_icon");
                sqLiteStatement.bindString(14, work_cond_icon);

                try {
                    // When the logged-in user's status icon or text differs from the config, the
                    // config is updated and saved, and a local "refresh_work_status" broadcast
                    // tells open screens to redraw.
                    if(userId.equals(WeaverApplication.config.contacts.userId) && (!work_cond_icon.equals(WeaverApplication.config.contacts.work_status_icon) || !work_cond_txt.equals(WeaverApplication.config.contacts.work_status_text))){
                        WeaverApplication.config.contacts.work_status_icon = work_cond_icon;
                        WeaverApplication.config.contacts.work_status_text = work_cond_txt;
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refresh_work_status"));
                        ObjectToFile.writeObject(context, WeaverApplication.config, "config", null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                sqLiteStatement.executeInsert();
            }
            db.setTransactionSuccessful();
            // The swap runs inside the open transaction, before endTransaction commits it.
            EM_DBHelper.getEMDBHelper().dropTableAndRename("HrmAllUser");
            if(StringUtil.isNotEmpty(versionStamp)){
                ObjectToFile.writeObject(context, versionStamp, "all_user_versaion", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the distinct top-level HR_RESOURCE department rows of one company (parentId "0",
     * isPerson "2" for the subordinate view or "3" otherwise) as Nodes. The corpid is concatenated
     * into the query. Node value and deptId both take the deptId column.
     */
    public List<Node> getTopData(String corpid,boolean isSubordinate) {
		List<Node> nodes = new ArrayList<Node>();
		String sql = "select distinct id,total_count,parentId,name,deptId from HR_RESOURCE where corpid='" + corpid + "' and "+"parentId"+" = '0' and " + "isPerson" + " ='"+(isSubordinate ? "2" : "3")+"' ";
		android.database.Cursor cursor = null;
		try {

	        android.database.sqlite.SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();
	        cursor = db.rawQuery(sql, null);
	        while(cursor.moveToNext()){
	        	Node node = new Node();
	        	node.id = cursor.getString(0);
	        	node.total_count = cursor.getString(1);
	        	node.parentId = cursor.getString(2);
	        	node.name = cursor.getString(3);
	        	node.deptId = node.value = cursor.getString(4);
	        	node.corpid = corpid;
            	nodes.add(node);
            }
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if(cursor != null && (!cursor.isClosed()))
				cursor.close();
		}
		return nodes;
	}

	/**
	 * Fetches up to 50 recent contacts from the server and wraps each one as a type-4 Tenantlist
	 * holding a PersonNode. People already in HrmManager's selection come back checked, and keep
	 * their forbidCancle flag. Errors are logged and the contacts built so far are returned.
	 */
	public List<Tenantlist> getRecentHrmData(boolean isAdd, String type) {
		List<Tenantlist> tenantlists = new ArrayList<Tenantlist>();
		Map<String, Node> map = HrmManager.getManager().getData();
		try {
			String url = WeaverApplication.application.getServerAddress() + "/api/baseuser/contacts/get?fetch_count=50";
			JSONObject relJsonObject = OkHttpHelper.getInstance(WeaverApplication.application).getAndGetJson(url);
			JSONArray jsonArray = ActivityUtil.getArrDataFromJson(relJsonObject,"contactlist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jb1 = jsonArray.getJSONObject(i);
				Tenantlist tenantlist = new Tenantlist();
				tenantlist.type =4;//Person
                PersonNode nodePerson = new PersonNode();
                nodePerson.isLeaf = true;
                nodePerson.id = ActivityUtil.getDataFromJson(jb1, "base_user_id");
                nodePerson.name = ActivityUtil.getDataFromJson(jb1, "name");

			    String main_base_user_id = ActivityUtil.getDataFromJson(jb1, "main_base_user_id");
                String main_base_user_name = ActivityUtil.getDataFromJson(jb1, "main_base_user_name");

				nodePerson.canSendMsg =ActivityUtil.canSendMsg(jb1);

                // When adding, and type is not "3", a contact that has a main account is shown
                // under that main id and name, and the name of the original account is kept in
                // realyShowName.
                if(isAdd && !"3".equals(type) && StringUtil.isNotEmpty(main_base_user_id)){
					nodePerson.id = main_base_user_id;
					nodePerson.realyShowName = nodePerson.name;
					nodePerson.name = main_base_user_name;
                }

                nodePerson.main_base_user_id = main_base_user_id;
                nodePerson.main_base_user_name = main_base_user_name;

                nodePerson.userId = nodePerson.id;
                nodePerson.baseUserName = nodePerson.name ;
                nodePerson.position = ActivityUtil.getDataFromJson(jb1, "position");

                try {
                    // Takes the first department from a JSON-like list string. For example,
                    // "[\"Sales\",\"Ops\"]" becomes "Sales" after the brackets, the split and the
                    // quotes are removed.
                    String deptlistStr = ActivityUtil.getDataFromJson(jb1,"deptlist");
                    if(StringUtil.isNotEmpty(deptlistStr)){
                        deptlistStr = deptlistStr.replace("[","");
                        deptlistStr = deptlistStr.replace("]","");
						nodePerson.department = deptlistStr.split(",")[0].replaceAll("\"","");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject avatar = jb1.getJSONObject("avatar");
                    if (avatar!=null) {
                        nodePerson.media_id = ActivityUtil.getDataFromJson(avatar, "media_id");

                        if ("null".equals(nodePerson.media_id)) {
                            nodePerson.media_id = "";
                        }

                        nodePerson.show_color = ActivityUtil.getDataFromJson(avatar, "show_color");
                        nodePerson.show_name = ActivityUtil.getDataFromJson(avatar, "show_name");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                nodePerson.englishName = ActivityUtil.getDataFromJson(jb1, "english_name");
                nodePerson.telephone = ActivityUtil.getDataFromJson(jb1, "telephone");

                tenantlist.personNode = nodePerson;
                // Selection is keyed by the final node id, so a contact swapped to its main
                // account is matched by the main id.
                if(map.containsKey(nodePerson.id)){
                    nodePerson.isChecked = true;
                    if(map.get(nodePerson.id).forbidCancle){
                        nodePerson.forbidCancle = true;
                    }
                }
                tenantlists.add(tenantlist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tenantlists;
    }

    /**
     * Posts a single user id to the server's recent-contacts list and sets the updateRecentData
     * preference, so the recent list is fetched again; nodes with an empty id are ignored, and
     * errors are only logged.
     */
    public void insertIntoRecent(PersonNode personNode) {
        try {
            if(personNode != null&&StringUtil.isNotEmpty(personNode.id)){
                String url = WeaverApplication.application.getServerAddress() + "/api/baseuser/contacts/add";
                JSONArray array = new JSONArray();
                array.put(personNode.id);

                JSONObject paramObject = new JSONObject();
                paramObject.putOpt("base_user_ids", array);
                OkHttpHelper.getInstance(WeaverApplication.application).postJsonObjectAndGetJson(url, paramObject);
                WeaverApplication.mPref.edit().putBoolean("updateRecentData",true).commit();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     *获取所有人员
     */
    public List<PersonNode> getHrAllUserData() {
        // Builds PersonNodes for every distinct HrmAllUser row with user_type 1, taking name,
        // pinyin and the avatar fields from the stored avatar JSON. A malformed avatar only leaves
        // those fields empty.
        List<PersonNode> nodes = new ArrayList<PersonNode>();
        android.database.Cursor cursor = null;
        try {
            android.database.sqlite.SQLiteDatabase db = EM_DBHelper.getEMDBHelper().getSQLDatabase();
            String sql = "select distinct userId,simple_pinyin_name,user_name,user_avatar from HrmAllUser where user_type= 1";
            cursor = db.rawQuery(sql, null);

            while(cursor.moveToNext()){
                PersonNode node = new PersonNode();
                node.name = cursor.getString(cursor.getColumnIndex("user_name"));
                node.userId = cursor.getString(cursor.getColumnIndex("userId"));
                node.baseUserName = cursor.getString(cursor.getColumnIndex("user_name"));

                String user_avatar = cursor.getString(cursor.getColumnIndex("user_avatar"));
                try {
                    JSONObject jsonObject = new JSONObject(user_avatar);

                    node.show_name = ActivityUtil.getDataFromJson(jsonObject, "show_name");
                    node.show_color = ActivityUtil.getDataFromJson(jsonObject, "show_color");
                    node.media_id =  ActivityUtil.getDataFromJson(jsonObject, "media_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every node from this query gets the id "1"; the real user id is in userId.
                node.id = "1";
                node.simplePinYinName = cursor.getString(cursor.getColumnIndex("simple_pinyin_name"));
                nodes.add(node);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor != null && (!cursor.isClosed()))
                cursor.close();
        }
        return nodes;
    }

	/**
	 * Picks the current language's text out of a multi-language value; plain text and null are
	 * returned as they are. For example, with curLang "8", "~`~`7 A`~`8 B`~`~" loses its markers,
	 * splits into "7 A" and "8 B", and yields "B". If no entry starts with the language, the
	 * original marked-up text is returned.
	 */
	public static String formatMultiLang(String origStr){
		String result = origStr;
		String curLang = WeaverUtil.getLocalLanguage();

		if (origStr!=null && !"".equals(origStr) && origStr.indexOf("~`~`")!=-1) {
			origStr = origStr.replace(LANG_CONTENT_PREFIX, "");
			origStr = origStr.replace(LANG_CONTENT_SUFFIX, "");
			String [] langVlaueArray = origStr.split(LANG_CONTENT_SPLITTER1);
			for (String item:langVlaueArray) {
				// The text starts one character after the position where curLang is found, and is
				// then trimmed; with a one-character code such as "8", this drops the code and
				// leaves the space for trim to remove.
				if (item.trim().startsWith(curLang)) {
					int index = item.indexOf(curLang) +1;
					result = item.substring(index).trim();
					break;
				}
			}
		}
		return result;
	}


	//保存在线的打开的用户信息
	public static Map<String ,PersonNode> curOpenPersonCardNode = new HashMap<String ,PersonNode>();
	/**
	 * Stores the card of the person currently open; the map is cleared first, so it never holds
	 * more than one entry and the previous card is dropped.
	 */
	public void setCurOpenPersonCardNode(String userid,PersonNode personNode){
		try {
			curOpenPersonCardNode.clear();
			curOpenPersonCardNode.put(userid,personNode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored card only when userid matches the one last set, and null otherwise.
	 */
	public PersonNode getCurOpenPersonCardNod(String userid){
		try {
			return  curOpenPersonCardNode.get(userid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
