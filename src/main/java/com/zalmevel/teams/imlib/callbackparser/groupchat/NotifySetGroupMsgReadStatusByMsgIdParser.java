/*
 * Handles a push saying a user has read specific group messages. The user object and the "msgids"
 * array of id strings are parsed and passed to onGroupMsgReadStatusChanged with a Group built from
 * group_id alone.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifySetGroupMsgReadStatusByMsgIdParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);
        
        // All three fields must be present, or the push is dropped.
        if (jbStrJB.has("group_id") && jbStrJB.has("user") && jbStrJB.has("msgids")) {
            String group_id = jbStrJB.getString("group_id");
            String userJsonStr = jbStrJB.getJSONObject("user").toString();
            User user = GsonUtil.getObject(userJsonStr, User.class);
            String msgidJsonStr = jbStrJB.getJSONArray("msgids").toString();
            // Each element of msgids is read as a String, so ["a1","a2"] gives a two-element list.
            ArrayList<String> msgIds = GsonUtil.getObjects(msgidJsonStr, String.class);
            
            getReceiveMessageListener().onGroupMsgReadStatusChanged(new Group(group_id), user, msgIds);
        }
    }
}
