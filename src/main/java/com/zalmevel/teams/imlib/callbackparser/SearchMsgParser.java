/*
 * Handles a message search reply. The whole reply is mapped onto SearchMsgResult first, and
 * success is judged from that object's own return code instead of the base-parsed errorMsg.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.SearchMsgResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchMsgParser extends CallbackParser {
    @SuppressWarnings("unchecked")
    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (callback instanceof ResultCallback<?>) {
            ResultCallback<SearchMsgResult> resultCallback = (ResultCallback<SearchMsgResult>) callback;
            // Deserializing before the check means a reply without "ret" leaves getRet() null and
            // throws here.
            SearchMsgResult result = GsonUtil.getObject(json.toString(), SearchMsgResult.class);
            if (0 == result.getRet().getRet()) {
                resultCallback.onSuccess(result);
            } else {
                // The error comes from the base parse, so its code and text match the same "ret"
                // block.
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("callback 提取错误: " + (null == callback ? "callback is null" : callback.toString()));
            return;
        }
    }
}
