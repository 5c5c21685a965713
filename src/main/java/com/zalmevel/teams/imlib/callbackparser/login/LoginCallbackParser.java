/*
 * Finishes a login request by branching on the result code from getResultMsg. Code 0 with both
 * "cid" and "uid" gives onSuccess with a User. Code 1103 keeps the callback under seqId and asks
 * IMEngine for a forced login. Code 1110 reports through onFail with details of the other login
 * when they can be read. Every other case, including 0 without cid or uid, ends in onError.
 */
package com.zalmevel.teams.imlib.callbackparser.login;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.im.core.IMEngine;
import com.zalmevel.teams.imlib.CallbackHandler;
import com.zalmevel.teams.imlib.callback.IpcLoginCallback;
import com.zalmevel.teams.imlib.callback.result.BeForceLogoutObject;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.LoginDeviceInfo;
import com.zalmevel.teams.imlib.module.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject jsonObject) throws JSONException, RemoteException {

        super.parse(jsonObject);
        if (callback instanceof IpcLoginCallback) {
            WLog.d(TAG,"login callback: \n"+jsonObject.toString());
            IpcLoginCallback loginCallback = (IpcLoginCallback) callback;
            // This local ErrorMsg comes from getResultMsg and is separate from the inherited
            // errorMsg field.
            ErrorMsg errorMsg = getResultMsg(jsonObject);
            if (errorMsg.getErrorCode() == 0
                    && jsonObject.has("cid")
                    && jsonObject.has("uid")) {
                loginCallback.onSuccess(new User(jsonObject.getString("cid"),
                        jsonObject.getString("uid")));
            } else if (errorMsg.getErrorCode() == 1103) {
                // The same callback is registered under seqId before ForceLoginIm is called with
                // that seqId, so the forced login request stays tied to the original login
                // callback.
                CallbackHandler.registerCallback(seqId, loginCallback);
                IMEngine.getInstance().ForceLoginIm(
                        seqId);
            }else if(errorMsg.getErrorCode()==1110){
                BeForceLogoutObject beForceLogoutObject=null;
                if(jsonObject.has("infos")){
                    JSONObject infos=jsonObject.getJSONObject("infos");
                    beForceLogoutObject=GsonUtil.getObject(infos.toString(),BeForceLogoutObject.class);
                    // If filling the extra fields throws, the object is set to null, so the caller
                    // gets plain onError instead of a half-filled result.
                    try {
                        if(infos.has("extends")){
                            beForceLogoutObject.deviceInfo=GsonUtil.getObject(infos.getString("extends"),LoginDeviceInfo.class);
                        }
                        if(infos.has("client_ip")){
                            beForceLogoutObject.ip=infos.getLong("client_ip");
                        }
                        if(infos.has("logintime")){
                            beForceLogoutObject.login_time=infos.getLong("logintime");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        beForceLogoutObject=null;
                    }
                }
                // The object is also null when "infos" is absent or Gson returned null, and
                // onError is then the fallback.
                if(beForceLogoutObject!=null){
                    loginCallback.onFail(errorMsg,beForceLogoutObject);
                }else{
                    loginCallback.onError(errorMsg);
                }
            } else {
                loginCallback.onError(errorMsg);
            }
        } else {
            WLog.e("callback 提取错误: "+(callback == null ? "callback is null" : callback.toString()));
        }
    }

}
