/*
 * Routes a pushed group-info change by its mask value. The "groupinfo" object is parsed into a
 * Group. Mask 1 sends the whole Group to onGroupAnnounceChanged, and mask 0 sends its id, type and
 * name to onGroupNameChanged.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyGroupInfoChangeParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);
        
        if (jbStrJB.has("mask") && jbStrJB.has("group_id")  && jbStrJB.has("groupinfo")) {
            
            int mask = jbStrJB.getInt("mask");
            String groupStr = jbStrJB.getJSONObject("groupinfo").toString();
            Group group = GsonUtil.getObject(groupStr, Group.class);
            
            // Any other mask is ignored, as is a push missing mask, group_id or groupinfo.
            switch (mask) {
			case 1:
				getReceiveMessageListener().onGroupAnnounceChanged(group);
				break;
			case 0:
				getReceiveMessageListener().onGroupNameChanged(group.getGroup_id(), group.getType(), group.getName());
				break;
				
			}
        }
    }
}
