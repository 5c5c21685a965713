/*
 * Turns the reply to a single-chat unread-count request into a ResultCallback result. On error
 * code 0, the datas array is mapped to a list of SingleChatUnreadCount and passed to onSuccess;
 * any other code passes errorMsg to onError.
 */
package com.zalmevel.teams.imlib.callbackparser.singlechat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.SingleChatUnreadCount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNoReadSingleMsgCallbackParser extends CallbackParser{
	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		super.parse(jo);
		// If the pending callback is missing or is not a ResultCallback, a log line is the only
		// output and no callback fires.
		if (!(callback instanceof ResultCallback<?>)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}
		
		ResultCallback<List<SingleChatUnreadCount>> scb = (ResultCallback<List<SingleChatUnreadCount>>) callback;
		if (errorMsg.getErrorCode() == 0) {
			// A success reply without datas still calls onSuccess, with this empty list rather
			// than null.
			List<SingleChatUnreadCount> datas = new ArrayList<SingleChatUnreadCount>();
			if (jo.has("datas")) {
				datas = GsonUtil.getObjects(jo.getJSONArray("datas").toString(), SingleChatUnreadCount.class);
			}
			scb.onSuccess(datas);
		} else {
			scb.onError(errorMsg);
		}
	}
	
}
