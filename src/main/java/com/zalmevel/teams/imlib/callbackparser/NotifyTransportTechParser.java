/*
 * Forwards a transport message from another user to the receive listener. Type 1 is sent to the
 * user handler. Type 2 also reads "group_id" and goes to the group handler. Other types are
 * dropped.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.module.User;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyTransportTechParser extends CallbackParser {
    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        // The base parse still removes any callback under this sequence id, even though none is
        // used here.
        super.parse(json);
        String content = json.getString("content");
        User user = GsonUtil.getObject(json.getString("fuser"), User.class);
        // The fields read above are required for every type, so a missing "content" or "fuser"
        // throws before the type is checked.
        int transportType = json.getInt("transport_type");
        if(transportType == 1){
            getReceiveMessageListener().onUserTransportReceived(user,content);
        }else if(transportType == 2){
            String group_id = json.getString("group_id");
            getReceiveMessageListener().onGroupTransportReceived(user,group_id,content);
        }
    }
}
