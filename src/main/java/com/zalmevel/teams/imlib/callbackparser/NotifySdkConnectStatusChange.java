/*
 * Reports a connection status that is fixed at construction to the connection listener, whatever
 * JSON it is given.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.constant.ConnectionStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifySdkConnectStatusChange extends CallbackParser {
    private ConnectionStatus status;

    public NotifySdkConnectStatusChange(ConnectionStatus status) {
        this.status = status;
    }

    @Override
    public void parse(final JSONObject json) throws JSONException, RemoteException {
        WLog.d(TAG, "Sdk Connect Status Change: " + status.name());
        getConnectionStatusListener().onChanged(status.getValue());
    }
}
