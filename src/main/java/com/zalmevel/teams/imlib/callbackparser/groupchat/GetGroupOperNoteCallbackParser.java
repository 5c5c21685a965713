/*
 * Parses group operation notices into GroupOp objects. For each one with a non-empty content
 * string, it decodes that string as JSON into a GroupOpContent and attaches it through
 * setContentObj.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.GroupOp;
import com.zalmevel.teams.imlib.module.GroupOpContent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群操作提醒
 */
public class GetGroupOperNoteCallbackParser extends CallbackParser {
    public void parse(JSONObject responseData) throws JSONException, RemoteException {
        super.parse(responseData);
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        ResultCallback callback = (ResultCallback) this.callback;
        // Declared before the code check, so a success without datas reports an empty list.
        ArrayList<GroupOp> groupOpList = new ArrayList<>();
        if (errorMsg.getErrorCode() == 0) {
            if (responseData.has("datas")) {
                // Uses get rather than getJSONArray, so datas is serialized by toString whatever
                // JSON type it holds, before Gson reads it as a list.
                String datas = responseData.get("datas").toString();
                groupOpList = GsonUtil.getObjects(datas, GroupOp.class);
                for (GroupOp groupOp : groupOpList) {
                    // Null or empty content is skipped, which leaves contentObj unset on that
                    // GroupOp.
                    if (!TextUtils.isEmpty(groupOp.getContent())) {
                        GroupOpContent groupOpContent = GsonUtil.getObject(groupOp.getContent(), GroupOpContent.class);
                        groupOp.setContentObj(groupOpContent);
                    }
                }
            }
            callback.onSuccess(groupOpList);
        } else {
            callback.onError(errorMsg);
        }
    }
}
