/*
 * Delivers message reminder settings to a ResultCallback as a list of DisturbSession parsed from
 * the "datas" array. Code 10003 is treated the same as 0, so both lead to onSuccess. Any other
 * code in the inherited errorMsg goes to onError. A callback of another type is only logged.
 */
package com.zalmevel.teams.imlib.callbackparser.remind;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.DisturbSession;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMsgRemindCfgCallbackParser extends CallbackParser {

    @SuppressWarnings("unchecked")
    @Override
    public void parse(JSONObject jsonObject) throws JSONException, RemoteException {

        super.parse(jsonObject);
        if (callback instanceof ResultCallback) {
            WLog.d(TAG,"--------> GET MSG REMIND CFG"+"\n"+jsonObject.toString());
            ResultCallback resultCallback = (ResultCallback) callback;
            // For example, code 10003 with two entries in "datas" gives onSuccess with a
            // two-element list, while code 5 gives onError.
            if (errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003) {
                // On a success code without "datas", onSuccess is called with an empty list.
                if (jsonObject.has("datas")) {
                    resultCallback.onSuccess(GsonUtil.getObjects(jsonObject.getJSONArray("datas").toString(), DisturbSession.class));
                } else {
                    resultCallback.onSuccess(new ArrayList<DisturbSession>());
                }
            } else {
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("callback 提取错误: "+(callback == null ? "callback is null" : callback.toString()));
        }
    }

}
