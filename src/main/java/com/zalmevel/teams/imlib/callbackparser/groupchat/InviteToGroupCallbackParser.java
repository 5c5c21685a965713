/*
 * Parses the result of adding members to a group into a GroupMemberOperationResult that splits the
 * users into those added and those not. Each entry in results carries a user object and a nested
 * ret, and the response's group_id is copied when present.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GroupMemberOperationResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加群成员结果回调解析
 */
public class InviteToGroupCallbackParser extends CallbackParser {

	public InviteToGroupCallbackParser() {
		super();
	}

	public void parse(JSONObject responseData) throws JSONException, RemoteException {
		super.parse(responseData);
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        ResultCallback callback = (ResultCallback) this.callback;
        // Only the top-level code decides between onSuccess and onError; failures for individual
        // users still arrive through onSuccess, in failedUsers.
        if (errorMsg.getErrorCode() == 0) {
            ArrayList<User> successUsers = new ArrayList<>();
            ArrayList<User> failedUsers = new ArrayList<>();

            if (responseData.has("results")) {
                JSONArray results = responseData.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {

                    JSONObject item = results.getJSONObject(i);
                    // getJSONObject throws when an entry lacks user, which ends parse without any
                    // callback.
                    User user = GsonUtil.getObject(item.getJSONObject("user").toString(), User.class);

                    // A user counts as added only when ret.ret exists and equals 0, and a missing
                    // ret object or field puts the user in failedUsers. Example: rets of 0, 5 and
                    // absent give one success and two failures.
                    if (item.has("ret") &&
                            item.getJSONObject("ret").has("ret") &&
                            item.getJSONObject("ret").getInt("ret") == 0) {
                        successUsers.add(user);
                    } else {
                        failedUsers.add(user);
                    }
                }
            }

            GroupMemberOperationResult result = new GroupMemberOperationResult();
            if (responseData.has("group_id")) {
                result.setGroupId(responseData.getString("group_id"));
            }

            result.setSuccessUsers(successUsers);
            result.setFailedUsers(failedUsers);
            callback.onSuccess(result);
        } else {
            callback.onError(errorMsg);
        }
    }
}
