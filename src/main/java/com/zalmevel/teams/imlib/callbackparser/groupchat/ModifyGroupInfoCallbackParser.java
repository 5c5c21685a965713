/*
 * Reports a group-info change as a bare success or failure with no payload, based only on the
 * error code left by super.parse.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyGroupInfoCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject jbStrJB) throws JSONException, RemoteException {
        super.parse(jbStrJB);
        
        // Callbacks that are not a ResultCallback are logged and get no reply.
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        
        Callback resultCallback = (Callback)callback;
        // Code 0 means success, and any other code is handed to onError unchanged.
        if (errorMsg.getErrorCode() == 0) {
            resultCallback.onSuccess();
        } else {
            resultCallback.onError(errorMsg);
        }
    }

}
