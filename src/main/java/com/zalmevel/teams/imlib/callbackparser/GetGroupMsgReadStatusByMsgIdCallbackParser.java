/*
 * Handles the reply for a group message's read status. On a zero return code, the whole reply
 * object is mapped by Gson onto GetGroupMsgReadStatusResult and passed to onSuccess. Otherwise the
 * base-parsed error goes to onError. A missing or mismatched callback is only logged.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GetGroupMsgReadStatusResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupMsgReadStatusByMsgIdCallbackParser extends CallbackParser {
    @SuppressWarnings("unchecked")
    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (callback instanceof ResultCallback<?>) {
            ResultCallback<GetGroupMsgReadStatusResult> resultCallback = (ResultCallback<GetGroupMsgReadStatusResult>) callback;
            if (0 == errorMsg.getErrorCode()) {
                // The complete JSON, including "ret" and "imcbseqid", is given to Gson, which
                // fills whatever fields the result class declares.
                GetGroupMsgReadStatusResult result = GsonUtil.getObject(json.toString(), GetGroupMsgReadStatusResult.class);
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
