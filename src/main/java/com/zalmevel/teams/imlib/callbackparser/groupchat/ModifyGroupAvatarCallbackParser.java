/*
 * Turns the reply to a group-avatar change into a Group that holds only the group id and the new
 * avatar. Success needs error code 0 and both fields present. Any other case reaches onError with
 * the errorMsg from super.parse.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGroupAvatarCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);
        
        // Other callback types, null included, are only logged.
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        
        ResultCallback resultCallback = (ResultCallback)callback;
        // With code 0 but a missing avatar or group_id, onError receives an errorMsg whose code is
        // 0.
        if (errorMsg.getErrorCode() == 0 && jbStrJB.has("avatar") && jbStrJB.has("group_id")) {
            String avatar = jbStrJB.getString("avatar");
            String groupId = jbStrJB.getString("group_id");
            Group group = new Group();
            group.setGroup_id(groupId);
            group.setAvatar(avatar);
            resultCallback.onSuccess(group);
        } else {
            resultCallback.onError(errorMsg);
        }
    }
}
