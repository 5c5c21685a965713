/*
 * Delivers a newly received system message. datas becomes a Message with its msg string parsed
 * again into a Msg, an optional reminder value is copied in, and onSystemMsgReceived is called.
 */
package com.zalmevel.teams.imlib.callbackparser.sys;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.Msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到系统消息
 * 
 * @ClassName: NotifySystemMsgParser
 * 
 */
public class NotifySystemMsgParser extends CallbackParser {

	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		if (jo.has("datas")) {
			JSONObject messageObj = jo.getJSONObject("datas");
			Message message = GsonUtil.getObject(messageObj.toString(), Message.class);
			message.setMsgO(GsonUtil.getObject(message.getMsg(), Msg.class));
			if (jo.has("reminder")) {
				message.setReminder(jo.getInt("reminder"));
			}
			// Without a listener the message is dropped. A RemoteException from the listener is
			// only printed and does not leave parse.
			if (getReceiveMessageListener() != null) {
				try {
					getReceiveMessageListener().onSystemMsgReceived(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
