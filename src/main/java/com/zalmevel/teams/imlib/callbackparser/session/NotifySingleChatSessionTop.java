/*
 * Reads a single chat pin notice: the "user" object inside "info" and its top_status. It reports
 * them through onSingleChatSessionTop only when the user parsed with both a uid and a cid.
 */
package com.zalmevel.teams.imlib.callbackparser.session;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callback.result.SingleChatSessionTopResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：单人聊天置顶回调处理
 */
public class NotifySingleChatSessionTop extends CallbackParser
{
    @Override
    public void parse(JSONObject callbackJson) throws JSONException, RemoteException {
        super.parse(callbackJson);
        if (callbackJson.has("info")) {
            JSONObject jsonObject = new JSONObject(callbackJson.getJSONObject("info").toString());
            // A missing "user" object makes getJSONObject throw a JSONException, which goes to the
            // caller.
            User user = GsonUtil.getObject(jsonObject.getJSONObject("user").toString(), User.class);
            // top_status is read before the user is checked, so if it is missing the whole parse
            // fails, even for a valid user.
            int top_status = new JSONObject(callbackJson.getJSONObject("info").toString()).getInt("top_status");
            // A user with an empty uid or cid is dropped silently, and no result is sent.
            if (user != null && !TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getCid())) {
                getReceiveMessageListener().onSingleChatSessionTop(new SingleChatSessionTopResult(user, top_status));
            }
        }
    }
}
