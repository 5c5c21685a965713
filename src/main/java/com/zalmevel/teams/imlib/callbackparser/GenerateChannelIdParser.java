/*
 * Handles the reply to a channel id request. After the base parse, a zero return code passes the
 * reply's "id" string to the waiting ResultCallback, and any other code passes the error. Without
 * a ResultCallback, the reply is only logged.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateChannelIdParser extends CallbackParser {

    @SuppressWarnings("unchecked")
    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        // Fails when the callback is null, which covers a reply whose sequence id had no
        // registered callback.
        if (callback instanceof ResultCallback<?>) {
            ResultCallback<String> resultCallback = (ResultCallback<String>) callback;
            if (0 == errorMsg.getErrorCode()) {
                // Throws JSONException if "id" is absent even though the code is 0.
                resultCallback.onSuccess(json.getString("id"));
            } else {
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("callback 提取错误: " + (null == callback ? "callback is null" : callback.toString()));
            return;
        }
    }

}
