/*
 * Reads page_index and total_page from a response into a GetPageIndexResult for the
 * ResultCallback.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GetPageIndexResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群消息分页前后索引值
 */
public class GetPageIndexCallbackParser extends CallbackParser {
    public void parse(JSONObject responseObject) throws JSONException, RemoteException {
        super.parse(responseObject);
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        ResultCallback callback = (ResultCallback) this.callback;
        // Both fields are required along with code 0; if either is missing, errorMsg goes to
        // onError even though the code signals success.
        if (errorMsg.getErrorCode() == 0  && responseObject.has("page_index")
                && responseObject.has("total_page")) {
            // getInt also converts numeric strings, but it throws JSONException when a value
            // cannot be read as an int, which ends parse without a callback.
            int pageIndex = responseObject.getInt("page_index");
            int totalPage = responseObject.getInt("total_page");
            GetPageIndexResult result = new GetPageIndexResult();
            result.setPageIndex(pageIndex);
            result.setTotalPage(totalPage);
            callback.onSuccess(result);
        }else{
            callback.onError(errorMsg);
        }
    }
}
