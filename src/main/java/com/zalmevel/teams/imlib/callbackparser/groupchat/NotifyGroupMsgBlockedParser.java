/*
 * Handles a push saying a group message was blocked. The "datas" object is parsed into a Message,
 * and its msg string into a Msg attached with setMsgO. The message is then passed to
 * onGroupMsgBlocked together with a Group built from the top-level group_id and type.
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

//消息被拦截
public class NotifyGroupMsgBlockedParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);
        
        if (jbStrJB.has("datas")) {
            String datasStr = jbStrJB.getJSONObject("datas").toString();
            Message msg = GsonUtil.getObject(datasStr, Message.class);
            Msg msgO = GsonUtil.getObject(msg.getMsg(), Msg.class);
            msg.setMsgO(msgO);
            
            // These two fields are read only after datas is found, and a missing one throws
            // JSONException.
            String group_id = jbStrJB.getString("group_id");
            int type = jbStrJB.getInt("type");
            Group group = new Group(group_id, type);
            
            getReceiveMessageListener().onGroupMsgBlocked(group, msg);
        }
    }

}
