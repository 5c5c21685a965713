/*
 * Base class for handlers of JSON replies and notifications coming from the native client. parse
 * must run first in every subclass: it reads the sequence id, takes the matching pending callback
 * out of CallbackHandler, builds the error code and text from the "ret" block, and loads the
 * logged-in user. Subclasses then read the protected fields callback, errorMsg and me to choose
 * between onSuccess and onError. A return code of 10003 also pushes a disconnected status to the
 * connection listener. Static helpers build small JSON strings and give access to the NativeClient
 * listeners.
 */
package com.zalmevel.teams.imlib.callbackparser;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.constant.ConnectionStatus;
import com.zalmevel.teams.imlib.CallbackHandler;
import com.zalmevel.teams.imlib.IConnectionStatusListener;
import com.zalmevel.teams.imlib.IReceiveMessageListener;
import com.zalmevel.teams.imlib.NativeClient;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.User;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackParser {
    public final static String TAG = "CallbackParser";
    /**
     * Pending callback for this reply, or null when no callback was registered under the sequence
     * id.
     */
    protected Object callback;
    protected long seqId;
    protected ErrorMsg errorMsg;
    protected User me;

    /**
     * The callback is removed right after it is looked up, so each sequence id is delivered at
     * most once; a second reply with the same id finds no callback.
     */
    public void parse(JSONObject json) throws JSONException, RemoteException {
        seqId = getSeqId(json);
        callback = CallbackHandler.getCallback(seqId);
        CallbackHandler.unregisterCallback(seqId);
        errorMsg = getResultMsg(json);
        me = CallbackHandler.getLoginUser();
        // Code 10003 makes the parser report DISCONNECTED to the connection listener as well as
        // return the error to the caller.
        if (errorMsg.getErrorCode() == 10003) {
            WLog.e(TAG, this.getClass().getSimpleName()+" return 10003");
            getConnectionStatusListener().onChanged(ConnectionStatus.DISCONNECTED.getValue());
        }
    }

    /**
     * A reply without "imcbseqid" yields 0, which is then used as the lookup key.
     */
    protected static long getSeqId(JSONObject json) throws JSONException {
        long SeqId = 0;
        if (!json.has("imcbseqid")) {
            return SeqId;
        }
        return json.getLong("imcbseqid");
    }


    /**
     * Missing "ret" gives code -1 with the default text. Code 0 gives empty text. A non-zero code
     * uses "ret_msg" when present; otherwise it uses the text from CallbackHandler, or an empty
     * string when that lookup returns nothing. If the JSON is malformed, the values set so far are
     * kept. For example, when "ret" is not an object, the result is -1 with the default text.
     */
    protected static ErrorMsg getResultMsg(JSONObject json) {
        int retCode = -1;
        String msg_text = "内部解析错误！";
        try {
            if (json.has("ret")) {
                JSONObject jObj = json.getJSONObject("ret");
                retCode = jObj.getInt("ret");
                if (0 == retCode) {
                    msg_text = "";
                } else {
                    if (jObj.has("ret_msg")) {
                        msg_text = jObj.getString("ret_msg");
                    } else {
                        msg_text = CallbackHandler.getErrorMsgFromCode(retCode);
                        if (TextUtils.isEmpty(msg_text)) {
                            msg_text = "";
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ErrorMsg(retCode, msg_text);
    }

    /**
     * A message counts as the user's own only when both the sender cid and the sender uid match
     * the logged-in user.
     */
    protected boolean isFromMe(Message ms) {
        if (null == ms) {
            return false;
        }
        //判断消息发送人是否为自己。
        return TextUtils.equals(ms.getFrom_cid(), me.getCid()) &&
                TextUtils.equals(ms.getFrom_uid(), me.getUid());
    }

    /**
     * Only messages whose client status is 0 are included. For statuses 0, 1 and 0, the JSON array
     * holds two server message ids.
     */
    public static String getJsonMsgidList(List<Message> msgList) {
        JSONArray array = new JSONArray();
        for (Message msg : msgList) {
            if (msg.getCli_msg_status() == 0) {
                array.put(msg.getSer_msgid());
            }
        }
        return array.toString();
    }

    /**
     * For groupId 42 this returns {"groups":[{"group":42}]}.
     */
    public String getJsgroups(long groupId) {
        JSONObject groups = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("group", groupId);
            array.put(0, object);
            groups.put("groups", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groups.toString();
    }

    public static IConnectionStatusListener getConnectionStatusListener() {
        return NativeClient.getConnectionStatusListener();
    }

    public static IReceiveMessageListener getReceiveMessageListener() {
        return NativeClient.getReceiveMessageListener();
    }
}
