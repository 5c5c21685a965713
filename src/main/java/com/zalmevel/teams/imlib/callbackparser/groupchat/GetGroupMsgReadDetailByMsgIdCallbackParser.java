/*
 * Turns a response listing the readers of one group message into a GroupMsgReadDetailResult. The
 * result holds a Group built from group_id, the ser_msgid, and the parsed ReadStatus entries, and
 * is delivered through the ResultCallback.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GroupMsgReadDetailResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.ReadStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群消息已读人员信息
 */
public class GetGroupMsgReadDetailByMsgIdCallbackParser extends CallbackParser {
    public void parse(JSONObject responseData) throws JSONException, RemoteException {
        super.parse(responseData);
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        // After the type check, this local variable shadows the inherited callback field.
        ResultCallback callback = (ResultCallback) this.callback;
        // Success needs code 0 plus both group_id and ser_msgid. A code of 0 that lacks either
        // field is still sent to onError with the same errorMsg.
        if (errorMsg.getErrorCode() == 0 && responseData.has("group_id") && responseData.has("ser_msgid")) {
            GroupMsgReadDetailResult result = new GroupMsgReadDetailResult();
            String serMsgId = responseData.getString("ser_msgid");
            String groupId = responseData.getString("group_id");
            // datas is optional; without it the read list is empty, not null.
            ArrayList<ReadStatus> readStatusList = new ArrayList<>();
            if (responseData.has("datas")) {
                String datas = responseData.getJSONArray("datas").toString();
                readStatusList = GsonUtil.getObjects(datas, ReadStatus.class);
            }
            result.setGroup(new Group(groupId));
            result.setMsgId(serMsgId);
            result.setReadStatusList(readStatusList);
            callback.onSuccess(result);
        } else {
            callback.onError(errorMsg);
        }
    }
}
