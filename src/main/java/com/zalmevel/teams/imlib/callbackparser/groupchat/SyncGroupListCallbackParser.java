/*
 * Turns a group-list sync response into a list of Group objects read from datas with Gson and
 * hands it to the caller's ResultCallback, or passes the error to onError.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncGroupListCallbackParser extends CallbackParser {

	@Override
	public void parse(JSONObject jsonObject) throws JSONException,
			RemoteException {
		super.parse(jsonObject);
		if(!(callback instanceof ResultCallback)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}
		ResultCallback<ArrayList<Group>> resultCallback = (ResultCallback<ArrayList<Group>>) callback;
		// Codes 10003 and 10005 take the success path along with 0.
		if(errorMsg.getErrorCode() != 0 && errorMsg.getErrorCode() != 10003 && errorMsg.getErrorCode() != 10005) {
			resultCallback.onError(errorMsg);
		} else {
			ArrayList<Group> groupList = new ArrayList<>();

			// Only 0 and 10003 read datas; 10005 or a missing datas leaves the list empty, and the
			// callback still gets onSuccess.
			if(jsonObject.has("datas") &&
					(errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003)) {
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				groupList = GsonUtil.getObjects(jsonArray.toString(), Group.class);
			}

			resultCallback.onSuccess(groupList);
		}
	}

}
