/*
 * Relays app-log upload progress to a ProgressCallback. On each push, "isover" false with "prog"
 * reports onProgress. "isover" true reports onFinish, then onSuccess or onError depending on the
 * inherited errorMsg code. A push without "isover", or false without "prog", does nothing.
 */
package com.zalmevel.teams.imlib.callbackparser.login;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ProgressCallback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAppLogCallbackParser extends CallbackParser {

    @Override
    public void parse(JSONObject jsonObject) throws JSONException, RemoteException {

        super.parse(jsonObject);
        if (callback instanceof ResultCallback<?>) {
            ProgressCallback progressCallback = (ProgressCallback) callback;
            if(jsonObject.has("isover")){
                boolean isover=jsonObject.getBoolean("isover");
                // On the final push onFinish comes first, so it runs whether the upload succeeded
                // or failed.
                if(isover){
                    progressCallback.onFinish();
                    if(errorMsg.getErrorCode()==0){
                        progressCallback.onSuccess();
                    }else{
                        progressCallback.onError(errorMsg);
                    }
                }else if(jsonObject.has("prog")){
                    progressCallback.onProgress(jsonObject.getInt("prog"));
                }
            }
        } else {
            WLog.e("callback 提取错误: "+(callback == null ? "callback is null" : callback.toString()));
        }
    }

}
