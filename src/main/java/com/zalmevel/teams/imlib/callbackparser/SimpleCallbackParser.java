/*
 * Turns a response with no payload into a plain success or failure: after the superclass parse, a
 * zero error code calls onSuccess on the Callback, and any other code passes errorMsg to onError.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据 错误码 确定成功或是失败
 */
public class SimpleCallbackParser extends CallbackParser {

	public SimpleCallbackParser() {
		super();
	}

	public void parse(JSONObject responseData) throws JSONException, RemoteException {
        super.parse(responseData);
        // A callback of another type, or null, is only logged, and neither outcome is delivered.
        if (!(callback instanceof Callback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        Callback resultCallback = (Callback) callback;
        if (errorMsg.getErrorCode() == 0) {
            resultCallback.onSuccess();
        } else {
            resultCallback.onError(errorMsg);
        }
	}
}
