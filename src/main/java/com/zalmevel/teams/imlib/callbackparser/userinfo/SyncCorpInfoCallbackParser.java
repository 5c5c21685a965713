/*
 * Turns a corporation-info sync response into a List of CorpInfo for a ResultCallback. Code 0 is
 * success and any other code passes errorMsg to onError.
 */
package com.zalmevel.teams.imlib.callbackparser.userinfo;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.CorpInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步企业信息
 */
public class SyncCorpInfoCallbackParser extends CallbackParser {

	@Override
	public void parse(JSONObject jsonObject) throws JSONException, RemoteException {
		super.parse(jsonObject);
		// A null callback or one of another type is logged and the response is dropped.
		if (!(this.callback instanceof ResultCallback<?>)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}

		ResultCallback<List<CorpInfo>> resultCallback = (ResultCallback<List<CorpInfo>>) this.callback;
		if (errorMsg.getErrorCode() == 0) {
			// With code 0 but no datas key, onSuccess is called with an empty list.
			if (jsonObject.has("datas")) {
				// The datas array is turned back into text so Gson can map each element to a
				// CorpInfo.
				String datas = jsonObject.getJSONArray("datas").toString();
				List<CorpInfo> lists = GsonUtil.getObjects(datas, CorpInfo.class);
				resultCallback.onSuccess(lists);
			} else {
				resultCallback.onSuccess(new ArrayList<CorpInfo>());
			}
		} else {
			resultCallback.onError(errorMsg);
		}
	}

}
