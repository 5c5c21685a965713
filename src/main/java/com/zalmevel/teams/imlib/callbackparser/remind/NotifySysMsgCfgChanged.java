/*
 * Forwards a changed system message reminder setting, keyed by a numeric "group" and "type", to
 * the receive message listener. The push is ignored unless "group", "type" and "reminder" all
 * exist.
 */
package com.zalmevel.teams.imlib.callbackparser.remind;

import android.os.RemoteException;

import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.RemindCfg;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifySysMsgCfgChanged extends CallbackParser {

    @Override
    public void parse(JSONObject jsonObject) throws JSONException, RemoteException {

        if (jsonObject.has("group") && jsonObject.has("type") && jsonObject.has("reminder")) {
            long group=jsonObject.getLong("group");
            long type=jsonObject.getLong("type");
            int remindVal=jsonObject.getInt("reminder");
            // The group id arrives as a long and becomes its decimal text for Group, so 42 becomes
            // "42".
            getReceiveMessageListener().onSysMsgRemindCfgChange(new Group(String.valueOf(group)),type,new RemindCfg(remindVal));
        }
    }


}
