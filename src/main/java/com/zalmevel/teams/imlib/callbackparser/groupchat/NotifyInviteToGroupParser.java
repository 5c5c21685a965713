/*
 * Handles a push saying people were invited into a group. The inviter object and invitee array are
 * parsed into Users and passed to onPeopleInvited with a Group that holds only the id.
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

public class NotifyInviteToGroupParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);
        
        if (jbStrJB.has("invitee") && jbStrJB.has("inviter") && jbStrJB.has("group_id")) {
            String group_id = jbStrJB.getString("group_id");
            Group group = new Group();
            group.setGroup_id(group_id);
            
            String inviterStr = jbStrJB.getJSONObject("inviter").toString();
            User inviter = GsonUtil.getObject(inviterStr, User.class);
            String inviteeStr = jbStrJB.getJSONArray("invitee").toString();
            ArrayList<User> users = GsonUtil.getObjects(inviteeStr, User.class);
            // The listener is skipped when the inviter can't be parsed or the invitee list is null
            // or empty. It therefore always gets a non-null inviter and at least one invitee.
            if (inviter != null && users != null && users.size() > 0) {
                getReceiveMessageListener().onPeopleInvited(group, inviter, users);
            }
        }
    }
}
