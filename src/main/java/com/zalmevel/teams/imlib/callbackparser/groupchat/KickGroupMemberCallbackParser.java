/*
 * Turns the reply to a kick-members request into a GroupMemberOperationResult. After super.parse
 * runs, any nonzero error code goes to onError. Otherwise each entry of the "users" array goes
 * into a success or a failed list by its own nested ret code. The group id and both lists then go
 * to onSuccess.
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

public class KickGroupMemberCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);

        // Any other callback type, null included, is logged and the reply is dropped.
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        
        ResultCallback resultCallback = (ResultCallback)callback;
        
        if (errorMsg.getErrorCode() != 0) {//踢出群成员失败
            resultCallback.onError(errorMsg);
            return;
        }
        
        ArrayList<User> successUsers = new ArrayList<User>();
        ArrayList<User> failedUsers = new ArrayList<User>();
        
        // Both fields must be present for the per-user parse. If either is missing, onSuccess
        // still fires with two empty lists.
        if (jbStrJB.has("users") && jbStrJB.has("group_id")) {//踢出群成员成功，解析成功、失败用户列表
        
            int size;
            JSONArray userArray = jbStrJB.getJSONArray("users");
            size = userArray.length();
            for (int i = 0; i < size; i++) {
                // Each entry must hold a "user" object, or getJSONObject throws JSONException out
                // of parse.
                JSONObject itemJB = userArray.getJSONObject(i);
                String userStr = itemJB.getJSONObject("user").toString();
                User user = GsonUtil.getObject(userStr, User.class);
                // Only an entry shaped like {"ret":{"ret":0}} counts as a success. A missing outer
                // ret, a missing inner ret or any nonzero value puts the user in the failed list.
                if (itemJB.has("ret") 
                        && itemJB.getJSONObject("ret").has("ret") 
                        && itemJB.getJSONObject("ret").getInt("ret") == 0) {
                    //成功
                    successUsers.add(user);
                } else {
                    //失败
                    failedUsers.add(user);
                }
            }
        }
        
        GroupMemberOperationResult res = new GroupMemberOperationResult();
        res.setGroupId(jbStrJB.optString("group_id"));
        res.setSuccessUsers(successUsers);
        res.setFailedUsers(failedUsers);
        resultCallback.onSuccess(res);
    }
}
