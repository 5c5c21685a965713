/*
 * Passes a group chat's new reminder setting to the receive message listener as a Group from
 * "groupid" and a RemindCfg from "reminder". The push is ignored unless both keys exist, and
 * super.parse is not called.
 */
package com.zalmevel.teams.imlib.callbackparser.remind;

import android.os.RemoteException;

import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.RemindCfg;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyGroupChatRemindCfgChanged extends CallbackParser {

    @Override
    public void parse(JSONObject jsonObject) throws JSONException, RemoteException {

        if(jsonObject.has("groupid")&&jsonObject.has("reminder")){
            String groupId= jsonObject.getString("groupid");
            int remindVal=jsonObject.getInt("reminder");
            getReceiveMessageListener().onGroupChatRemindCfgChange(new Group(groupId),new RemindCfg(remindVal));
        }
    }

}
