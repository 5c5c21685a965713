/*
 * Handles a push saying a user left a group. With group_id and user present, it passes a Group
 * holding only the id, and the parsed User, to the receive-message listener's onPeopleExitGroup.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.User;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyExitGroupParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);
        
        if (jbStrJB.has("group_id") && jbStrJB.has("user")) {
            String userStr = jbStrJB.getJSONObject("user").toString();
            User user = GsonUtil.getObject(userStr, User.class);
            // A null result from GsonUtil skips the listener, so it is never called with a null
            // user.
            if (user != null) {
                Group group = new Group();
                group.setGroup_id(jbStrJB.getString("group_id"));
                
                getReceiveMessageListener().onPeopleExitGroup(group, user);
            }
        }
    }

}
