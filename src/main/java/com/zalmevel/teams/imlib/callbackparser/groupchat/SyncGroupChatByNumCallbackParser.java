/*
 * Parses one page of a paged group-chat sync response, splitting each group's messages into
 * others' and own, and asks the engine for their read status before the page is handed to a
 * GroupMsgMultiCallback. Pages are stored in that callback by index, and a page is delivered only
 * once its status has been merged and the page before it is ready, so pages arrive in order even
 * when status replies do not. A running status seq id carries over between pages: each page takes
 * the next id, and its index is that id minus the response seq id minus one. While is_last_page is
 * false, the caller's callback is registered again under the response seq id.
 */
package com.zalmevel.teams.imlib.callbackparser.groupchat;

import android.os.RemoteException;

import androidx.collection.ArrayMap;

import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.im.core.IMEngine;
import com.zalmevel.teams.imlib.CallbackHandler;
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

public class SyncGroupChatByNumCallbackParser extends CallbackParser {
	public static final String TAG = SyncGroupChatByNumCallbackParser.class.getSimpleName();
	/**
	 * Fixed at construction; picks the helper-group read-status request over the normal one.
	 */
	private boolean isHelperGroup = false;
	private long getStatusSeqId = 0;		//seq id for read-status requests, incremented once per page

	public SyncGroupChatByNumCallbackParser(boolean isHelperGroup) {
		super();
		this.isHelperGroup = isHelperGroup;
	}

	@Override
	public void parse(JSONObject jsonObject) throws JSONException, RemoteException {
		// The incoming seq id is compared before super.parse runs; when it differs from the field,
		// the status counter restarts at it, so that page's status request uses seq id + 1.
		long seqId = getSeqId(jsonObject);
		if(this.seqId != seqId) {
			getStatusSeqId = seqId;
		}
		super.parse(jsonObject);
		// Paging needs addResult, setReady, isReady and getResult, so any other callback type is
		// only logged and nothing is delivered.
		if(!(callback instanceof GroupMsgMultiCallback)) {
			WLog.e("callback 提取错误: " + (callback == null ? "callback is null" : callback.toString()));
			return;
		}
		final GroupMsgMultiCallback resultCallback = ((GroupMsgMultiCallback) callback);
		// Codes 0, 10003 and 10005 take the success path; only 0 and 10003 read datas, so 10005
		// yields a page with an empty group list.
		if(errorMsg.getErrorCode() != 0 && errorMsg.getErrorCode() != 10003 && errorMsg.getErrorCode() != 10005) {
			resultCallback.onError(errorMsg);
		} else {
			SyncGroupChatResult syncGroupChatResult = new SyncGroupChatResult();
			ArrayList<GroupChat> groupChatList = new ArrayList<>();
			syncGroupChatResult.setGroupChatList(groupChatList);

			String groupId = "";
			boolean canStatus = false;
			ArrayList<Message> othersList = new ArrayList<>();
			ArrayList<Message> selfList = new ArrayList<>();
			if(jsonObject.has("datas") &&
					(errorMsg.getErrorCode() == 0 || errorMsg.getErrorCode() == 10003)) {
				JSONArray jsonArray = jsonObject.getJSONArray("datas");
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject groupChatJson = jsonArray.getJSONObject(i);
					groupId = groupChatJson.getString("group_id");
					// An entry whose own ret is not "0", or that has no datas, adds nothing to the
					// page.
					if(groupChatJson.getJSONObject("ret").getString("ret").equals("0")) {
						if(groupChatJson.has("datas")) {
							ArrayList<Message> messageList = GsonUtil.getObjects(groupChatJson.getJSONArray("datas").toString(), Message.class);
							canStatus |= messageList.size() > 0;
							for(Message m : messageList) {
								Msg msgObj = GsonUtil.getObject(m.getMsg(), Msg.class);
								m.setGroup_id(groupId);
								m.setMsgO(msgObj);
								// Others' messages start as read and are marked unread later if
								// the status reply lists them; own messages are collected so their
								// unread counts can be asked for.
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
            // Unlike the non-paged parser, a missing is_last_page counts as not last, which keeps
            // the callback registered.
            if(jsonObject.has("is_last_page")) {
                isLast = jsonObject.getBoolean("is_last_page");
            } else {
                isLast = false;
            }
            if(!isLast) {
                //重新注册这个回调
                CallbackHandler.registerCallback(this.seqId, this.callback);
            }

			syncGroupChatResult.setLastPage(isLast);

			boolean isSequence = jsonObject.has("is_sequence") && jsonObject.getBoolean("is_sequence");
			syncGroupChatResult.setSequence(isSequence);

			// Every page is stored and indexed for the ordered delivery below. A page without
			// messages asks no read status: it is ready at once and passed on after the pages before it.
			if(canStatus) {
				resultCallback.addResult(syncGroupChatResult);
				// Advancing first means the status request never reuses the page response's own
				// seq id.
				getStatusSeqId++;
				if(isHelperGroup) {
					IMEngine.getInstance().GetHGroupMsgReadStatusByMsgid(getStatusSeqId, groupId, getJsonMsgidList(selfList), getJsonMsgidList(othersList));
				} else {
					IMEngine.getInstance().GetGroupMsgReadStatusByMsgid(getStatusSeqId, groupId, getJsonMsgidList(selfList), getJsonMsgidList(othersList));
				}
				// Example: with response seq id 100 and the counter at 100, the first page asks
				// under 101 and gets index 0, the second under 102 and index 1.
				CallbackHandler.registerCallback(getStatusSeqId, new GroupMsgStatusMultiResultCallback((int)(getStatusSeqId - this.seqId - 1)) {
					@Override
					public void onSuccess(GetGroupMsgReadStatusResult resultObject) {
						try {
							List<GetGroupMsgReadStatusResult.ReadStatus> datas = resultObject.getDatas();
							List<String> recv_msgids = resultObject.getRecv_msgids();
							Map<String, Integer> datasMap = new ArrayMap<>();
							if(datas != null && !datas.isEmpty()) {
								for (GetGroupMsgReadStatusResult.ReadStatus readStatus : datas) {
									datasMap.put(readStatus.getMsgid(), readStatus.getUnread_count());
								}
							}
							// The page is looked up by pageIndex, the index this callback was
							// built with, since the reply arrives after parse has returned.
							SyncGroupChatResult syncGroupChatResult = resultCallback.getResult(pageIndex);
							for(GroupChat groupChat : syncGroupChatResult.getGroupChatList()) {
								for(Message m : groupChat.getMessageList()) {
									if(!SyncGroupChatByNumCallbackParser.this.isFromMe(m)) {
										// Others' messages listed in recv_msgids become unread;
										// own messages missing from datas get an unread count of
										// 0.
										if(recv_msgids != null && recv_msgids.contains(m.getSer_msgid())) {
											m.setRead_status(false);
										}
									} else {
										Integer unreadNumInteger = datasMap.get(m.getSer_msgid());
										int unreadNum = unreadNumInteger != null ? unreadNumInteger.intValue() : 0;
										m.setUnread_num(unreadNum);
									}
								}
							}
						} catch (Exception e) {
							// Merge errors are caught on their own so setReady below still runs;
							// otherwise this page would never be ready and pages queued behind it
							// would not be delivered.
							e.printStackTrace();
						}

						try {
							resultCallback.setReady(pageIndex);
							WLog.d(SyncGroupChatByNumCallbackParser.TAG, "page " + pageIndex + " status ready");
							// Delivery starts only if the previous page is ready, then flushes
							// consecutive ready pages, advancing pageIndex. Example: page 1 ready,
							// 2 waiting, 3 and 4 ready; when 2's reply comes, 2, 3 and 4 are
							// delivered in that order.
							if(resultCallback.isReady(pageIndex - 1)) {
								while(resultCallback.isReady(pageIndex)) {
									WLog.d(SyncGroupChatByNumCallbackParser.TAG, "-----> onSuccess page " + pageIndex);
									resultCallback.onSuccess(resultCallback.getResult(pageIndex++));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(ErrorMsg errorMsg) {
						resultCallback.onError(errorMsg);
					}
				});
			} else {
				resultCallback.addResult(syncGroupChatResult);
				// No request is sent, but the counter still advances and the index is derived the
				// same way, so page indices stay consecutive across both branches.
				int pageIndex = (int)(++getStatusSeqId - this.seqId - 1);
				resultCallback.setReady(pageIndex);
				if(resultCallback.isReady(pageIndex)) {
					resultCallback.onSuccess(syncGroupChatResult);
				}
			}
		}
	}
}
