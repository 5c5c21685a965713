/*
 * Forwards a single-chat mark-read-by-message-id notice when both msgids and user are present.
 * user becomes a User and msgids a list of strings, and both go to onSingleChatMarkReadByMsgId; if
 * either key is absent, nothing happens.
 */
package com.zalmevel.teams.imlib.callbackparser.singlechat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.User;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊根据msgid 标记已读
 * 
 * @ClassName: NotifySingleChatMarkReadByMsgIdParser
 * 
 */
public class NotifySingleChatMarkReadByMsgIdParser extends CallbackParser {

	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		super.parse(jo);
		if (jo.has("msgids")&&jo.has("user")) {
			User user = GsonUtil.getObject(jo.getJSONObject("user").toString(), User.class);
			List<String> msgids = GsonUtil.getObjects(jo.getJSONArray("msgids").toString(), String.class);
			getReceiveMessageListener().onSingleChatMarkReadByMsgId(user, msgids);
		}
	}

}
