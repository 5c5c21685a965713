/*
 * Completes a system-message type request by mapping the types array to a list of SysType and
 * passing it to a ResultCallback.
 */
package com.zalmevel.teams.imlib.callbackparser.sys;

import android.os.RemoteException;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.SysType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据类型ID获取类型信息
 * ClassName:	GetSysMsgTypeListCallbackParser   
 */
@Deprecated
public class GetSysMsgTypeListCallbackParser extends CallbackParser {
	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		super.parse(jo);
		// A missing or non-ResultCallback callback is only logged, and parse returns without
		// checking the error code.
		if (!(callback instanceof ResultCallback<?>)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}

		ResultCallback<List<SysType>> scb = (ResultCallback<List<SysType>>) callback;

		// 10003、10005 不按错误处理, 10005 不回调数据
		if (errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003 || errorMsg.getErrorCode() == 10005) {
			// Only codes 0 and 10003 deliver the list. A 10005 code, or a reply without types,
			// triggers neither onSuccess nor onError.
			if (jo.has("types") && (errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003)) {
				List<SysType> infos = GsonUtil.getObjects(jo.getJSONArray("types").toString(),SysType.class);
				scb.onSuccess(infos);
			}
		} else {
			scb.onError(errorMsg);
		}
	}
}
