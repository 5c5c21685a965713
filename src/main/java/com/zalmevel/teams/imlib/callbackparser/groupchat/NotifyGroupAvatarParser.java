/*
 * Forwards a pushed group-avatar change to onGroupAvatarChanged as the raw group id and avatar
 * strings.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.imlib.callbackparser.CallbackParser;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyGroupAvatarParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);
        
        // If either field is missing, the push is dropped silently.
        if (jbStrJB.has("avatar") && jbStrJB.has("group_id")) {
            
            String avatar = jbStrJB.getString("avatar");
            String groupId = jbStrJB.getString("group_id");
            getReceiveMessageListener().onGroupAvatarChanged(groupId, avatar);
        }
    }
}
