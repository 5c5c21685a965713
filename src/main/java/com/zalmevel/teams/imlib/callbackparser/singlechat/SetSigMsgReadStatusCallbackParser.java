/*
 * Completes a set-read-status request for single-chat messages. A plain Callback receives
 * onSuccess on error code 0 and onError with errorMsg for any other code; a missing or wrong-type
 * callback is only logged.
 */
package com.zalmevel.teams.imlib.callbackparser.singlechat;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSigMsgReadStatusCallbackParser extends CallbackParser {
	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		super.parse(jo);
		if (!(callback instanceof Callback)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}
		
		Callback scb = (Callback) callback;

		if (errorMsg.getErrorCode() == 0) {
			scb.onSuccess();
		} else {
			scb.onError(errorMsg);
		}
	}

}
