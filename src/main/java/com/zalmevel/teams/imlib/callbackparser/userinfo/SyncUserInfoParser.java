/*
 * Turns a user-info sync response into a List of UserDetail for a ResultCallback. Code 0 yields
 * the decoded datas, or an empty list when the key is missing. Any other code yields onError with
 * errorMsg.
 */
package com.zalmevel.teams.imlib.callbackparser.userinfo;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.UserDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步用户信息
 */
public class SyncUserInfoParser extends CallbackParser {

	@Override
	public void parse(JSONObject jsonObject) throws JSONException,
			RemoteException {
		super.parse(jsonObject);
		// A null callback or one of another type is logged and the response is dropped.
		if (!(this.callback instanceof ResultCallback<?>)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}
		ResultCallback<List<UserDetail>> resultCallback = (ResultCallback<List<UserDetail>>) this.callback;
		try {
			// With code 0 but no datas key, onSuccess is called with an empty list.
			if (errorMsg.getErrorCode() == 0 && jsonObject.has("datas")) {
				String datas = jsonObject.getJSONArray("datas").toString();
				List<UserDetail> lists = GsonUtil.getObjects(datas, UserDetail.class);
				resultCallback.onSuccess(lists);
			} else if (errorMsg.getErrorCode() == 0) {
				resultCallback.onSuccess(new ArrayList<UserDetail>());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resultCallback.onError(null);
		}
		// A non-zero code goes to onError alone; the datas branch above runs only for code 0.
		if (errorMsg.getErrorCode() != 0) {
			resultCallback.onError(errorMsg);
		}
	}

}
