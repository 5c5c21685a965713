/*
 * Reads a system notice pin event from the "info" object and reports its group number and
 * top_status through onSysMsgSessionTop.
 */
package com.zalmevel.teams.imlib.callbackparser.session;

import android.os.RemoteException;

import com.zalmevel.teams.imlib.callback.result.SysMsgSessionTopResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：系统通知置顶回调处理
 */
public class NotifySysMsgSessionTop extends CallbackParser
{
    @Override
    public void parse(JSONObject callbackJson) throws JSONException, RemoteException {
        super.parse(callbackJson);
        if (callbackJson.has("info")) {
            JSONObject group_json = callbackJson.getJSONObject("info");
            // Both keys are required; if either is missing, the notice is ignored.
            if (group_json.has("group") && group_json.has("top_status")) {
                // The group is read as a long number here, while the group chat parser reads
                // group_id as a string.
                long group = group_json.getLong("group");
                int top_status = group_json.getInt("top_status");
                getReceiveMessageListener().onSysMsgSessionTop(new SysMsgSessionTopResult(group, top_status));
            }
        }
    }
}
