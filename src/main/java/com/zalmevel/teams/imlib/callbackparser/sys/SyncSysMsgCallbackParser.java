/*
 * Turns a system-message sync response into a SyncSysMsgResult and hands it to the caller's
 * ResultCallback. After the base parse runs, it reads the optional is_sequence flag. Codes 0,
 * 10003 and 10005 count as success, and any other code goes to onError. Messages are read from
 * datas only for codes 0 and 10003, so 10005 always succeeds with an empty list.
 */
package com.zalmevel.teams.imlib.callbackparser.sys;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.SyncSysMsgResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.Msg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步系统消息回调解析
 */
public class SyncSysMsgCallbackParser extends CallbackParser {

	@Override
	public void parse(JSONObject jsonObject) throws JSONException, RemoteException {
		super.parse(jsonObject);
		// A null callback or one of another type is only logged, and neither onSuccess nor onError
		// is called.
		if (!(this.callback instanceof ResultCallback<?>)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}
		ResultCallback<SyncSysMsgResult> resultCallback = (ResultCallback<SyncSysMsgResult>) this.callback;
		boolean isSequence = false;
		if (jsonObject.has("is_sequence")) {
			isSequence = jsonObject.getBoolean("is_sequence");
		}
		if (errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003 || errorMsg.getErrorCode() == 10005) {
			List<Message> datas = new ArrayList<Message>();
			if (jsonObject.has("datas")
					&& (errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003)) {
				datas = GsonUtil.getObjects(jsonObject.getJSONArray("datas").toString(), Message.class);

				for (Message message : datas) {
					// Each Message carries its body as a JSON string, which is decoded into a Msg
					// and attached so later code need not parse it again.
					message.setMsgO(GsonUtil.getObject(message.getMsg(), Msg.class));
				}
			}
			resultCallback.onSuccess(new SyncSysMsgResult(isSequence, datas));
		} else {
			resultCallback.onError(errorMsg);
		}
	}

}
