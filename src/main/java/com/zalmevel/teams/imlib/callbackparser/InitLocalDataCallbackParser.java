/*
 * Handles the reply to local data initialization. On a zero code with both "pagesize" and
 * "total_page" present, it passes those two numbers to the callback in an InitLocalDataResult.
 * Otherwise it reports the error, and a reply without a callback is only logged.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.InitLocalDataResult;

import org.json.JSONException;
import org.json.JSONObject;

public class InitLocalDataCallbackParser extends CallbackParser {
    @SuppressWarnings("unchecked")
    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (callback instanceof ResultCallback<?>) {
            ResultCallback<InitLocalDataResult> resultCallback = (ResultCallback<InitLocalDataResult>) callback;
            // A zero code missing either field still goes to onError, whose message is then empty.
            if (0 == errorMsg.getErrorCode() && json.has("pagesize") && json.has("total_page")) {
                InitLocalDataResult data = new InitLocalDataResult();
                // getInt converts numeric strings too, but fails on a non-numeric value.
                int pageSize = json.getInt("pagesize");
                int totalPage = json.getInt("total_page");
                data.setPageSize(pageSize);
                data.setTotalPage(totalPage);
                resultCallback.onSuccess(data);
            } else {
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("callback 提取错误: " + (null == callback ? "callback is null" : callback.toString()));
            return;
        }
    }
}
