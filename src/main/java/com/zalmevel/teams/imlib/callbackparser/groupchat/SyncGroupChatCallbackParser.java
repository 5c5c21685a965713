/*
 * Parses a single group-chat sync response into one SyncGroupChatResult, splitting each group's
 * messages into others' and own, and holds delivery until their read status has been merged. One
 * status request is sent per group that has messages, all under the response's own seq id, and a
 * single GroupChatReadStatusResultCallback registered under that id takes every reply. That
 * callback holds the whole response's own and others' message lists, updates them on each reply,
 * and counts replies down to zero before passing the result to the caller's ResultCallback. A
 * response with no messages goes to the caller at once.
 */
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

	/**
	 * Fixed at construction; picks the helper-group read-status request over the normal one.
	 */
	private boolean isHelperGroup = false;

	/**
	 * Its lists hold the same Message objects parse put into the result's group chats, across all
	 * groups of the response.
	 */
	private static class GroupChatReadStatusResultCallback extends ResultCallback<GetGroupMsgReadStatusResult> {

		private ArrayList<Message> othersList;
		private ArrayList<Message> selfList;
		private ResultCallback<SyncGroupChatResult> resultCallback;
		private SyncGroupChatResult resultObject;
		private long seqId;
		/**
		 * Replies still expected; it starts at the number of groups with messages, so it is at
		 * least 1 whenever this callback is registered.
		 */
		private int replies;
		/**
		 * Stays false until the first onSuccess has finished its pass over own messages.
		 */
		private boolean answered;
		
		private GroupChatReadStatusResultCallback(ArrayList<Message> othersList,
                                          ArrayList<Message> selfList, ResultCallback<SyncGroupChatResult> resultCallback,
                                          SyncGroupChatResult resultObject, long seqId, int replies) {
			super();
			this.othersList = othersList;
			this.selfList = selfList;
			this.resultCallback = resultCallback;
			this.resultObject = resultObject;
			this.seqId = seqId;
			this.replies = replies;
		}
		
		@Override
		public void onSuccess(GetGroupMsgReadStatusResult result) {
			WLog.d(CallbackParser.TAG, "SyncGroupChatCallbackParser...GetGroupMsgReadStatusByMsgid...onSuccess");
			List<GetGroupMsgReadStatusResult.ReadStatus> datas = result.getDatas();
			List<String> recv_msgids = result.getRecv_msgids();

			// Unread counts keyed by server msgid; if datas repeats a msgid, the later entry wins.
			Map<String, Integer> datasMap = new ArrayMap<>();
			if(datas != null && !datas.isEmpty()) {
				for (GetGroupMsgReadStatusResult.ReadStatus readStatus : datas) {
					datasMap.put(readStatus.getMsgid(), readStatus.getUnread_count());
				}
			}
			Integer unreadNumInteger = null;
			int unreadNum = 0;
			// Own messages take the unread count from datas. A message missing from datas gets 0 at
			// the first reply; a later reply, for another group, leaves it as it is.
			for(Message m : selfList) {
				unreadNumInteger = datasMap.get(m.getSer_msgid());
				unreadNum = unreadNumInteger != null ? unreadNumInteger.intValue() : 0;
				if(unreadNumInteger != null || !answered) {
					m.setUnread_num(unreadNum);
				}
			}
			answered = true;

			// The check runs over every group's others' messages, not only the replying group's.
			if(recv_msgids != null && !recv_msgids.isEmpty()) {
				for (Message m : othersList) {
					if(recv_msgids.contains(m.getSer_msgid())) {
						m.setRead_status(false);
					}
				}
			}

			// Each group's reply comes under the same seq id, and its parser unregisters this
			// callback: while other groups are still to answer, it is registered again and waits.
			if(--replies > 0) {
				CallbackHandler.registerCallback(seqId, this);
				return;
			}
			// Only the reply that brings replies to zero, success or error, delivers the result,
			// so it is delivered once.
			resultCallback.onSuccess(resultObject);
		}

		@Override
		public void onError(ErrorMsg errorMsg) {
			WLog.d(CallbackParser.TAG, "SyncGroupChatCallbackParser...GetGroupMsgReadStatusByMsgid...onError");
			// On error the result is still reported as success. The failed group's read state stays
			// as parse left it: others' messages read, own messages without an unread count.
			if(--replies > 0) {
				CallbackHandler.registerCallback(seqId, this);
				return;
			}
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
		// Only ResultCallback is tested; its result type is taken on trust by this unchecked cast.
		final ResultCallback<SyncGroupChatResult> resultCallback = (ResultCallback<SyncGroupChatResult>) callback;
		// Codes 0, 10003 and 10005 take the success path; only 0 and 10003 read datas, so 10005
		// gives an empty group list.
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
			// Per group with messages: its id, its own message ids and the others' message ids.
			ArrayList<String[]> statusGroups = new ArrayList<>();
			if(jsonObject.has("datas") &&
					(errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003)) {
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject groupChatJson = jsonArray.getJSONObject(i);
					groupId = groupChatJson.getString("group_id");
					if(groupChatJson.getJSONObject("ret").getString("ret").equals("0")) {
						if(groupChatJson.has("datas")) {
							ArrayList<Message> messageList = GsonUtil.getObjects(groupChatJson.getJSONArray("datas").toString(), Message.class);
							canStatus |= messageList.size() > 0;
							// These sizes, taken before this group's loop, mark where its messages
							// start in the shared lists, so the subList views below cover this
							// group alone.
							int selfStart = selfList.size();
							int othersStart = othersList.size();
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
							// The id strings are built now, while the subList views are still
							// usable; later adds to the backing lists make those views throw on
							// use. A group with an empty datas array gets a GroupChat but no
							// request and no count in replies.
							if(messageList.size() > 0) {
								statusGroups.add(new String[] {groupId, getJsonMsgidList(selfList.subList(selfStart, selfList.size())),
										getJsonMsgidList(othersList.subList(othersStart, othersList.size()))});
							}
							Group group = new Group(groupId);
							GroupChat groupChat = new GroupChat(group, messageList);
							groupChatList.add(groupChat);
						}
					}
				}
			}

			boolean isLast;
			if(jsonObject.has("is_last_page")) {
				isLast = jsonObject.getBoolean("is_last_page");
			} else {
				// A missing is_last_page counts as last here, and this parser never registers the
				// caller's callback again.
				isLast = true;
			}
			syncGroupChatResult.setLastPage(isLast);

			// When is_sequence is absent the result keeps its default.
			if(jsonObject.has("is_sequence")) {
				syncGroupChatResult.setSequence(jsonObject.getBoolean("is_sequence"));
			}



			WLog.d(TAG, "SyncGroupChatCallbackParser... 他人 size：" + othersList.size()
					+ "，自己 size：" + selfList.size());
			// Each group's status request, with that group's id and messages, reuses this
			// response's seq id, and the replies are handled by the callback registered just after.
			// A result without messages is delivered at once.
			if(canStatus) {
				for(String[] statusGroup : statusGroups) {
					if(isHelperGroup) {
						IMEngine.getInstance().GetHGroupMsgReadStatusByMsgid(seqId, statusGroup[0], statusGroup[1], statusGroup[2]);
					} else {
						IMEngine.getInstance().GetGroupMsgReadStatusByMsgid(seqId, statusGroup[0], statusGroup[1], statusGroup[2]);
					}
				}
				WLog.d(TAG, "seq id: " + seqId + ", ");
				// Example: three groups with messages send three requests; replies starts at 3,
				// the first two replies register the callback again, and the third delivers.
				CallbackHandler.registerCallback(seqId, new GroupChatReadStatusResultCallback(othersList, selfList, resultCallback, syncGroupChatResult, seqId, statusGroups.size()));
			} else {
				// Also reached for code 10005, or when every group entry failed or had no
				// messages.
				resultCallback.onSuccess(syncGroupChatResult);
			}

		}

	}

}
