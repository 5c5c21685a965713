/*
 * Reads a single-chat read notice from the info object, pulling out the user and the
 * cls_unreadcount flag, and forwards both to onSingleChatMarkRead.
 */
package com.zalmevel.teams.imlib.callbackparser.singlechat;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊已读回调
 * 
 * @ClassName: NotifySingleChatMarkReadParser
 * 
 */
public class NotifySingleChatMarkReadParser extends CallbackParser {

	@Override
	public void parse(JSONObject jo) throws JSONException, RemoteException {
		super.parse(jo);
		if (jo.has("info")) {
			JSONObject infoObject = jo.getJSONObject("info");
			User user = GsonUtil.getObject(new JSONObject(infoObject.toString()).getJSONObject("user").toString(),
					User.class);
			// getBoolean throws JSONException when cls_unreadcount is missing, so an info object
			// without it ends parse before the listener is called.
			boolean unreadchanged = new JSONObject(infoObject.toString()).getBoolean("cls_unreadcount");
			// The listener is called only when the user parsed and has a non-empty uid and cid.
			if (null != user)
				if (!TextUtils.isEmpty(user.getUid()) && !TextUtils.isEmpty(user.getCid()))
					getReceiveMessageListener().onSingleChatMarkRead(user, unreadchanged);
		}
	}
}
