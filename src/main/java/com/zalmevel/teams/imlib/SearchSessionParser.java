/*
 * Parses a session-search JSON reply into a RawSearchSessionResult and hands it to the stored
 * ResultCallback. A nested ret code of 0 reports success, and any other code reports an error.
 */
package com.zalmevel.teams.imlib;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.RawSearchSessionResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSessionParser extends CallbackParser {
    @Override
    public void parse(JSONObject jsonObject) throws JSONException, RemoteException {
        // The base parse runs before the callback and errorMsg fields are read.
        super.parse(jsonObject);
        // A null callback or one of another type is logged, and the reply is dropped without
        // calling anything.
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback==null?"callback is null":callback.toString()));
            return;
        }
        // An unchecked cast: the type argument is not checked at runtime, so a callback built for
        // another result type fails only when it uses the value.
        ResultCallback<RawSearchSessionResult> cb = (ResultCallback<RawSearchSessionResult>)callback;
        RawSearchSessionResult result = GsonUtil.getObject(jsonObject.toString(), RawSearchSessionResult.class);
        if (result.getRet().getRet() == 0)
            cb.onSuccess(result);
        else
            cb.onError(errorMsg);
    }
}
