/*
 * Parses a sync of one-to-one chat messages into a SyncMessageResult, adding read status when the
 * response holds exactly one chat with messages. parse splits that chat's messages by isFromMe,
 * sends a read-status request through IMEngine under a fresh sequence id, and registers
 * SingleMsgReadStatusCallback under that id. That callback updates the same Message objects it was
 * given and then hands the result to the original callback. Every other response is reported at
 * once.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;

import androidx.collection.ArrayMap;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.im.core.IMEngine;
import com.zalmevel.teams.imlib.CallbackHandler;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GetSigMsgReadStatusResult;
import com.zalmevel.teams.imlib.callback.result.SyncMessageResult;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.Msg;
import com.zalmevel.teams.imlib.module.SingleChatData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多会话聊天消息同步回调解析
 */
public class SyncMultiSingleMsgCallbackParser extends CallbackParser {

    public SyncMultiSingleMsgCallbackParser() {
        super();
    }

    public void parse(JSONObject responseObject) throws JSONException, RemoteException {
        super.parse(responseObject);
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        WLog.d(TAG, "SyncMultiSingleMsgCallbackParser...");
        ResultCallback callback = (ResultCallback) this.callback;
        // Codes 0 and 10003 both take the success path, and every other code goes straight to
        // onError.
        if(errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003){
            SyncMessageResult result = new SyncMessageResult();
            if (responseObject.has("datas")) {
                ArrayList<SingleChatData> chats = GsonUtil.getObjects(responseObject.getJSONArray("datas").toString(),
                        SingleChatData.class);
                // 他人发的单会话
                ArrayList<Message> otherMessages = new ArrayList<>();
                // 自己聊天窗口发的单会话
                ArrayList<Message> selfMessages = new ArrayList<>();
                // True only for a single chat whose datas list is present. Example: two chats give
                // false, so no message is sorted and the result is reported without a read-status
                // request.
                boolean isChatWithMyselfs = chats.size() == 1 && chats.get(0).getDatas() != null;
                // With no chats, the id fields fall back to empty strings; they are then unused
                // because no request is made.
                String chatId = chats.size() > 0 ? chats.get(0).getFrom_cid() : "";
                String fromUserId = chats.size() > 0 ? chats.get(0).getFrom_uid() : "";
                for (SingleChatData data : chats) {
                    if (data.getDatas() != null) {
                        for (Message message : data.getDatas()) {
                            // Every message's msg string is decoded into a Msg, whether or not it
                            // is sorted below.
                            Msg msg = GsonUtil.getObject(message.getMsg(), Msg.class);
                            message.setMsgO(msg);
                            if (isChatWithMyselfs) {
                                if (!isFromMe(message)) {
                                    // Messages from others start out read, and the read-status
                                    // callback later clears the flag for ids returned in
                                    // recv_msgids.
                                    message.setRead_status(true);
                                    otherMessages.add(message);
                                } else {
                                    selfMessages.add(message);
                                }
                            }
                        }

                    }
                }
                // A missing or false is_last_page both yield false, while is_sequence is set only
                // when present, so the result otherwise keeps its own default.
                if (responseObject.has("is_last_page") && responseObject.getBoolean("is_last_page")) {
                    result.setLastPage(true);
                } else {
                    result.setLastPage(false);
                }
                if (responseObject.has("is_sequence")) {
                    result.setSequence(responseObject.getBoolean("is_sequence"));
                }
                result.setChats(chats);
                WLog.d(TAG, "SyncMultiSingleMsgCallbackParser... 他人 size：" + otherMessages.size()
                        + "，自己 size：" + selfMessages.size());
                if (isChatWithMyselfs) {
                    // One sequence id keys both the IMEngine request and the registered callback.
                    long seq_id = IMEngine.getInstance().GetSeqId();
                    // 帮助消息
                    if (chatId.equals("10000") && fromUserId.equals("10000")) {
                        // With nothing from others to query, the result is reported at once and no
                        // callback is registered.
                        if (otherMessages.isEmpty()) {
                            callback.onSuccess(result);
                            return;
                        }
                        IMEngine.getInstance().GetHelperMsgReadStatusByMsgid(seq_id, "", getJsonMsgidList(otherMessages));
                    } else {
                        if (otherMessages.isEmpty() && selfMessages.isEmpty()) {
                            callback.onSuccess(result);
                            return;
                        } else {
                            // A chat whose cid and uid match me skips the query and reports the
                            // result as is.
                            if (chatId.equals(me.getCid()) && fromUserId.equals(me.getUid())) {
                                callback.onSuccess(result);
                                return;
                            }
                        }
                        // 自己的消息用来拉取未读，他人的消息用来上报已读
                        IMEngine.getInstance().GetSigMsgReadStatusByMsgid(seq_id, chatId, fromUserId,
                                getJsonMsgidList(selfMessages), getJsonMsgidList(otherMessages));
                    }
                    // Reached only after a request was sent; this callback, not the original one,
                    // finishes the flow.
                    CallbackHandler.registerCallback(seq_id, new SingleMsgReadStatusCallback(otherMessages,
                            selfMessages, callback, result));
                } else {
                    callback.onSuccess(result);
                }
            }else{
                // A successful response without datas still succeeds, with an empty chat list.
                result.setChats(new ArrayList<SingleChatData>());
                callback.onSuccess(result);
            }
        }else{
            callback.onError(errorMsg);
        }
    }

    /**
     * 描述：handler同步单条消息成功之后的回调（设置单会话消息是否已读）
     */
    private static class SingleMsgReadStatusCallback extends ResultCallback<GetSigMsgReadStatusResult> {
        private ArrayList<Message> othersMessages;// 他人聊天窗口
        private ArrayList<Message> selfMessages;// 自己聊天窗口
        /**
         * Receives the SyncMessageResult that parse built, and both outcomes of the status query
         * forward it here.
         */
        private ResultCallback<SyncMessageResult> resultCallback;
        private SyncMessageResult resultObject;

        public SingleMsgReadStatusCallback(ArrayList<Message> othersMsgs, ArrayList<Message> selfMsgs, ResultCallback<SyncMessageResult> resultCallback, SyncMessageResult resultObject) {
            this.othersMessages = othersMsgs;
            this.selfMessages = selfMsgs;
            this.resultCallback = resultCallback;
            this.resultObject = resultObject;
        }

        @Override
        public void onSuccess(GetSigMsgReadStatusResult arg) {
            WLog.d(CallbackParser.TAG, "SyncMultiSingleMsgCallbackParser...GetSigMsgReadStatusByMsgid...onSuccess");
            List<GetSigMsgReadStatusResult.ReadStatus> readStatusList = arg.getDatas();
            List<String> recv_msgidList = arg.getRecv_msgids();

            // Server message ids map to whether their status equals 1. Own messages whose id is
            // absent or maps to false get unread_num 1, and the others get 0.
            Map<String, Boolean> readStatusMap = new ArrayMap<>();
            // 处理拉取自己的消息
            if (readStatusList != null && !readStatusList.isEmpty()) {
                for (GetSigMsgReadStatusResult.ReadStatus readStatus : readStatusList) {
                    // 已读标记
                    readStatusMap.put(readStatus.getMsgid(), readStatus.getStatus() == 1);
                }
            }
            for (Message message : selfMessages) {
                Boolean isRead = readStatusMap.get(message.getSer_msgid());
                // 判断是否已读 已读为0表示 0条未读
                message.setUnread_num((isRead != null && isRead) ? 0 : 1);
            }
            // 处理他人聊天窗口消息上报已读数据
            if (recv_msgidList != null && !recv_msgidList.isEmpty()) {
                // Only messages whose ser_msgid appears in recv_msgids get read_status reset to
                // false; the rest keep the true value set during parse.
                for (Message message : othersMessages) {
                    if (recv_msgidList.contains(message.getSer_msgid())) {
                        message.setRead_status(false);
                    }
                }
            }
            resultCallback.onSuccess(resultObject);
        }

        @Override
        public void onError(ErrorMsg arg) {
            WLog.d(CallbackParser.TAG, "SyncMultiSingleMsgCallbackParser...GetSigMsgReadStatusByMsgid...onError");
            // A failed status query still reports the sync result, leaving the flags as parse set
            // them.
            resultCallback.onSuccess(resultObject);
        }
    }
}
