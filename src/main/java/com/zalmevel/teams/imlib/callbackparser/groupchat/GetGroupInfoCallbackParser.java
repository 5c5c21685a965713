/*
 * Parses a group-info response into a list of Group objects for the ResultCallback, treating three
 * error codes as success.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.Group;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群聊信息结果回调解析
 */
public class GetGroupInfoCallbackParser extends CallbackParser {

	public GetGroupInfoCallbackParser() {
		super();
	}

	public void parse(JSONObject responseData) throws JSONException, RemoteException {
		super.parse(responseData);
        if (!(callback instanceof ResultCallback)) {
            WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
            return;
        }
        WLog.d(TAG, "---> getGroupInfo -> parse");
        ResultCallback callbackListener = (ResultCallback) callback;
        // Codes 0, 10003 and 10005 all end in onSuccess. For 10005 the datas array is ignored, so
        // the list is always empty.
        if(errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003 || errorMsg.getErrorCode() == 10005){
            // Starting with an empty list means that a missing datas field still yields an empty
            // list rather than null.
            ArrayList<Group> groups = new ArrayList<>();
            if (responseData.has("datas") && (errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003)) {
                String group_ret = responseData.getJSONArray("datas").toString();
                // 此处是解过 一层json 数组 之后的字符串
                groups = GsonUtil.getObjects(group_ret, Group.class);
            }
            // The list is passed through the raw type, so the callback receives an ArrayList of
            // Group.
            callbackListener.onSuccess(groups);
        }else{
            callbackListener.onError(errorMsg);
        }

	}
}
