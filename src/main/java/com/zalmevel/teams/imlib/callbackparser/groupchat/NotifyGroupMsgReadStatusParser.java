/*
 * Reports a pushed group read-status change taken from the nested "info" object. The group id, the
 * cls_unreadcount flag and an optional read count go to onGroupMsgReadChanged.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyGroupMsgReadStatusParser extends CallbackParser {

	public NotifyGroupMsgReadStatusParser(boolean consult){
		this.consult = consult;
	}
	
	/**
	 * Set at construction. When true, the Group is built with type 1; otherwise it is built from
	 * the id alone.
	 */
	private boolean consult;
	
    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);
        
        if (jbStrJB.has("info")) {
            JSONObject infoJB = jbStrJB.getJSONObject("info");
            // Both keys are required, so a push missing either is dropped.
            if (infoJB.has("group_id") && infoJB.has("cls_unreadcount")) {
                String group_id = infoJB.getString("group_id");
                boolean cls_unreadcount = infoJB.getBoolean("cls_unreadcount");
                // A push without read_count is passed on with -1.
                int read_count = infoJB.has("read_count") ? infoJB.getInt("read_count") : -1;
                Group group = consult ? new Group(group_id, 1) : new Group(group_id);
                getReceiveMessageListener().onGroupMsgReadChanged(group, cls_unreadcount, read_count);
            }
        }
    }
}
