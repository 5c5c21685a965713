/*
 * Completes a request for system-message types by group. The first entry of group_types supplies a
 * group id and its type id list, and the types array becomes SysType objects. All three go to
 * onSuccess inside one SysMsgTypeResult.
 */
package com.zalmevel.teams.imlib.callbackparser.sys;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.SysMsgTypeResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.SysType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据分组获取类型信息
 * ClassName:	GetSysMsgTypeInfoListByGroupCallbackParser   
 */
public class GetSysMsgTypeInfoListByGroupCallbackParser extends CallbackParser {

	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		super.parse(jo);
		if (!(callback instanceof ResultCallback<?>)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}

		ResultCallback<SysMsgTypeResult> scb = (ResultCallback<SysMsgTypeResult>) callback;

		// Codes 0, 10003 and 10005 all end in onSuccess. For 10005 no fields are read, so the
		// result holds group id 0 and two empty lists.
		if (errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003 || errorMsg.getErrorCode() == 10005) {
			long groupId = 0;
			List<Long> typeIds = new ArrayList<Long>();
			List<SysType> sysTypes = new ArrayList<SysType>();
			if (jo.has("group_types") && (errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003)) {
				JSONArray types = jo.getJSONArray("group_types");
				// The loop runs at most once because of the break below. An entry without groupId
				// leaves groupId at 0 and typeIds empty.
				for (int i = 0; i < types.length(); i++) {

					// Each element is rebuilt from its string form as a JSONObject.
					JSONObject obj = new JSONObject(types.get(i).toString());
					if (obj.has("groupId")) {
						groupId = obj.getLong("groupId");
						if (obj.has("typeIds")) {
							JSONArray typesIdsArr = obj.getJSONArray("typeIds");
							typeIds = GsonUtil.getObjects(typesIdsArr.toString(), Long.class);
						}
					}
					// 此处只获取第一组分组id及分组下的类型id
					break;
				}
			}

			if (jo.has("types") && (errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003)) {
				JSONArray types = jo.getJSONArray("types");
				sysTypes = GsonUtil.getObjects(types.toString(), SysType.class);
			}

			// groupId becomes a string for the Group, so a missing id gives Group("0"). Example:
			// group_types [{groupId: 7, typeIds: [1, 2]}] gives Group("7") with typeIds [1, 2].
			SysMsgTypeResult result = new SysMsgTypeResult(new Group(String.valueOf(groupId)), typeIds, sysTypes);
			scb.onSuccess(result);
		} else {
			scb.onError(errorMsg);
		}
	}

}
