package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import androidx.collection.ArrayMap;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.im.core.IMEngine;
import com.zalmevel.teams.imlib.CallbackHandler;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GetGroupMsgReadStatusResult;
import com.zalmevel.teams.imlib.callback.result.SyncGroupChatResult;
import com.zalmevel.teams.imlib.callbackparser.CallbackParser;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.GroupChat;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncGroupChatCallbackParser extends CallbackParser {

	private boolean isHelperGroup = false;

	/**
	 * Fills read state into the messages collected by parse, then hands the whole sync result on.
	 * A failed status request still delivers the result.
	 */
	private static class GroupChatReadStatusResultCallback extends ResultCallback<GetGroupMsgReadStatusResult> {

		private ArrayList<Message> othersList;
		private ArrayList<Message> selfList;
		private ResultCallback<SyncGroupChatResult> resultCallback;
		private SyncGroupChatResult resultObject;
		
		/**
		 * The lists hold the parsed Message instances that were also handed to the group chats, so
		 * changing them here is how resultObject gets its read state.
		 */
		private GroupChatReadStatusResultCallback(ArrayList<Message> othersList,
                                          ArrayList<Message> selfList, ResultCallback<SyncGroupChatResult> resultCallback,
                                          SyncGroupChatResult resultObject) {
			super();
			this.othersList = othersList;
			this.selfList = selfList;
			this.resultCallback = resultCallback;
			this.resultObject = resultObject;
		}
		
		@Override
		public void onSuccess(GetGroupMsgReadStatusResult result) {
			WLog.d(CallbackParser.TAG, "SyncGroupChatCallbackParser...GetGroupMsgReadStatusByMsgid...onSuccess");
			List<GetGroupMsgReadStatusResult.ReadStatus> datas = result.getDatas();
			List<String> recv_msgids = result.getRecv_msgids();

			Map<String, Integer> datasMap = new ArrayMap<>();
			if(datas != null && !datas.isEmpty()) {
				for (GetGroupMsgReadStatusResult.ReadStatus readStatus : datas) {
					datasMap.put(readStatus.getMsgid(), readStatus.getUnread_count());
				}
			}
			Integer unreadNumInteger = null;
			int unreadNum = 0;
			// Own messages take the unread count from datas. A message missing from datas gets 0.
			for(Message m : selfList) {
				unreadNumInteger = datasMap.get(m.getSer_msgid());
				unreadNum = unreadNumInteger != null ? unreadNumInteger.intValue() : 0;
				m.setUnread_num(unreadNum);
			}

			// Others' messages were set to read during parse. Only ids listed in recv_msgids are
			// turned back to unread. A null or empty list leaves them all read.
			if(recv_msgids != null && !recv_msgids.isEmpty()) {
				for (Message m : othersList) {
					if(recv_msgids.contains(m.getSer_msgid())) {
						m.setRead_status(false);
					}
				}
			}

			resultCallback.onSuccess(resultObject);
		}

		@Override
		public void onError(ErrorMsg errorMsg) {
			WLog.d(CallbackParser.TAG, "SyncGroupChatCallbackParser...GetGroupMsgReadStatusByMsgid...onError");
			// On error the result is still reported as success. Read state stays as parse left it:
			// others' messages read, own messages without an unread count.
			resultCallback.onSuccess(resultObject);
		}
		
	}
	
	public SyncGroupChatCallbackParser(boolean isHelperGroup) {
		super();
		this.isHelperGroup = isHelperGroup;
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException,
			RemoteException {
		super.parse(jsonObject);
		if(!(callback instanceof ResultCallback)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}
		WLog.d(TAG, "SyncGroupChatCallbackParser...");
		final ResultCallback<SyncGroupChatResult> resultCallback = (ResultCallback<SyncGroupChatResult>) callback;
		// 10003 and 10005 are not errors. Only 0 and 10003 have their datas read, so 10005 gives
		// an empty result.
		if(errorMsg.getErrorCode() != 0 && errorMsg.getErrorCode() != 10003 && errorMsg.getErrorCode() != 10005) {
			resultCallback.onError(errorMsg);
		} else {
			SyncGroupChatResult syncGroupChatResult = new SyncGroupChatResult();
			ArrayList<GroupChat> groupChatList = new ArrayList<>();
			syncGroupChatResult.setGroupChatList(groupChatList);

			String groupId = "";
			boolean canStatus = false;
			final ArrayList<Message> othersList = new ArrayList<>();
			final ArrayList<Message> selfList = new ArrayList<>();
			if(jsonObject.has("datas") &&
					(errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003)) {
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject groupChatJson = jsonArray.getJSONObject(i);
					groupId = groupChatJson.getString("group_id");
					// Entries whose nested ret.ret is not "0", or that have no datas, are left out
					// of the result.
					if(groupChatJson.getJSONObject("ret").getString("ret").equals("0")) {
						if(groupChatJson.has("datas")) {
							ArrayList<Message> messageList = GsonUtil.getObjects(groupChatJson.getJSONArray("datas").toString(), Message.class);
							canStatus |= messageList.size() > 0;
							for(Message m : messageList) {
								Msg msgObj = GsonUtil.getObject(m.getMsg(), Msg.class);
								m.setGroup_id(groupId);
								m.setMsgO(msgObj);
								if(!isFromMe(m)) {
									m.setRead_status(true);
									othersList.add(m);
								} else {
									selfList.add(m);
								}
							}
							Group group = new Group(groupId);
							GroupChat groupChat = new GroupChat(group, messageList);
							groupChatList.add(groupChat);
						}
					}
				}
			}

			boolean isLast;
			// A missing is_last_page means this single response is the whole result. No callback
			// is registered again for more pages.
			if(jsonObject.has("is_last_page")) {
				isLast = jsonObject.getBoolean("is_last_page");
			} else {
				isLast = true;
			}
			syncGroupChatResult.setLastPage(isLast);

			// If is_sequence is absent, the result keeps its own default.
			if(jsonObject.has("is_sequence")) {
				syncGroupChatResult.setSequence(jsonObject.getBoolean("is_sequence"));
			}



			WLog.d(TAG, "SyncGroupChatCallbackParser... 他人 size：" + othersList.size()
					+ "，自己 size：" + selfList.size());
			// The status request reuses this response's seq id, and its reply is handled by the
			// callback registered just after. A result without messages is delivered at once.
			if(canStatus) {
				if(isHelperGroup) {
					IMEngine.getInstance().GetHGroupMsgReadStatusByMsgid(seqId, groupId, getJsonMsgidList(selfList), getJsonMsgidList(othersList));
				} else {
					IMEngine.getInstance().GetGroupMsgReadStatusByMsgid(seqId, groupId, getJsonMsgidList(selfList), getJsonMsgidList(othersList));
				}
				WLog.d(TAG, "seq id: " + seqId + ", ");
				CallbackHandler.registerCallback(seqId, new GroupChatReadStatusResultCallback(othersList, selfList, resultCallback, syncGroupChatResult));
			} else {
				resultCallback.onSuccess(syncGroupChatResult);
			}

		}

	}

}
