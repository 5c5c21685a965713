/*
 * Handles the reply for a single message's read status. A zero return code maps the whole reply
 * onto GetSigMsgReadStatusResult through Gson and passes it to onSuccess. Any other code passes
 * the base-parsed error. A reply with no matching callback is only logged.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GetSigMsgReadStatusResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMsgReadStatusByMsgIdCallbackParser extends CallbackParser {
    @SuppressWarnings("unchecked")
	@Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (callback instanceof ResultCallback<?>) {
            ResultCallback<GetSigMsgReadStatusResult> resultCallback = (ResultCallback<GetSigMsgReadStatusResult>) callback;
            if (0 == errorMsg.getErrorCode()) {
                // The full reply object is deserialized, so the result class picks up only the
                // fields it declares.
                GetSigMsgReadStatusResult result = GsonUtil.getObject(json.toString(), GetSigMsgReadStatusResult.class);
                resultCallback.onSuccess(result);
            } else {
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("callback 提取错误: " + (null == callback ? "callback is null" : callback.toString()));
            return;
        }
    }
}
