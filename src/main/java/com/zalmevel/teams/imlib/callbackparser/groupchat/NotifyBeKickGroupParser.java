/*
 * Handles a push saying members were removed from a group. When kickee, kicker and group_id are
 * all present, it builds the kicker User, the list of kicked Users and a Group that carries only
 * the id. It then hands all three to the receive-message listener's onPeopleBeKickGroup.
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

public class NotifyBeKickGroupParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);
        // A push lacking any of the three fields is dropped without notice.
        if ( jbStrJB.has("kickee") 
                && jbStrJB.has("kicker") 
                && jbStrJB.has("group_id")) {
            String kickerStr = jbStrJB.getJSONObject("kicker").toString();
            User kicker = GsonUtil.getObject(kickerStr, User.class);
            String kickeeStr = jbStrJB.getJSONArray("kickee").toString();
            ArrayList<User> kickees = GsonUtil.getObjects(kickeeStr, User.class);
            Group group = new Group();
            group.setGroup_id(jbStrJB.getString("group_id"));
            getReceiveMessageListener().onPeopleBeKickGroup(group, kicker, kickees);
        }
    }
}
