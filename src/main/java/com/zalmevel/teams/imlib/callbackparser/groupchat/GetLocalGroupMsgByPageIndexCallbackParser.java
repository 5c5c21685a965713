/*
 * Parses one page of stored group messages into a GetGroupChatResult carrying the page index, the
 * total page count, and one GroupChat per group whose nested ret is "0". Each group's messages get
 * their group_id set and their msg string decoded into a Msg, so callers get both the raw and the
 * parsed form.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GetGroupChatResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.GroupChat;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.Msg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页拉取所有群消息
 */
public class GetLocalGroupMsgByPageIndexCallbackParser extends CallbackParser {
    public void parse(JSONObject responseObject) throws JSONException, RemoteException {
        super.parse(responseObject);
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        ResultCallback callback = (ResultCallback) this.callback;
        // All three of datas, cur_page_index and total_page are required; if any one is missing, a
        // zero code still ends in onError.
        if (errorMsg.getErrorCode() == 0 && responseObject.has("datas")
                && responseObject.has("cur_page_index")
                && responseObject.has("total_page")) {
            GetGroupChatResult result = new GetGroupChatResult();
            ArrayList<GroupChat> dataList = new ArrayList<>();
            // The list is attached before it is filled, and groups are added to that same list in
            // the loop below.
            result.setGroupChatList(dataList);
            int index = responseObject.getInt("cur_page_index");
            int totalPage = responseObject.getInt("total_page");
            result.setCurrentPageIndex(index);
            result.setTotalPage(totalPage);

            JSONArray jsonArray = responseObject.getJSONArray("datas");
            for (int i = 0; i < jsonArray.length(); i++) {
                String groupid = jsonArray.getJSONObject(i).getString("group_id");

                // ret is compared as a string, so a group with any other ret is left out of the
                // page. Example: entries with ret "0", "1" and "0" produce two GroupChat objects.
                if (jsonArray.getJSONObject(i)
                        .getJSONObject("ret").getString("ret").equals("0")) {

                    String msgLs = jsonArray.getJSONObject(i).getJSONArray("datas").toString();
                    ArrayList<Message> messageList;
                    messageList = GsonUtil.getObjects(msgLs, Message.class);
                    for (Message message : messageList) {
                        Msg msg = GsonUtil.getObject(message.getMsg(), Msg.class);
                        // Each message is tagged with the enclosing entry's group_id.
                        message.setGroup_id(groupid);
                        message.setMsgO(msg);
                    }
                    dataList.add(new GroupChat(new Group(groupid), messageList));
                }
            }
            callback.onSuccess(result);
        } else {
            callback.onError(errorMsg);
        }
    }
}
