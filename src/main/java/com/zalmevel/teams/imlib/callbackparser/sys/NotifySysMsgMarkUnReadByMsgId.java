/*
 * Forwards a notice that one system message was marked unread. group, type and msgid are read from
 * the top level and the unread count from unread_data. They are packed into a
 * SysMsgMarkUnReadByMsgIdResult for onSysMsgMarkUnreadByMsgId.
 */
package com.zalmevel.teams.imlib.callbackparser.sys;

import android.os.RemoteException;

import com.zalmevel.teams.imlib.callback.result.SysMsgMarkUnReadByMsgIdResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据msgid 标记为未读
 * 
 * @ClassName: NotifySysMsgMarkUnReadByMsgId
 * 
 */
public class NotifySysMsgMarkUnReadByMsgId extends CallbackParser {
	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		super.parse(jo);
		if (jo.has("unread_data") && jo.has("group") && jo.has("type") && jo.has("msgid")) {
			// All four keys must exist or nothing is sent. Only unread_count is optional, and
			// without it the count stays -1.
			int unreadcount = -1;
			long gid = -1;
			long type = -1;
			String msgid = "";
			if (jo.getJSONObject("unread_data").has("unread_count"))
				unreadcount = jo.getJSONObject("unread_data").getInt("unread_count");
			gid = jo.getLong("group");
			type = jo.getLong("type");
			msgid = jo.getString("msgid");
			SysMsgMarkUnReadByMsgIdResult result = new SysMsgMarkUnReadByMsgIdResult(gid, type, msgid, unreadcount);
			getReceiveMessageListener().onSysMsgMarkUnreadByMsgId(result);
		}

	}
}
