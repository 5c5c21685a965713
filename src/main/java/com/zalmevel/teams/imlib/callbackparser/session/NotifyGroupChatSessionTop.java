/*
 * Reads a group chat pin notice from the "info" object, takes the group_id and top_status values
 * and passes them to the listener's onGroupChatSessionTop as a GroupChatSessionTopResult.
 */
package com.zalmevel.teams.imlib.callbackparser.session;

import android.os.RemoteException;

import com.zalmevel.teams.imlib.callback.result.GroupChatSessionTopResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：群聊会话置顶回调解析
 */
public class NotifyGroupChatSessionTop extends CallbackParser
{

    @Override
    public void parse(JSONObject callbackJson) throws JSONException, RemoteException {
        super.parse(callbackJson);
        if (callbackJson.has("info")) {
            JSONObject group_json = callbackJson.getJSONObject("info");
            // If either key is missing, nothing is reported; a value of the wrong type makes
            // getString or getInt throw a JSONException to the caller.
            if (group_json.has("group_id") && group_json.has("top_status")) {
                String group_id = group_json.getString("group_id");
                int top_status = group_json.getInt("top_status");
                // The Group carries only its id, and no other group data is taken from the notice.
                Group g = new Group(group_id);

                getReceiveMessageListener().onGroupChatSessionTop(new GroupChatSessionTopResult(g, top_status));
            }
        }
    }
}
