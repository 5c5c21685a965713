/*
 * Parses a response with per-group data into a list of Group objects. Code 0 gives onSuccess with
 * the parsed datas array, or with an empty list when datas is absent, and any other code gives
 * onError.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群未读消息数量回调解析
 */
public class GetNoReadGroupMsgCountCallbackParser extends CallbackParser {

    public void parse(JSONObject responseData) throws JSONException, RemoteException {
        super.parse(responseData);
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        ResultCallback callbackListener = (ResultCallback) callback;
        if (errorMsg.getErrorCode() == 0) {
            ArrayList<Group> groups = new ArrayList<>();
            if (responseData.has("datas")) {
                String group_ret = responseData.getJSONArray("datas").toString();
                // Gson maps each element of datas onto a Group, and JSON fields with no matching
                // Group property are dropped.
                groups = GsonUtil.getObjects(group_ret, Group.class);
            }
            callbackListener.onSuccess(groups);
        } else {
            callbackListener.onError(errorMsg);
        }
    }
}
