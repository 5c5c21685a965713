/*
 * Keeps the app's local chat store in step with the messaging server. It writes, reads, rewrites
 * and deletes rows in the RCT_MESSAGE, RCT_CONVERSATION, RCT_GROUP and RCT_MESSAGE_ID tables
 * through the database helper, and turns rows back into Message and Conversation objects by
 * passing the stored content to the native client for rendering. Group operations call XmppClient
 * first; the tables, the caches on the shared context and the event bus are updated only from its
 * success callbacks, and two of the group lookups fall back to the local group row when the
 * request fails. Each message is keyed by extra_column6, which MessageOperate fills with the row
 * id right after insert, while several update paths instead find rows by a msg_id embedded in the
 * stored content. All callers share the one instance from getInstance, and many of the writing
 * methods are synchronized on it so their table changes do not interleave.
 */
package com.zalmevel.platform.sqlite;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.MessageService;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.iq.SetEncrptyGroupIQ.GroupEncrptyType;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.LocationMessage;
import com.talrilia.message.TextMessage;
import com.talrilia.message.VoiceMessage;

import io.rong.imlib.NativeClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Message.MessageDirection;
import io.rong.imlib.model.Message.ReceivedStatus;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.DraftType;
import weaver.fw.com.util.LanguageUtil;

public class MessageDatabaseManager {
	/**
	 * The one shared instance. It is created lazily by getInstance and never replaced, so every
	 * synchronized method below locks on this same object.
	 */
	private static MessageDatabaseManager instance;
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards. Because the
	 * synchronized methods lock on it, their calls exclude each other no matter which caller made
	 * them.
	 */
	public static MessageDatabaseManager getInstance(){
		if (instance == null) {
			instance = new MessageDatabaseManager();
		}
		return instance;
	}
	
	/**
	 * Turns a value into an SQL string literal for the hand-built where clauses below.
	 * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any inner quote,
	 * so a'b becomes 'a''b'. String.valueOf turns a null argument into the text null, so the
	 * result is the literal 'null', not SQL NULL.
	 */
	private static String sqlString(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	// 更新消息发送状态
	public void updateMessageList(String msg_id,String send_status){
			try {
				// The match is on extra_column6, the message id column that MessageOperate fills
				// with the row id after insert. msg_id must therefore be that local id, not a
				// server packet id.
				String where = " where extra_column6 =" + sqlString(msg_id);
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("send_status", send_status);
				// Clauses passed to updateColumnNumber2 start with the word where, and clauses
				// passed to delete do not; every call in this class keeps that split.
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues,  where);
			} catch (Exception e) {

				e.printStackTrace();
			}
	}
	// 更新图片消息
	public void updateImgMessage(String msg_id,String send_status, ImageMessage img){
		// The row is found through the msg_id inside the image's extra JSON, not through the
		// msg_id argument. If the extra is empty, or its msg_id is empty or the literal text null,
		// nothing is written.
		String extra = img.getExtra();
		if(StringUtil.isNotEmpty(extra)){
			try {
				JSONObject json = new JSONObject(extra);
				String msg_idMess = ActivityUtil.getDataFromJson(json,"msg_id");
				if(StringUtil.isEmpty(msg_idMess) || "null".equals(msg_idMess)){
					return;
				}
			// The LIKE pattern puts wildcards around both parts, so it matches any content that
			// contains the text msg_id followed somewhere later by the id text. For id 42 the
			// pattern is %msg_id%42%.
			String where = " where content like " + sqlString("%msg_id%" + msg_idMess + "%");
			Map<String, String> vlaues = new HashMap<String, String>();
			if(StringUtil.isEmpty(img.getBase64())&&img.getThumUri()!=null&&!(Constants.msg_thumbnail_mode)){
				img.setBase64(ActivityUtil.imageToBase64(img.getThumUri().getPath().replace("file:///", "")));
			}
			vlaues.put("send_status", send_status);
			// The whole content column is replaced with the freshly encoded message, so any field
			// set on img before this call, including the base64 filled in above, is saved.
			vlaues.put("content", new String(img.encode()));
			RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues,  where);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// 更新文件消息
	public void updateFileMessage(String msg_id,String send_status, FileMessage file){
		// Uses the same lookup as the image variant: msg_id comes from the file message's extra
		// JSON, and an empty id or the text null skips the update.
		String extra = file.getExtra();
		if(StringUtil.isNotEmpty(extra)){
			try {
				JSONObject json = new JSONObject(extra);
				String msg_idMess = ActivityUtil.getDataFromJson(json,"msg_id");
				if(StringUtil.isEmpty(msg_idMess) || "null".equals(msg_idMess)){
					return;
				}
			String where = " where content like " + sqlString("%msg_id%" + msg_idMess + "%");
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("send_status", send_status);
			// Send status and the re-encoded content go into one update call, so both columns
			// change together or neither does.
			vlaues.put("content", new String(file.encode()));
			RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues,  where);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// 更新加密分享类型的消息
	public void updateEncrptyFileMessage(String msg_idMess,String send_status, CustomShareMessage file){
			// The msg_id is taken as given instead of being read from the message's extra. Empty
			// ids and the text null are still rejected before any SQL is built.
			try {
				if(StringUtil.isEmpty(msg_idMess) || "null".equals(msg_idMess)){
					return;
				}
				String where = " where content like " + sqlString("%msg_id%" + msg_idMess + "%");
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("send_status", send_status);
				// Re-encodes the share message so the stored content matches the object held by
				// the caller.
				vlaues.put("content", new String(file.encode()));
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues,  where);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	// 更新语音消息
	public void updateVoiceMessage(String msg_id,String send_status, VoiceMessage voice){
		// Mirrors the file variant for voice messages: the msg_id from the extra selects the rows,
		// then the status and the encoded content are written.
		String extra = voice.getExtra();
		if(StringUtil.isNotEmpty(extra)){
			try {
				JSONObject json = new JSONObject(extra);
				String msg_idMess = ActivityUtil.getDataFromJson(json,"msg_id");
				if(StringUtil.isEmpty(msg_idMess) || "null".equals(msg_idMess)){
					return;
				}
			String where = " where content like " + sqlString("%msg_id%" + msg_idMess + "%");
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("send_status", send_status);
			vlaues.put("content", new String(voice.encode()));
			RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues,  where);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除仍处于发送中状态的消息和搜索消息
	 */
	public void clearAllFailedMessages(){
		try {
			// One delete covers both conditions, so every row still marked as sending and every
			// FW:ESearchMessage row go together. The sending status value is placed inside quotes
			// to match the text stored by MessageOperate.
			String where = " send_status = '" +Message.SentStatus.SENDING.getValue()+"' or clazz_name = 'FW:ESearchMessage'";
			RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE", where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除讨论组通知消息
	 */
	public void clearMessagesDiscussionNtf(){
		try {
			// Removes every discussion notification row. MessageOperate stores these with
			// read_status 1, so the unread counts, which look only for read_status '0', do not
			// change.
			RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE", " clazz_name = 'RC:DizNtf'");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重置message表中的extra_column3，清空已读状态表和MMKV数据
	 */
	public void clearMessageExtra3AndReadData(){
		// Each of the three steps has its own try block, so a failure resetting extra_column3 does
		// not stop the read-status table or the MMKV data from being cleared.
		try {
			Map<String,String> vlues = new HashMap<String, String>();
			vlues.put("extra_column3", "0");
			// No where clause is given here, unlike every other update in this class.
			// MessageOperate writes "1" into this same column for each new row.
			RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlues, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			// Drops the MsgReadStatus table, which is held by the second database helper, not by
			// the message database.
			EM_DBHelper.getEMDBHelper().delteTable("MsgReadStatus");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			MessageUtils.clearMMKVData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将消息保存到RCT_MESSAGE表中，计数、同步退群、系统等逻辑消息不入库
	 * 如果是本端发送的消息且会话不存在，需要在会话表中添加相对应的会话
	 * @param message
	 * @param count_id 会话类别
	 * @return 消息ID，不入库的消息返回-2，出错返回0
	 */
	public int MessageOperate(final Message message,final String count_id){
		// Returns -2 for control messages that are never stored, the new row id on success, and 0
		// when anything throws. On success the steps run in order: build the column map, call the
		// native pre-insert hook, insert, read back the row id, copy it into extra_column6, and
		// for outgoing messages make sure a conversation row exists.
		try {
			// getObjectName must not return null, because equals is called on it right away.
			final String objectname = message.getObjectName();
			// These five object names are never stored. -2 tells the caller that nothing was
			// inserted, which keeps it apart from 0 (an error) and from any real row id.
			if(objectname.equals("FW:CountMsg")||objectname.equals("FW:SyncQuitGroup")||objectname.equals("FW:SysMsg")||
					objectname.equals("FW:InfoNtf")||objectname.equals("FW:ClearUnreadCount")){
				return -2;
			}
						MessageContent content = message.getContent();
						Map<String, String> vlaues = new HashMap<String, String>();
						vlaues.put("target_id", message.getTargetId());
						vlaues.put("category_id", count_id);
						// Targets that start with private_ are tagged "private" in extra_column5;
						// getToltalMiUnread counts unread rows whose extra_column5 is not null.
						if(message.getTargetId().startsWith("private_")){
							vlaues.put("extra_column5", "private");
						}
						// Every new row gets extra_column3 = "1". clearMessageExtra3AndReadData
						// later resets the column to "0" across the table.
						vlaues.put("extra_column3", "1");
						try {
							// The native hook runs before content.encode() below. An exception
							// from it is printed and the insert still goes ahead.
							NativeClient.getNativeInstance().beforeInsertMessageMethod(objectname, message);
						} catch (Exception e) {
							e.printStackTrace();
						}
						vlaues.put("content", new String(content.encode()));
						vlaues.put("clazz_name", message.getObjectName());// 将消息对象名称存进数据库
						// Direction is stored as "1" for received and "0" for sent. The readers
						// map "0" to SEND and any other value to RECEIVE.
						if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
							vlaues.put("message_direction", "1");
						} else {
							vlaues.put("message_direction", "0");
						}
						// 讨论组通知和提示消息不算作未读消息
						if(objectname.equals("RC:DizNtf")||objectname.equals("RC:InfoNtf")){
							vlaues.put("read_status", "1");
						}else{
							// Example: a received text message in the conversation now open
							// (target ids compared ignoring case) is stored as read "1". The same
							// message in another conversation, or any received voice message, is
							// stored as unread "0". Every outgoing message is stored as "1".
							if (Message.MessageDirection.RECEIVE == message.getMessageDirection()) {
								boolean isOnline = false;
								// If looking up the current target id throws, isOnline stays false
								// and the received message is stored as unread.
								try {
									isOnline = message.getTargetId().equalsIgnoreCase(RongContext.getInstance().getCurrentTargetId());
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								// 正在查看的会话中收到的非语音消息直接记为已读
								if(isOnline&&!("RC:VcMsg".equals(objectname))){
									vlaues.put("read_status", "1");
								}else{
									vlaues.put("read_status", "0");
								}
							} else {
								vlaues.put("read_status", "1");
							}
						}
						// Both times are stored as the decimal text of the long millisecond
						// values. The readers parse them back with Long.parseLong.
						vlaues.put("receive_time", message.getReceivedTime() + "");
						vlaues.put("sender_id", message.getSenderUserId());
						vlaues.put("send_time", message.getSentTime() + "");
						// Received rows always get RECEIVED. Sent rows keep their own status, and
						// SENT is used when none is set.
						if (Message.MessageDirection.RECEIVE == message.getMessageDirection()) {
							vlaues.put("send_status", Message.SentStatus.RECEIVED.getValue() + "");
						} else {
							if (message.getSentStatus() != null) {
								vlaues.put("send_status", message.getSentStatus().getValue() + "");
							} else {
								vlaues.put("send_status", Message.SentStatus.SENT.getValue() + "");
							}
						}
						// The insert and the last_insert_rowid() read happen inside one
						// transaction, which is then committed. After that, udateMessageColumn6
						// copies the id into extra_column6, the column that every later lookup by
						// message id uses.
						RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase().beginTransaction();
						RongIM_DBHelper.getRongIM_DBHelper().insert("RCT_MESSAGE", vlaues);
						// getRYMessageId returns 1 when its query yields no row, so a failed read
						// still produces a positive id.
						int id = getRYMessageId();
						RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase().setTransactionSuccessful();
						RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase().endTransaction();
						udateMessageColumn6(id+"");
				// 如果是本端发送的消息需要添加会话
			if(message.getMessageDirection() == Message.MessageDirection.SEND){
				String current_id = message.getTargetId();
				boolean flag2 = searchConversationByTargetId(current_id);
				if (!flag2) {
					if(message.getConversationType() == ConversationType.PRIVATE){
							String userTitle = ActivityUtil.getNameByRYID(current_id, null);
							Conversation con = Conversation.obtain(Conversation.ConversationType.PRIVATE, current_id, userTitle);
							con.setSentTime(System.currentTimeMillis());
							insertConversationTable(con, "1");
					}else{
						getDiscussion(current_id, true, null);
					}
				}}
			// id is the row id read right after the insert. It is the same value now stored in
			// extra_column6.
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			return 0 ;
		}	
		}
	
	/**
	 * 把自增id写入extra_column6作为消息ID
	 * @param id
	 */
	private void udateMessageColumn6(String id){
		try {
			// The id is a decimal string built from an int, so it is placed between single quotes
			// by hand instead of going through sqlString.
			String where = " where id ='" + id + "'";
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("extra_column6", id);
			RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Asks the server to remove the user from groupid. On success the listener is told first, and
	  * only then are the local conversation, the group row and the messages for the group deleted.
	  * On failure the listener gets error code 2 and nothing local changes.
	  */
	 public void quitDiscussion(final String groupid,String rydus,final OnDataBaseOperateListener listener) {
	    	List<String> lst=new ArrayList<String>();
	    	lst.add(rydus);
	    	XmppClient.getInstance().exitGroupMembers(groupid, new OnMessageSendStatueCallBack() {
				
				@Override
				public void onScuccess(String appKey,  Object message) {
					listener.onOperateSuccess();
					removeConversation(ConversationType.DISCUSSION,groupid);
					clearMessagebyTargetid(groupid);
				}
				
				@Override
				public void onFailed(String appKey,  Object message) {
					listener.onOperateFailed(2);
				}
			});
	    }
	 
	 /**
	  * 向会话表中插入数据
	  */
	 private void insertConversationTable(Conversation con,String category_id) {
		    // getInstance() returns this same object. If a conversation already exists, nothing is
		    // written, so the first insert for a target keeps its title, draft and encryption
		    // type.
		    boolean flag = getInstance().searchConversationByTargetId(con.getTargetId());// 查询是否已存在该会话
				if (flag) {
					return;
				}
			try {
				  Map<String, String> vlues = new HashMap<>();
						vlues.put("category_id", category_id);
						vlues.put("conversation_title", con.getConversationTitle());// 标题
						// A null or empty draft is stored as the empty string, not as SQL NULL.
						if(StringUtil.isEmpty(con.getDraft())){
							vlues.put("draft_message", "");
						}else{
							vlues.put("draft_message", con.getDraft());// 草稿
						}
						vlues.put("is_top", "0");// 是否置顶
						vlues.put("target_id", con.getTargetId());// 目标ID
						String lastTime =  con.getSentTime()+"";
						vlues.put("last_time", StringUtil.isEmpty(lastTime)?Long.toString(System.currentTimeMillis()):lastTime);
						// How extra_column2 is encoded: a discussion of type "1" stores "1,<real
						// id>", for example "1,abc"; any other non-empty type is stored as it is;
						// private chats and empty types store "0". getConversionByTargetID and
						// getNewPriAndDisConversationList split on the comma to read it back.
						String enType = con.getEncrptyType();
						if(con.getConversationType() == Conversation.ConversationType.DISCUSSION&&StringUtil.isNotEmpty(enType)){
							if("1".equals(enType)){
								vlues.put("extra_column2", enType+","+con.getSecretGroupTargetId());// 密聊群要真实ID
							}else{
								vlues.put("extra_column2", enType);
							}
						}else{
							vlues.put("extra_column2", "0");// 0未加密
						}
						RongIM_DBHelper.getRongIM_DBHelper().insert("RCT_CONVERSATION",vlues);
			
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		/**
		 * 查询会话表中除private_开头以外的会话
		 * @return
		 */
	 public List<Conversation> getConversationList(){
			// Reads every conversation row and skips targets that start with private_. Each kept
			// row gets its type, title, draft and top flag, but no latest message or unread count.
			// Each row has its own try block, so a row that throws, for example one with a null
			// target_id, is dropped and the loop goes on.
			List<Conversation> conList = new ArrayList<>();
			ArrayList<Map<String, String>> resulist = new ArrayList<>();
			try {
				String condiction = "select target_id,category_id,conversation_title,draft_message,is_top from RCT_CONVERSATION";
				resulist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(condiction);
			} catch (Exception e) {

				e.printStackTrace();
			}
			for (int i = 0; i < resulist.size(); i++) {
				Map<String, String> map = resulist.get(i);
				Conversation con = new Conversation();
				try {
					String tarid = map.get("target_id");
					if(tarid.startsWith("private_")){
						continue;
					}else{
						con.setTargetId(tarid);
					}
					// Category "1" maps to PRIVATE, "2" to DISCUSSION, and anything else to NONE.
					con.setConversationType(getconversationType(map.get("category_id")));
					con.setConversationTitle(map.get("conversation_title"));
					con.setDraft(map.get("draft_message"));
					String istop2 = map.get("is_top");
					if("1".equals(istop2)){
						con.setTop(true);
					}else{
						con.setTop(false);
					}
					conList.add(con);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			return conList;
		}
	 /*
	  * 消息编号 和 消息序列号packetID 对应集合添加
	  */
	   public void putPacketIdToMessageID(String targetid,String packetID){
			// Records a server packet id against its target. getMessageIdfromMessageIdTab later
			// reads these records back, and the delete paths remove them by msg_id.
			try {
				Map<String, String> vlues = new HashMap<>();
				vlues.put("target_id", targetid);
				vlues.put("msg_id", packetID);

				RongIM_DBHelper.getRongIM_DBHelper().insert("RCT_MESSAGE_ID", vlues);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	   /*
	    * 查询packetID对应的记录，不存在时插入
	    */
	   public ArrayList<Map<String, String>> getMessageIdfromMessageIdTab(String targetId,String packetID,String objectName,MessageDirection sentstatus){
		   // Returns the existing records when the packet id is already known. Otherwise it
		   // inserts one and returns the empty result. Example: the first call for packet P
		   // returns an empty list and stores P, and a second call returns P's row, so a non-empty
		   // result means the packet was seen before. For received voice messages the query also
		   // returns extra_column1, which setMessageReceivedStatus writes.
		   String sql = "select id from RCT_MESSAGE_ID where msg_id =?";
		   if("RC:VcMsg".equalsIgnoreCase(objectName)&&MessageDirection.RECEIVE==sentstatus)
			   sql = "select id,extra_column1 from RCT_MESSAGE_ID where msg_id =?";
		   ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql, new String[]{packetID});
		   if(resultlist!=null&&resultlist.size()>0)
			   return resultlist;
		   else{
			   putPacketIdToMessageID(targetId, packetID);
			   return resultlist;   
		   }
	   }
	   
	   /*
	    * 更换群头像
	    */
	   public void ChangeGroupIcon(final String targetid,final String fileid){
		   // On success the group's icon cache is refreshed and a refresh event is posted on the
		   // event bus. On failure nothing happens, locally or to any caller.
		   XmppClient.getInstance().changeGroupIcon(targetid, fileid, new OnMessageSendStatueCallBack() {
			
			@Override
			public void onScuccess(String appKey, Object message) {
				MessageUtils.freshIconCache(targetid, fileid);
				RongContext.getInstance().getEventBus().post(new Event.refreshGroupIconEvent(targetid, fileid, Conversation.ConversationType.DISCUSSION));
			}
			
			@Override
			public void onFailed(String appKey, Object message) {
				
			}					
		});
	   }
	   
	   /**
	    * 转换category_id与ConversationType的值
	    * @param s
	    * @return
	    */
	   private ConversationType getconversationType(String s){
			// s must not be null, because equals is called on it. Example: "1" gives PRIVATE, "2"
			// gives DISCUSSION, and "3" or "" gives NONE.
			if(s.equals("1")){
				return ConversationType.PRIVATE;
			}
			if(s.equals("2")){
				return ConversationType.DISCUSSION;
			}else{
				return ConversationType.NONE;
			}
		}
	   // 更改群名称
		public void setDiscussionName (final String groupid,final String drName,final OnDataBaseOperateListener listener) {
			// The local tables change only after the server accepts the new name. The listener is
			// told success only when both the group-table update and the conversation-title update
			// report true; otherwise it gets code 2.
			XmppClient.getInstance().changeGroupName(groupid, drName, new OnMessageSendStatueCallBack() {
				
				@Override
				public void onScuccess(String appKey, Object message) {
					// group_id in RCT_GROUP holds the same value as target_id in RCT_CONVERSATION
					// for a discussion, so one id drives both updates.
					String where = " where group_id =" + sqlString(groupid);
					Map<String, String> vlaues = new HashMap<>();
					vlaues.put("group_name", drName);// 群组名称
					boolean result = RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_GROUP", vlaues, where);
					boolean result2 = setConversationTitle(groupid, drName);
					if(result&&result2){
						listener.onOperateSuccess();
					}else{
						listener.onOperateFailed(2);
					}
				}
				
				@Override
				public void onFailed(String appKey, Object message) {
					listener.onOperateFailed(2);
				}
			});
		}
		
		// 讨论组id获取讨论组的成员
		public void requestDiscussionToLocation(final String discussionId,final CreateDiscussionCallback callback) {
			// Fetches the group from the server, builds a Discussion with its permissions, caches
			// it, posts it on the event bus and hands it to the callback, then writes the
			// conversation and group rows. If the request fails, it rebuilds a plainer Discussion
			// from the local group row.
			XmppClient.getInstance().getGroupMembers(discussionId, new OnMessageSendStatueCallBack() {
				
				@Override
				public void onScuccess(String appKey, Object message) {
					String groupIconUrl = null;
					String groupId = null;
					Map<String, String> dataFromJson = null;
					JSONArray jb = null;							
					JSONArray members = null;	
					JSONArray groupManagers = null;//群经理
					String seeHistoryMsg = null;//是否查看群消息
					try {
						// Parsing stops at the first failure. Fields parsed before it keep their
						// values, and the rest stay null.
						dataFromJson = ActivityUtil.getXmppCallbackData(message);
						groupId = dataFromJson.get("groupId");
						jb = new JSONArray(dataFromJson.get("admins"));
						members = new JSONArray(dataFromJson.get("members"));
						groupIconUrl = dataFromJson.get("groupIconUrl");
						seeHistoryMsg = dataFromJson.get("seeHistoryMsg");
						if(StringUtil.isNotEmpty(dataFromJson.get("groupManagers"))){
							groupManagers = new JSONArray(dataFromJson.get("groupManagers"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(StringUtil.isNotEmpty(groupIconUrl)){
						MessageUtils.freshIconCache(groupId, groupIconUrl);
					}
					// Only the exact text "true" turns the first two flags on. The add-member
					// flags are on unless the value is exactly "false", so a missing field gives
					// true. Example: isDisableWords absent gives false, and isDRCodeAddGroupUser
					// absent gives true.
					boolean isDisableMsgRead = "true".equals(dataFromJson.get("isDisableMsgRead"));
					RongContext.getInstance().getCacheDisableGroupMsgRead().put(discussionId, isDisableMsgRead);
					boolean isDisableWords = "true".equals(dataFromJson.get("isDisableWords"));
					RongContext.getInstance().getCacheGroupNoTalk().put(discussionId, isDisableWords);
					String isCommonMembersAddGroupUser = dataFromJson.get("isCommonMembersAddGroupUser");
					boolean isCommonMemberAdd = !"false".equals(isCommonMembersAddGroupUser);
					String isDRCodeAddGroupUser = dataFromJson.get("isDRCodeAddGroupUser");
					boolean isDRCodeAdd = !"false".equals(isDRCodeAddGroupUser);
					String admin = null;
					if(jb!=null){
						// The owner is the first entry of the admins array, passed through
						// getRYUserId. Further admins are ignored here.
						admin = ActivityUtil.getRYUserId(jb.optString(0));
					}
					String groupName = dataFromJson.get("groupName");
					List<String> lst = new ArrayList<String>();
					if(members != null){
						for (int i = 0; i < members.length(); i++) {
							String name = ActivityUtil.getRYUserId(members.optString(i));
							lst.add(name);
						}
					}
					List<String> lstManagers = new ArrayList<String>();
					if(groupManagers != null){
						for (int i = 0; i < groupManagers.length(); i++) {
							String name = ActivityUtil.getRYUserId(groupManagers.optString(i));
							lstManagers.add(name);
						}
					}
					String type = dataFromJson.get("secretGroupType");
				    String enType = dataFromJson.get("secretGroupTargetId");
					// For secret groups of type "1", the shown name comes from the user info keyed
					// "<secretGroupTargetId>|<ryudid>", for example "u9|d1", and that user info is
					// also posted on the event bus. If the lookup throws, the server's group name
					// is kept.
					if("1".equals(type)){
						try {
							UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(enType+"|"+RongContext.getInstance().sharedPreferences.getString("ryudid", ""));
							groupName = userInfo.getName();
							RongContext.getInstance().getEventBus().post(userInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Discussion discussion = new Discussion(groupId, groupName,admin, true, lst,lstManagers,seeHistoryMsg);
					discussion.setEnCrptyGroupType(type);
					discussion.setEncrpty_real_targetId(enType);
					discussion.setDisableMsgRead(isDisableMsgRead);
					discussion.setDisableWords(isDisableWords);
					discussion.setCommonMembersAddGroupUser(isCommonMemberAdd);
					discussion.setDRCodeAddGroupUser(isDRCodeAdd);
					discussion.setGroupType(dataFromJson.get("groupType"));
					discussion.setGroupTypeUrl(dataFromJson.get("groupTypeUrl"));
					// The Discussion is cached before it is posted and before the callback runs,
					// so anything that reacts to either one already finds it in the cache.
					RongContext.getInstance().getCacheDiscussInfo().put(discussionId, discussion);
					RongContext.getInstance().getEventBus().post(discussion);
					if (callback != null) {
						callback.onComplete(discussion);
					}
					// insertConversationTable skips targets that already have a row.
					// firstInsertGroup, unlike insertGroupTable, does not check for an existing
					// group row.
					Conversation con = Conversation.obtain(Conversation.ConversationType.DISCUSSION, groupId, groupName);
					con.setEncrptyType(type);
					if("1".equals(type)){
						con.setSecretGroupTargetId(enType);
					}
					insertConversationTable(con,Conversation.ConversationType.DISCUSSION.getValue()+"");
					firstInsertGroup(groupId, groupName, "2", admin, lst, "1", System.currentTimeMillis());
					// Posted last, once the conversation and group rows have been written.
					RongContext.getInstance().getEventBus().post(new Event.refreshTotalUnreadEvent());
				}
				
				@Override
				public void onFailed(String appKey, Object message) {
					// Fallback when the server request fails: the group row is read locally and
					// member_ids is split on newlines. If there is no row, the callback is never
					// called. If reading throws, onFailure(2) is called.
					List<String> members = new ArrayList<>();
					try {
						String groupName = null;
						String adminId = null;
						// Only the first row is used.
						List<Map<String,String>> rs = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select group_name,admin_id,member_ids from RCT_GROUP where group_id=?", new String[]{discussionId});//group_id是唯一的
						if(rs.size()>0){
							groupName = rs.get(0).get("group_name");
							adminId = rs.get(0).get("admin_id");
							String drlm = rs.get(0).get("member_ids");
							String[] lxm = drlm.split("\n");
							for (String string : lxm) {
								members.add(string);
							}
							Discussion discussion = new Discussion(discussionId, groupName, adminId, true, members);
							if (callback != null) {
								callback.onComplete(discussion);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onFailure(2);
						}
					}
				}
			});
			
			
		}
		
		/**
		 * 根据目标ID和会话类别获取会话
		 * @param targetid
		 * @param catid
		 * @return
		 */
		public Conversation getConversionByTargetID(String targetid,String catid){
			// An empty catid returns a blank Conversation with no target id set.
			List<Map<String, String>> resulist = new ArrayList<>();
			Conversation con = new Conversation();
			if(StringUtil.isEmpty(catid)){
				return new Conversation();
			}
			try {
				String condiction = "select conversation_title,draft_message, is_top,last_time, top_time,extra_column2 from RCT_CONVERSATION  where target_id =?";
				resulist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(condiction, new String[] { targetid });
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			// The target id is set whether or not a row is found.
			con.setTargetId(targetid);		
			if (resulist.size() > 0) {				
				String istop = resulist.get(0).get("is_top");
				// is_top must not be null on a found row, because equals is called on it. Only "1"
				// means pinned.
				if(istop.equals("1")){
					con.setTop(true);
				}else{
					con.setTop(false);
				}
				con.setDraft(resulist.get(0).get("draft_message"));				
				con.setConversationTitle(resulist.get(0).get("conversation_title"));
				// The type comes from the catid argument, not from the stored category_id column.
				con.setConversationType(getconversationType(catid));
				String lasttime = resulist.get(0).get("last_time");
				// last_time must parse as a long. It is only a first value: the latest message's
				// send time replaces it further down whenever a message exists.
				con.setSentTime(Long.parseLong(lasttime));
				if(con.getConversationType() == Conversation.ConversationType.DISCUSSION){
					// Decodes extra_column2: "1,abc" gives type "1" with real id "abc", "2" gives
					// "2", and an empty value gives "0". Only discussions read this column.
					String extra2 = resulist.get(0).get("extra_column2");
							if(StringUtil.isNotEmpty(extra2)){
								if(extra2.contains(",")){
									String[] split = extra2.split(",");
									con.setEncrptyType("1");
									con.setSecretGroupTargetId(split[1]);// 密聊群真实ID
							}else{
								con.setEncrptyType(extra2);
							}}else{
								con.setEncrptyType("0");
							}
				}
			} else if (resulist.size() == 0) {
				if(catid.equals("1")){
					// With no stored row and catid "1", the target must contain "|". The part
					// before it is the friend id whose name becomes the title; for example "u7|d2"
					// looks up "u7".
					String friid = targetid.substring(0,targetid.indexOf("|"));
					con.setConversationType(ConversationType.PRIVATE);
					con.setConversationTitle(SQLTransaction.getInstance().queryNameByID(friid));
					con.setSentTime(System.currentTimeMillis());
				}else
					if(catid.equals("2")){
						con.setConversationType(ConversationType.DISCUSSION);
						con.setSentTime(System.currentTimeMillis());
				}
			}
			// When the target has messages, the newest one supplies the preview content, the
			// message id, the sender, the time and the received status.
			Message message = getLastMessage(targetid);
			if(message!=null){
				con.setLatestMessage(message.getContent());
				con.setLatestMessageId(message.getMessageId());
				con.setSenderUserId(message.getSenderUserId());
				con.setSentTime(message.getSentTime());
				con.setReceivedStatus(message.getReceivedStatus());
			}
			return con;
		}
		
		/**
		 * For discussions, the group row and the target's entry in the at-message cache file are
		 * also removed, and the shared context is flagged to reload that cache. Then the messages
		 * are cleared through clearMessagebyTargetid and the conversation row is deleted. Returns
		 * the result of that last delete, or false if anything threw.
		 */
		public synchronized boolean removeConversation(ConversationType type,String targetid) {
			try {
				String where = " target_id =" + sqlString(targetid);
				if(type == ConversationType.DISCUSSION){
					String where2 = " group_id=" + sqlString(targetid);
					RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_GROUP", where2);
					try {
						 // The at-message cache is a map keyed by target id, saved through
						 // ObjectToFile. It is rewritten only when it actually held this target.
						 Map<String, Conversation> map = (Map<String,Conversation>) ObjectToFile.readObject("at_message_cache");
						 if(map!=null&&map.containsKey(targetid)){
							 map.remove(targetid);
							 ObjectToFile.writeObject(map, "at_message_cache");//更新文件
							 RongContext.getInstance().shouldUpDataAtMessageCache = true;
						 }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				clearMessagebyTargetid(targetid);
				return RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_CONVERSATION", where);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Stores isTop unchanged. The readers treat only "1" as pinned, so any other value shows
		 * the conversation as unpinned.
		 */
		public synchronized boolean setConversationTopStatus(ConversationType type,String targetid,String isTop) {
			try {
				String where = 	" where target_id =" + sqlString(targetid);
				Map<String, String> vlaues = new HashMap<String ,String>();
				vlaues.put("is_top", isTop);
				return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		/**
		 * The total adds the number of unread message rows to the conversation's stored extra
		 * count. Example: 3 rows with read_status '0' and extra_column1 "5" give 8. With no
		 * conversation row, or extra_column1 at 0, only the row count is returned.
		 */
		public int getUnreadCountById(String targetId){		
			ArrayList<Map<String, String>> count_unread = new ArrayList<>();
			int count_total = 0;
			try {
				count_unread = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select count(id) from RCT_MESSAGE where target_id =? and read_status ='0'",new String[]{targetId});
				if(count_unread!=null&&!count_unread.isEmpty()){
					// The helper returns the aggregate under its expression text, so the key is
					// the literal string count(id). A value that cannot be parsed counts as 0.
					count_total=NumberUtils.toInt(count_unread.get(0).get("count(id)"), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// extra_column1 holds an unread count kept on the conversation itself, set by
			// updateConversationUnreadCount and its siblings and reset to "0" by the clear
			// methods.
			count_unread = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select extra_column1 from RCT_CONVERSATION where target_id =? and extra_column1 != 0",new String[]{targetId});
			if(count_unread!=null&&!count_unread.isEmpty()){
				int conUnread=NumberUtils.toInt(count_unread.get(0).get("extra_column1"), 0);
				return count_total+conUnread;
			}
			return count_total;
		}
		/**
		 * 获取会话最新的count条消息
		 * @param targetID
		 * @param count
		 * @param conversationType
		 * @return
		 */
		public List<Message> getNewestMessages(String targetID, int count, ConversationType conversationType){
			// Returns up to count messages for the target, newest first. Control messages are
			// skipped, rows left in the sending state show as failed, and a row whose content
			// equals the previous kept row's content is left out.
			List<Message> mess_list = new ArrayList<>();
			String sql ="select id,sender_id,send_time,clazz_name,message_direction,send_status,read_status,content,extra_column6,extra_column3,extra_column4 from RCT_MESSAGE" +
					" where target_id=?"+" order by send_time desc limit "+count;
			ArrayList<Map<String, String>> mess_data = new ArrayList<Map<String, String>>();
			try {
				mess_data = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql, new String[]{targetID});
				String lastContent = null;
				if(mess_data.size()>0){
					for (int i = 0; i < mess_data.size(); i++) {
						Map<String, String> app= mess_data.get(i);
						String objectname = app.get("clazz_name");
						if("FW:CountMsg".equals(objectname)||"FW:SysMsg".equals(objectname)||"FW:InfoNtf".equals(objectname)){
							continue;
						}
						Message message = new Message();
						// The message id is extra_column6 when it is set, otherwise the row id;
						// either one must parse as an int.
						String messID = app.get("extra_column6");
						if(StringUtil.isEmpty(messID))
							message.setMessageId(Integer.parseInt(app.get("id")));
						else
							message.setMessageId(Integer.parseInt(messID));
						message.setExtra3(app.get("extra_column3"));
						message.setTargetId(targetID);
					    message.setSenderUserId(app.get("sender_id"));
					    message.setSentTime(Long.parseLong(app.get("send_time")));
					    // extra carries the message id as text, matching the value used above.
					    message.setExtra(""+message.getMessageId());
					    message.setObjectName(objectname);
					    String extra4 = app.get("extra_column4");
						String msg_direction = app.get("message_direction");							
						if (msg_direction.equals("0")) {
							message.setMessageDirection(MessageDirection.SEND);
						} else {
							message.setMessageDirection(MessageDirection.RECEIVE);
						}
						message.setReadOrUnreadStatus(extra4);
						int i_receivestatus = NumberUtils.toInt(app.get("send_status"),30);
						message.setSentStatus(Message.SentStatus.setValue(i_receivestatus));
						// Only the returned object changes; the stored row stays in the sending
						// state until clearAllFailedMessages or a status update changes it.
						if(message.getSentStatus()==Message.SentStatus.SENDING){
							message.setSentStatus(Message.SentStatus.FAILED);
						}
						message.setConversationType(conversationType);
						String str_readstatus = app.get("read_status");
						// A read_status that cannot be parsed is treated as 1, which means read.
						int i_readstatus = NumberUtils.toInt(str_readstatus,1);
						message.setReceivedStatus(new ReceivedStatus(i_readstatus));
						
						// 收到的语音消息根据extra_column4标记为已听
						if (message.getMessageDirection() == MessageDirection.RECEIVE && objectname.equals("RC:VcMsg")) {
							// Both branches require extra_column4 to be "1", so any received voice
							// row with that flag gets status 2, whatever read_status holds.
							if(!"0".equals(str_readstatus)&&StringUtil.isNotEmpty(str_readstatus)&&"1".equals(extra4))			
								message.setReceivedStatus(new ReceivedStatus(2));	
							else if("1".equals(extra4))
								message.setReceivedStatus(new ReceivedStatus(2));	
						}
						// Only neighbouring rows are compared. Example: contents X, X, Y, X keep
						// X, Y, X. lastContent is updated even when rendering fails, so a failed
						// row still hides the duplicate that follows it.
						String str_content = app.get("content");
						// 与上一条内容相同的消息不重复加入
						if(TextUtils.isEmpty(lastContent)||!lastContent.equals(str_content)){
							try {
								byte[] ext__cont = str_content.getBytes("UTF-8");
								message.setContent(NativeClient.getNativeInstance().renderMessageContent(objectname,ext__cont,message));
								mess_list.add(message);
							}catch (Exception e) {
								e.printStackTrace();
								// The raw content is written to the log file together with the
								// error, to help trace rows that will not render.
								LogUtils.writeLog2File("getNewestMessages","inner ex="+e.toString()+"\n"+str_content);
							}
							lastContent = str_content;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.writeLog2File("getNewestMessages","all ex="+e.toString());
			}				
			return mess_list;
		}

		/**
		 * 按消息类型分页查询消息，isdown为true时查询time之前的消息，否则查询time之后的消息
		 * @param targetID
		 * @param sqlType
		 * @param count
		 * @param time
		 * @return
		 */
		public List<Message> getOlderMessagesforImage(String targetID, String sqlType, int count, long time,boolean isdown){			
			// Pages through one object name. With isdown true it returns rows older than time;
			// otherwise it returns rows newer than time. Both directions sort newest first, so
			// with isdown false the result is the newest count rows after time. Example: time
			// 1000, count 20, isdown true gives the 20 newest rows sent before 1000.
			List<Message> mess_list = new ArrayList<>();
			String sql = "";
			if(isdown)
			sql = "select id,sender_id,send_time,message_direction,send_status,read_status,category_id,content,extra_column6,extra_column4 from RCT_MESSAGE where target_id=?" 
			+" and clazz_name =?"+ " and send_time < "+time+ " order by send_time desc limit "+count;
			else
				sql = "select id,sender_id,send_time,message_direction,send_status,read_status,category_id,content,extra_column6,extra_column4 from RCT_MESSAGE where target_id=?" 
				+" and clazz_name =?"+ " and send_time > "+time+ " order by send_time desc limit "+count;
			ArrayList<Map<String, String>> mess_data = new ArrayList<Map<String, String>>();
			try {
				mess_data = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql, new String[]{targetID,sqlType});
				if(mess_data.size()>0){
					for (int i = 0; i < mess_data.size(); i++) {
						Message message = new Message();
						Map<String, String> app= mess_data.get(i);
						message.setReadOrUnreadStatus(app.get("extra_column4"));
						String messID = app.get("extra_column6");
						if(StringUtil.isEmpty(messID))
							message.setMessageId(Integer.parseInt(app.get("id")));
						else
							message.setMessageId(Integer.parseInt(messID));
						message.setTargetId(targetID);
					    message.setSenderUserId(app.get("sender_id"));
					    message.setSentTime(Long.parseLong(app.get("send_time")));
					    message.setExtra(""+message.getMessageId());
					    // The object name comes from sqlType, not from the row. Passing one of the
					    // three control names therefore skips every row and returns an empty list.
					    String objectname = sqlType;
					    if(objectname.equals("FW:CountMsg")||objectname.equals("FW:SysMsg")||objectname.equals("FW:InfoNtf")){
							continue;
						}
					    message.setObjectName(objectname);
					    String msg_direction = app.get("message_direction");							
						if (msg_direction.equals("0")) {
							message.setMessageDirection(MessageDirection.SEND);
						} else {
							message.setMessageDirection(MessageDirection.RECEIVE);
						}
						int i_receivestatus = NumberUtils.toInt(app.get("send_status"),30);
						message.setSentStatus(Message.SentStatus.setValue(i_receivestatus));
						// Categories other than "1" and "2" leave the conversation type unset.
						String catID = app.get("category_id");
						if("1".equals(catID))
							message.setConversationType(Conversation.ConversationType.PRIVATE);
						else if("2".equals(catID))
							message.setConversationType(Conversation.ConversationType.DISCUSSION);
						String str_readstatus = app.get("read_status");
						int i_readstatus = NumberUtils.toInt(str_readstatus,1);
						message.setReceivedStatus(new ReceivedStatus(i_readstatus));
						String str_content = app.get("content");
						// There is no try block inside the loop, so a row that fails to parse or
						// render ends the loop. The outer catch then returns the messages built so
						// far.
						byte[] ext__cont = str_content.getBytes("UTF-8");
						message.setContent(NativeClient.getNativeInstance().renderMessageContent(objectname,ext__cont,message));
						mess_list.add(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mess_list;
		}
		/**
		 * 逻辑消息界面展示消息更新的方法，time为0时查询最新的消息
		 * @param targetID
		 * @param sqlType
		 * @param count
		 * @param time
		 * @return
		 */
		public List<Message> getOlderMessagesByObjectName(String targetID, String sqlType, int count, long time,boolean isdown){			
			// Works like getOlderMessagesforImage, except that time 0 drops the time condition and
			// returns the newest count rows of that object name.
			List<Message> mess_list = new ArrayList<>();
			String sql = "";
			if(time == 0)
				sql = "select id,sender_id,send_time,message_direction,send_status,read_status,category_id,content,extra_column6,extra_column4 from RCT_MESSAGE where target_id=?" 
						+" and clazz_name =?"+ " order by send_time desc limit "+count;
			else if(isdown)
			sql = "select id,sender_id,send_time,message_direction,send_status,read_status,category_id,content,extra_column6,extra_column4 from RCT_MESSAGE where target_id=?" 
			+" and clazz_name =?"+ " and send_time < "+time+ " order by send_time desc limit "+count;
			else
				sql = "select id,sender_id,send_time,message_direction,send_status,read_status,category_id,content,extra_column6,extra_column4 from RCT_MESSAGE where target_id=?" 
				+" and clazz_name =?"+ " and send_time > "+time+ " order by send_time desc limit "+count;
			ArrayList<Map<String, String>> mess_data = new ArrayList<Map<String, String>>();
			try {
				mess_data = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql, new String[]{targetID,sqlType});
				if(mess_data.size()>0){
					for (int i = 0; i < mess_data.size(); i++) {
						Message message = new Message();
						Map<String, String> app= mess_data.get(i);
						message.setReadOrUnreadStatus(app.get("extra_column4"));
						String messID = app.get("extra_column6");
						if(StringUtil.isEmpty(messID))
							message.setMessageId(Integer.parseInt(app.get("id")));
						else
							message.setMessageId(Integer.parseInt(messID));
						message.setTargetId(targetID);
					    message.setSenderUserId(app.get("sender_id"));
					    message.setSentTime(Long.parseLong(app.get("send_time")));
					    message.setExtra(""+message.getMessageId());
					    String objectname = sqlType;
					    if(objectname.equals("FW:CountMsg")||objectname.equals("FW:SysMsg")||objectname.equals("FW:InfoNtf")){
							continue;
						}
					    message.setObjectName(objectname);
					    String msg_direction = app.get("message_direction");							
						if (msg_direction.equals("0")) {
							message.setMessageDirection(MessageDirection.SEND);
						} else {
							message.setMessageDirection(MessageDirection.RECEIVE);
						}
						int i_receivestatus = NumberUtils.toInt(app.get("send_status"),30);
						message.setSentStatus(Message.SentStatus.setValue(i_receivestatus));
						String catID = app.get("category_id");
						if("1".equals(catID))
							message.setConversationType(Conversation.ConversationType.PRIVATE);
						else if("2".equals(catID))
							message.setConversationType(Conversation.ConversationType.DISCUSSION);
						String str_readstatus = app.get("read_status");
						int i_readstatus = NumberUtils.toInt(str_readstatus,1);
						message.setReceivedStatus(new ReceivedStatus(i_readstatus));
						String str_content = app.get("content");
						byte[] ext__cont = str_content.getBytes("UTF-8");
						message.setContent(NativeClient.getNativeInstance().renderMessageContent(objectname,ext__cont,message));
						mess_list.add(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mess_list;
		}
		
		/**
		 * 推送的必达消息存入会话表
		 * @param message
		 */
		public synchronized void insertOrupdateConversationTB(Message message) {
			// Handles a notification message whose content is JSON with para.ding.content. The
			// conversation subtitle becomes "<sender name>:<content>", for example "Ann:Meeting at
			// 3", or just the content when the sender has no cached name. An existing conversation
			// gets a new last_time and subtitle. Otherwise a private conversation row is inserted,
			// titled with the target's cached name or a fixed fallback title.
			try {
				String targetID = message.getTargetId();
				ArrayList<Map<String, String>> map = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select target_id from RCT_CONVERSATION where target_id =?",new String[]{targetID});	
				// The content must be a CommonNotifyMsg and must contain a para object; a failed
				// cast or a missing para throws, the outer catch prints it, and nothing is
				// written.
				String json = ((CommonNotifyMsg) message.getContent()).getContent();
				JSONObject jsonObject = new JSONObject(json);
				JSONObject parseObject = jsonObject.getJSONObject("para");
				JSONObject jsonFromJson = ActivityUtil.getJSONFromJson(parseObject,"ding");
				String dingContent = ActivityUtil.getDataFromJson(jsonFromJson, "content");
				String userId = message.getSenderUserId();
				UserInfo fromCache = null;
				try {
					fromCache = RongUserInfoManager.getInstance().getUserInfo(userId);
				} catch (Exception e1) {
					e1.printStackTrace();
				}		
						// From here on, userId holds the sender's display name, or null when none
						// is cached.
						if(fromCache == null || StringUtil.isEmpty(fromCache.getName())){
							userId = null;
						}else{
							userId = fromCache.getName();
						}
		    if (map != null&&!map.isEmpty()) {
					String titleStr = " where target_id =" + sqlString(targetID);
					Map<String, String> vlaues = new HashMap<>();
					vlaues.put("last_time", message.getSentTime()+"");
					if(StringUtil.isNotEmpty(userId)){
						vlaues.put("extra_column5", userId+":"+dingContent);// 存发送人名称和必达内容
					}else{
						vlaues.put("extra_column5", dingContent);
					}
					RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, titleStr);
				} else {
					UserInfo fromCache2 = null;
					try {
						fromCache2 = RongUserInfoManager.getInstance().getUserInfo(targetID);
					} catch (Exception e) {
						e.printStackTrace();
					}		
					String name = "必达";
					if(fromCache2==null||StringUtil.isEmpty(fromCache2.getName())){
						name = "必达";
					}else{
						name = fromCache2.getName();
					}
					Map<String, String> vlaues = new HashMap<>();
					vlaues.put("category_id", "1");
					vlaues.put("conversation_title",name);// 标题
					vlaues.put("is_top", "0");// 是否置顶
					vlaues.put("target_id", targetID);// 目标ID
					vlaues.put("last_time", message.getSentTime()+"");
					if(StringUtil.isNotEmpty(userId)){
						vlaues.put("extra_column5", userId+":"+dingContent);// 存发送人名称和必达内容
					}else{
						vlaues.put("extra_column5", dingContent);
					}
					RongIM_DBHelper.getRongIM_DBHelper().insert("RCT_CONVERSATION",vlaues);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
		/**
		 * 向下循环更新界面，time为0时查询最新的消息
		 * @return 消息列表
		 */
		public List<Message> getOlderMessages(final String targetId, final long time, int count) {
			// Time 0 returns the newest count rows of the target. Any other time returns the count
			// rows sent before it, newest first, which is how older history is paged in.
			List<Message> mess_list = new ArrayList<>();
			String sql = "";
			if(time == 0)
			sql ="select id,sender_id,send_time,clazz_name,message_direction,send_status,read_status,category_id,content,extra_column6,extra_column3,extra_column4 from RCT_MESSAGE" +
					" where target_id=?"+" order by send_time desc limit "+count;
			else
			sql ="select id,sender_id,send_time,clazz_name,message_direction,send_status,read_status,category_id,content,extra_column6,extra_column3,extra_column4 from RCT_MESSAGE" +
					" where target_id=?"+" and send_time < "+time+ " order by send_time desc limit "+count;
			ArrayList<Map<String, String>> mess_data = new ArrayList<Map<String, String>>();
			try {
					mess_data = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql, new String[]{targetId});
					if(mess_data.size()>0){
						for (int i = 0; i < mess_data.size(); i++) {
							Message message = new Message();
							Map<String, String> app= mess_data.get(i);
							// extra_column4 is read before the row can be skipped, because it also
							// decides the voice listened state below.
							String extra4 = app.get("extra_column4");
							message.setReadOrUnreadStatus(extra4);
							String messID = app.get("extra_column6");
							if(StringUtil.isEmpty(messID))
								message.setMessageId(Integer.parseInt(app.get("id")));
							else
								message.setMessageId(Integer.parseInt(messID));
							message.setExtra3(app.get("extra_column3"));
						    message.setTargetId(targetId);
						    message.setSenderUserId(app.get("sender_id"));
						    message.setSentTime(Long.parseLong(app.get("send_time")));
						    message.setExtra(""+message.getMessageId());
						    String objectname = app.get("clazz_name");
							// Control messages are filtered after the query, so a page can hold
							// fewer than count messages even when more rows exist.
							if(objectname.equals("FW:CountMsg")||objectname.equals("FW:SysMsg")||objectname.equals("FW:InfoNtf")){
								continue;
							}
						    message.setObjectName(objectname);
							String msg_direction = app.get("message_direction");  
							if (msg_direction.equals("0")) {
								message.setMessageDirection(Message.MessageDirection.SEND);
							} else {
								message.setMessageDirection(Message.MessageDirection.RECEIVE);
							}
							int i_receivestatus = NumberUtils.toInt(app.get("send_status"),30);
							message.setSentStatus(Message.SentStatus.setValue(i_receivestatus));
							String catID = app.get("category_id");
							if("1".equals(catID))
								message.setConversationType(Conversation.ConversationType.PRIVATE);
							else if("2".equals(catID))
								message.setConversationType(Conversation.ConversationType.DISCUSSION);
							String str_readstatus = app.get("read_status");
							int i_readstatus = NumberUtils.toInt(str_readstatus,1);
							message.setReceivedStatus(new ReceivedStatus(i_readstatus));
							// 收到的语音消息根据extra_column4标记为已听
							if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && objectname.equals("RC:VcMsg")) {
								// As in getNewestMessages, both branches need extra_column4 "1"
								// before a received voice message is shown with status 2.
								if(!"0".equals(str_readstatus)&&StringUtil.isNotEmpty(str_readstatus)&&"1".equals(extra4))			
									message.setReceivedStatus(new ReceivedStatus(2));	
								else if("1".equals(extra4))
									message.setReceivedStatus(new ReceivedStatus(2));	
							}
							String str_content = app.get("content");
							// A null content throws here and ends the loop, and the outer catch
							// returns the messages built so far.
							byte[] ext__cont = str_content.getBytes("UTF-8");
							message.setContent(NativeClient.getNativeInstance().renderMessageContent(objectname,ext__cont,message));
							mess_list.add(message);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mess_list;
		}

		/**
		 * Renders stored content text with a blank Message for context. Returns null when
		 * rendering throws, for example when str_content is null.
		 */
		public MessageContent getMessageContent(String str_content,String objectname){
			try {
				byte[] ext__cont = str_content.getBytes("UTF-8");
				return NativeClient.getNativeInstance().renderMessageContent(objectname,ext__cont,new Message());
			} catch (Exception e) {
				e.printStackTrace();
			}				
			return null;
		}
		
		/**
		 * Sorts the list in place, newest first. Example: sent times 5, 9 and 7 come out as 9, 7,
		 * 5.
		 */
		public void sortConversationListData(List<Conversation> conversationList) {
			Collections.sort(conversationList, new Comparator<Conversation>() { // 按时间倒序排序会话列表
						@Override
						public int compare(Conversation conversation1, Conversation conversation2) {
						    if (getTime(conversation2) > getTime(conversation1)){
						    	  return 1;	  
						    }else if (getTime(conversation2) < getTime(conversation1)){
						    	  return -1;
						    } else {
						    	 return 0;
						    }
						}

						// A sent time of 0 falls back to the received time. A conversation whose
						// time cannot be read counts as the current time, which sorts it to the
						// top.
						public long getTime(Conversation conversation) {
							long sentTime = 0;
							try {
								sentTime = conversation.getSentTime();
								if (sentTime == 0) {
									sentTime = conversation.getReceivedTime();
								}
							} catch (Exception e) {
								e.printStackTrace();
								return System.currentTimeMillis();
							}
							return sentTime;
						}
					});
		}
		
		public synchronized void deleteConversationDataOnly500() {
			// Ranks conversations by last_time, newest first, and selects ranks 201 to 400 through
			// LIMIT 200 OFFSET 200. The joined count column does not change which target ids are
			// picked. Example: with 450 conversations, ranks 201 to 400 are removed and the first
			// 200 and the last 50 remain.
			String pageStatus = "select distinct(b.target_id),(select count(a.target_id) from RCT_MESSAGE a where a.target_id = b.target_id) count from RCT_CONVERSATION b left join (select c.target_id from RCT_MESSAGE c ,(SELECT max(send_time) send_time,target_id from RCT_MESSAGE group by target_id ) d where d.send_time =c.send_time and d.target_id = c.target_id) e on e.target_id = b.target_id order by b.last_time desc limit 200 offset 200";
			List<Map<String,String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(pageStatus);
			if(resultlist==null||resultlist.isEmpty())
				return;
			StringBuffer sBuffer = new StringBuffer();
			for(int i = 0;i<resultlist.size();i++){
				// Builds a quoted, comma-separated list for the IN clause, for example
				// 'a','b','c'.
				if(i==resultlist.size()-1){
					sBuffer.append(sqlString(resultlist.get(i).get("target_id")));
				}else
					sBuffer.append(sqlString(resultlist.get(i).get("target_id"))+",");
			}
			String sqlForConversation = "delete from RCT_CONVERSATION where target_id in ("+sBuffer.toString()+")";
			try {
				// Conversation rows are deleted before messages, and an SQLException from the
				// first statement skips the second.
				RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase().execSQL(sqlForConversation);
				String sqlForMessage = "delete from RCT_MESSAGE where target_id in ("+sBuffer.toString()+")";
				RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase().execSQL(sqlForMessage);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		public void deleteOldMessage(){
		}
		
		public List<Conversation> getNewPriAndDisConversationList(){
			List<Conversation> saveDisConList = new ArrayList<>();
			List<Conversation> unsaveDisConList = new ArrayList<>();
			ArrayList<Map<String, String>> resulist = new ArrayList<>();
			// A missing database only sets the DbIsNull flag on the shared context; the query is
			// still attempted, and its failure leaves the list empty.
			if(RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase()==null)
				RongContext.getInstance().DbIsNull = true;
			try {
				// Takes at most 100 conversations by last_time, newest first, each joined to its
				// newest message (the row whose send_time equals that target's maximum). For each
				// one it also counts the messages with read_status 0.
				String pageStatus = "select distinct(b.target_id),b.extra_column5,b.extra_column2,b.extra_column1,b.last_time,e.content,e.id,e.send_time,e.sender_id,e.clazz_name,e.send_status,e.read_status,b.is_top,b.conversation_title,b.draft_message,b.extra_column6,(select count(a.target_id) from RCT_MESSAGE a where a.target_id = b.target_id and a.read_status = 0 ) count from RCT_CONVERSATION b left join (select c.send_time,c.target_id,c.content,c.id,c.sender_id,c.clazz_name,c.send_status,c.read_status from RCT_MESSAGE c ,(SELECT max(send_time) send_time,target_id from RCT_MESSAGE group by target_id ) d where d.send_time =c.send_time and d.target_id = c.target_id) e on e.target_id = b.target_id order by b.last_time desc limit 100";
						resulist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(pageStatus);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				if(resulist.size()>0){	
					for (int i = 0; i < resulist.size(); i++) {
						Map<String, String> map = resulist.get(i);
						Conversation con = new Conversation();
						String tarid = map.get("target_id");
						// A target ending in |bing is shown under the matching |ding id, for
						// example u1|bing becomes u1|ding. The stored row keeps its original id.
						if(tarid.endsWith("|bing")){
							tarid = tarid.replace("|bing","|ding");
						}
						if(tarid.startsWith("private_")){
							continue;
						}else{
							con.setTargetId(tarid);
							// 不含"|"且不是s_assist_开头的是群会话
							con.setConversationType(!tarid.contains("|")&&!tarid.startsWith("s_assist_")?ConversationType.DISCUSSION:ConversationType.PRIVATE);
							con.setConversationTitle(map.get("conversation_title"));
							con.setDraft(map.get("draft_message"));
							con.setReplyDraft(map.get("extra_column6"));//回复草稿
							// The latest message id is the joined row id, or 0 when the
							// conversation has no messages.
							con.setLatestMessageId(NumberUtils.toInt(map.get("id"),0));
							String encrptyType = map.get("extra_column2");
							// Decodes the encryption type the same way as getConversionByTargetID.
							// Example: "1,abc" gives type "1" with real id "abc".
							if(StringUtil.isNotEmpty(encrptyType)&&encrptyType.contains(",")){
								String[] split = encrptyType.split(",");
								con.setEncrptyType("1");
								con.setSecretGroupTargetId(split[1]);//真实ID
							}else{
								con.setEncrptyType(StringUtil.isNotEmpty(encrptyType)?encrptyType:"0");//为空时当做未加密群处理
							}
							String unreader = map.get("extra_column1");
							// Unread is the count of unread rows plus extra_column1. Example: 3
							// unread rows and extra_column1 "2" give 5.
							con.setUnreadMessageCount(NumberUtils.toInt(map.get("count"),0)+NumberUtils.toInt(unreader,0));
							String content = map.get("content");
							String discussionTitle = map.get("extra_column5");
							// The literal text null, which clearMessagebyTargetid and
							// deleteMessage write, means no subtitle.
							if("null".equalsIgnoreCase(discussionTitle))
								discussionTitle = null;
							String lastTime = map.get("last_time");
							// A conversation with no messages shows its subtitle as a text
							// preview. When MMKV holds a value for the target, that value becomes
							// the preview's uuid and the preview is marked SENT.
							if(StringUtil.isEmpty(content)){
								TextMessage textMessage = new TextMessage(discussionTitle);
								String mmkvData = MessageUtils.getMMKV_value(tarid);
								if(StringUtil.isNotEmpty(mmkvData)){
									textMessage.setUuid(mmkvData);
									con.setSentStatus(Message.SentStatus.SENT);
								}
								con.setLatestMessage(textMessage);	
								con.setSentTime(NumberUtils.toLong(lastTime,System.currentTimeMillis()));
							}else{
								String sendTime = map.get("send_time");
								long last = NumberUtils.toLong(lastTime,System.currentTimeMillis());
								long send = NumberUtils.toLong(sendTime,System.currentTimeMillis());
								// A last_time later than the newest message means the conversation
								// was touched by something that is not a stored message. Example:
								// last_time 2000, send_time 1500 and subtitle "hi" show "hi" at
								// 2000. Without a subtitle, the message is shown at 1500 instead.
								if(last>send){
									if(StringUtil.isNotEmpty(discussionTitle)){
										TextMessage mess = new TextMessage(discussionTitle);
										con.setLatestMessage(mess);
										con.setSentTime(last);
									}else{
										String id = map.get("sender_id");
										String objectname = map.get("clazz_name");
										MessageContent messcontent = getMessageContent(content, objectname);
										con.setLatestMessage(messcontent);
										con.setSenderUserId(id);
										con.setSentTime(send);			
										int i_receivestatus = NumberUtils.toInt(map.get("send_status"),30);
										con.setSentStatus(Message.SentStatus.setValue(i_receivestatus));
										con.setReceivedStatus(new ReceivedStatus(NumberUtils.toInt(map.get("read_status"),1)));
									}
								}else{
									String id = map.get("sender_id");
									String objectname = map.get("clazz_name");
									MessageContent messcontent = getMessageContent(content, objectname);
									con.setLatestMessage(messcontent);
									con.setSenderUserId(id);
									con.setSentTime(send);			
									int i_receivestatus = NumberUtils.toInt(map.get("send_status"),30);
									con.setSentStatus(Message.SentStatus.setValue(i_receivestatus));
									con.setReceivedStatus(new ReceivedStatus(NumberUtils.toInt(map.get("read_status"),1)));
								}
							}
							String istop2 = map.get("is_top");
							// is_top must not be null here, because equals is called on it. Pinned
							// and unpinned conversations go into separate lists.
							if(istop2.equals("1")){
								con.setTop(true);
								saveDisConList.add(con);
							}else{
								con.setTop(false);
								unsaveDisConList.add(con);
							}
						}	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each list is sorted newest first, then the pinned list is placed in front. Example:
			// pinned at times 3 and 8 and unpinned at 9 give the order 8, 3, 9.
			sortConversationListData(unsaveDisConList);
			sortConversationListData(saveDisConList);
				if(saveDisConList.size()>0)
					unsaveDisConList.addAll(0, saveDisConList);
			return unsaveDisConList;
		}
		
		/**
		 * 按会话类别删除会话
		 * @param conid
		 * @return
		 */
		public synchronized boolean clearConversation(int[] conid) {
			// Every category is attempted even after a failure. The result is false if any delete
			// reported false. Example: categories 1 and 2 where only the delete for 2 succeeds
			// give false.
			boolean clearflag = true;
			List<Boolean> results = new ArrayList<>();
			int length = conid.length;
			for (int i = 0; i < length; i++) {
				// A category id is an int, so it is quoted by hand instead of going through
				// sqlString.
				String where = " category_id" + " ='" + conid[i] + "'";
				boolean clear = RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_CONVERSATION", where);
				results.add(clear);
			}

			// 查看所有的删除情况，有一个未删除就返回false
			for (boolean rs : results) {
				if (!rs) {
					clearflag = false;
					break;
				}
			}
			return clearflag;
		}
		/**
		 * 统计会话列表中非免打扰会话的未读消息数，超过99时提前返回
		 * @param categoryId
		 * @return
		 */
		public int getUnreadCount(int[] categoryId) {
			// Counts from the conversation list adapter's items, not from the database. Without
			// the shared context or the adapter it returns 0.
			int unreadCount = 0;
			if(RongContext.getInstance()==null)
				return unreadCount;
			ConversationListAdapter conversationListAdapter = RongContext.getInstance().getConversationListAdapter();
			if(conversationListAdapter==null)
				return 0;
			int count = conversationListAdapter.getItemCount();
				for (int i = 0; i < count; i++) {
					try {
						UIConversation item = conversationListAdapter.getItem(i);
    				   if(item == null) continue;
    						int num = item.getUnReadMessageCount();
							if(num>0){
    						String targetId = item.getConversationTargetId();
							ConversationType conversationType = item.getConversationType();
							ConversationKey key = ConversationKey.obtain(targetId,conversationType);
							// Do-not-disturb is checked under the target id as given and again in
							// lower case. Either match excludes the conversation.
							ConversationNotificationStatus conversationNotifyStatusFromCache = RongContext.getInstance().getConversationNotifyStatusFromCache(key);
							ConversationKey key2 = ConversationKey.obtain(targetId.toLowerCase(),conversationType);
							ConversationNotificationStatus conversationNotifyStatusFromCache2 = RongContext.getInstance().getConversationNotifyStatusFromCache(key2);
							if(ConversationNotificationStatus.DO_NOT_DISTURB == conversationNotifyStatusFromCache||ConversationNotificationStatus.DO_NOT_DISTURB == conversationNotifyStatusFromCache2){
								continue;
							}else if(Constants.create_chat||targetId.startsWith("a_")||targetId.startsWith("s_")){
								unreadCount+=num;
							}
							// The loop stops as soon as the total passes 99, so any larger result
							// is only a lower bound. Example: items with 60 and then 50 unread
							// return 110 without looking further.
							if(unreadCount>99)
								return unreadCount;
				  }
					} catch (Exception e) {
						e.printStackTrace();
					}
				 }
			return unreadCount;
		}
		
		public int getTotalUnreadCount() {
			// Delegates to getUnreadCount, whose figure comes from the adapter's items.
			int unreadCount = getUnreadCount(null);
			return unreadCount;
		}
		
		public int getToltalMiUnread() {
			ArrayList<Map<String,String>> forResult = new ArrayList<>();
			try {
				// Counts unread rows that have extra_column5 set. MessageOperate sets that column
				// only for targets starting with private_.
				forResult = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select read_status,clazz_name from RCT_MESSAGE where read_status=? and extra_column5 is not null",new String[]{"0"});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return forResult.size();
		}
		/**
		 * 返回数据库最后插入的ID
		 * @return
		 */
		public int getRYMessageId(){
			// last_insert_rowid() reports the row id of the latest insert on the database
			// connection, which is why MessageOperate calls this right after its insert. It
			// returns 1 when the query gives no row.
			ArrayList<Map<String, String>> count_total = new ArrayList<>();
			try {
				count_total = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select last_insert_rowid()");
			} catch (Exception e) {
				e.printStackTrace();
			}	
			if(count_total!=null&&count_total.size()>0)
				return Integer.parseInt(count_total.get(0).get("last_insert_rowid()"));
			else
				return 1;
			
		}
		
		/**
		 * 批量把会话下的未读消息都设为已读
		 * @param targetids
		 */
		public synchronized void clearMessageUnreadStatusOnlyRctMessageByTargetid(String targetids) {
			// targetids goes between the parentheses unchanged, so it must already be a quoted,
			// comma-separated list such as 'a','b'.
			String where = " where target_id in ("+targetids+") and read_status = '0'";
			Map<String ,String> vlaues = new HashMap<>();
			vlaues.put("read_status", "1");
			RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
		}
		
		/**
		 * 直接删表
		 */
		public synchronized void clearAllMessageTables() {
			try {
				RongIM_DBHelper.getRongIM_DBHelper().delteTable("RCT_CONVERSATION");
				RongIM_DBHelper.getRongIM_DBHelper().delteTable("RCT_MESSAGE_ID");
				RongIM_DBHelper.getRongIM_DBHelper().delteTable("RCT_MESSAGE");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * 删除targetid下的所有信息
		 * @param targetids
		 * @return
		 */
		public synchronized boolean clearMessagebyTargetid(String targetids) {
			// The conversation row itself is kept: its extra unread count is set to "0" and its
			// subtitle to the text null, which the list builder reads as no subtitle. Then the
			// packet records and the messages of the target are deleted, and the result of the
			// message delete is returned.
			try {
				String where = " where target_id =" + sqlString(targetids);
				Map<String, String> vlaues = new HashMap<String ,String>();
				vlaues.put("extra_column1", "0");
				vlaues.put("extra_column5", "null");// 清空会话副标题
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String where2 = " target_id =" + sqlString(targetids);
			RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE_ID", where2);
			return RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE", where2);
		}
		
		
		/**
		 * 根据消息ID获取发送时间，查不到时返回当前时间
		 * @param messageID
		 * @return
		 */
		public String getSendTimeByMessageId(String messageID) {
			// Looks the message up by extra_column6. The current time, as text, is returned when
			// no row matches.
			String lastsendtime = "";
			List<Map<String, String>> list = new ArrayList<>();
			lastsendtime = ""+System.currentTimeMillis();
			list = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(
					"select send_time from RCT_MESSAGE where extra_column6 =?", new String[] { messageID });
			if (list.size() == 0) {
				return lastsendtime;
			}
			return list.get(0).get("send_time");
		}
	
		/**
		 * 退聊天群组调用的退群删除用户方法
		 * @param groupid
		 * @param rydus
		 * @param listener
		 */
		public void removeDiscussionMember(final String groupid,String rydus,final OnDataBaseOperateListener listener) {
			// Asks the server to remove one member. On success the listener is told first, then
			// the group row's member_ids is replaced with the server's list, commas turned into
			// newlines, so "a,b" becomes "a\nb". member_count is not changed here.
			List<String> lst=new ArrayList<String>();
	    	lst.add(rydus);
	    	XmppClient.getInstance().deleteGroupMembers(groupid, lst, new OnMessageSendStatueCallBack() {
				
				@Override
				public void onScuccess(String appKey, Object message) {
					Map<String, String> dataFromJson = ActivityUtil.getXmppCallbackData(message);
					String users = dataFromJson.get("members");
					String members = users.replace(",", "\n");
					listener.onOperateSuccess();
					String condition = " where group_id =" + sqlString(groupid);
					Map<String, String> values = new HashMap<>();
					values.put("member_ids", members);
				    boolean result = RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_GROUP", values, condition);
				    // The update is repeated until updateColumnNumber2 reports true.
				    while(!result){
				    	result = RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_GROUP", values, condition);
				    }
				}
				
				@Override
				public void onFailed(String appKey, Object message) {
					listener.onOperateFailed(2);
				}
			});
		}
		/**
		 * Only asks the server to remove the members and reports the outcome; no local table is
		 * touched.
		 */
		public void removeDiscussionMember(String group_id,List<String> rydus,final OnDataBaseOperateListener listener) {
			XmppClient.getInstance().deleteGroupMembers(group_id, rydus, new OnMessageSendStatueCallBack() {
				
				@Override
				public void onScuccess(String appKey, Object message) {
					listener.onOperateSuccess();
				}
				
				@Override
				public void onFailed(String appKey, Object message) {
					listener.onOperateFailed(2);
				}
			});
		}
		/**
		 * 从群组表的成员列表中删除某个成员并更新成员数
		 * @param discussionid
		 * @param memberid
		 */
		public synchronized void deleteGroupMember(String discussionid, String memberid) {
			// Removes one line from the newline-separated member list and lowers member_count by
			// one. Wrapping the list in newlines lets "\nb|x\n" match only whole lines. Example:
			// "a|x\nb|x\nc|x" without "b|x" becomes "a|x\nc|x" and the count goes from 3 to 2. A
			// member that is not listed leaves the row unchanged.
			String[] keys = new String[]{"group_id","member_ids","member_count"};
			String where = keys[0]+" = ?";
			String[] values = new String[]{discussionid};
			Map<String, String> pairs = new HashMap<>();
			String sql = "select " + keys[1]+","+keys[2] + " from RCT_GROUP where " + where;
			List<Map<String, String>> resultlist = new ArrayList<>();
			resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql, values);
			if (resultlist.isEmpty()) {
				return;
			}
			String Member_Ids = resultlist.get(0).get(keys[1]);
			String allmember_count = resultlist.get(0).get(keys[2]);			
			if (Member_Ids != null && ("\n" + Member_Ids + "\n").contains("\n" + memberid + "\n")) {
				Member_Ids = ("\n" + Member_Ids + "\n").replace("\n" + memberid + "\n", "\n").trim();
				pairs.put(keys[1], Member_Ids);
				// member_count must parse as an int for the update to go ahead.
				pairs.put(keys[2], (Integer.parseInt(allmember_count)-1)+"");
				
				where = " where group_id =" + sqlString(discussionid);
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_GROUP", pairs, where);
			}
		}
		
		/**
		 * 获取本地群成员ID，以逗号分隔
		 * @param discussionid
		 * @return
		 */
		public String getDiscussionMember(String discussionid) {
			// Returns the local member ids as a comma-separated list. Brackets and quotes are
			// stripped from each line, then the part before "|" is kept. Example: the lines
			// ["u1|d" and "u2|d"] give "u1,u2". A missing row, an empty list or the text null give
			// "".
			StringBuffer sBuffer = new StringBuffer();
			try {
				String[] keys = new String[]{"group_id","member_ids"};
				String[] values = new String[]{discussionid};
				String where = keys[0]+" = ?";
				String sql = "select " + keys[1] + " from RCT_GROUP where "+where;
				List<Map<String, String>> resultlist = new ArrayList<>();	
				resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql, values);
				if(resultlist!=null&&!resultlist.isEmpty()){
					String Member_Ids = resultlist.get(0).get(keys[1]);
					if(StringUtil.isNotEmpty(Member_Ids)&&!Member_Ids.equals("null")){
						String[] array = Member_Ids.split("\n");
						for (int i = 0; i < array.length; i++) {
							String str = array[i];
							String s2 = "";
							if(str.contains("[")||str.contains("]")){
								s2=str.replace("[", "");
								s2=s2.replace("]", "");
								s2=s2.replaceAll("\\\"","");
							}else{
								s2=str;
							}
							sBuffer.append(s2.substring(0, s2.indexOf("|")));
							if(i==array.length-1){
								
							}else{
								sBuffer.append(",");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return sBuffer.toString();
		}
		
		/**
		 * An empty type is stored as "0". The value is stored as given, so type "1" is saved
		 * without a ",<real id>" suffix.
		 */
		public synchronized void setDiscussionEncrptyType(String targetid,String enCrptyGroupType) {
			try {
				String where = 	" where target_id =" + sqlString(targetid);
				Map<String, String> vlaues = new HashMap<String ,String>();
				vlaues.put("extra_column2", StringUtil.isNotEmpty(enCrptyGroupType)?enCrptyGroupType:"0");
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 创建群组（完整版）
		 * @param DiscussionName
		 * @param groupIconUrl
		 * @param DiscussionDescribe
		 * @param userIdList
		 * @param callback
		 */
		public void createDiscussion(final String DiscussionName,final String groupIconUrl,final String DiscussionDescribe,final List<String> userIdList,String inviteText,String raID,final GroupEncrptyType groupEncrptyType,final CreateDiscussionCallback callback) {
			// Creates the group on the server. On success it writes the group row (only if none
			// exists), the conversation row and the icon cache, then passes the caller a
			// Discussion built from the arguments. Any failure calls onFailure(2).
			XmppClient.getInstance().createGroup(DiscussionName, groupIconUrl,DiscussionDescribe, userIdList,inviteText,raID,groupEncrptyType, new OnMessageSendStatueCallBack() {
				
				@Override
				public void onScuccess(String appKey, Object message) {
					// When the response names invited members, a tip is shown with a toast on the
					// top activity's UI thread, because the toast has to run on that thread.
					if(message!=null&&message instanceof JSONObject&&((JSONObject)message).has("inviterMems")){
						ActivityUtils.getTopActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtils.showShort(LanguageUtil.getText(ActivityUtils.getTopActivity(), "add_member_tip"));
							}
						});
					}
					try {
						// The response must be a JSONObject; anything else throws here and ends in
						// onFailure(2).
						JSONObject js = (JSONObject) message;
						String groupId = ActivityUtil.getDataFromJson(js, "groupId");
						String admins = ActivityUtil.getDataFromJson(js, "admins");
						String admin = ActivityUtil.getRYUserId(admins);
						Conversation co = new Conversation();
						co.setTargetId(groupId);
						co.setEncrptyType(groupEncrptyType.getValue());
						co.setConversationType(ConversationType.DISCUSSION);
						co.setConversationTitle(DiscussionName);
						// The returned Discussion uses the caller's userIdList, not a member list
						// from the server.
						Discussion di = new Discussion(groupId, DiscussionName,admin, true, userIdList);
						di.setEnCrptyGroupType(groupEncrptyType.getValue());
						
						boolean flag2 = false;
						try {
							String QR_Sql = "select admin_id from RCT_GROUP where group_id =?";
							List<Map<String,String>> updateGroupMessagelist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(QR_Sql, new String[] { groupId });
					
							// An existing group row means no group insert. The conversation insert
							// below also skips a target that already has a row.
							if (updateGroupMessagelist.size() > 0) {
								flag2 = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (!flag2) {
								StringBuilder sb = new StringBuilder();
								for (String sr : userIdList) {
									sb.append(sr + "\n");
								}
								// Removes the trailing newline, so ["a","b"] is stored as "a\nb".
								// An empty list makes deleteCharAt(-1) throw; the inner catch
								// swallows it, so no group row is written.
								sb.deleteCharAt(sb.lastIndexOf("\n"));
								Map<String, String> vlaues = new HashMap<>();
								vlaues.put("group_id", groupId);// 群组id
								vlaues.put("group_name", DiscussionName);// 群组名称
								vlaues.put("category_id", 2 + "");
								vlaues.put("member_count", userIdList.size() + "");
								vlaues.put("admin_id", admin);
								vlaues.put("member_ids", sb.toString());
								vlaues.put("block_push", "1");
								vlaues.put("create_time", Long.toString(System.currentTimeMillis()));
								RongIM_DBHelper.getRongIM_DBHelper().insert("RCT_GROUP", vlaues);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						insertConversationTable(co, 2+"");
						// Only the full variant refreshes the icon cache from the icon url.
						if(StringUtil.isNotEmpty(groupIconUrl)){
							MessageUtils.freshIconCache(groupId, groupIconUrl);
						}
						if(callback != null){
							callback.onComplete(di);
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailure(2);
					}
					
				}
				@Override
				public void onFailed(String appKey, Object message) {
					
					callback.onFailure(2);
				}
			});
		}
		/**
		 * 创建群组（多人聊天）
		 * @param DiscussionName
		 * @param groupIconUrl
		 * @param DiscussionDescribe
		 * @param userIdList
		 * @param callback
		 */
		public void createDiscussion(final String DiscussionName,final String groupIconUrl,final String DiscussionDescribe,final List<String> userIdList,final CreateDiscussionCallback callback) {
			// The plain variant: no encryption type, no invite toast and no icon refresh, but
			// otherwise the same group-row and conversation-row writes.
			XmppClient.getInstance().createGroup(DiscussionName, groupIconUrl,DiscussionDescribe, userIdList, new OnMessageSendStatueCallBack() {
				
				@Override
				public void onScuccess(String appKey, Object message) {
					try {
						JSONObject js = (JSONObject) message;
						String groupId = ActivityUtil.getDataFromJson(js, "groupId");
						String admins = ActivityUtil.getDataFromJson(js, "admins");
						String admin = ActivityUtil.getRYUserId(admins);
						Conversation co = new Conversation();
						co.setTargetId(groupId);
						co.setConversationType(ConversationType.DISCUSSION);
						co.setConversationTitle(DiscussionName);
						Discussion di = new Discussion(groupId, DiscussionName,admin, true, userIdList);
						
						boolean flag2 = false;
						try {
							String QR_Sql = "select admin_id from RCT_GROUP where group_id =?";
							List<Map<String,String>> updateGroupMessagelist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(QR_Sql, new String[] { groupId });					
							if (updateGroupMessagelist.size() > 0) {
								flag2 = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (!flag2) {
								StringBuilder sb = new StringBuilder();
								for (String sr : userIdList) {
									sb.append(sr + "\n");
								}
								sb.deleteCharAt(sb.lastIndexOf("\n"));
								Map<String, String> vlaues = new HashMap<>();
								vlaues.put("group_id", groupId);// 群组id
								vlaues.put("group_name", DiscussionName);// 群组名称
								vlaues.put("category_id", 2 + "");
								vlaues.put("member_count", userIdList.size() + "");
								vlaues.put("admin_id", admin);
								vlaues.put("member_ids", sb.toString());
								vlaues.put("block_push", "1");
								vlaues.put("create_time", Long.toString(System.currentTimeMillis()));
								RongIM_DBHelper.getRongIM_DBHelper().insert("RCT_GROUP", vlaues);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						insertConversationTable(co, 2+"");
						if(callback != null){
							callback.onComplete(di);
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailure(2);
					}
					
				}
				@Override
				public void onFailed(String appKey, Object message) {
					
					callback.onFailure(2);
				}
			});
			
		}

		/**
		 * 返回会话的最后一条消息
		 * @param targetIDs
		 * @return
		 */
		public Message getLastMessage(String targetIDs) {
		// Picks the target's newest row by send_time. Returns null when the target has no
		// messages.
		String idSql = "select extra_column6,extra_column4,id,sender_id,send_time,clazz_name,read_status,message_direction,send_status,category_id,content from RCT_MESSAGE where target_id" +
				"=? order by send_time desc limit 1";
			ArrayList<Map<String,String>> resulist = new ArrayList<>();
			try {
				resulist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(idSql, new String[]{targetIDs});
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = null;
			if(resulist.size()>0){
				message = new Message();
				message.setReadOrUnreadStatus(resulist.get(0).get("extra_column4"));
				String messID = resulist.get(0).get("extra_column6");
				if(StringUtil.isEmpty(messID)){
					message.setMessageId(Integer.parseInt(resulist.get(0).get("id")));
				}else{
					message.setMessageId(Integer.parseInt(messID));
				}
				message.setTargetId(targetIDs);
				message.setSenderUserId(resulist.get(0).get("sender_id"));
				message.setSentTime(Long.parseLong(resulist.get(0).get("send_time")));
				message.setExtra(""+message.getMessageId());
				String objectname = resulist.get(0).get("clazz_name");				
				message.setObjectName(objectname);
				int str_read = NumberUtils.toInt(resulist.get(0).get("read_status"),1);
				message.setReceivedStatus(new ReceivedStatus(str_read));
				// "0" means sent, and any other value, including null, means received.
				MessageDirection categoryid = "0".equals(resulist.get(0).get("message_direction"))?Message.MessageDirection.SEND:Message.MessageDirection.RECEIVE;
				message.setMessageDirection(categoryid);
				Message.SentStatus sentstatus = Message.SentStatus.setValue(NumberUtils.toInt(resulist.get(0).get("send_status"),30));
				message.setSentStatus(sentstatus);
				String catid2 = resulist.get(0).get("category_id");
				if("1".equals(catid2))
					message.setConversationType(ConversationType.PRIVATE);
				else if("2".equals(catid2))
					message.setConversationType(ConversationType.DISCUSSION);
				MessageContent jellyFishmess = null;
				String str_content = resulist.get(0).get("content");
				try {
					byte[] ext__cont = str_content.getBytes("UTF-8");
					jellyFishmess = NativeClient.getNativeInstance().renderMessageContent(message.getObjectName(),ext__cont,message);
				} catch (Exception e) {

					e.printStackTrace();
				}
				// If rendering fails, the message is still returned but with null content.
				// getMiConversationList skips conversations whose latest message looks like that.
				message.setContent(jellyFishmess);
			}
			return message;
		}
		
		public Message getMessage(String messageID) {
			// Looks the message up by extra_column6, the local id written by MessageOperate, and
			// also reads target_id because the caller does not supply it.
			String idSql = "select extra_column6,extra_column4,id,target_id,sender_id,send_time,clazz_name,read_status,message_direction,send_status,category_id,content from RCT_MESSAGE where extra_column6=?";
			 List<Map<String,String>> resulist = new ArrayList<>();
			try {
				resulist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(idSql, new String[]{messageID});
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = null;
			if(resulist!=null&&resulist.size()>0){
				message = new Message();
				message.setReadOrUnreadStatus(resulist.get(0).get("extra_column4"));
				String messID = resulist.get(0).get("extra_column6");
				if(StringUtil.isEmpty(messID)){
					message.setMessageId(Integer.parseInt(resulist.get(0).get("id")));
				}else{
					message.setMessageId(Integer.parseInt(messID));
				}
				message.setTargetId(resulist.get(0).get("target_id"));
				message.setSenderUserId(resulist.get(0).get("sender_id"));
				message.setSentTime(Long.parseLong(resulist.get(0).get("send_time")));
				message.setExtra(""+message.getMessageId());
				String objectname = resulist.get(0).get("clazz_name");				
				message.setObjectName(objectname);
				int str_read = NumberUtils.toInt(resulist.get(0).get("read_status"),1);
				message.setReceivedStatus(new ReceivedStatus(str_read));
				// message_direction must not be null here, because equals is called on it
				// directly.
				MessageDirection categoryid = resulist.get(0).get("message_direction").equals("0")?Message.MessageDirection.SEND:Message.MessageDirection.RECEIVE;
				message.setMessageDirection(categoryid);
				Message.SentStatus sentstatus = Message.SentStatus.setValue(NumberUtils.toInt(resulist.get(0).get("send_status"),30));
				message.setSentStatus(sentstatus);
				String catid2 = resulist.get(0).get("category_id");
				if("1".equals(catid2))
					message.setConversationType(ConversationType.PRIVATE);
				else if("2".equals(catid2))
					message.setConversationType(ConversationType.DISCUSSION);
				MessageContent jellyFishmess = null;
				String str_content = resulist.get(0).get("content");
				try {
					byte[] ext__cont = str_content.getBytes("UTF-8");
					jellyFishmess = NativeClient.getNativeInstance().renderMessageContent(message.getObjectName(),ext__cont,message);
				} catch (Exception e) {

					e.printStackTrace();
				}
				message.setContent(jellyFishmess);
			}
			return message;
		}
		
		// 清除会话的未读数和消息未读状态
		public synchronized boolean clearMessagesUnreadStatus(String targetid) {
			// First the conversation's extra count is zeroed, then its unread rows are marked
			// read. A failure in the first step does not stop the second, and the result comes
			// from the message update.
			try {
				String where = " where target_id =" + sqlString(targetid);
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("extra_column1", "0");
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String where = " where target_id =" + sqlString(targetid) + " and read_status = '0'";
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("read_status", "1");
			return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
		}
		
		public synchronized boolean clearSomeConversationUnreadMessageStatus(String targetids) {
			try {
				// targetids is pasted into the IN clause unchanged, so it must already be a quoted
				// list such as 'a','b'.
				String where = " where target_id in (" + targetids + ")";
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("extra_column1", "0");
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String where = " where target_id in (" + targetids + ") and read_status = '0'";
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("read_status", "1");
			return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
		}
		
		public synchronized boolean clearMessagesUnreadStatus(List<String> targetids) {
			// Quotes each id and joins them with commas, so ["a","b"] becomes 'a','b'. An empty
			// list leaves the parentheses empty.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < targetids.size(); i++) {
				sb.append(sqlString(targetids.get(i)));
				if (i != targetids.size() - 1) {
					sb.append(",");
				}
			}
			try {
				String where = " where target_id in (" + sb.toString() + ")";
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("extra_column1", "0");
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String where = " where read_status = '0' and target_id in (" + sb.toString() + ")";
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("read_status", "1");
			return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
		}
		
		public synchronized boolean clearAllUnreadMessages() {
			try {
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("extra_column1", "0");
				// Zeroes only the conversations whose extra count is not 0, then marks every
				// unread message in the table as read.
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, " where extra_column1 !=0");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("read_status", "1");
			return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, " where read_status = '0'");
		}
		
		// 消息设为已读，并把会话未读数设为count
		public synchronized boolean updateConversationUnreadCount(String targetid, String count) {
			// Marks the target's unread rows read and then stores count as the conversation's
			// extra count. Afterwards getUnreadCountById returns count itself; for example "4"
			// gives 0 unread rows plus 4.
			try {
				String where = " where target_id =" + sqlString(targetid) + " and read_status = '0'";
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("read_status", "1");
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String where = " where target_id = " + sqlString(targetid);
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("extra_column1", count);
				return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		/**
		 * Sets only the conversation's extra count; the message rows are not touched.
		 */
		public synchronized boolean updateSomeSystemConversationUnreadCount(String targetid, String count) {
			try {
				String where = " where target_id = " + sqlString(targetid);
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("extra_column1", count);
				return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		/**
		 * Subtitle and time are written together in one update.
		 */
		public synchronized boolean updateConversationSubtitleAndTime(String targetid, String subtitle, String lastTime) {
			try {
				String where = " where target_id = " + sqlString(targetid);
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("extra_column5", subtitle);
				vlaues.put("last_time", lastTime);
				return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		/**
		 * An empty lastTime or subtitle leaves that column as it is, but count is always written.
		 */
		public synchronized boolean updateSysSubtitleAndTimeAndCount(String targetid, String subtitle, String lastTime, String count) {
			try {
				String where = " where target_id = " + sqlString(targetid);
				Map<String, String> vlaues = new HashMap<String, String>();
				if (!TextUtils.isEmpty(lastTime)) {
					vlaues.put("last_time", lastTime);
				}
				if (!TextUtils.isEmpty(subtitle)) {
					vlaues.put("extra_column5", subtitle);
				}
				vlaues.put("extra_column1", count);
				return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		public synchronized boolean updateConversationEncrptyType(String targetid, GroupEncrptyType type) {
			try {
				String where = " where target_id = " + sqlString(targetid);
				Map<String, String> vlaues = new HashMap<String, String>();
				// The group type is stored as "0" for UNENCRPTY_GROUP and "2" for every other
				// type.
				vlaues.put("extra_column2", type == GroupEncrptyType.UNENCRPTY_GROUP ? "0" : "2");
				return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		public synchronized boolean setMessageReceivedStatus(int messageId, int status, MessageDirection direction, String msgId) {
			// For received messages that have a packet id, the status also goes into the packet
			// record's extra_column1. getMessageIdfromMessageIdTab returns that column for
			// received voice messages. The message row itself is found by extra_column6.
			if (direction == MessageDirection.RECEIVE && StringUtil.isNotEmpty(msgId)) {
				try {
					String where = "where msg_id =" + sqlString(msgId);
					Map<String, String> vlaues = new HashMap<String, String>();
					vlaues.put("extra_column1", "" + status);
					RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE_ID", vlaues, where);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String where = " where extra_column6 ='" + messageId + "'";
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("read_status", "" + status);
			return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
		}
		
		public synchronized boolean setMessageReceivedStatus(String msgId, String targetid, int status, MessageDirection direction) {
			if (direction == MessageDirection.RECEIVE) {
				try {
					// The packet record is matched by both target and packet id.
					String where = "where target_id = " + sqlString(targetid) + " and msg_id =" + sqlString(msgId);
					Map<String, String> vlaues = new HashMap<String, String>();
					vlaues.put("extra_column1", "" + status);
					RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE_ID", vlaues, where);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Finds the row by its msg_id nested as an escaped JSON string in the content.
			// Example: msgId 42 gives the pattern %"msg_id\":\"42\"%.
			String where = " where target_id = " + sqlString(targetid) + " and content like " + sqlString("%\"msg_id\\\":\\\"" + msgId + "\\\"%");
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("read_status", "" + status);
			return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
		}
		
		public synchronized boolean setMessageSentStatus(int messageId, int sentStatus) {
			try {
				// The id is an int, so it is quoted by hand.
				String where = " where extra_column6 ='" + messageId + "'";
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("send_status", "" + sentStatus);
				return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// 把所有发送中的消息设为sentStatus
		public boolean setMessageSentStatusForAll(int sentStatus) {
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("send_status", "" + sentStatus);
			// Only rows whose send_status is '10' are rewritten.
			return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, " where send_status ='10'");
		}
		
		public synchronized boolean deleteMessage(int[] messageIds) {
			// Each id deletes the packet record whose msg_id equals that number, then the message
			// row with the same extra_column6. The loop stops and returns false at the first
			// failed message delete, and rows deleted before it stay deleted.
			for (int i = 0; i < messageIds.length; i++) {
				String where = " extra_column6='" + messageIds[i] + "'";
				String where2 = " msg_id='" + messageIds[i] + "'";
				RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE_ID", where2);
				if (!RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE", where)) {
					return false;
				}
			}
			return true;
		}
		
		public synchronized boolean deleteMessage(String targetid, String[] msgIds) {
			for (int i = 0; i < msgIds.length; i++) {
				// Each packet id deletes its packet record and all matching message rows, then
				// resets the conversation subtitle to the text null. The method returns true
				// whatever the deletes report.
				String where = " target_id = " + sqlString(targetid) + " and content like " + sqlString("%\"msg_id\\\":\\\"" + msgIds[i] + "\\\"%");
				String where2 = " msg_id=" + sqlString(msgIds[i]);
				RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE_ID", where2);
				RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE", where);
				String where3 = " where target_id =" + sqlString(targetid);
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("extra_column5", "null");
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where3);
			}
			return true;
		}
		
		/**
		 * Returns the result of setConversationNotificationStatus: the status passed in on
		 * success, or an error code on failure.
		 */
		public interface ConversationResultCallback {
			public void onComplete(long notifycationStatus);
			public void onFailure(int errorCode);
		}

		/**
		 * Result callback with a body and a sender.
		 */
		public interface ResultCallback {
			public void onComplete(String body ,String from);
			
			public void onFailure();
		}

		/**
		 * Passed to MessageService by setOnReceiveMessageListener.
		 */
		public interface OnReceiveMessageListener {
			public boolean onReceived(Message message, int left);
		}

		/**
		 * Receives the Discussion built by the create and fetch methods, or error code 2.
		 */
		public interface CreateDiscussionCallback {
			public void onComplete(Discussion discussion);
			public void onFailure(int errorCode);
		}
		/**
		 * Reports success, or error code 2, for group membership and name changes.
		 */
		public interface OnDataBaseOperateListener {
			public void onOperateSuccess();
			public void onOperateFailed(int errorCode);
		}
		public boolean searchConversationByTargetId(String targetid){
			ArrayList<Map<String, String>> resultlist = new ArrayList<>();
			// True when at least one conversation row has this exact target id.
			resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select target_id from RCT_CONVERSATION  where target_id =? limit 1", new String[]{targetid});
			if(resultlist.size()>0){
				return true;
			}
			return false;
		}
		
		/**
		 * 从服务器获取群信息，写入会话表和群组表
		 * @param object
		 * @param targetid
		 */
		public synchronized void insertConversationAndDiscussionTable(JSONObject object, final String targetid) {
			// The lock covers only starting the request; the callback body is not synchronized. On
			// success, a conversation row is inserted with no check for an existing one, and then
			// insertGroupTable, which does check, writes the group row.
			try {
			XmppClient.getInstance().getGroupMembers(targetid, new OnMessageSendStatueCallBack() {
				
				@Override
				public void onScuccess(String appKey, Object message) {
					Map<String, String> dataFromJson = null;
					String adminId = "";
					String groupName = "";
					JSONArray jb = null;
					JSONArray members = null;
					try {
						dataFromJson = ActivityUtil.getXmppCallbackData(message);
						jb = new JSONArray(dataFromJson.get("admins"));
						members = new JSONArray(dataFromJson.get("members"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The owner is the first admin entry, or "" when the admins array failed to
					// parse.
					if(jb!=null){
						adminId = ActivityUtil.getRYUserId(jb.optString(0));
					}
					groupName = dataFromJson.get("groupName");
					String groupIconUrl = dataFromJson.get("groupIconUrl");
					String secretGroupType = dataFromJson.get("secretGroupType");
					String secretRealTargetId = dataFromJson.get("secretGroupTargetId");
					if(StringUtil.isNotEmpty(groupIconUrl)){
						try {
							MessageUtils.insertOrUpdateGroupIconFileData(groupIconUrl, targetid);
							RongContext.getInstance().getEventBus().post(new Event.refreshGroupIconEvent(targetid, groupIconUrl, Conversation.ConversationType.DISCUSSION));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					List<String> lst = new ArrayList<String>();
					if(members != null){
						for (int i = 0; i < members.length(); i++) {
							String name = ActivityUtil.getRYUserId(members.optString(i));
							lst.add(name);
						}
					}
					Map<String, String> vlaues = new HashMap<>();
					vlaues.put("category_id", "2");
					vlaues.put("conversation_title", groupName);// 标题
					vlaues.put("is_top", "0");// 是否置顶
					vlaues.put("target_id", targetid);// 目标ID
					vlaues.put("last_time", Long.toString(System.currentTimeMillis()));
					// Encodes the type the same way as insertConversationTable: "1" gets ",<real
					// id>" appended, and an empty type becomes "0".
					if(StringUtil.isNotEmpty(secretGroupType)){
						if("1".equals(secretGroupType)){
							secretGroupType=secretGroupType+","+secretRealTargetId;
						}
					}else
						secretGroupType = "0";
					vlaues.put("extra_column2", secretGroupType);// 0未加密
					RongIM_DBHelper.getRongIM_DBHelper().insert("RCT_CONVERSATION", vlaues);
					insertGroupTable(targetid, groupName, 2 + "", adminId, lst, "1", System.currentTimeMillis());
				
				}
				@Override
				public void onFailed(String appKey, Object message) {
					
				}
			});
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * True when a group row exists. A failed query also gives false.
		 */
		private boolean searchGroupTableById(String targetid){
			ArrayList<Map<String, String>> updateGroupMessage;
			try {
				String QR_Sql = "select admin_id from RCT_GROUP where group_id =?";
				updateGroupMessage = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(QR_Sql, new String[] { targetid });
				if (updateGroupMessage.size() > 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}				
			return false;
		}
		
		/**
		 * Returns the admin_id rows for the group, or an empty list when the query throws.
		 */
		public List<Map<String, String>> getAdminIdByGroupId(String groupid){
			ArrayList<Map<String, String>> updateGroupMessage = new ArrayList<>();
			try {
				String QR_Sql = "select admin_id from RCT_GROUP where group_id =?";
				updateGroupMessage = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(QR_Sql, new String[] { groupid });
			} catch (Exception e) {
				e.printStackTrace();
			}				
			return updateGroupMessage;
		}

		/**
		 * 修改会话标题和群名称
		 * @param newName
		 * @param targetID
		 */
		public synchronized void setGroupAndConversationTitle(String newName,String targetID) {
			// The conversation title is updated before the group name; both use the same id.
			try {
				setConversationTitle(targetID,newName);
				String where = 	" where group_id =" + sqlString(targetID);
				Map<String, String> vlaues = new HashMap<String ,String>();
				vlaues.put("group_name", newName);
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_GROUP", vlaues, where);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		
		public synchronized void setLocationMessageThumData(String messageID,String targetID,LocationMessage location) {
			try {
				// Only location-message rows with this local id and target are updated.
				String where = 	" where extra_column6= " + sqlString(messageID) + " and target_id = " + sqlString(targetID) + " and clazz_name = 'RC:LBSMsg'";
				Map<String, String> vlaues = new HashMap<String ,String>();
				// A missing base64 thumbnail is filled from the image file first, so the stored
				// content carries the picture data.
				if(StringUtil.isEmpty(location.getBase64()))
					location.setBase64(ActivityUtil.imageToBase64(location.getImgUri().getPath().replace("file:///", "")));
				vlaues.put("content", new String(location.encode()));
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 设置会话的免打扰状态
		public void setConversationNotificationStatus(int categoryId, String targetid, final int notifyStatus, final ConversationResultCallback callback) {
			// notifyStatus 0 is sent to the server as 1, and any other value as 0. The callback
			// gets back the notifyStatus the caller passed in.
			XmppClient.getInstance().setIsPush("" + categoryId, targetid, notifyStatus == 0 ? 1 : 0, new OnMessageSendStatueCallBack() {
				
				@Override
				public void onScuccess(String appKey, Object message) {
					if (callback != null) {
						callback.onComplete(notifyStatus);
					}
				}
				
				@Override
				public void onFailed(String appKey, Object message) {
					if (callback != null) {
						// Any server failure is reported as the connection-unavailable error code.
						callback.onFailure(RongIMClient.ErrorCode.RC_CONN_SERVER_UNAVAILABLE.getValue());
					}
				}
			});
		}
		
		/**
		 * Returns the stored title when there is one. A stored private conversation with no title
		 * falls back to the user's name. Every other case asks the server for the group name and
		 * blocks until it answers.
		 */
		public String getConversationTitle(String targetid, ConversationType type) {
			ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select conversation_title from RCT_CONVERSATION where target_id =?", new String[]{targetid});
			if (resultlist != null && resultlist.size() > 0) {
				String title = resultlist.get(0).get("conversation_title");
				if (StringUtil.isNotEmpty(title)) {
					return title;
				}
				if (type == ConversationType.PRIVATE) {
					return ActivityUtil.getUserNameByRYID(targetid);
				}
				return getDiscussionTitleByAwait(targetid);
			}
			return getDiscussionTitleByAwait(targetid);
		}
		
		/**
		 * Returns the stored title and encryption column, or an empty map when the target has no
		 * conversation row.
		 */
		public Map<String, String> getConversationTitleLocal(String targetid) {
			Map<String, String> result = new HashMap<>();
			ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select extra_column2,conversation_title from RCT_CONVERSATION where target_id =?", new String[]{targetid});
			if (resultlist != null && resultlist.size() > 0) {
				String title = resultlist.get(0).get("conversation_title");
				String extra2 = resultlist.get(0).get("extra_column2");
				result.put("conversation_title", title);
				result.put("extra_column2", extra2);
			}
			return result;
		}
		
		// 同步等待服务器返回群名称
		private String getDiscussionTitleByAwait(String targetid) {
			// The calling thread waits until XmppClient runs either callback. The result is null
			// on failure, when the groupName cannot be read, or when the wait is interrupted
			// before an answer arrives.
			final CountDownLatch latch = new CountDownLatch(1);
			final RongIMClient.ResultCallback.Result<String> result = new RongIMClient.ResultCallback.Result<>();
			XmppClient.getInstance().getGroupMembers(targetid, new OnMessageSendStatueCallBack() {
				
				@Override
				public void onScuccess(String appKey, Object message) {
					String groupName;
					try {
						groupName = ActivityUtil.getDataFromJson((JSONObject) message, "groupName");
					} catch (Exception e) {
						e.printStackTrace();
						groupName = null;
					}
					result.t = groupName;
					latch.countDown();
				}
				
				@Override
				public void onFailed(String appKey, Object message) {
					latch.countDown();
				}
			});
			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return result.t;
		}
		
		public synchronized boolean clearTextMessageDraft(Conversation conversation, DraftType type) {
			// Text drafts live in draft_message and are also removed from the MessageUtils draft
			// store. Any other draft type is the reply draft kept in extra_column6.
			if (type == DraftType.TEXT_DRAFT) {
				String where = " where target_id =" + sqlString(conversation.getTargetId());
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("draft_message", "");
				MessageUtils.removeConversationDraft(conversation.getTargetId());
				return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			}
			String where = " where target_id =" + sqlString(conversation.getTargetId());
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("extra_column6", "");// 回复草稿
			return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
		}
		
		public String getTextMessageDraft(Conversation conversation, DraftType type) {
			if (type == DraftType.TEXT_DRAFT) {
				// The stored draft is returned when it is not empty; otherwise, and when there is
				// no row, the MessageUtils copy is returned. A reply draft with no row returns
				// null.
				ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select draft_message from RCT_CONVERSATION where target_id =?", new String[]{conversation.getTargetId()});
				if (resultlist != null && resultlist.size() > 0) {
					String draft = resultlist.get(0).get("draft_message");
					return StringUtil.isEmpty(draft) ? MessageUtils.getConversationDraft(conversation.getTargetId()) : draft;
				}
				return MessageUtils.getConversationDraft(conversation.getTargetId());
			}
			ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select extra_column6 from RCT_CONVERSATION where target_id =?", new String[]{conversation.getTargetId()});
			if (resultlist != null && resultlist.size() > 0) {
				return resultlist.get(0).get("extra_column6");
			}
			return null;
		}
		
		public synchronized boolean saveTextMessageDraft(DraftType type, Conversation conversation, String draft) {
			if (type == DraftType.TEXT_DRAFT) {
				// A text draft goes to the MessageUtils store first and then to the row. A reply
				// draft goes only to extra_column6.
				MessageUtils.setConversationDraft(conversation.getTargetId(), draft);
				String where = " where target_id =" + sqlString(conversation.getTargetId());
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("draft_message", draft);
				return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
			}
			String where = " where target_id =" + sqlString(conversation.getTargetId());
			Map<String, String> vlaues = new HashMap<String, String>();
			vlaues.put("extra_column6", draft);
			return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, where);
		}
		
		public synchronized boolean deleteMessageByOperationMessage(String targetid, String msgId) {
			// Only the first row that matches the target and msg_id is deleted, by its row id.
			String where = " where target_id = " + sqlString(targetid) + " and content like " + sqlString("%\"msg_id\\\":\\\"" + msgId + "\\\"%");
			String sql = "select id from RCT_MESSAGE " + where + " limit 1";
			ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql);
			boolean result = false;
			if (resultlist != null && !resultlist.isEmpty()) {
				String where2 = " target_id = " + sqlString(targetid) + " and id = " + sqlString(resultlist.get(0).get("id"));
				result = RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE", where2);
			}
			return result;
		}
		
		public synchronized void pullMessageForDelete(String targetid, String msgId) {
			// Deletes every message row that matches, then the packet record with that id; each
			// step has its own try block.
			String where = " where target_id = " + sqlString(targetid) + " and content like " + sqlString("%\"msg_id\\\":\\\"" + msgId + "\\\"%");
			try {
				RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE", where);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String where2 = " msg_id=" + sqlString(msgId);
				RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE_ID", where2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 更新必达消息的接收人列表
		public synchronized void updateDingDataBySure(JSONArray dingRecivers, String msgId) {
			// Accepts the id under either key, messageid or msg_id, and works on the first
			// matching row only.
			String where = " where (content like " + sqlString("%\"messageid\\\":\\\"" + msgId + "\\\"%") + " or content like "
					+ sqlString("%\"msg_id\\\":\\\"" + msgId + "\\\"%") + ")";
			String sql = "select id,content from RCT_MESSAGE " + where + " limit 1";
			ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql);
			if (resultlist != null && !resultlist.isEmpty()) {
				String id = resultlist.get(0).get("id");
				if (StringUtil.isNotEmpty(id)) {
					String content = resultlist.get(0).get("content");
					if (StringUtil.isNotEmpty(content)) {
						try {
							byte[] ext__cont = content.getBytes("UTF-8");
							// The stored content is decoded as a notification message whose
							// content JSON holds para.ding.
							CommonNotifyMsg msg = (CommonNotifyMsg) NativeClient.getNativeInstance().renderMessageContent("FW:CMDMsg", ext__cont, new Message());
							MessageUtils.getJSONFromJson(MessageUtils.getJSONFromJson(new JSONObject(msg.getContent()), "para"), "ding").put("dingRecivers", dingRecivers);
							String idWhere = " where id = '" + id + "'";
							Map<String, String> vlaues = new HashMap<String, String>();
							vlaues.put("content", new String(msg.encode()));
							RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, idWhere);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		// 把必达消息中某个接收人标记为已确认
		public synchronized void updateDingDataBySure(String userid, String msgId) {
			// Finds the first receiver in para.ding.dingRecivers whose userid equals userid and
			// sets its confirm field to "true"; later receivers with the same id are left alone.
			String where = " where (content like " + sqlString("%\"messageid\\\":\\\"" + msgId + "\\\"%") + " or content like "
					+ sqlString("%\"msg_id\\\":\\\"" + msgId + "\\\"%") + ")";
			String sql = "select id,content from RCT_MESSAGE " + where + " limit 1";
			ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql);
			if (resultlist != null && !resultlist.isEmpty()) {
				String id = resultlist.get(0).get("id");
				if (StringUtil.isNotEmpty(id)) {
					String content = resultlist.get(0).get("content");
					if (StringUtil.isNotEmpty(content)) {
						try {
							byte[] ext__cont = content.getBytes("UTF-8");
							CommonNotifyMsg msg = (CommonNotifyMsg) NativeClient.getNativeInstance().renderMessageContent("FW:CMDMsg", ext__cont, new Message());
							JSONObject ding = MessageUtils.getJSONFromJson(MessageUtils.getJSONFromJson(new JSONObject(msg.getContent()), "para"), "ding");
							JSONArray dingRecivers = MessageUtils.getArrDataFromJson(ding, "dingRecivers");
							if (dingRecivers != null && dingRecivers.length() > 0) {
								for (int i = 0; i < dingRecivers.length(); i++) {
									JSONObject reciver = dingRecivers.getJSONObject(i);
									if (MessageUtils.getDataFromJson(reciver, "userid").equals(userid)) {
										reciver.put("confirm", "true");
										break;
									}
								}
								ding.put("dingRecivers", dingRecivers);
								String idWhere = " where id = '" + id + "'";
								Map<String, String> vlaues = new HashMap<String, String>();
								vlaues.put("content", new String(msg.encode()));
								RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, idWhere);
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		public synchronized void updateDingSureData(CommonNotifyMsg msg, String msgId) {
			// A message with no extra gets one holding just the id, for example {"msg_id":"42"},
			// so content-based lookups can find it later.
			if (StringUtil.isEmpty(msg.getExtra())) {
				try {
					JSONObject object = new JSONObject();
					object.put("msg_id", msgId);
					msg.setExtra(object.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String where = " where (content like " + sqlString("%\"messageid\\\":\\\"" + msgId + "\\\"%") + " or content like "
					+ sqlString("%\"msg_id\\\":\\\"" + msgId + "\\\"%") + ")";
			// The encoded msg replaces the content of the first matching row only.
			String sql = "select id from RCT_MESSAGE " + where + " limit 1";
			ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql);
			if (resultlist != null && !resultlist.isEmpty()) {
				String id = resultlist.get(0).get("id");
				if (StringUtil.isNotEmpty(id)) {
					try {
						String idWhere = " where id = '" + id + "'";
						Map<String, String> vlaues = new HashMap<String, String>();
						vlaues.put("content", new String(msg.encode()));
						RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, idWhere);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// 把消息更新为必达消息
		public synchronized void updateBingMessageData(String msgId, CommonNotifyMsg msg) {
			// The row is found either by local id in extra_column6 or by the msg_id in its
			// content.
			String where = " where (extra_column6=" + sqlString(msgId) + " or content like " + sqlString("%\"msg_id\\\":\\\"" + msgId + "\\\"%") + ")";
			String sql = "select id,content from RCT_MESSAGE " + where + " limit 1";
			ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql);
			if (resultlist != null && !resultlist.isEmpty()) {
				String id = resultlist.get(0).get("id");
				if (StringUtil.isNotEmpty(id)) {
					try {
						String idWhere = " where id = '" + id + "'";
						Map<String, String> vlaues = new HashMap<String, String>();
						try {
							byte[] ext__cont = resultlist.get(0).get("content").getBytes("UTF-8");
							// The old row is read as a text message to get its content text and
							// its extra.
							TextMessage textMessage = new TextMessage(ext__cont);
							String oldContent = textMessage.getContent();
							// Receivers are carried over only when the old content text contains
							// para, and only when the new message has none. Either way the old
							// extra is copied onto msg.
							if (oldContent.contains("para")) {
								JSONObject object = new JSONObject(msg.getContent());
								JSONObject para = object.getJSONObject("para");
								JSONObject ding = ActivityUtil.getJSONFromJson(para, "ding");
								// 新消息没有接收人时沿用原消息的接收人
								if (ActivityUtil.getArrDataFromJson(ding, "dingRecivers").length() == 0) {
									ding.put("dingRecivers",
											ActivityUtil.getArrDataFromJson(ActivityUtil.getJSONFromJson(ActivityUtil.getJSONFromJson(new JSONObject(oldContent),
											"para"), "ding"), "dingRecivers"));
									para.put("ding", ding);
									object.put("para", para);
									msg.setContent(object.toString());
								}
								msg.setExtra(textMessage.getExtra());
							} else {
								msg.setExtra(textMessage.getExtra());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						vlaues.put("content", new String(msg.encode()));
						// The row becomes a notification message and is marked unread "0", so it
						// counts as unread again.
						vlaues.put("clazz_name", "FW:CMDMsg");
						vlaues.put("read_status", "0");
						RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, idWhere);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// 把必达消息还原为文本消息
		public synchronized void updateBing2TextMessage(String msgId, String text) {
			String where = " where (extra_column6=" + sqlString(msgId) + " or content like " + sqlString("%\"msg_id\\\":\\\"" + msgId + "\\\"%") + ")";
			String sql = "select id,content from RCT_MESSAGE " + where + " limit 1";
			ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql);
			if (resultlist != null && resultlist.size() > 0) {
				String id = resultlist.get(0).get("id");
				if (StringUtil.isNotEmpty(id)) {
					try {
						String idWhere = " where id = '" + id + "'";
						Map<String, String> vlaues = new HashMap<String, String>();
						String extra = null;
						try {
							byte[] ext__cont = resultlist.get(0).get("content").getBytes("UTF-8");
							CommonNotifyMsg msg = new CommonNotifyMsg(ext__cont);
							// With no text given, the text is taken from para.ding.content in the
							// stored notification.
							if (StringUtil.isEmpty(text)) {
								try {
									JSONObject object = new JSONObject(msg.getContent());
									JSONObject para = new JSONObject(ActivityUtil.getDataFromJson(object, "para"));
									text = ActivityUtil.getDataFromJson(new JSONObject(ActivityUtil.getDataFromJson(para, "ding")), "content");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							extra = msg.getExtra();
						} catch (Exception e) {
							e.printStackTrace();
						}
						TextMessage textMessage = new TextMessage(text);
						// The old extra is kept when it exists; otherwise one holding just the
						// msg_id is written.
						if (StringUtil.isNotEmpty(extra)) {
							textMessage.setExtra(extra);
						} else {
							JSONObject object = new JSONObject();
							object.put("msg_id", msgId);
							textMessage.setExtra(object.toString());
						}
						vlaues.put("content", new String(textMessage.encode()));
						// The row becomes a plain text message marked read.
						vlaues.put("clazz_name", "RC:TxtMsg");
						vlaues.put("read_status", "1");
						RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, idWhere);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// 把文本消息更新为必达消息
		public synchronized CommonNotifyMsg updateText2BingMessage(String content, String msgId) {
			// Rewrites the first matching row as a notification message and returns that message,
			// or null when no row matches or writing throws.
			String where = " where (extra_column6=" + sqlString(msgId) + " or content like " + sqlString("%\"msg_id\\\":\\\"" + msgId + "\\\"%") + ")";
			String sql = "select id,content from RCT_MESSAGE " + where + " limit 1";
			ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql);
			if (resultlist != null && !resultlist.isEmpty()) {
				String id = resultlist.get(0).get("id");
				if (StringUtil.isNotEmpty(id)) {
					try {
						String idWhere = " where id = '" + id + "'";
						Map<String, String> vlaues = new HashMap<String, String>();
						try {
							JSONObject object = new JSONObject(content);
							JSONObject para = MessageUtils.getJSONFromJson(object, "para");
							JSONObject ding = MessageUtils.getJSONFromJson(para, "ding");
							// 新内容没有正文时从原消息中取
							if (!ding.has("content")) {
								// When the new content has no ding text, it is taken from the old
								// row: its content field is itself JSON holding para.ding.content.
								String oldContent = resultlist.get(0).get("content");
								String dataFromJson = MessageUtils.getDataFromJson(new JSONObject(oldContent), "content");
								ding.put("content",
										MessageUtils.getDataFromJson(MessageUtils.getJSONFromJson(MessageUtils.getJSONFromJson(new JSONObject(dataFromJson),
										"para"), "ding"), "content"));
								// ding and para are put back as JSON text, not as nested objects,
								// before the whole content is rebuilt.
								para.put("ding", ding.toString());
								object.put("para", para.toString());
								content = object.toString();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						CommonNotifyMsg msg = new CommonNotifyMsg();
						msg.setContent(content);
						String extra;
						try {
							byte[] ext__cont = resultlist.get(0).get("content").getBytes("UTF-8");
							extra = new TextMessage(ext__cont).getExtra();
						} catch (Exception e) {
							e.printStackTrace();
							extra = null;
						}
						if (StringUtil.isNotEmpty(extra)) {
							msg.setExtra(extra);
						} else {
							JSONObject object = new JSONObject();
							object.put("msg_id", msgId);
							msg.setExtra(object.toString());
						}
						vlaues.put("content", new String(msg.encode()));
						vlaues.put("clazz_name", "FW:CMDMsg");
						// Unlike updateBingMessageData, the converted row is kept marked as read.
						vlaues.put("read_status", "1");
						RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, idWhere);
						return msg;
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}
			return null;
		}
		
		// 把被撤回的消息替换为提示消息
		public synchronized boolean updateMessageForWithDraw(boolean freshCount, InformationNotificationMessage message, String msgId,
				String targetid) {
			// An empty msgId or a missing row returns false. The row must belong to targetid.
			if (StringUtil.isNotEmpty(msgId)) {
				String where = " where (extra_column6=" + sqlString(msgId) + " or content like " + sqlString("%\"msg_id\\\":\\\"" + msgId + "\\\"%")
						+ ") and target_id = " + sqlString(targetid);
				String sql = "select id,read_status from RCT_MESSAGE " + where + " limit 1";
				ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql);
				if (resultlist != null && !resultlist.isEmpty()) {
					String id = resultlist.get(0).get("id");
					if (StringUtil.isNotEmpty(id)) {
						// freshWithDrawCount is set only when freshCount is asked for and the
						// replaced row was unread, signalling that an unread row was replaced.
						if (freshCount && !"1".equals(resultlist.get(0).get("read_status"))) {
							message.freshWithDrawCount = true;
						}
						String idWhere = " where id = '" + id + "'";
						Map<String, String> vlaues = new HashMap<String, String>();
						vlaues.put("content", new String(message.encode()));
						// The row becomes an information notification marked read, so it drops out
						// of the unread counts.
						vlaues.put("clazz_name", "RC:InfoNtf");
						vlaues.put("read_status", "1");
						return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, idWhere);
					}
					return false;
				}
				return false;
			}
			return false;
		}
		
		public static ArrayList<Map<String, String>> searchConversationByTitleForXiaoE(String title) {
			// Finds groups whose name contains title; for example "dev" matches "web dev team".
			// The wildcards are added here, so a % or _ inside title also acts as a wildcard.
			String sql = "select group_id,group_name from RCT_GROUP where group_name like ?";
			ArrayList<Map<String, String>> resultlist = new ArrayList<>();
			try {
				resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql, new String[]{"%" + title + "%"});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultlist;
		}
		
		public synchronized void updateMessageSendTime(long sendTime, String msgId) {
			if (!StringUtil.isEmpty(msgId) && !"null".equals(msgId)) {
				// Any content containing the id text anywhere is matched, and every such row gets
				// the new send time.
				String where = " where content like " + sqlString("%" + msgId + "%");
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("send_time", "" + sendTime);
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
				return;
			}
		}
		
		public int getMiliaoUnreadCount(String targetid, ConversationType type) {
			// The stored target is "private_" followed by targetid. The result is the number of
			// unread rows.
			String sql = "select read_status from RCT_MESSAGE where read_status='0' and target_id = " + sqlString("private_" + targetid);
			ArrayList<Map<String, String>> resultlist = new ArrayList<>();
			try {
				resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultlist.size();
		}
		
		public int getAllMiliaoUnreadCount() {
			ArrayList<Map<String, String>> resultlist = new ArrayList<>();
			try {
				// Counts unread rows across every target that starts with private_.
				resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select read_status from RCT_MESSAGE where read_status=? and target_id like 'private_%'", new String[]{"0"});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultlist.size();
		}
		
		// 查询private_开头的会话
		public void getMiConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
			// Builds the private_ conversations with their latest message and unread count, sorts
			// them newest first, and always passes the list to callback.onSuccess.
			List<Conversation> conList = new ArrayList<>();
			RongContext.getInstance().sharedPreferences.getString("ryudid", "");
			try {
				ArrayList<Map<String, String>> resulist = new ArrayList<>();
				try {
					resulist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select target_id,category_id,conversation_title,draft_message,last_time,is_top from RCT_CONVERSATION where target_id like 'private_%'");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (resulist.size() > 0) {
					for (int i = 0; i < resulist.size(); i++) {
						Map<String, String> map = resulist.get(i);
						Conversation con = new Conversation();
						String tarid = map.get("target_id");
						con.setTargetId(tarid);
						con.setConversationType(getconversationType(map.get("category_id")));
						con.setConversationTitle(map.get("conversation_title"));
						con.setDraft(map.get("draft_message"));
						// last_time must parse as a long; a failure ends the loop, and the outer
						// catch keeps the conversations built so far.
						con.setSentTime(Long.parseLong(map.get("last_time")));
						Message message = getLastMessage(con.getTargetId());
						int unreadCount = getUnreadCountById(tarid);
						if (message != null) {
							// A conversation whose latest message did not render is left out. One
							// with no messages at all is kept, without a preview or unread count.
							if (message.getContent() == null) {
								continue;
							}
							con.setLatestMessage(message.getContent());
							con.setLatestMessageId(message.getMessageId());
							con.setSenderUserId(message.getSenderUserId());
							con.setSentTime(message.getSentTime());
							con.setReceivedStatus(message.getReceivedStatus());
							con.setUnreadMessageCount(unreadCount);
						}
						con.setTop(false);
						conList.add(con);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Same ordering as sortConversationListData: newest first, falling back to the
			// received time when the sent time is 0.
			Collections.sort(conList, new Comparator<Conversation>() {
				@Override
				public int compare(Conversation conversation1, Conversation conversation2) {
					if (getTime(conversation2) > getTime(conversation1)) {
						return 1;
					} else if (getTime(conversation2) < getTime(conversation1)) {
						return -1;
					} else {
						return 0;
					}
				}

				public long getTime(Conversation conversation) {
					long sentTime = 0;
					try {
						sentTime = conversation.getSentTime();
						if (sentTime == 0) {
							sentTime = conversation.getReceivedTime();
						}
					} catch (Exception e) {
						e.printStackTrace();
						return System.currentTimeMillis();
					}
					return sentTime;
				}
			});
			callback.onSuccess(conList);
		}
		
		public List<Map<String, String>> getConversationids() {
			ArrayList<Map<String, String>> resultlist = new ArrayList<>();
			try {
				// Returns one row per conversation, with only the target_id column.
				resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select target_id from RCT_CONVERSATION ");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultlist;
		}
		
		public ArrayList<Map<String, String>> getMsgSendtimeByTargetid(String targetid) {
			ArrayList<Map<String, String>> resultlist = new ArrayList<>();
			try {
				// Returns at most one row: the target's newest message time.
				resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select target_id,send_time from RCT_MESSAGE where target_id=? order by send_time desc limit 1", new String[]{targetid});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultlist;
		}
		
		// 删除time之前90天以前的消息
		public void clearMessageFor3old(String targetid, long time) {
			// 7776000000 ms is 90 days. Example: time 10000000000 deletes the target's rows with
			// send_time below 2224000000.
			String where = " target_id =" + sqlString(targetid) + " and send_time < '" + (time - 7776000000L) + "'";
			RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE", where);
		}
		
		// 根据分享ID查询投票消息的msg_id
		public String queryVoteMessage(String targetid, String shareId) {
			// Finds the first vote-share message of the target whose content holds the share id,
			// then reads msg_id from the JSON text in its extra field. Returns null when nothing
			// matches or parsing fails.
			String sql = "select content from RCT_MESSAGE where target_id=? and clazz_name =? and content like ?";
			try {
				ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql, new String[]{targetid, "FW:CustomShareMsgVote",
						"%\"shareid\\\":\\\"" + shareId + "\\\"%"});
				if (resultlist.size() > 0) {
					String content = resultlist.get(0).get("content");
					String extra = ActivityUtil.getDataFromJson(new JSONObject(content), "extra");
					return ActivityUtil.getDataFromJson(new JSONObject(extra), "msg_id");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		public synchronized void removeAllMessage() {
			try {
				// Empties messages, conversations and packet records; RCT_GROUP is kept.
				RongIM_DBHelper.getRongIM_DBHelper().queryBySql("delete from RCT_MESSAGE");
				RongIM_DBHelper.getRongIM_DBHelper().queryBySql("delete from RCT_CONVERSATION");
				RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE_ID", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 统计指定会话中的未读消息数
		public int getNotNotifyUnreadCount(Map<String, ConversationType> conversations) {
			// Counts unread rows across the map's target ids. Example: keys x and y give
			// in('x','y'). An empty map leaves the IN list empty.
			StringBuffer sBuffer = new StringBuffer();
			for (String targetId : conversations.keySet()) {
				sBuffer.append(sqlString(targetId) + ",");
			}
			if (sBuffer.length() > 0) {
				sBuffer.deleteCharAt(sBuffer.length() - 1);
			}
			String sql = "select count(target_id) from (select target_id from RCT_MESSAGE where read_status = '0' and target_id in("
					+ sBuffer.toString() + "))";
			try {
				ArrayList<Map<String, String>> resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql);
				if (resultlist != null && !resultlist.isEmpty()) {
					return NumberUtils.toInt(resultlist.get(0).get("count(target_id)"), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
		
		public synchronized void updateMessageSendCount(String msgId, String targetid) {
			// extra_column4 "1" is the flag the message readers treat as listened for received
			// voice messages.
			String where = " where target_id = " + sqlString(targetid) + " and content like " + sqlString("%\"msg_id\\\":\\\"" + msgId + "\\\"%");
			try {
				Map<String, String> vlaues = new HashMap<String, String>();
				vlaues.put("extra_column4", "1");
				RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_MESSAGE", vlaues, where);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 批量插入数据
		 * @param sql 预编译的插入语句
		 * @param datas
		 * @param isMessage true为消息表字段，false为会话表字段
		 */
		public synchronized void bigInsertData(String sql, List<LinkedHashMap<String, String>> datas, boolean isMessage) {
			// Runs one precompiled statement for each map inside a single transaction. The
			// placeholders in sql must follow the binding order below: 13 message columns starting
			// with extra_column4, or 10 conversation columns starting with category_id.
			SQLiteDatabase db = RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase();
			try {
				db.beginTransaction();
				SQLiteStatement statement = db.compileStatement(sql);
				for (LinkedHashMap<String, String> map : datas) {
					statement.clearBindings();
					if (isMessage) {
						// Each bound string must be present in the map, because bindString does
						// not accept null.
						statement.bindString(1, map.get("extra_column4"));
						statement.bindString(2, map.get("target_id"));
						statement.bindString(3, map.get("category_id"));
						statement.bindString(4, map.get("content"));
						statement.bindString(5, map.get("clazz_name"));
						statement.bindString(6, map.get("message_direction"));
						statement.bindString(7, map.get("send_status"));
						statement.bindString(8, map.get("sender_id"));
						statement.bindString(9, map.get("read_status"));
						String receiveTime = map.get("receive_time");
						String sendTime = map.get("send_time");
						// Missing times are bound as 0 instead of failing the row.
						if (StringUtil.isEmpty(receiveTime)) {
							receiveTime = "0";
						}
						if (StringUtil.isEmpty(sendTime)) {
							sendTime = "0";
						}
						statement.bindLong(10, NumberUtils.toLong(receiveTime));
						statement.bindLong(11, NumberUtils.toLong(sendTime));
						statement.bindString(12, map.get("extra_column5"));
						statement.bindString(13, map.get("extra_column3"));
					} else {
						statement.bindString(1, map.get("category_id"));
						statement.bindString(2, map.get("conversation_title"));
						statement.bindString(3, map.get("is_top"));
						statement.bindString(4, map.get("target_id"));
						statement.bindString(5, map.get("last_time"));
						statement.bindString(6, map.get("extra_column5"));
						statement.bindString(7, map.get("extra_column1"));
						statement.bindString(8, map.get("extra_column6"));
						statement.bindString(9, map.get("draft_message"));
						statement.bindString(10, map.get("extra_column2"));
					}
					statement.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.writeLog2File("bigInsertData", "fail=" + e.toString());
			} finally {
				// 出错时也提交已插入的数据
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
				}
			}
		}
		
		// 从本地库中查询time之前的历史消息
		public void getRemoteHistoryMessages(ConversationType conversationType, String targetID, long time, int count,
				MessageUtils.SyncResult<List<Message>> result) {
			// Reads history from the local table only: the count rows before time, newest first,
			// without control messages. result.onSuccess is always called, after an error with the
			// messages built so far.
			List<Message> mess_list = new ArrayList<>();
			String sql = "select id,sender_id,send_time,clazz_name,message_direction,send_status,read_status,content,extra_column6,extra_column4 from RCT_MESSAGE where target_id=? and send_time < "
					+ time + " order by send_time desc limit " + count;
			ArrayList<Map<String, String>> mess_data = new ArrayList<Map<String, String>>();
			try {
				mess_data = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql, new String[]{targetID});
				if (mess_data.size() > 0) {
					for (int i = 0; i < mess_data.size(); i++) {
						Map<String, String> app = mess_data.get(i);
						String objectname = app.get("clazz_name");
						if ("FW:CountMsg".equals(objectname) || "FW:SysMsg".equals(objectname) || "FW:InfoNtf".equals(objectname)) {
							continue;
						}
						Message message = new Message();
						message.setReadOrUnreadStatus(app.get("extra_column4"));
						String messID = app.get("extra_column6");
						if (StringUtil.isEmpty(messID))
							message.setMessageId(Integer.parseInt(app.get("id")));
						else
							message.setMessageId(Integer.parseInt(messID));
						message.setTargetId(targetID);
						message.setSenderUserId(app.get("sender_id"));
						message.setSentTime(Long.parseLong(app.get("send_time")));
						message.setExtra("" + message.getMessageId());
						message.setObjectName(objectname);
						if (app.get("message_direction").equals("0")) {
							message.setMessageDirection(MessageDirection.SEND);
						} else {
							message.setMessageDirection(MessageDirection.RECEIVE);
						}
						message.setSentStatus(Message.SentStatus.setValue(NumberUtils.toInt(app.get("send_status"), 30)));
						message.setConversationType(conversationType);
						String str_readstatus = app.get("read_status");
						message.setReceivedStatus(new ReceivedStatus(NumberUtils.toInt(str_readstatus, 1)));
						// A null content throws here and ends the loop at that row.
						byte[] ext__cont = app.get("content").getBytes("UTF-8");
						message.setContent(NativeClient.getNativeInstance().renderMessageContent(objectname, ext__cont, message));
						mess_list.add(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			result.onSuccess(mess_list, null);
		}
		
		// 删除置顶信息的消息和会话
		public synchronized void deleteTopInfoMessageData(List<String> ids) {
			try {
				StringBuffer sBuffer = new StringBuffer();
				// Each stored target is id|udid, for example '7|d1', using the ryudid saved in
				// shared preferences.
				String udid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
				for (int i = 0; i < ids.size(); i++) {
					String id = ids.get(i);
					if (i == ids.size() - 1) {
						sBuffer.append(sqlString(id + "|" + udid));
					} else {
						sBuffer.append(sqlString(id + "|" + udid) + ",");
					}
				}
				String where = " target_id in (" + sBuffer.toString() + ")";
				// Message rows are deleted before conversation rows, with the same IN list.
				RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_MESSAGE", where);
				RongIM_DBHelper.getRongIM_DBHelper().delete("RCT_CONVERSATION", where);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void insertConversationNotifyStatus(ConversationType type, String targetid) {
		}
		
		public synchronized void firstInsertGroup(String discussionId, String DiscussionName, String categoryid,String adminId, List<String> userIdList,String block, long createTime) {
			try {
				// Inserts a group row with no existence check and no block_push value. An empty
				// userIdList makes deleteCharAt(-1) throw, and the catch leaves the table
				// unchanged.
				StringBuilder sb = new StringBuilder();
				for (String sr : userIdList) {
					sb.append(sr + "\n");
				}
				sb.deleteCharAt(sb.lastIndexOf("\n"));
				Map<String, String> vlaues = new HashMap<>();
				vlaues.put("group_id", discussionId);// 群组id
				vlaues.put("group_name", DiscussionName);// 群组名称
				vlaues.put("category_id", categoryid);
				vlaues.put("member_count", userIdList.size() + "");
				vlaues.put("admin_id", adminId);
				vlaues.put("member_ids", sb.toString());
				vlaues.put("create_time", Long.toString(createTime));
				RongIM_DBHelper.getRongIM_DBHelper().insert("RCT_GROUP", vlaues);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		
		public synchronized void insertGroupTable(String discussionId, String DiscussionName, String categoryid,
				String adminId, List<String> userIdList,String block, long createTime) {
			// Unlike firstInsertGroup, an existing group row stops the insert, and block_push is
			// written.
			boolean flag2 = searchGroupTableById(discussionId);
			if (flag2) {
				return;
			}
			try {
				StringBuilder sb = new StringBuilder();
				for (String sr : userIdList) {
					sb.append(sr + "\n");
				}
				sb.deleteCharAt(sb.lastIndexOf("\n"));
				Map<String, String> vlaues = new HashMap<>();
				vlaues.put("group_id", discussionId);// 群组id
				vlaues.put("group_name", DiscussionName);// 群组名称
				vlaues.put("category_id", categoryid);
				vlaues.put("member_count", userIdList.size() + "");
				vlaues.put("admin_id", adminId);
				vlaues.put("member_ids", sb.toString());
				vlaues.put("block_push", block);
				vlaues.put("create_time", Long.toString(createTime));

				RongIM_DBHelper.getRongIM_DBHelper().insert("RCT_GROUP", vlaues);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		
		// 从本地群组表读取群信息
		public Discussion getLocalDiscussion (String discussionId) {
			// Rebuilds a Discussion from the local group row with a null title, dropping repeated
			// member lines. Returns null when the group has no row.
			Discussion discussion = null;
			List<String> lst =new ArrayList<String>();
			String title = null; 
			String adminId = null;
			String targetIds = discussionId;
			String[] values = new String[]{targetIds};
			String sql = "select member_ids,admin_id from RCT_GROUP" + " where group_id = ?";
			List<Map<String, String>> queryBySql = new ArrayList<>();
			queryBySql = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql, values);
			if(!queryBySql.isEmpty()){
				String drIds = queryBySql.get(0).get("member_ids");
				adminId = queryBySql.get(0).get("admin_id");
				if(StringUtil.isNotEmpty(drIds)&&!drIds.equals("null")){
					for (String line : drIds.split("\n")) {
						if(!lst.contains(line))
							lst.add(line);
					}}
				discussion = new Discussion(discussionId, title,adminId, true, lst);
			}
			return discussion;
		}
		
		public void getDiscussionIcon (final Context mContext,final String discussionId,final boolean removeUid) {
			// Only refreshes the group's icon cache and posts a refresh event when the server
			// returns an icon url; nothing is written to the tables.
			XmppClient.getInstance().getGroupMembers(discussionId, new OnMessageSendStatueCallBack() {
				
					@Override
					public void onScuccess(String appKey, Object message) {
						Map<String, String> dataFromJson = null;
						try {
							dataFromJson = ActivityUtil.getXmppCallbackData(message);
							String groupId = dataFromJson.get("groupId");
						} catch (Exception e) {
							e.printStackTrace();
						}
						String groupIconUrl = dataFromJson.get("groupIconUrl");
						if(StringUtil.isNotEmpty(groupIconUrl)){
							MessageUtils.freshIconCache(discussionId, groupIconUrl);
							RongContext.getInstance().getEventBus().post(new Event.refreshGroupIconEvent(discussionId, groupIconUrl, Conversation.ConversationType.DISCUSSION));
						}
					}
					
					@Override
					public void onFailed(String appKey, Object message) {
						
					}
				});			
			
		}

		// 本地没有群成员数据时从服务器获取
		public synchronized void getDiscussionIfNotExist (final String discussionId) {
			// Asks the server only when the local member list is empty. On success the
			// conversation row is created if missing, and insertGroupTable writes the group row if
			// none exists.
			if(StringUtil.isEmpty(getDiscussionMember(discussionId))){
			XmppClient.getInstance().getGroupMembers(discussionId, new OnMessageSendStatueCallBack() {
				
					@Override
					public void onScuccess(String appKey, Object message) {
						Map<String, String> dataFromJson = null;
						String groupId = null;
						String adminId = null;
						String groupName = "";
						JSONArray members = null;
						try {
							dataFromJson = ActivityUtil.getXmppCallbackData(message);
							groupId = dataFromJson.get("groupId");
							members = new JSONArray(dataFromJson.get("members"));
							adminId = new JSONArray(dataFromJson.get("admins")).optString(0);
						} catch (Exception e) {
							e.printStackTrace();
						}				
						adminId = ActivityUtil.getRYUserId(adminId);
						groupName = dataFromJson.get("groupName");
						String groupIconUrl = dataFromJson.get("groupIconUrl");
						if(StringUtil.isNotEmpty(groupIconUrl)){
							MessageUtils.freshIconCache(groupId, groupIconUrl);
						}
						List<String> lst = new ArrayList<String>();
						if(members != null){
							for (int i = 0; i < members.length(); i++) {
								String name = ActivityUtil.getRYUserId(members.optString(i));
								lst.add(name);
							}
						}
						String type = dataFromJson.get("secretGroupType");
					    String enType = dataFromJson.get("secretGroupTargetId");
						if("1".equals(type)){
							try {
								groupName = RongUserInfoManager.getInstance().getUserInfo(enType+"|"+RongContext.getInstance().sharedPreferences.getString("ryudid", "")).getName();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						if(!searchConversationByTargetId(groupId)){
							Conversation con = Conversation.obtain(Conversation.ConversationType.DISCUSSION, groupId, groupName);
							con.setEncrptyType(type);
							if("1".equals(type)){
								con.setSecretGroupTargetId(enType);
							}
							insertConversationTable(con,Conversation.ConversationType.DISCUSSION.getValue()+"");
							insertGroupTable(groupId, groupName, "2", adminId, lst, "1", System.currentTimeMillis());
						}else{
							insertGroupTable(groupId, groupName, "2", adminId, lst, "1", System.currentTimeMillis());
						}
					}
					
					@Override
					public void onFailed(String appKey, Object message) {
					
					}
				});
			}
		}
		
		/**
		 * 群组id获取讨论组的成员
		 * @param discussionId
		 * @param isCacheMember 是否缓存群成员并刷新群Title，为true就是缓存
		 * @param callback 返回带有群权限信息的群组
		 */
		public void getDiscussion (final String discussionId,final boolean isCacheMember, final CreateDiscussionCallback callback) {
			// Fetches the group from the server, builds and caches a Discussion with its
			// permission flags, and hands it to the callback. With isCacheMember true, it then
			// updates or creates the local group and conversation rows. If the request fails, a
			// plainer Discussion is rebuilt from the local group row.
			XmppClient.getInstance().getGroupMembers(discussionId, new OnMessageSendStatueCallBack() {
				
				@Override
				public void onScuccess(String appKey, Object message) {
					Map<String, String> dataFromJson =null;
					String groupId = null;
					String adminId = null;
					JSONArray members = null;
					JSONArray groupManagers = null;//群经理
					try {
						dataFromJson = ActivityUtil.getXmppCallbackData(message);
						groupId = dataFromJson.get("groupId");
						if(StringUtil.isNotEmpty(dataFromJson.get("groupManagers"))){
							groupManagers = new JSONArray(dataFromJson.get("groupManagers"));
						}
						members = new JSONArray(dataFromJson.get("members"));
						// The owner is the first admins entry, passed through getRYUserId.
						adminId = new JSONArray(dataFromJson.get("admins")).optString(0);
					} catch (Exception e) {
						e.printStackTrace();
					}	
					adminId = ActivityUtil.getRYUserId(adminId);
					String groupName = dataFromJson.get("groupName");
					String groupType = dataFromJson.get("groupIconType");
					String groupIconUrl = dataFromJson.get("groupIconUrl");
					String seeHistoryMsg = dataFromJson.get("seeHistoryMsg");
					
					if (StringUtil.isNotEmpty(groupIconUrl)) {
						MessageUtils.freshIconCache(groupId, groupIconUrl);
					}
					
					// Same flag rules as requestDiscussionToLocation: only "true" enables the
					// first two, and only "false" disables the add-member flags.
					boolean isDisableMsgRead = "true".equals(dataFromJson.get("isDisableMsgRead"));
					RongContext.getInstance().getCacheDisableGroupMsgRead().put(discussionId, isDisableMsgRead);
					boolean isDisableWords = "true".equals(dataFromJson.get("isDisableWords"));
					RongContext.getInstance().getCacheGroupNoTalk().put(discussionId, isDisableWords);
					String isCommonMembersAddGroupUser = dataFromJson.get("isCommonMembersAddGroupUser");
					boolean isCommonMemberAdd = !"false".equals(isCommonMembersAddGroupUser);
					String isDRCodeAddGroupUser = dataFromJson.get("isDRCodeAddGroupUser");
					boolean isDRCodeAdd = !"false".equals(isDRCodeAddGroupUser);
					List<String> idlist = new ArrayList<String>();
					StringBuilder sb = new StringBuilder();
					if (members != null) {
						for (int i = 0; i < members.length(); i++) {
							String adminOrMemberId = ActivityUtil.getRYUserId(members.optString(i));
							idlist.add(adminOrMemberId);
							sb.append(adminOrMemberId + "\n");
						}
					}
					List<String> lstManagers = new ArrayList<String>();
					if(groupManagers != null){
						for (int i = 0; i < groupManagers.length(); i++) {
							String name = ActivityUtil.getRYUserId(groupManagers.optString(i));
							lstManagers.add(name);
						}
					}
					String type = dataFromJson.get("secretGroupType");
					String enType = dataFromJson.get("secretGroupTargetId");
					if ("1".equals(type)) {
						try {
							groupName = RongUserInfoManager.getInstance()
									.getUserInfo(enType + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""))
									.getName();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Discussion discussion = new Discussion(groupId, groupName, adminId, true, idlist,lstManagers,seeHistoryMsg);
					discussion.setEnCrptyGroupType(type);
					discussion.setDisableMsgRead(isDisableMsgRead);
					discussion.setDisableWords(isDisableWords);
					discussion.setCommonMembersAddGroupUser(isCommonMemberAdd);
					discussion.setDRCodeAddGroupUser(isDRCodeAdd);
					discussion.setGroupType(dataFromJson.get("groupType"));
					discussion.setGroupTypeUrl(dataFromJson.get("groupTypeUrl"));
					// A missing or unparsable maximum gives 0.
					discussion.setMaxGroupMember(NumberUtils.toInt(dataFromJson.get("maxGroupMember")));
					RongContext.getInstance().getCacheDiscussInfo().put(discussionId, discussion);
					if (callback != null) {
						callback.onComplete(discussion);
					}
					// Without caching, the method ends after the callback, leaving the tables
					// unchanged.
					if(!isCacheMember){
						return;
					}
					// Drops the trailing newline added after the last member.
					String substring = sb.substring(0, sb.lastIndexOf("\n"));
					boolean flag2 = searchGroupTableById(groupId);
					// An existing group row is overwritten with the fresh owner, name and members,
					// and the conversation title is updated. Otherwise the conversation row is
					// added if missing, and the group row is inserted.
					if (flag2) {
						setConversationTitle(groupId, groupName);
						updateGroupTableById(groupId, adminId, groupName, substring, idlist.size());
					} else {
						boolean flag = searchConversationByTargetId(groupId);
						if (!flag) {								
								Conversation con = Conversation.obtain(Conversation.ConversationType.DISCUSSION, groupId, groupName);
								con.setEncrptyType(type);
								if("1".equals(type)){
									con.setSecretGroupTargetId(enType);
								}
								insertConversationTable(con,Conversation.ConversationType.DISCUSSION.getValue()+"");
								insertGroupTable(groupId, groupName, "2", adminId, idlist, "1", System.currentTimeMillis());		
						}else{
							insertGroupTable(groupId, groupName, "2", adminId, idlist, "1", System.currentTimeMillis());
						}
					}
				}
				
				@Override
				public void onFailed(String appKey, Object message) {
					// Fallback when the request fails: the members come from the local row's
					// newline-separated list. There is no callback when the row is missing, and
					// onFailure(2) when reading throws.
					List<String> members = new ArrayList<>();
					try {
					String groupName = "";
					String adminId = "";
					List<Map<String,String>> resulist = new ArrayList<>();
					resulist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql("select group_name,admin_id,member_ids from RCT_GROUP where group_id=?", new String[]{discussionId});//group_id是唯一的
					
					if(resulist.size()>0){
						groupName = resulist.get(0).get("group_name");
						adminId = resulist.get(0).get("admin_id");
						String drlm = resulist.get(0).get("member_ids");
						String[] lxm = drlm.split("\n");
						for (String string : lxm) {
							members.add(string);
						}
						Discussion discussion = new Discussion(discussionId, groupName, adminId, true, members);
						if (callback != null) {
							callback.onComplete(discussion);
						}
					}}catch (Exception e) {
						e.printStackTrace();
						if (callback != null) {
							callback.onFailure(2);
						}
					}
				}
			});
		}
		
		// 更新群管理员
		public synchronized void updateGroupAdminById(String targetid,String newer) {
			// Replaces the stored owner of the group.
			String where = " where group_id =" + sqlString(targetid);
			Map<String, String> vlaues = new HashMap<>();
			vlaues.put("admin_id", newer);
			RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_GROUP", vlaues, where);
		}

		// 更新会话标题
		private synchronized boolean setConversationTitle(String targetid, String newName) {

			// Returns what updateColumnNumber2 reports for the conversation row of the target.
			String titleStr = " where target_id =" + sqlString(targetid);
			Map<String, String> vlaues = new HashMap<String ,String>();
			vlaues.put("conversation_title", newName);
			return RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_CONVERSATION", vlaues, titleStr);
		}

		public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
			// Passes the listener straight to MessageService.
			MessageService.getInstance().setOnReciveMessageListener(listener);
		}

		/**
		 * flag is stored as member_count.
		 */
		private synchronized void updateGroupTableById(String discussionid, String adminId, String names,String ids, int flag) {
			String where = " where group_id =" + sqlString(discussionid);
			Map<String, String> vlaues = new HashMap<>();
			vlaues.put("admin_id", adminId);
			vlaues.put("group_name", names);
			vlaues.put("member_ids", ids);
			vlaues.put("member_count", flag + "");
			RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_GROUP", vlaues, where);

		}

		// 添加群成员
		public synchronized boolean addGroupMember(String groupid, List<String> adminOrMemberId) {
			// Adds each id that is not yet a whole line of member_ids, then recounts the lines.
			// Example: "a\nb" plus ["b","c"] becomes "a\nb\nc" with count 3. A missing group row
			// or an empty list returns false without writing anything.
			boolean addflag = false;
			String where = " where group_id =" + sqlString(groupid);
			Map<String, String> vlaues = new HashMap<>();
			
			String sql = "select member_ids from RCT_GROUP" + where;
			List<Map<String, String>> resultlist = new ArrayList<>();
			resultlist = RongIM_DBHelper.getRongIM_DBHelper().queryBySql(sql);
			if (resultlist.isEmpty()) {
				return false;
			}
			String Member_Ids = resultlist.get(0).get("member_ids");
			if (adminOrMemberId == null || adminOrMemberId.size() == 0) {
				return false;
			} else {
				for (int i = 0; i < adminOrMemberId.size(); i++) {
					if (!("\n" + Member_Ids + "\n").contains("\n" + adminOrMemberId.get(i) + "\n")) {
						Member_Ids = Member_Ids + "\n" + adminOrMemberId.get(i);
					}
				}
				vlaues.put("member_ids", Member_Ids);				
				vlaues.put("member_count", Member_Ids.split("\n").length + "");
				boolean flag = RongIM_DBHelper.getRongIM_DBHelper().updateColumnNumber2("RCT_GROUP", vlaues, where);
				addflag = flag;
				return addflag;
			}
		}
}
