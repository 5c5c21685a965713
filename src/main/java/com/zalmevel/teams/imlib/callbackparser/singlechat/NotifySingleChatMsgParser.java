/*
 * Delivers a pushed single-chat message. datas becomes a Message whose msg string is parsed again
 * into a Msg, and an optional reminder value is copied in. The sender is built from from_cid and
 * from_uid before onSingleMsgReceived is called.
 */
package com.zalmevel.teams.imlib.callbackparser.singlechat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.Msg;
import com.zalmevel.teams.imlib.module.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到单聊消息
 * 
 * @ClassName: NotifySingleChatMsgParser
 * 
 */
public class NotifySingleChatMsgParser extends CallbackParser {

	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		if (jo.has("datas")) {
			JSONObject messageObj = jo.getJSONObject("datas");
			Message message = GsonUtil.getObject(messageObj.toString(), Message.class);
			message.setMsgO(GsonUtil.getObject(message.getMsg(), Msg.class));
			if (jo.has("reminder")) {
				message.setReminder(jo.getInt("reminder"));
			}
			User sender = null;
			if (jo.has("from_cid") && jo.has("from_uid")) {
				String from_cid = jo.getString("from_cid");
				String from_uid = jo.getString("from_uid");
				sender = new User(from_cid, from_uid);
			}
			// Without both from_cid and from_uid, sender stays null and the message is dropped. A
			// RemoteException from the listener is only printed, so parse returns normally.
			if (getReceiveMessageListener() != null && sender != null) {
				try {
					getReceiveMessageListener().onSingleMsgReceived(sender, message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
