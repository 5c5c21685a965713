/*
 * Builds a Group from a group-creation response: on error code 0, the group_id and name fields are
 * copied into a new Group passed to onSuccess, and any other code goes to onError.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊创建结果回调解析
 */
public class CreateGroupCallbackParser extends CallbackParser {

	public CreateGroupCallbackParser() {
		super();
	}

	public void parse(JSONObject responseData) throws JSONException, RemoteException {
		super.parse(responseData);
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        ResultCallback resultCallback = (ResultCallback) callback;
        if (errorMsg.getErrorCode() == 0) {
            // getString throws JSONException when either field is absent, so a success code
            // without these fields ends parse with an exception instead of a callback.
            String GroupID = responseData.getString("group_id");
            String GroupName = responseData.getString("name");
            Group group = new Group();
            group.setName(GroupName);
            group.setGroup_id(GroupID);
            resultCallback.onSuccess(group);
        } else {
            resultCallback.onError(errorMsg);
        }
	}
}
