/*
 * Turns a forced-logout push into a BeForceLogoutObject and passes it to the connection status
 * listener's onKicked. Gson maps the whole JSON onto the object. An optional "extends" value is
 * parsed separately into deviceInfo. Any exception along the way is printed and the push is
 * dropped.
 */
package com.zalmevel.teams.imlib.callbackparser.login;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.result.BeForceLogoutObject;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.LoginDeviceInfo;

import org.json.JSONObject;

public class BeForceLogoutParser extends CallbackParser {

    @Override
    public void parse(JSONObject jsonObject) {
        try {
            BeForceLogoutObject beForceLogoutObject=GsonUtil.getObject(jsonObject.toString(),BeForceLogoutObject.class);
            // "extends" is read as text and put through a second Gson pass into LoginDeviceInfo,
            // because the first pass does not fill deviceInfo.
            if(jsonObject.has("extends")){
                beForceLogoutObject.deviceInfo=GsonUtil.getObject(jsonObject.getString("extends"),LoginDeviceInfo.class);
            }
            WLog.d(TAG,"ipc force log out callback...");
            // With no registered listener, the parsed object is discarded.
            if(getConnectionStatusListener()!=null){
                try {
                    getConnectionStatusListener().onKicked(beForceLogoutObject);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
