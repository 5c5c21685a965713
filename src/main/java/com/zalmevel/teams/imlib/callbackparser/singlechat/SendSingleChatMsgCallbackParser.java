/*
 * Completes a send-single-chat-message request by building a Message that carries the client id
 * cli_msgid and the echoed msg. On error code 0 the server fields are added before onSuccess; any
 * other code goes to onError with errorMsg.
 */
package com.zalmevel.teams.imlib.callbackparser.singlechat;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.Msg;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSingleChatMsgCallbackParser extends CallbackParser {

	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		super.parse(jo);
		if (!(callback instanceof ResultCallback<?>)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}
		ResultCallback<Message> scb = (ResultCallback<Message>) callback;

		try {
			// cli_msgid defaults to an empty string, so the Message always carries a non-null
			// client id.
			String cli_msgid = "";
			if (jo.has("cli_msgid")) {
				cli_msgid = jo.getString("cli_msgid");
			}
			Message message = new Message();
			message.setCli_msgid(cli_msgid);

			String msgStr = null;
			if (jo.has("msg")) {
				msgStr = jo.getString("msg");
			}
			if (!TextUtils.isEmpty(msgStr)) {
				Msg msg = GsonUtil.getObject(msgStr, Msg.class);
				if (msg != null)
					message.setMsgO(msg);
			}
			if (errorMsg.getErrorCode() == 0) {
				// A success code without ser_msgid is reported as onError(null), with no error
				// object.
				if (!jo.has("ser_msgid")) {
					scb.onError(null);
					return;
				}
				message.setSer_msgid(jo.getString("ser_msgid"));
				if (jo.has("pre_msgid")) {
					// pre_msgid is stored in the Message's next_id field.
					message.setNext_id(jo.getString("pre_msgid"));
				}
				if (jo.has("msgtime")) {
					message.setMsgtime(jo.getLong("msgtime"));
				}

				if (jo.has("to_cid") && jo.has("to_uid")) {
					message.setTo_cid(jo.getString("to_cid"));
					message.setTo_uid(jo.getString("to_uid"));
				}
				scb.onSuccess(message);
			} else {
				scb.onError(errorMsg);
			}

		} catch (JSONException e) {
			// A JSONException from any getter in the try block is caught here and reported as
			// onError(null) instead of leaving parse.
			e.printStackTrace();
			scb.onError(null);
		}
	}

}
