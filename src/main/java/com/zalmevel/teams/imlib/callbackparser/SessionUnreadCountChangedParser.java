/*
 * Turns an unread-count notification into a listener call. The "msg" field holds JSON as a string
 * and is parsed again. The listener is called only when "unread_count", "mcType" and
 * "session_type" are all present, with session type, mcType and count in that order.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionUnreadCountChangedParser extends CallbackParser {
    @Override
    public void parse(final JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (json.has("msg")) {
            // "msg" is read as a string and reparsed, so an embedded object given directly would
            // also work through its string form.
            JSONObject msg= new JSONObject(json.getString("msg"));
            if(msg.has("unread_count") && msg.has("mcType") && msg.has("session_type")){
                // getString returns numbers as text, so both 3 and "3" give 3; non-numeric text
                // throws NumberFormatException.
                int session_type = Integer.valueOf(msg.getString("session_type"));
                int mcType = Integer.valueOf(msg.getString("mcType"));
                int unread_count = Integer.valueOf(msg.getString("unread_count"));
                getReceiveMessageListener().onSessionUnreadCountChange(session_type,mcType,unread_count);
            }
        }
    }

}
