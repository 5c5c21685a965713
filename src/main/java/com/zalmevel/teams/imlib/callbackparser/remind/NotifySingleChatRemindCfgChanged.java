/*
 * Passes a one-to-one chat's new reminder setting to the receive message listener. It builds the
 * User from "cid" and "uid" and the RemindCfg from "reminder". Nothing is sent unless all three
 * keys are present, and super.parse is not called.
 */
package com.zalmevel.teams.imlib.callbackparser.remind;

import android.os.RemoteException;

import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.RemindCfg;
import com.zalmevel.teams.imlib.module.User;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifySingleChatRemindCfgChanged extends CallbackParser {

    @Override
    public void parse(JSONObject jsonObject) throws JSONException, RemoteException {

        if(jsonObject.has("cid")&&jsonObject.has("uid")&&jsonObject.has("reminder")){
            String cid=jsonObject.getString("cid");
            String uid=jsonObject.getString("uid");
            int remindVal=jsonObject.getInt("reminder");
            getReceiveMessageListener().onSingleChatRemindCfgChange(new User(cid,uid),new RemindCfg(remindVal));
        }
    }

}
