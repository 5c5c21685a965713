/*
 * Reads a group-member list response into a GroupMemberListResult that pairs the members parsed
 * from datas with a Group built from the top-level group_id, and delivers it through the caller's
 * ResultCallback. Any error code besides 0, 10003 and 10005 is sent to onError.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GroupMemberListResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.GroupMemberData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncGroupMemberListCallbackParser extends CallbackParser {

	@Override
	public void parse(JSONObject jsonObject) throws JSONException,
			RemoteException {
		super.parse(jsonObject);
		if(!(callback instanceof ResultCallback)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}
		ResultCallback<GroupMemberListResult> resultCallback = (ResultCallback<GroupMemberListResult>) callback;
		if(errorMsg.getErrorCode() != 0 && errorMsg.getErrorCode() != 10003 && errorMsg.getErrorCode() != 10005) {
			resultCallback.onError(errorMsg);
		} else {
			GroupMemberListResult groupListResult = new GroupMemberListResult();
			ArrayList<GroupMemberData> groupMemberDataList = new ArrayList<>();

			// Members are read only for codes 0 and 10003; code 10005 or an absent datas key
			// leaves the list empty.
			if(jsonObject.has("datas") &&
					(errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003)) {
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				groupMemberDataList = GsonUtil.getObjects(jsonArray.toString(), GroupMemberData.class);
			}
			Group group = new Group();
			// Required even when datas is absent: getString throws JSONException if group_id is
			// missing, which propagates out of parse before onSuccess.
			group.setGroup_id(jsonObject.getString("group_id"));

			groupListResult.setMemberArrayList(groupMemberDataList);
			groupListResult.setGroup(group);

			resultCallback.onSuccess(groupListResult);
		}
	}

}
