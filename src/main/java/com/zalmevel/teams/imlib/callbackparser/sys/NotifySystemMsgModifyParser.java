/*
 * Forwards an update to an existing system message. datas is mapped to a Message, its msg string
 * is parsed again into a Msg, and the result goes to the listener's onSystemMsgModified.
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
 * 系统消息更新
 * 
 * @ClassName: NotifySystemMsgModifyParser
 */
public class NotifySystemMsgModifyParser extends CallbackParser {

	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		super.parse(jo);
		if (jo.has("datas")) {
			JSONObject messageObj = jo.getJSONObject("datas");
			Message message = GsonUtil.getObject(messageObj.toString(), Message.class);
			message.setMsgO(GsonUtil.getObject(message.getMsg(), Msg.class));
			// Without a listener the update is dropped. A RemoteException from the listener is
			// only printed, so parse still returns normally.
			if (getReceiveMessageListener() != null) {
				try {
					getReceiveMessageListener().onSystemMsgModified(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
