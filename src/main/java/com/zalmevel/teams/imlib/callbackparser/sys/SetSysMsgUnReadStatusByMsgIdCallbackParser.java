package com.zalmevel.teams.imlib.callbackparser.sys;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkUnReadByMsgIdResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据消息id 设置未读
 * 
 * @ClassName: SetSysMsgUnReadStatusByMsgIdCallbackParser
 * 
 */
public class SetSysMsgUnReadStatusByMsgIdCallbackParser extends CallbackParser {
	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		super.parse(jo);
		if (!(callback instanceof ResultCallback<?>)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}

		ResultCallback<SysMsgMarkUnReadByMsgIdResult> scb = (ResultCallback<SysMsgMarkUnReadByMsgIdResult>) callback;
		if (errorMsg.getErrorCode() == 0) {
			int unreadcount = -1;
			long gid = -1;
			long type = -1;
			String msgid = "";
			if (jo.has("data"))
				unreadcount = jo.getJSONObject("data").getInt("unread_count");
			gid = jo.getJSONObject("data").getLong("group");
			type = jo.getLong("type");
			msgid = jo.getString("ser_msgid");
			SysMsgMarkUnReadByMsgIdResult result = new SysMsgMarkUnReadByMsgIdResult(gid, type, msgid, unreadcount);
			scb.onSuccess(result);
		} else {
			scb.onError(errorMsg);
		}
	}
}
