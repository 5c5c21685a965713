/*
 * Answers a query for one system message reminder setting with a SysMsgRemindCfg built from
 * "entityid", "remindval" and "type". It needs code 0 in the inherited errorMsg and all three
 * keys. If any key is missing, onError receives errorMsg even though its code is 0. A callback of
 * another type is only logged.
 */
package com.zalmevel.teams.imlib.callbackparser.remind;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.SysMsgRemindCfg;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleTaskSysMsgRemindCfgCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject jsonObject) throws JSONException, RemoteException {

        super.parse(jsonObject);
        if (callback instanceof ResultCallback) {
            ResultCallback resultCallback = (ResultCallback) callback;
            if(errorMsg.getErrorCode()==0&&jsonObject.has("entityid")&&jsonObject.has("type")&&jsonObject.has("remindval")){
                String entityId=jsonObject.getString("entityid");
                int remindVal=jsonObject.getInt("remindval");
                int type=jsonObject.getInt("type");
                // The constructor takes remindVal, entityId, type, which is not the order the
                // fields are read above.
                resultCallback.onSuccess(new SysMsgRemindCfg(remindVal,entityId,type));
            }else{
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("callback 提取错误: "+(callback == null ? "callback is null" : callback.toString()));
        }
    }

}
