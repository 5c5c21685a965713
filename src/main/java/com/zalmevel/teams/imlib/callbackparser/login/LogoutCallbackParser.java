/*
 * Reacts to a logout reply. Only when getResultMsg reports code 0 and a connection status listener
 * is registered does it send the value of ConnectionStatus.LOGOUT to onChanged. Non-zero codes are
 * ignored, and super.parse is not called here.
 */
package com.zalmevel.teams.imlib.callbackparser.login;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.constant.ConnectionStatus;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import org.json.JSONObject;

public class LogoutCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject jsonObject) {

        WLog.d(TAG,"ipc log out callback...");
        ErrorMsg errorMsg = getResultMsg(jsonObject);
        if (errorMsg.getErrorCode() == 0){
            if(getConnectionStatusListener()!=null){
                try {
                    getConnectionStatusListener().onChanged(ConnectionStatus.LOGOUT.getValue());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
