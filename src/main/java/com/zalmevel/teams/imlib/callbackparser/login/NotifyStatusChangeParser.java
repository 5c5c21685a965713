/*
 * Maps the nested "status" object of a push onto a Status with Gson and forwards it to the receive
 * message listener's onStatusChanged. A push without "status" makes getJSONObject throw
 * JSONException out of parse.
 */
package com.zalmevel.teams.imlib.callbackparser.login;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyStatusChangeParser extends CallbackParser {

    @Override
    public void parse(JSONObject jsonObject) throws JSONException, RemoteException {

        super.parse(jsonObject);
        Status status = GsonUtil.getObject(jsonObject
                .getJSONObject("status").toString(), Status.class);
        if(status!=null){
            getReceiveMessageListener().onStatusChanged(status);
        }
    }

}
