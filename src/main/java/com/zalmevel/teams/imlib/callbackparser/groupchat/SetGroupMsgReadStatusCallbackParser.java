/*
 * Turns the reply to marking group messages read into a SetGroupMsgReadResult. The result holds a
 * Group built from the id and the cls_unreadcount flag. After super.parse runs, a nonzero error
 * code or a missing group_id or cls_unreadcount sends errorMsg to onError; otherwise the result
 * goes to onSuccess.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.SetGroupMsgReadResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;

import org.json.JSONException;
import org.json.JSONObject;

public class SetGroupMsgReadStatusCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);
        
        // Any other callback type, null included, is logged and gets no reply.
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        
        ResultCallback resultCallback = (ResultCallback)callback;
        
        // When the code is 0 but a field is missing, onError receives an errorMsg whose code is 0.
        if (errorMsg.getErrorCode() != 0 
                || !jbStrJB.has("group_id")
                || !jbStrJB.has("cls_unreadcount")) {
            resultCallback.onError(errorMsg);
            return;
        }
        
        SetGroupMsgReadResult data = new SetGroupMsgReadResult();
        String groupId = jbStrJB.getString("group_id");
        boolean cls_unreadcount = true;
        if (jbStrJB.has("cls_unreadcount")) {
            cls_unreadcount = jbStrJB.getBoolean("cls_unreadcount");
        }
        
        Group group = new Group(groupId);
        data.setGroup(group);
        data.setCls_unreadcount(cls_unreadcount);
        resultCallback.onSuccess(data);
    }
}
