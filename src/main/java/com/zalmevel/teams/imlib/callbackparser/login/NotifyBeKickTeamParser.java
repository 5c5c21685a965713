/*
 * Forwards a removal-from-team notice. After super.parse it calls onBeKickOutTeam on the
 * connection status listener and reads no payload fields.
 */
package com.zalmevel.teams.imlib.callbackparser.login;

import android.os.RemoteException;

import com.zalmevel.teams.imlib.callbackparser.CallbackParser;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyBeKickTeamParser extends CallbackParser {

    @Override
    public void parse(JSONObject jsonObject) throws JSONException, RemoteException {

        super.parse(jsonObject);
        getConnectionStatusListener().onBeKickOutTeam();
    }

}
