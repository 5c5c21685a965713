/*
 * Turns the server's acknowledgement of a sent group message into a Message for the
 * ResultCallback. The client message id, and the Msg body when present, are set first. With error
 * code 0, the message also gains pre_msgid as its next id, plus the group id and the server
 * message id. Success is reported only when ser_msgid is present.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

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

public class SendGroupChatMsgCallbackParser extends CallbackParser {

	@Override
	public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
		super.parse(jbStrJB);

		if (!(callback instanceof ResultCallback)) {
			WLog.e("callback 提取错误: "
					+ (callback == null ? "callback is null" : callback.toString()));
			return;
		}

		ResultCallback resultCallback = (ResultCallback) callback;

		// An absent cli_msgid leaves an empty string on the message.
		String cli_msgid = "";
		if (jbStrJB.has("cli_msgid")) {
			cli_msgid = jbStrJB.getString("cli_msgid");
		}

		Message message = new Message();
		message.setCli_msgid(cli_msgid);

		if (jbStrJB.has("msg")) {
			String jsonStr = jbStrJB.getString("msg");
			// An empty msg string or a null parse result leaves the message without a Msg body.
			if (!TextUtils.isEmpty(jsonStr)) {
				Msg msg = GsonUtil.getObject(jsonStr, Msg.class);
				if (msg != null) {
					message.setMsgO(msg);
				}
			}
		}

		if (errorMsg.getErrorCode() == 0) {
			if (jbStrJB.has("pre_msgid")) {
				message.setNext_id(jbStrJB.getString("pre_msgid"));
			}

			if (jbStrJB.has("group_id")) {
				message.setGroup_id(jbStrJB.getString("group_id"));
			}

			if (jbStrJB.has("ser_msgid")) {
				String ser_msgid = jbStrJB.getString("ser_msgid");
				message.setSer_msgid(ser_msgid);
				resultCallback.onSuccess(message);
			} else {
				// Code 0 without ser_msgid is reported as an error with a null argument instead of
				// errorMsg.
				resultCallback.onError(null);
			}
		} else {
			resultCallback.onError(errorMsg);
		}
	}
}
