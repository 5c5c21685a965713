/*
 * Handles a pushed helper-chat message: datas is mapped to a Message, its msg string is mapped
 * again into a Msg attached with setMsgO, and the result goes to the listener's
 * onSingleMsgReceived.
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

public class NotifyHelperChatMsgParser extends CallbackParser{

	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		if (jo.has("datas")) {
			JSONObject messageObj = jo.getJSONObject("datas");
			Message message = GsonUtil.getObject(messageObj.toString(), Message.class);
			
			message.setMsgO(GsonUtil.getObject(message.getMsg(), Msg.class));
			// The sender is always built from the fixed id 10000 and is never read from the
			// payload.
			User sender = new User("10000", "10000");
			//如果是10000 发来的消息则为小助手消息
			if (getReceiveMessageListener() != null) {
				try {
					getReceiveMessageListener().onSingleMsgReceived(sender, message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
