/*
 * Handles a page of locally stored chat data. After the base parse, a zero code with both page
 * fields present builds a GetLocalChatResult with the page numbers. It adds the "datas" sessions
 * when present, after each message's raw msg JSON has been parsed into a Msg object. Anything else
 * goes to onError.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GetLocalChatResult;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.Msg;
import com.zalmevel.teams.imlib.module.SingleChatData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLocalDataCallbackParser extends CallbackParser {
    @SuppressWarnings("unchecked")
    @Override
    public void parse(JSONObject json) throws JSONException, RemoteException {
        super.parse(json);
        if (callback instanceof ResultCallback<?>) {
            ResultCallback<GetLocalChatResult> resultCallback = (ResultCallback<GetLocalChatResult>) callback;
            // Missing either page field is treated as a failure even when the code is 0, so the
            // caller gets errorMsg with an empty text.
            if (0 == errorMsg.getErrorCode() && json.has("cur_page_index") && json.has("total_page")) {
                long currentPage = json.getLong("cur_page_index");
                long totalPage = json.getLong("total_page");
                GetLocalChatResult getLocalChatResult = new GetLocalChatResult();
                // "datas" is optional; without it the result carries page numbers only.
                if (json.has("datas")) {
                    ArrayList<SingleChatData> message = GsonUtil.getObjects(json.getJSONArray("datas").toString(), SingleChatData.class);
                    // Must run before the list is handed out so that callers can read each
                    // message's parsed Msg.
                    initMsgMmessage(message);
                    getLocalChatResult.setData(message);
                }
                getLocalChatResult.setCurrentPage(currentPage);
                getLocalChatResult.setTotalPage(totalPage);
                resultCallback.onSuccess(getLocalChatResult);
            } else {
                resultCallback.onError(errorMsg);
            }
        } else {
            WLog.e("callback 提取错误: " + (null == callback ? "callback is null" : callback.toString()));
            return;
        }
    }

    /**
     * Walks every session and every message in it, replacing nothing but setting msgO from the
     * message's JSON string; sessions with null data are skipped.
     */
    private void initMsgMmessage(ArrayList<SingleChatData> singleChatData) {
        for (SingleChatData singleChat : singleChatData) {
            if (singleChat.getDatas() != null) {
                List<Message> list = singleChat.getDatas();
                for (Message message : list) {
                    Msg msgO = GsonUtil.getObject(message.getMsg(), Msg.class);
                    message.setMsgO(msgO);
                }
            }
        }
    }
}
