/*
 * Answers a user status query. After super.parse, it gives a ResultCallback a list of UserStatus
 * read from "infos" when the inherited errorMsg carries code 0. Any other code goes to onError
 * with errorMsg. A callback of any other type is only logged.
 */
package com.zalmevel.teams.imlib.callbackparser.login;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.UserStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject jsonObject) throws JSONException, RemoteException {

        super.parse(jsonObject);
        if (callback instanceof ResultCallback<?>) {
            ResultCallback resultCallback = (ResultCallback) callback;
            if(errorMsg.getErrorCode()==0){
                List<UserStatus> list = new ArrayList<>();
                // A success reply without "infos" still reaches onSuccess, with an empty list.
                if (jsonObject.has("infos")) {
                    // The "infos" value is turned back into JSON text so Gson can map it element
                    // by element.
                    list = GsonUtil.getObjects(jsonObject.get("infos").toString(),
                            UserStatus.class);
                }
                resultCallback.onSuccess(list);
            }else{
                resultCallback.onError(errorMsg);
            }

        } else {
            WLog.e("callback 提取错误: "+(callback == null ? "callback is null" : callback.toString()));
        }
    }

}
