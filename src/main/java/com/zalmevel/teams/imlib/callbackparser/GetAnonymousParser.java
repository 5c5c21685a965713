/*
 * Handles the reply that returns anonymous identity data. After the base parse, the first element
 * of the "datas" array is deserialized as Anonymous and given to the ResultCallback. Error codes
 * go to onError, and a reply with no callback is only logged.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.module.Anonymous;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAnonymousParser extends CallbackParser {
    @SuppressWarnings("unchecked")
    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (callback instanceof ResultCallback<?>) {
            ResultCallback<Anonymous> resultCallback = (ResultCallback<Anonymous>) callback;
            // A zero code without datas carries no identity and goes to onError.
            if (0 == errorMsg.getErrorCode() && json.has("datas")) {
                // Only element 0 is used; an empty "datas" array makes get(0) throw instead of
                // reaching either callback method.
                Anonymous anonymous = GsonUtil.getObjects(json.getJSONArray("datas").toString(), Anonymous.class).get(0);
                resultCallback.onSuccess(anonymous);
            } else {
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("callback 提取错误: " + (null == callback ? "callback is null" : callback.toString()));
            return;
        }
    }
}
