/*
 * Turns a pushed group chat message into a Message plus a Group and hands both to
 * onGroupMsgReceived. The "datas" object becomes the Message, and its msg string is parsed a
 * second time into a Msg. The group id and type come from the top level, and an optional reminder
 * is copied onto the message.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.Msg;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyGroupChatMsgParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        // Unlike the other parsers here, it reads the payload without calling super.parse first.
        if (jbStrJB.has("datas")) {
            String datasStr = jbStrJB.getJSONObject("datas").toString();
            Message msg = GsonUtil.getObject(datasStr, Message.class);
            Msg msgO = GsonUtil.getObject(msg.getMsg(), Msg.class);
            msg.setMsgO(msgO);
            
            // Once datas exists, group_id and type are required: getString and getInt throw
            // JSONException if either is missing.
            String group_id = jbStrJB.getString("group_id");
            int type = jbStrJB.getInt("type");
            Group group = new Group();
            group.setGroup_id(group_id);
            group.setType(type);
            
            if (jbStrJB.has("reminder")) {
                msg.setReminder(jbStrJB.getInt("reminder"));
            }
            
            getReceiveMessageListener().onGroupMsgReceived(group, msg);
        }
    }
}
