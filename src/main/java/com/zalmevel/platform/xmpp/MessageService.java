/*
 * Bridges a Smack XMPP session into the IM kit's message, conversation and connection-status
 * model. start() closes any old connection on an AsyncTask, then loginEmessage runs loginXmpp on
 * its own thread, which attaches packetListener, connectionListener and a store receive listener
 * before connecting and logging in. packetListener sorts each incoming packet: authorization
 * failures become mHandler codes 5 or 6, IQ results and headline packets go to XmppClient under
 * code 2, and chat messages are converted by resetXmpp2RYMsg, deduplicated, stored through
 * initMsgData and announced on the event bus. Call setConnectCallBack and
 * setOnReciveMessageListener before start, because the login and receive paths call them without
 * null checks.
 */
package com.zalmevel.platform.xmpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.sqlite.MessageDatabaseManager.OnReceiveMessageListener;
import com.zalmevel.platform.sqlite.RongIM_DBHelper;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.ConnectCallBack;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.ObjectToFile;
import com.talrilia.eventbus.EventBus;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.model.Event.ClearSomeConversationUnreadEvent;
import com.talrilia.imkit.model.Event.ConnectEvent;
import com.talrilia.imkit.model.Event.ConversationNotificationEvent;
import com.talrilia.imkit.model.Event.ConversationRemoveEvent;
import com.talrilia.imkit.model.Event.ConversationSubtitleAndTimeEvent;
import com.talrilia.imkit.model.Event.ConversationTopEvent;
import com.talrilia.imkit.model.Event.DiscussionEncrptyTypeEvent;
import com.talrilia.imkit.model.Event.ESearchCloseHintEvent;
import com.talrilia.imkit.model.Event.MessagesClearEvent;
import com.talrilia.imkit.model.Event.NotifyBidaDeleteEvent;
import com.talrilia.imkit.model.Event.NotifyDeptGroupFromServer;
import com.talrilia.imkit.model.Event.NotifyDiscussionMemberSizeEvent;
import com.talrilia.imkit.model.Event.OnClearAllUnreadMessageEvent;
import com.talrilia.imkit.model.Event.OnPCLoginMessageEvent;
import com.talrilia.imkit.model.Event.OnReceiveMessageEvent;
import com.talrilia.imkit.model.Event.OperationMessageDeleEvent;
import com.talrilia.imkit.model.Event.QuitDiscussionEvent;
import com.talrilia.imkit.model.Event.UpdateConversationUnreadCountEvent;
import com.talrilia.imkit.model.Event.refreshGroupIconEvent;
import com.talrilia.imkit.model.Event.refreshTotalUnreadEvent;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;
import com.talrilia.message.ClearUnReadCountMessage;
import com.talrilia.message.ClientActionMessage;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.ConversationOperationMessage;
import com.talrilia.message.DiscussionNotificationMessage;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.RefreshGroupIconMessage;
import com.talrilia.message.ShakeMessage;
import com.talrilia.message.TextMessage;
import com.talrilia.message.VoIpMessage;
import com.talrilia.message.VoteInfomationNotifyMessage;
import com.talrilia.voice.MeetingHelper;
import com.talrilia.voice.VoiceUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.MessageTag;
import io.rong.imlib.NativeClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message.ReceivedStatus;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UnknownMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.MainActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.NotificationContentUtils;
import weaver.fw.com.weaverlibrary.R;

public class MessageService
{
	/**
	 * Singleton created lazily by getInstance; the login thread, the handler and the packet
	 * listener all work on this one object's fields.
	 */
	private static MessageService	instance;
	public static int				ordinary_member_not_show	= -11;
	/**
	 * Becomes true in the handler's code-1 path when a finished login leaves the connection
	 * connected; apart from the public setter, nothing here sets it back.
	 */
	private boolean					hasConnectedOnce;
	static {
        // Class.forName initializes the named Smack class, so its static initializer runs when
        // this class loads, before any connection is built; if the class cannot be found, the
        // exception is only printed.
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public void setHasConnectedOnce(boolean connected) {
		hasConnectedOnce = connected;
	}

	public boolean hasConnectedOnce() {
		return hasConnectedOnce;
	}

	/**
	 * Creates the singleton on the first call. mHandler is built here with the no-argument Handler
	 * constructor, so it delivers on the Looper of whichever thread calls this first.
	 */
	public static MessageService getInstance()
	{
		if (instance == null) {
			instance = new MessageService();
		}
		return instance;
	}

	/**
	 * Login thread started by loginEmessage. start and loginEmessage check isAlive on it so a
	 * second login does not begin while it runs; destoryLoginThread clears it.
	 */
	private Thread	thread;

	/**
	 * Codes posted here: 1 after an authenticated login; 2 for IQ results and headline packets
	 * meant for XmppClient; 3 and 4 for a notification sound with screen wake; 5 or 6 when the
	 * session must be rebuilt after an authorization failure, a connection error or a failed
	 * login.
	 */
	private Handler	mHandler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case 1:
											// Code 1 checks the connection again rather than
											// trusting the login result. If it is connected,
											// success is reported and presence sent. If not, the
											// main screen is asked to reload its message
											// configuration.
											XMPPConnection connection = XmppConnection.getConnection();
											if (connection.isConnected()) {
												setHasConnectedOnce(true);
												try {
													// Reports the stored current_msg_userId as the
													// logged-in id. connectCallBack must already be set;
													// otherwise this throws, and the catch below also
													// skips the presence and the push registration.
													connectCallBack.onSuccess(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""));
													//设置在线状态包
													Presence presence = new Presence(Presence.Type.available);
													presence.setPriority(1);
													connection.sendPacket(presence);
													// Registers the push type. On failure it retries
													// once with a null callback, so the retry has no
													// failure handler of its own.
													XmppClient.getInstance().registPushType(RongContext.getInstance(), new OnMessageSendStatueCallBack() {

														@Override
														public void onScuccess(String messageId, Object object) {

														}

														@Override
														public void onFailed(String messageId, Object callback) {
															XmppClient.getInstance().registPushType(RongContext.getInstance(), null);
														}
													});
												} catch (Exception e) {
													e.printStackTrace();
												}
											} else {
												try {
													// Only the first MainActivity found in the AppClose
													// list is asked to reload; if there is no such
													// activity, nothing happens.
													List<Activity> activitys = AppClose.getInstance().getActivitys();
													if (activitys != null && !activitys.isEmpty()) {
														for (Activity activity : activitys) {
															if (activity instanceof MainActivity) {
																((MainActivity) activity).getMessageConfigDataWithThread();
																break;
															}
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}

											}
											break;
										// Codes 5 and 6 are handled the same way. 5 comes from an
										// authorization failure with no ryudid stored. 6 comes
										// from one with a ryudid stored (outside logout), from
										// connectionClosedOnError and from a failed login attempt.
										case 6:
										case 5:
											// Drops the login thread reference first, so a later
											// start or loginEmessage is not blocked by the old
											// thread.
											destoryLoginThread();
											RongContext.getInstance().getEventBus().post(ConnectionStatus.CONNECTING);
											// The event bus always gets CONNECTING. The status
											// listener is switched to CONNECTING only when the kit
											// currently reports CONNECTED, so other states such as
											// DISCONNECTED are left as they are.
											if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)
												RongIMClient.getInstance().mStatusListener.onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING);
											try {
												// Same MainActivity reload as in the not-connected
												// branch of code 1.
												List<Activity> activitys = AppClose.getInstance().getActivitys();
												if (activitys != null && !activitys.isEmpty()) {
													for (Activity activity : activitys) {
														if (activity instanceof MainActivity) {
															((MainActivity) activity).getMessageConfigDataWithThread();
															break;
														}
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											break;
										// msg is passed on unchanged. Its obj holds the parsed
										// JSONObject or JSONArray, or the headline packet, and its
										// data bundle holds messageId, the packet id of the
										// answered packet.
										case 2://查询在线人数回调，处理显示
											XmppClient.getInstance().operationMessageCallBackList(2, msg);
											break;
										// Code 3 reaches the sound path only when it carries no
										// obj. Code 4 is posted by shouldPushOnlineNotification
										// when the app is in the foreground and the screen is off.
										case 3:
											if (msg.obj != null) {
												break;
											}
											// obj 为空时继续执行提示音
										case 4: {
											try {
												// Plays the device's default notification ringtone.
												// If no ringtone can be obtained, the exception is
												// caught so the screen wake below still runs.
												Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
												Ringtone r = RingtoneManager.getRingtone(RongContext.getInstance(), notification);
												r.play();
											} catch (Exception e) {
												e.printStackTrace();
											}
											try {
												// When the screen is off, a full wake lock with
												// ACQUIRE_CAUSES_WAKEUP is taken and released at
												// once. Acquiring it turns the screen on, and
												// ON_AFTER_RELEASE keeps it lit for the normal
												// timeout instead of going dark right after the
												// release.
												PowerManager pm = (PowerManager) RongContext.getInstance().getSystemService(Context.POWER_SERVICE);
												boolean isScreenOn = pm.isScreenOn();
												if (!isScreenOn) {
													PowerManager.WakeLock wakeLock = pm.newWakeLock(
														PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
														"bright");
													wakeLock.acquire();
													wakeLock.release();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
											break;
										default:
											break;
										}
									}
								};

	/**
	 * Receives every packet on the connection, since the filter in loginXmpp accepts all. Checks
	 * run in a fixed order: the SASL failure string, a connection-status nudge, then IQ, message
	 * and presence handling. The outer catch keeps an exception from one packet inside the
	 * listener.
	 */
	protected final PacketListener packetListener = new PacketListener() {

													  @Override
													  public void processPacket(Packet packet) {
														  try {
															  // Compares the whole serialized packet with the SASL
															  // not-authorized failure. Any extra attribute or
															  // whitespace makes this comparison fail, and the
															  // packet then goes on to the checks below.
															  if ("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>".equals(packet.toString())) {
																  // With no ryudid stored, code 5 is posted. With one
																  // stored, code 6 is posted unless a logout is in
																  // progress, in which case nothing is posted.
																  if (StringUtil.isEmpty(RongContext.getInstance().sharedPreferences.getString("ryudid", ""))) {
																	  mHandler.sendEmptyMessage(5);
																  } else if (!WeaverApplication.mPref.getBoolean("isLogOut", false)) {// 退出操作过程中不执行登录操作
																	  mHandler.sendEmptyMessage(6);
																  }
																  return;
															  }
															  // Any other packet means the session is alive, so
															  // CONNECTED is posted to the event bus if the kit
															  // reports otherwise; the status listener itself is
															  // not changed here.
															  if (RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
																  RongContext.getInstance().getEventBus().post(ConnectionStatus.CONNECTED);
															  }
															  if ((packet != null) && (packet instanceof IQ)) {
																  try {
																	  IQ iq = ((IQ) packet);
																	  // Result IQs carry JSON text inside the query
																	  // element. The closing tag is removed and the rest
																	  // is parsed: as a JSONArray when it mentions
																	  // onlineUsers or offlineUsers, otherwise as a
																	  // JSONObject. A bad object leaves obj null but code
																	  // 2 is still sent; a bad array throws the
																	  // JSONException caught below, and no code 2 is sent.
																	  if (IQ.Type.RESULT.equals(iq.getType())) {
																		  Message message = new Message();
																		  message.what = 2;
																		  // A result without a child element is still
																		  // forwarded with obj null, so XmppClient still
																		  // receives its packet id.
																		  if (iq.getChildElementXML() != null) {
																			  String xmlString = iq.getChildElementXML().toString().replace("</query>", "");
																			  if ((!xmlString.contains("onlineUsers")) && (!xmlString.contains("offlineUsers"))) {
																				  try {
																					  JSONObject jsonObject = new JSONObject(xmlString);
																					  message.obj = jsonObject;
																				  } catch (Exception e) {
																					  e.printStackTrace();
																				  }
																			  } else {
																				  JSONArray jSONArray;

																				  jSONArray = new JSONArray(xmlString);

																				  message.obj = jSONArray;
																			  }
																		  }
																		  Bundle bundle = new Bundle();
																		  String packerId = packet.getPacketID();
																		  bundle.putString("messageId", packerId);
																		  message.setData(bundle);
																		  mHandler.sendMessage(message);
																		  return;

																	  } else if ((IQ.Type.ERROR.equals(iq.getType())) && (packet.toString().contains("not-authorized"))) {
																		  if (StringUtil.isEmpty(RongContext.getInstance().sharedPreferences.getString("ryudid", ""))) {
																			  mHandler.sendEmptyMessage(5);
																		  } else if (!WeaverApplication.mPref.getBoolean("isLogOut", false)) {// 退出操作过程中不执行登录操作
																			  mHandler.sendEmptyMessage(6);
																		  }
																		  return;
																	  }
																  } catch (JSONException e) {
																	  e.printStackTrace();
																  }
																  return;
															  } else {
																  // Message packets without a packet id are ignored.
																  // So are message types other than headline and chat,
																  // which reach the final return.
																  if ((packet != null) && (packet instanceof org.jivesoftware.smack.packet.Message) && (packet.getPacketID() != null)) {
																	  // A headline is matched by its packet id to a sent
																	  // message: its urn:xmpp:time stamp updates that
																	  // message's stored send time, and the packet itself
																	  // goes to XmppClient under code 2.
																	  if (org.jivesoftware.smack.packet.Message.Type.headline.equals(((org.jivesoftware.smack.packet.Message) packet).getType())) {
																		  try {
																			  updateMessageSendSuccessTime((org.jivesoftware.smack.packet.Message) packet);
																			  Message message = new Message();
																			  message.obj = packet;
																			  message.what = 2;
																			  Bundle bundle = new Bundle();
																			  String packerId = packet.getPacketID();
																			  bundle.putString("messageId", packerId);
																			  message.setData(bundle);
																			  mHandler.sendMessage(message);
																		  } catch (Exception e) {
																			  e.printStackTrace();
																		  }
																		  return;
																	  }
																	  if (org.jivesoftware.smack.packet.Message.Type.chat.equals(((org.jivesoftware.smack.packet.Message) packet).getType())) {
																		  // isSend later decides whether a notification is
																		  // considered. It stays false for command messages
																		  // and for copies relayed by the confirm service.
																		  boolean isSend = false;
																		  // A chat with no body has nothing to store, so it is
																		  // only acknowledged to its sender with its packet
																		  // id.
																		  if (((org.jivesoftware.smack.packet.Message) packet).getBody() == null) {
																			  try {
																				  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																			  } catch (Exception e) {
																				  e.printStackTrace();
																			  }
																			  return;
																		  }
																		  // noTitle is set when the current user leaves a
																		  // group (type 4), which later skips storage and the
																		  // receive event. isWithDraw marks withdrawal notices
																		  // so the duplicate checks let them through.
																		  io.rong.imlib.model.Message message = null;
																		  boolean noTitle = false;
																		  boolean ntfMessage = false;
																		  boolean isWithDraw = false;
																		  JSONObject jsonObject = null;
																		  try {
																			  // resetXmpp2RYMsg catches its own parse errors, so
																			  // message may be only partly filled. The body is
																			  // parsed again here to read objectName and the other
																			  // raw fields.
																			  message = resetXmpp2RYMsg((org.jivesoftware.smack.packet.Message) packet);
																			  jsonObject = new JSONObject(((org.jivesoftware.smack.packet.Message) packet).getBody());
																			  String objName = ActivityUtil.getDataFromJson(jsonObject, "objectName");
																			  // Group notifications carry an action code in type,
																			  // the affected ids or a value in extension, and the
																			  // actor in operator. groupId is the resource part of
																			  // the sender address, after the '/'.
																			  ntfMessage = "RC:DizNtf".equals(objName);
																			  if (ntfMessage) {
																				  // 群组通知消息
																				  DiscussionNotificationMessage content = (DiscussionNotificationMessage) message.getContent();
																				  String discussionId = message.getTargetId();
																				  if (!packet.getFrom().contains("@auxiliaryservice")) {// 私人助手的通知不做群组处理
																					  String type = ActivityUtil.getDataFromJson(jsonObject, "type");
																					  String groupId = ActivityUtil.getStringFromArray(packet.getFrom().split("/"), 1);
																					  String content1 = ActivityUtil.getDataFromJson(jsonObject, "extension");
																					  // Adding members: an unknown group is created
																					  // locally from the whole notification, while a known
																					  // one gets the listed ids appended. The size event
																					  // carries the number of comma-separated ids in
																					  // extension, e.g. "a,b,c" gives 3, not the group's
																					  // total size.
																					  if ("1".equals(type)) {// 增加群成员
																						  if (!MessageDatabaseManager.getInstance().searchConversationByTargetId(groupId)) {
																							  String createrId = ActivityUtil.getDataFromJson(jsonObject, "operator");
																							  boolean createByMySelf = createrId.equalsIgnoreCase(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""));

																							  MessageDatabaseManager.getInstance().insertConversationAndDiscussionTable(jsonObject, groupId);
																						  } else {
																							  // 本地已有该群，只在群成员里添加
																							  List<String> users = new ArrayList<>();
																							  if (content1.contains(",")) {
																								  String extens[] = content1.split(",");
																								  for (String mextension : extens) {
																									  String extension1 = ActivityUtil.getRYUserId(mextension);
																									  users.add(extension1);
																								  }
																							  } else {
																								  String extension1 = ActivityUtil.getRYUserId(content1);
																								  users.add(extension1);
																							  }
																							  MessageDatabaseManager.getInstance().addGroupMember(groupId, users);
																						  }
																						  try {
																							  int currentGroupMemberCount = content1.split(",").length;
																							  RongContext.getInstance().getEventBus().post(new NotifyDiscussionMemberSizeEvent(1, currentGroupMemberCount, message.getTargetId()));
																						  } catch (Exception e) {
																							  e.printStackTrace();
																						  }
																					  } else if ("2".equals(type)) {// 移除群成员
																						  String removeUserId = ActivityUtil.getRYUserId(content1);
																						  if (RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "").equalsIgnoreCase(removeUserId) || ntfShowInOrdinary(message)) {
																							  MessageDatabaseManager.getInstance().deleteGroupMember(groupId, removeUserId);
																						  } else {
																							  MessageDatabaseManager.getInstance().deleteGroupMember(groupId, removeUserId);
																							  if (RongContext.getInstance() != null) {
																								  RongContext.getInstance().getEventBus().post(new OnReceiveMessageEvent(null, 0));
																							  }
																							  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																							  return;
																						  }

																					  } else if ("3".equals(type)) {// 修改群组名称
																						  MessageDatabaseManager.getInstance().setGroupAndConversationTitle(content1, groupId);
																						  try {
																							  String newTargetId = groupId;
																							  String newTargetIdName = content1;
																							  Discussion discussion = new Discussion(newTargetId, newTargetIdName);
																							  discussion.setOnlyUseReciveNotifyMessageEncrptyType(true);
																							  RongUserInfoManager.getInstance().setDiscussionInfo(discussion);
																						  } catch (Exception e) {
																							  e.printStackTrace();
																						  }
																					  } else if ("4".equals(type)) {// 退出群组
																						  String removeUserId = ActivityUtil.getRYUserId(content1);
																						  if (RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "").equalsIgnoreCase(removeUserId)) {
																							  noTitle = true;
																							  MessageDatabaseManager.getInstance().removeConversation(Conversation.ConversationType.DISCUSSION, groupId);
																							  try {
																								  RongContext.getInstance().getEventBus().post(new QuitDiscussionEvent(groupId));
																							  } catch (Exception e) {
																								  e.printStackTrace();
																							  }
																							  try {
																								  int currentGroupMemberCount = content1.split(",").length;
																								  RongContext.getInstance().getEventBus().post(new NotifyDiscussionMemberSizeEvent(4, currentGroupMemberCount, message.getTargetId()));
																							  } catch (Exception e) {
																								  e.printStackTrace();
																							  }
																						  } else {
																							  MessageDatabaseManager.getInstance().deleteGroupMember(groupId, removeUserId);
																							  if (ntfShowInOrdinary(message)) {
																								  try {
																									  int currentGroupMemberCount = content1.split(",").length;
																									  RongContext.getInstance().getEventBus().post(new NotifyDiscussionMemberSizeEvent(4, currentGroupMemberCount, message.getTargetId()));
																								  } catch (Exception e) {
																									  e.printStackTrace();
																								  }
																							  } else {
																								  if (RongContext.getInstance() != null) {
																									  RongContext.getInstance().getEventBus().post(new OnReceiveMessageEvent(null, 0));
																								  }
																								  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																								  try {
																									  int currentGroupMemberCount = content1.split(",").length;
																									  RongContext.getInstance().getEventBus().post(new NotifyDiscussionMemberSizeEvent(4, currentGroupMemberCount, message.getTargetId()));
																								  } catch (Exception e) {
																									  e.printStackTrace();
																								  }
																								  return;
																							  }
																						  }

																					  } else if ("6".equals(type)) {// 转让群主
																						  try {
																							  String newGroupLord;
																							  String oldLordId;
																							  if (content1.contains("@")) {
																								  newGroupLord = content1.substring(0, content1.indexOf("@"));
																								  newGroupLord = ActivityUtil.getRYUserId(newGroupLord);
																							  } else {
																								  newGroupLord = content1;
																								  newGroupLord = ActivityUtil.getRYUserId(newGroupLord);
																							  }
																							  MessageDatabaseManager.getInstance().updateGroupAdminById(groupId, newGroupLord);
																							  try {
																								  Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(discussionId);
																								  if (discussion != null) {
																									  oldLordId = content.getOperator();
																									  if (MessageUtils.isCurrentUser(newGroupLord) || MessageUtils.isCurrentUser(oldLordId)) {
																										  discussion.setCreatorId(newGroupLord);
																										  if (Constants.group_chat_disabled) {
																											  ESearchCloseHintEvent event = new ESearchCloseHintEvent();
																											  UIMessage uiMessage = UIMessage.obtain(message);
																											  event.uiMessage = uiMessage;
																											  RongContext.getInstance().getEventBus().post(event);
																										  }
																									  }
																								  }
																							  } catch (Exception e) {
																								  e.printStackTrace();
																							  }
																						  } catch (Exception e) {
																							  e.printStackTrace();
																						  }
																					  } else if ("7".equals(type)) {// 更改群头像
																						  try {
																							  MessageUtils.insertOrUpdateGroupIconFileData(content1, groupId);
																						  } catch (Exception e) {
																							  e.printStackTrace();
																						  }
																						  RongContext.getInstance().getEventBus().post(new refreshGroupIconEvent(groupId, content1, Conversation.ConversationType.DISCUSSION));
																					  } else if ("8".equals(type) || "9".equals(type)) {// 管理员变更
																						  try {
																							  Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(discussionId);
																							  String myId = RongIM.getInstance().getCurrentUserId();
																							  if (discussion != null && !TextUtils.isEmpty(myId) && !TextUtils.isEmpty(content1) && content1.toLowerCase().contains(myId.toLowerCase())) {
																								  List<String> admins = discussion.getAdmins();
																								  if (admins != null) {
																									  if ("8".equals(type)) {
																										  admins.add(myId);
																									  } else {
																										  admins.remove(myId);
																									  }
																									  if (Constants.group_chat_disabled) {
																										  ESearchCloseHintEvent event = new ESearchCloseHintEvent();
																										  UIMessage uiMessage = UIMessage.obtain(message);
																										  event.uiMessage = uiMessage;
																										  RongContext.getInstance().getEventBus().post(event);
																									  }
																								  }
																							  }
																						  } catch (Exception e) {
																							  e.printStackTrace();
																						  }
																					  } else if ("10".equals(type)) {// 解散群组
																						  if (content1.equals("deleteGroup")) {
																							  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																							  RongIM.getInstance().removeConversation(Conversation.ConversationType.DISCUSSION, groupId, new RongIMClient.ResultCallback<Boolean>() {
																								  @Override
																								  public void onSuccess(Boolean aBoolean) {

																								  }

																								  @Override
																								  public void onError(RongIMClient.ErrorCode errorCode) {

																								  }
																							  });
																							  return;
																						  }
																					  } else if ("12".equals(type)) {// 禁读
																						  RongContext.getInstance().getCacheDisableGroupMsgRead().put(discussionId, "true".equals(content1));
																						  Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(discussionId);

																						  if (discussion != null) {
																							  discussion.setDisableMsgRead("true".equals(content1));
																						  }
																					  } else if ("13".equals(type)) {// 禁言
																						  RongContext.getInstance().getCacheGroupNoTalk().put(discussionId, "true".equals(content1));
																						  Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(discussionId);

																						  if (discussion != null) {
																							  discussion.setDisableWords("true".equals(content1));
																						  }
																						  ESearchCloseHintEvent event = new ESearchCloseHintEvent();
																						  UIMessage uiMessage = UIMessage.obtain(message);
																						  event.uiMessage = uiMessage;
																						  RongContext.getInstance().getEventBus().post(event);
																					  } else if ("11".equals(type) || "14".equals(type) || "15".equals(type) || "19".equals(type) || "17".equals(type)) {
																						  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																						  if ("19".equals(type) || "17".equals(type)) {
																							  try {
																								  int currentGroupMemberCount = content1.split(",").length;
																								  RongContext.getInstance().getEventBus().post(new NotifyDiscussionMemberSizeEvent(NumberUtils.toInt(type), currentGroupMemberCount, message.getTargetId()));
																							  } catch (Exception e) {
																								  e.printStackTrace();
																							  }
																							  if ("17".equals(type)) {
																								  try {
																									  RongContext.getInstance().getEventBus().post(new NotifyDeptGroupFromServer(message));
																								  } catch (Exception e) {
																									  e.printStackTrace();
																								  }
																							  }

																						  }
																						  return;
																					  } else if ("20".equals(type)) {
																						  Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(discussionId);
																						  if (discussion != null) {
																							  discussion.setMaxGroupMember(NumberUtils.toInt(content1));
																						  }
																						  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																						  return;
																					  } else if ("21".equals(type)) {
																						  Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(discussionId);
																						  if (discussion != null) {
																							  discussion.setEnCrptyGroupType(content1);
																						  }
																						  MessageDatabaseManager.getInstance().setDiscussionEncrptyType(discussionId, content1);
																						  try {
																							  RongContext.getInstance().getEventBus().post(new DiscussionEncrptyTypeEvent(content1, discussionId));
																						  } catch (Exception e) {
																							  e.printStackTrace();
																						  }
																					  }
																				  }
																			  } else if ("FW:SysMsg".equals(objName)) {
																				  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																				  return;
																			  } else if ("FW:TransportMsg".equals(objName)) {
																				  // 音视频通话信令
																				  String extra = ActivityUtil.getDataFromJson(jsonObject, "extra");
																				  // The raw extra is stored before parsing, so it is
																				  // set even when the nested JSON below fails to
																				  // parse.
																				  VoiceUtils.CURRENT_IM_EXTRA = extra;
																				  Log.e("sw", "CURRENT_IM_EXTRA:" + VoiceUtils.CURRENT_IM_EXTRA);
																				  JSONObject contentJson = null;
																				  String signalMessage = null;
																				  String fromUser = null;
																				  try {
																					  JSONObject extraJson = new JSONObject(extra);
																					  String signalContent = ActivityUtil.getDataFromJson(extraJson, "content");
																					  fromUser = ActivityUtil.getDataFromJson(extraJson, "fuser");
																					  contentJson = new JSONObject(signalContent);
																					  signalMessage = ActivityUtil.getDataFromJson(contentJson, "message");
																				  } catch (JSONException e) {
																					  e.printStackTrace();
																				  }
																				  String msgType = ActivityUtil.getDataFromJson(contentJson, "msgType");
																				  String callType = ActivityUtil.getDataFromJson(contentJson, "callType");
																				  String channelId = ActivityUtil.getDataFromJson(contentJson, "channelID");
																				  String memberList = ActivityUtil.getDataFromJson(contentJson, "memberList");
																				  // HostId is overwritten by every signal, whatever
																				  // its msgType.
																				  MeetingHelper.HostId = ActivityUtil.getDataFromJson(contentJson, "hostId");
																				  if ("1".equals(msgType)) {// 来电邀请
																					  // An invitation is ignored while a call is already
																					  // running. A MEETING callType marks a meeting and
																					  // replaces the member list. No screen opens unless
																					  // the caller's name resolves; the voice screen is
																					  // chosen when extra contains VOICE, otherwise video.
																					  if (!VoiceUtils.IS_IN_CALLING) {
																						  MeetingHelper.isHost = false;
																						  Log.e("sw", "不在会议中");
																						  if (callType.contains("MEETING")) {
																							  MeetingHelper.isMeeting = true;
																							  MeetingHelper.totalMemberList.clear();
																							  MeetingHelper.totalMemberList.addAll(MeetingHelper.getMeetingMemberList(memberList));
																						  }
																						  String userName = VoiceUtils.getUserName(fromUser, ActivityUtils.getTopActivity());
																						  if (StringUtil.isNotEmpty(userName)) {
																							  if (StringUtils.isNotEmpty(extra) && extra.contains("VOICE")) {
																								  VoiceUtils.intentVoiceActivity(ActivityUtils.getTopActivity(), userName, channelId, fromUser, VoiceUtils.getImageUrl(fromUser), false, MeetingHelper.isMeeting);
																							  } else {
																								  VoiceUtils.intentVideoActivity(ActivityUtils.getTopActivity(), userName, channelId, fromUser, VoiceUtils.getImageUrl(fromUser), false, MeetingHelper.isMeeting);
																							  }
																						  }
																					  }
																				  } else if ("2".equals(msgType)) {
																					  Intent intent = new Intent("Receive_signling_callback_Tag");
																					  intent.putExtra("message", "inviteAccept");
																					  intent.putExtra("msg", signalMessage);
																					  intent.putExtra("account", fromUser);
																					  ActivityUtils.getTopActivity().sendBroadcast(intent);
																				  } else if ("3".equals(msgType)) {
																					  Intent intent = new Intent("Receive_signling_callback_Tag");
																					  intent.putExtra("message", "inviteCancel");
																					  intent.putExtra("msg", signalMessage);
																					  intent.putExtra("account", fromUser);
																					  ActivityUtils.getTopActivity().sendBroadcast(intent);
																				  } else if ("4".equals(msgType)) {
																					  Intent intent = new Intent("Receive_signling_callback_Tag");
																					  intent.putExtra("message", "inviteRefused2");
																					  intent.putExtra("msg", signalMessage);
																					  intent.putExtra("account", fromUser);
																					  ActivityUtils.getTopActivity().sendBroadcast(intent);
																				  } else if ("5".equals(msgType)) {
																					  // Code 5 becomes changeMeeting when the signal text
																					  // contains Meeting, after
																					  // MeetingHelper.changeMeetingBefore is called with
																					  // the sender. Otherwise it is sent as inviteCancel.
																					  String action;
																					  if (signalMessage.contains("Meeting")) {
																						  action = "changeMeeting";
																						  MeetingHelper.changeMeetingBefore(fromUser);
																					  } else {
																						  action = "inviteCancel";
																					  }
																					  Intent intent = new Intent("Receive_signling_callback_Tag");
																					  intent.putExtra("message", action);
																					  intent.putExtra("msg", signalMessage);
																					  intent.putExtra("account", fromUser);
																					  ActivityUtils.getTopActivity().sendBroadcast(intent);
																				  } else if ("6".equals(msgType)) {
																					  Intent intent = new Intent("Receive_signling_callback_Tag");
																					  intent.putExtra("message", "receiveChannelMsg");
																					  intent.putExtra("msg", signalMessage);
																					  intent.putExtra("account", fromUser);
																					  ActivityUtils.getTopActivity().sendBroadcast(intent);
																				  }
																				  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																				  return;
																			  } else if ("FW:CloseMsg".equals(objName)) {
																				  // Close messages read a kick flag from extra and are
																				  // then acknowledged and dropped. If extra does not
																				  // parse, the method returns without acknowledging.
																				  try {
																					  String extra = ActivityUtil.getDataFromJson(jsonObject, "extra");
																					  String kick = ActivityUtil.getDataFromJson(new JSONObject(extra), "kick");
																					  if (StringUtil.isNotEmpty(kick) && kick.equals("true")) {
																						  List<Activity> activitys = AppClose.getInstance().getActivitys();
																						  if (activitys != null && !activitys.isEmpty()) {
																							  for (Activity activity : activitys) {
																							  }
																						  }
																					  }
																					  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																					  return;
																				  } catch (Exception e) {
																					  e.printStackTrace();
																					  return;
																				  }
																			  }
																			  // 本地消息id缓存去重
																			  try {
																				  // Ids from the assistant service get an
																				  // @auxiliaryservice suffix, so they cannot match an
																				  // ordinary id in the shared list. A repeated id is
																				  // acknowledged and dropped unless the message is a
																				  // withdrawal notice, which is processed again.
																				  String packetId = packet.getPacketID();
																				  CopyOnWriteArrayList<String> cacheIds = RongContext.getInstance().CacheMessageId;
																				  if (StringUtil.isNotEmpty(packetId)) {
																					  String from = packet.getFrom();
																					  if (from.contains("@auxiliaryservice")) {
																						  packetId = packetId + "@auxiliaryservice";
																					  }
																					  isWithDraw = isWithDrawNotifyMessage(message);
																					  if (cacheIds.contains(packetId)) {
																						  if (!isWithDraw) {
																							  XmppClient.getInstance().sendSureMessage(from, packet.getPacketID());
																							  return;
																						  }
																					  } else {
																						  try {
																							  cacheIds.add(packetId);
																							  // The list is capped at 1000 entries by dropping the
																							  // oldest: adding the 1001st id removes index 0, so
																							  // an id older than the last 1000 is no longer
																							  // recognised as a duplicate.
																							  if (cacheIds.size() > 1000) {
																								  cacheIds.remove(0);
																							  }
																							  try {
																								  // Passes the updated list and the new id to the kit
																								  // along with objectName and the sender. A failure
																								  // here does not undo the in-memory add.
																								  RongIM.getInstance().putCacheId2Memory(cacheIds, packetId, objName, packet.getFrom());
																							  } catch (Exception e) {
																								  e.printStackTrace();
																							  }
																						  } catch (Exception e) {
																							  e.printStackTrace();
																						  }
																					  }
																				  }
																			  } catch (Exception e) {
																				  isWithDraw = false;
																				  e.printStackTrace();
																			  }
																			  // A sender id equal to the text of the UNKNOWN error
																			  // code is acknowledged and dropped before any
																			  // storage.
																			  if (RongIMClient.ErrorCode.UNKNOWN.getMessage().equals(message.getSenderUserId())) {
																				  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																				  return;
																			  }
																			  // 1、3 为需要存储的消息
																			  int flag;
																			  // The storage flag comes from the content class's
																			  // MessageTag. Content rendered as UnknownMessage
																			  // counts as 1, and any other untagged class as 0.
																			  MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
																			  if (messageTag != null) {
																				  flag = messageTag.flag();
																			  } else if (message.getContent() instanceof UnknownMessage) {
																				  flag = 1;
																			  } else {
																				  flag = 0;
																			  }
																			  try {
																				  // 延迟投递的消息直接回执
																				  DelayInformation delayInformation = (DelayInformation) ((org.jivesoftware.smack.packet.Message) packet).getExtension("delay", "urn:xmpp:delay");
																				  if (delayInformation != null) {
																					  if ("FW:Conop".equals(objName)) {
																						  operationMessage(message, true);
																					  }
																					  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																					  return;
																				  }
																			  } catch (Exception e) {
																				  e.printStackTrace();
																			  }
																			  // Second duplicate check, by the sender's msg_id
																			  // (the UId set in resetXmpp2RYMsg). If the id table
																			  // already holds this target, UId and direction, the
																			  // message is acknowledged and dropped. Withdrawal
																			  // notices skip this check.
																			  if ((flag == 3 || flag == 1) && StringUtil.isNotEmpty(message.getUId()) && !isWithDraw) {
																				  ArrayList<Map<String, String>> messageIds = MessageDatabaseManager.getInstance().getMessageIdfromMessageIdTab(message.getTargetId(), message.getUId(), null, message.getMessageDirection());
																				  if (messageIds != null && !messageIds.isEmpty()) {
																					  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																					  return;
																				  }
																			  }
																			  // Red-packet notices that resetXmpp2RYMsg rewrote to
																			  // the delete_noti_openredpacket marker are dropped
																			  // here, so claims where the current user is neither
																			  // sender nor opener are not stored.
																			  if (message.getContent() instanceof InformationNotificationMessage && "delete_noti_openredpacket".equals(((InformationNotificationMessage) message.getContent()).getMessage())) {
																				  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																				  return;
																			  }
																			  // Messages addressed to the user's own
																			  // ryudid-prefixed ids are dropped, except the |ding
																			  // and |bing ones. With ryudid u1, target u1|x is
																			  // acknowledged and dropped, while u1|ding and g7
																			  // continue. Only the stored and lower-case forms of
																			  // ryudid are tried.
																			  String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
																			  if ((!message.getTargetId().startsWith(ryudid + "|") && !message.getTargetId().startsWith(ryudid.toLowerCase() + "|")) || message.getTargetId().equalsIgnoreCase(ryudid + "|ding") || message.getTargetId().equalsIgnoreCase(ryudid + "|bing")) {
																				  // Flags other than 1 and 3 mark command messages.
																				  // They are dispatched by objectName and are neither
																				  // stored nor announced, except the ding commands
																				  // below.
																				  if (flag != 3 && flag != 1) {
																					  // See ClearUnreadMethod for the update, clearAll and
																					  // id-list forms.
																					  if ("FW:ClearUnreadCount".equals(objName)) {
																						  ClearUnreadMethod(message);
																					  } else if ("FW:Conop".equals(objName)) {
																						  // A live conversation operation: every optype
																						  // applies, unlike the delayed path above.
																						  operationMessage(message, false);
																					  } else if ("FW:Groupop".equals(objName)) {
																						  // Group icon change: extra holds groupid and
																						  // opvalue, the icon cache is refreshed, and an event
																						  // tells listeners to redraw that group.
																						  RefreshGroupIconMessage refreshMessage = (RefreshGroupIconMessage) message.getContent();
																						  try {
																							  String groupExtra = refreshMessage.getExtra();
																							  JSONObject groupJson = new JSONObject(groupExtra);
																							  String groupId = ActivityUtil.getDataFromJson(groupJson, "groupid");
																							  String opvalue = ActivityUtil.getDataFromJson(groupJson, "opvalue");
																							  MessageUtils.freshIconCache(groupId, opvalue);
																							  RongContext.getInstance().getEventBus().post(new refreshGroupIconEvent(groupId, opvalue, Conversation.ConversationType.DISCUSSION));
																						  } catch (Exception e) {
																							  e.printStackTrace();
																						  }
																					  } else if ("FW:CMDMsg".equalsIgnoreCase(objName)) {
																						  // Only ding-targeted commands are shown. They post a
																						  // receive event and upsert the conversation row
																						  // without storing a message.
																						  if (message.getTargetId().endsWith("|ding") && RongContext.getInstance() != null) {
																							  RongContext.getInstance().getEventBus().post(new OnReceiveMessageEvent(message, 0));
																							  MessageDatabaseManager.getInstance().insertOrupdateConversationTB(message);
																						  }
																					  } else if ("FW:ActionMsg".equals(objName)) {
																						  try {
																							  ClientActionMessage actionMessage = (ClientActionMessage) message.getContent();
																							  "6".equals(MessageUtils.getDataFromJson(new JSONObject(actionMessage.getExtra()), "action_type"));
																						  } catch (Exception e) {
																							  e.printStackTrace();
																						  }
																					  }
																				  } else {
																					  // Copies relayed by the confirm service do not
																					  // notify; a null sender address still does.
																					  if ((packet.getFrom() == null) || (!packet.getFrom().contains("confirm."))) {
																						  isSend = true;
																					  }
																					  // A type-4 notice about the current user leaving
																					  // skips storage and the event, but still reaches the
																					  // push check and the receive listener below.
																					  if (!noTitle) {
																						  if (message.getContent() instanceof CommonNotifyMsg) {
																							  // A CommonNotifyMsg with type delete withdraws a
																							  // ding. para.ding gives messageid, content and
																							  // sendid; the stored message is turned back into
																							  // text, and the notice itself is acknowledged and
																							  // dropped without a push.
																							  String content = ((CommonNotifyMsg) message.getContent()).getContent();
																							  try {
																								  JSONObject jsonc = new JSONObject(content);
																								  String type = MessageUtils.getDataFromJson(jsonc, "type");
																								  if ("delete".equals(type)) {
																									  jsonc = MessageUtils.getJSONFromJson(jsonc, "para");
																									  jsonc = MessageUtils.getJSONFromJson(jsonc, "ding");

																									  String msgId = MessageUtils.getDataFromJson(jsonc, "messageid");
																									  String textContent = MessageUtils.getDataFromJson(jsonc, "content");
																									  String sendId = MessageUtils.getDataFromJson(jsonc, "sendid");
																									  RongContext.getInstance().getEventBus().post(new NotifyBidaDeleteEvent(textContent, msgId, sendId));
																									  MessageDatabaseManager.getInstance().updateBing2TextMessage(msgId, textContent);
																									  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																									  return;
																								  }
																							  } catch (Exception e) {
																								  e.printStackTrace();
																							  }
																						  }
																						  // initMsgData creates the conversation if needed,
																						  // stores the message and returns MessageOperate's
																						  // count, which becomes the message id. The count
																						  // stays 0 when nothing was stored, as for a
																						  // withdrawal notice.
																						  String extra = ActivityUtil.getDataFromJson(jsonObject, "extra");
																						  message.setMessageId(initMsgData(message, extra));
																						  if (message.getConversationType() == Conversation.ConversationType.DISCUSSION) {
																							  try {
																								  // Discussion messages get the at-style when the
																								  // at_message_cache map on disk has an entry for the
																								  // group. A missing or unreadable cache just leaves
																								  // the style off.
																								  Map<String, String> data = (Map<String, String>) ObjectToFile.readObject("at_message_cache");
																								  if (data.containsKey(message.getTargetId())) {
																									  message.getContent().setAtStyle(true);
																								  }
																							  } catch (Exception e) {
																								  e.printStackTrace();
																							  }
																						  }
																						  // Posted after storage, so listeners see the message
																						  // id set above.
																						  if (RongContext.getInstance() != null) {
																							  RongContext.getInstance().getEventBus().post(new OnReceiveMessageEvent(message, 0));
																						  }
																					  }
																				  }
																				  // Also runs for command messages, where isSend is
																				  // false. receiverListener must be set; otherwise the
																				  // exception is caught below and the packet is still
																				  // acknowledged.
																				  shouldPushOnlineNotification(isSend, message, jsonObject);
																				  receiverListener.onReceived(message, 0);
																			  } else {
																				  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																				  return;
																			  }
																		  } catch (Exception e) {
																			  e.printStackTrace();
																		  }
																		  // Both the normal path and the exception path end
																		  // here with an acknowledgement, so a processing
																		  // failure, including one thrown inside
																		  // resetXmpp2RYMsg, still acknowledges the packet.
																		  try {
																			  XmppClient.getInstance().sendSureMessage(packet.getFrom(), packet.getPacketID());
																		  } catch (Exception e) {
																			  e.printStackTrace();
																		  }
																	  } else {
																		  return;
																	  }
																  } else if ((packet != null) && (packet instanceof Presence)) {
																	  // Presence from the current user's own /pc resource
																	  // reports the desktop login: unavailable posts a
																	  // logout event, available re-renders the indicator.
																	  Presence presence = (Presence) packet;
																	  Presence.Type presenceType = presence.getType();
																	  String from = presence.getFrom();
																	  // 当前账号在PC端的上下线状态
																	  if (StringUtil.isNotEmpty(from) && from.contains(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "").toLowerCase()) && from.contains("/pc")) {
																		  if (Presence.Type.unavailable == presenceType) {
																			  RongContext.getInstance().getEventBus().post(new OnPCLoginMessageEvent("false"));
																		  } else if (Presence.Type.available == presenceType) {
																			  ActivityUtil.renderPcLoginStatus();
																		  }
																		  return;
																	  }
																	  String currentTargetId = RongContext.getInstance().getCurrentTargetId();
																	  // Other presence is used only when it comes from the
																	  // open conversation's target and online_state is
																	  // enabled. The status text then holds a JSON array
																	  // of onlineUsers or offlineUsers.
																	  if (StringUtil.isNotEmpty(currentTargetId) && !TextUtils.isEmpty(from) && from.startsWith(currentTargetId.toLowerCase())) {
																		  String status = presence.getStatus();
																		  if (Constants.online_state) {
																			  if (Presence.Type.unavailable == presenceType) {
																				  if (StringUtil.isNotEmpty(status) && status.contains("offlineUsers")) {
																					  MessageUtils.initOnlineStatusData(new JSONArray(status));
																				  }
																			  } else if (Presence.Type.available == presenceType && StringUtil.isNotEmpty(status) && status.contains("onlineUsers")) {
																				  MessageUtils.initOnlineStatusData(new JSONArray(status));
																			  }
																		  }
																	  }
																  }
															  }
														  } catch (Exception e) {
															  e.printStackTrace();
														  }
													  }

												  };

	/**
	 * Decides how to alert for a stored incoming message. isSend starts from the caller's value
	 * and is cleared by a no_push of "1" in the body or by pushStatus "0"; the default "1" leaves
	 * pushing on.
	 */
	private void shouldPushOnlineNotification(boolean isSend, io.rong.imlib.model.Message message, JSONObject jsonObject) {
		if ((isSend) && ("1".equals(ActivityUtil.getDataFromJson(jsonObject, "no_push")))) {
			isSend = false;
		}

		if ((isSend) && (RongContext.getInstance().sharedPreferences.getString("pushStatus", "1").equals("0"))) {
			isSend = false;
		}

		// 推送到通知栏
		if (isSend) {
			// In the foreground, no notification is posted. Only when the screen is off does code
			// 4 play the sound and wake the screen.
			if (PushManager.getInstance().isRunningForground(RongContext.getInstance())) {
				PowerManager powerManager = (PowerManager) RongContext.getInstance().getSystemService(Context.POWER_SERVICE);
				if (!powerManager.isScreenOn()) {
					mHandler.sendEmptyMessage(4);
				}
			} else {
				// 会话非免打扰状态
				Conversation.ConversationType type = message.getConversationType();

				// In the background, the cached per-conversation status decides. NOTIFY pushes the
				// parsed text, except for FW:VoIPMsg.
				boolean check = Conversation.ConversationNotificationStatus.NOTIFY == RongContext.getInstance().getConversationNotifyStatusFromCache(ConversationKey.obtain(message.getTargetId(), type));
				if (check) {
					// 获取推送的消息内容
					String pushText = parsePushMsgFromJson(message);
					String objectName = message.getObjectName();
					Log.e("sww", "pushText22:" + pushText + objectName);
					if (!"FW:VoIPMsg".equals(objectName)) {
						PushManager.getInstance().pushMessage(RongContext.getInstance(), pushText, message);
					}
				} else {
					// 免打扰的群聊中被@时仍然推送
					MessageContent messageContent = message.getContent();
					if ((messageContent instanceof TextMessage) && (type == Conversation.ConversationType.DISCUSSION)) {
						TextMessage textMessage = (TextMessage) messageContent;
						String rongExtra = textMessage.getExtra();
						try {
							// msg_at_userid in the text's extra is msg_at_all or a comma list. The
							// current user matches an entry equal to their full id or to the part
							// before its '|': with current id u1|abc, the list u2,u1 matches
							// through u1.
							JSONObject jo = new JSONObject(rongExtra);
							String userids = MessageUtils.getDataFromJson(jo, "msg_at_userid");
							if (StringUtil.isNotEmpty(userids)) {
								boolean needPush = false;
								if ("msg_at_all".equals(userids)) {
									needPush = true;
								} else {
									String[] contains = userids.split(",");
									String current_ryid = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");

									for (String id : contains) {
										if (id.equalsIgnoreCase(current_ryid) || current_ryid.startsWith(id + "|")) {
											needPush = true;
											break;
										}
									}

								}
								if (needPush) {
									// 获取推送的消息内容
									String pushText = parsePushMsgFromJson(message);
									Log.e("sww", "pushText33:" + pushText);

									PushManager.getInstance().pushMessage(RongContext.getInstance(), pushText, message);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}

		}
	}

	/**
	 * Applies a conversation operation whose extra names optype, opvalue, targetid and lasttime.
	 * With isPreview (delayed delivery) only delmsg is applied; live messages apply every optype
	 * listed, and unknown ones are ignored.
	 */
	private void operationMessage(io.rong.imlib.model.Message message, boolean isPreview) {
		ConversationOperationMessage conversationOperation = (ConversationOperationMessage) message.getContent();
		try {
			String extra = conversationOperation.getExtra();
			JSONObject jsonObject = new JSONObject(extra);
			String optype = ActivityUtil.getDataFromJson(jsonObject, "optype");
			String opvalue = ActivityUtil.getDataFromJson(jsonObject, "opvalue");
			String targetid = ActivityUtil.getDataFromJson(jsonObject, "targetid");
			String lasttime = ActivityUtil.getDataFromJson(jsonObject, "lasttime");
			ConversationType type = null;
			if (StringUtil.isNotEmpty(targetid)) {
				String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
				// A target with '|' that contains ryudid is private, and ding|X is rewritten to
				// X|ding, e.g. ding|u1 becomes u1|ding. Anything else is a discussion, and an
				// empty target leaves type null.
				if (targetid.contains("|") && targetid.contains(ryudid)) {
					if (targetid.startsWith("ding|")) {
						targetid = targetid.replace("ding|", "") + "|ding";
					}
					type = ConversationType.PRIVATE;
				} else {
					type = ConversationType.DISCUSSION;
				}
			}
			if (!isPreview) {
				// 更新副标题和最后更新时间
				if ("uptsubtle".equals(optype)) {
					// Writes the new subtitle and time before telling the list.
					MessageDatabaseManager.getInstance().updateConversationSubtitleAndTime(targetid, opvalue, lasttime);
					RongContext.getInstance().getEventBus().post(new ConversationSubtitleAndTimeEvent(type, targetid, opvalue, lasttime));
				} else if ("top".equals(optype)) {// 会话置顶
					ConversationTopEvent conversationTopEvent = new ConversationTopEvent(type, targetid, false);
					// opvalue "0" clears the top flag; any other value, including empty, sets it.
					if ("0".equals(opvalue)) {
						conversationTopEvent.setTop(false);
					} else {
						conversationTopEvent.setTop(true);
					}
					MessageDatabaseManager.getInstance().setConversationTopStatus(type, targetid, opvalue);
					RongContext.getInstance().getEventBus().post(conversationTopEvent);
				} else if ("noti".equals(optype)) {// 消息通知
					ConversationNotificationEvent notificationEvent = new ConversationNotificationEvent(targetid, type, ConversationNotificationStatus.DO_NOT_DISTURB);
					// opvalue "0" means NOTIFY and anything else do-not-disturb. The cache is
					// updated because shouldPushOnlineNotification reads the status from it.
					if ("0".equals(opvalue)) {
						notificationEvent.setStatus(ConversationNotificationStatus.NOTIFY);
					} else {
						notificationEvent.setStatus(ConversationNotificationStatus.DO_NOT_DISTURB);
					}
					RongContext.getInstance().setConversationNotifyStatusToCache(ConversationKey.obtain(targetid, type), notificationEvent.getStatus());
					RongContext.getInstance().getEventBus().post(notificationEvent);
					RongContext.getInstance().getEventBus().post(new refreshTotalUnreadEvent());
					MessageUtils.updateDoNotDisturb(targetid, notificationEvent.getStatus());
				} else if ("delete".equals(optype)) {// 删除会话
					// The removal event is posted before the row is deleted from the database.
					RongContext.getInstance().getEventBus().post(new ConversationRemoveEvent(type, targetid));
					MessageDatabaseManager.getInstance().removeConversation(type, targetid);
				} else if ("empty".equals(optype)) {// 清空消息
					MessagesClearEvent messagesClearEvent = new MessagesClearEvent(type, targetid);
					RongContext.getInstance().getEventBus().post(messagesClearEvent);
					MessageDatabaseManager.getInstance().clearMessagebyTargetid(targetid);
				} else if ("delmsg".equals(optype)) {// 删除消息(无会话页面)
					operationDeleteMessage(targetid, opvalue);
				} else if ("refreshCustomCount".equals(optype)) {
					MessageUtils.operationFreshSystemChats(targetid);
				}
			} else {
				if ("delmsg".equals(optype)) {// 删除消息(无会话页面)
					operationDeleteMessage(targetid, opvalue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * opvalue is a comma list of message ids. A removal event is posted only for ids whose row was
	 * actually deleted, so unknown ids pass without notice. A null opvalue throws into
	 * operationMessage's catch.
	 */
	private void operationDeleteMessage(String targetid, String opvalue) {
		String[] messsageIds = opvalue.split(",");
		for (int i = 0; i < messsageIds.length; i++) {
			String messageId = messsageIds[i];
			boolean removed = MessageDatabaseManager.getInstance().deleteMessageByOperationMessage(targetid, messageId);
			if (removed) {
				RongContext.getInstance().getEventBus().post(new OperationMessageDeleEvent(targetid, messageId));
			}

		}

	}

	/**
	 * Prepares and stores a received message and returns MessageOperate's count, which the caller
	 * uses as the message id; it stays 0 when the message is not stored. Group notifications
	 * (RC:DizNtf) skip the conversation setup below.
	 */
	private int initMsgData(io.rong.imlib.model.Message message, String extra) {
		int count = 0;
		ConversationType type = message.getConversationType();
		boolean isDingMessage = message.getObjectName().equals("RC:DizNtf");
		if (!isDingMessage) {
			// True for a sent private message to a target without the a_ or s_ prefix, unless it
			// is a shake, information or VoIP content. For such messages the UId is recorded with
			// value "0" through MessageUtils.setMMKV_data.
			boolean isSingleConversationType = (type == ConversationType.PRIVATE) && (!message.getTargetId().startsWith("a_")) && (!message.getTargetId().startsWith("s_")) && (!(message.getContent() instanceof ShakeMessage)) && (message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND) && (!(message.getContent() instanceof InformationNotificationMessage)) && (!(message.getContent() instanceof VoIpMessage));

			if (isSingleConversationType && StringUtil.isNotEmpty(message.getUId())) {
				MessageUtils.setMMKV_data(message.getUId(), "0");
			}

			boolean hasRecord = MessageDatabaseManager.getInstance().searchConversationByTargetId(message.getTargetId());

			// With no conversation row yet, a private target gets a row inserted with a title
			// resolved from extra, is_top 0 and the current time, plus a notification-status row.
			// A discussion is requested through requestDiscussionToLocation instead.
			if (!hasRecord) {
				String targetId = message.getTargetId();
				String conversationTitle = "";
				if (type == ConversationType.PRIVATE) {
					if (type == ConversationType.PRIVATE) {
						conversationTitle = ActivityUtil.getNameByRYID(targetId, extra);
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("category_id", "" + type.getValue());
					params.put("conversation_title", conversationTitle);
					params.put("is_top", "0");
					params.put("target_id", targetId);
					params.put("last_time", Long.toString(System.currentTimeMillis()));
					// The insert runs in a non-exclusive transaction, so readers of the database
					// are not blocked while it runs.
					RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase().beginTransactionNonExclusive();
					RongIM_DBHelper.getRongIM_DBHelper().insert("RCT_CONVERSATION", params);
					RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase().setTransactionSuccessful();
					RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase().endTransaction();
					MessageDatabaseManager.getInstance().insertConversationNotifyStatus(type, targetId);
				} else {
					MessageDatabaseManager.getInstance().requestDiscussionToLocation(targetId, null);
				}
			}
		}

		// When extra is present, vote notices and withdrawal notices are stored in special ways.
		// Everything else, and every message without extra, is stored by MessageOperate with the
		// conversation type's numeric value as category.
		if (StringUtil.isNotEmpty(extra)) {
			try {
				JSONObject jsonObject = new JSONObject(extra);
				MessageContent content = message.getContent();
				if ((content instanceof VoteInfomationNotifyMessage)) {
					String notiType = ActivityUtil.getDataFromJson(jsonObject, "notiType");
					// noti_vote is stored only when the current user sent or shared the vote,
					// comparing current_msg_userId up to its '|'; an id without '|' throws into
					// the catch below and the notice is not stored. noti_voteDeadline is always
					// stored, and other vote types are not.
					if ("noti_vote".equals(notiType)) {
						String senderId = ActivityUtil.getDataFromJson(jsonObject, "senderid");
						String sharer = ActivityUtil.getDataFromJson(jsonObject, "sharer");
						String currentRyId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
						String currentId = currentRyId.substring(0, currentRyId.indexOf("|"));
						if ((senderId.equals(currentId)) || (sharer.equals(currentId))) {
							count = MessageDatabaseManager.getInstance().MessageOperate(message, "" + type.getValue());
						}
					} else if ("noti_voteDeadline".equals(notiType)) {
						count = MessageDatabaseManager.getInstance().MessageOperate(message, "" + type.getValue());
					}
				} else if (content instanceof InformationNotificationMessage) {
					String sendId = message.getSenderUserId();
					InformationNotificationMessage infomationMessage = (InformationNotificationMessage) content;
					String msg = infomationMessage.getMessage();
					JSONObject mJsonObject = new JSONObject(extra);
					String notiType = ActivityUtil.getDataFromJson(mJsonObject, "notiType");
					// A withdrawal is not inserted as a new message. Its text is rebuilt,
					// updateMessageForWithDraw replaces the message named by withdrawId in extra,
					// and count stays 0.
					if (StringUtil.isNotEmpty(notiType) && (notiType.equals("noti_withdraw"))) {
						String withdrawUserId = ActivityUtil.getDataFromJson(mJsonObject, "withdrawUserId");
						String withdrawFromUserId = ActivityUtil.getDataFromJson(mJsonObject, "withdrawFromUserId");
						// When the current user sent the notice, both names are shown if
						// withdrawUserId is set and is not the sender's own prefix, or if
						// withdrawFromUserId differs from it. Sender u2|x with withdrawUserId u1
						// names u1 as withdrawing u2|x's message. Otherwise the profile name is
						// used, or a generic phrase if the config is missing.
						if (sendId.equalsIgnoreCase(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""))) {
							if ((!TextUtils.isEmpty(withdrawUserId)) && (!sendId.startsWith(withdrawUserId + "|"))) {
								msg = MessageUtils.getUserNameByCahceAndDB(withdrawUserId) + " 撤回了 " + MessageUtils.getUserNameByCahceAndDB(sendId) + " 一条消息";

							} else if (!TextUtils.isEmpty(withdrawFromUserId) && !withdrawFromUserId.equals(withdrawUserId)) {
								msg = MessageUtils.getUserNameByCahceAndDB(withdrawUserId) + " 撤回了 " + MessageUtils.getUserNameByCahceAndDB(withdrawFromUserId) + " 一条消息";
							} else {
								try {
									msg = WeaverApplication.config.contacts.userName + " " + LanguageUtil.getText(RongContext.getInstance(), "someone_withdrew_message");
								} catch (Exception e) {
									e.printStackTrace();
									msg = LanguageUtil.getText(RongContext.getInstance(), "withdrew_message");
								}
							}

						} else {
							// For notices from others, a private_ target in a private chat hides
							// the sender's name. The two-name rules above apply next, and
							// otherwise the sender's name is shown with the localized phrase.
							if ((message.getTargetId().startsWith("private_")) && (message.getConversationType() == ConversationType.PRIVATE)) {
								msg = "\"***\"" + LanguageUtil.getText(RongContext.getInstance(), "someone_withdrew_message");
							} else if ((!TextUtils.isEmpty(withdrawUserId)) && (!sendId.startsWith(withdrawUserId + "|"))) {
								msg = MessageUtils.getUserNameByCahceAndDB(withdrawUserId) + " 撤回了 " + MessageUtils.getUserNameByCahceAndDB(sendId) + " 一条消息";

							} else if (!TextUtils.isEmpty(withdrawFromUserId) && !withdrawFromUserId.equals(withdrawUserId)) {
								msg = MessageUtils.getUserNameByCahceAndDB(withdrawUserId) + " 撤回了 " + MessageUtils.getUserNameByCahceAndDB(withdrawFromUserId) + " 一条消息";
							} else {
								msg = MessageUtils.getUserNameByCahceAndDB(sendId) + " " + LanguageUtil.getText(RongContext.getInstance(), "someone_withdrew_message");
							}
						}
						infomationMessage.setMessage(msg);
						String withdrawId = ActivityUtil.getStringFromJsonStr(infomationMessage.getExtra(), "withdrawId");
						MessageDatabaseManager.getInstance().updateMessageForWithDraw(true, infomationMessage, withdrawId, message.getTargetId());
						FileOutputStream fis = null;
						try {// 测试代码：撤回消息的数据写入本地文件
							String logDirPath = RongContext.getInstance().getFilesDir().getPath() + File.separator + "weaverlogcat"
									+ File.separator + "messagedatamanager" + File.separator;
							String fileName = "withdraw.log";
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
								File dir = new File(logDirPath);
								if (!dir.exists()) {
									dir.mkdirs();
								}
								// Each withdrawal overwrites withdraw.log, so only the last
								// notice's extra is kept; the directory is created first if
								// missing.
								fis = new FileOutputStream(logDirPath + fileName);
								fis.write(mJsonObject.toString().getBytes());
								fis.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					} else {
						count = MessageDatabaseManager.getInstance().MessageOperate(message, "" + type.getValue());
					}

				} else {
					count = MessageDatabaseManager.getInstance().MessageOperate(message, "" + type.getValue());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			count = MessageDatabaseManager.getInstance().MessageOperate(message, "" + type.getValue());
		}
		return count;
	}

	/**
	 * Stops the login thread only when its state is RUNNABLE, so a thread that is blocked or
	 * sleeping in loginXmpp keeps running. The field is cleared in finally either way, which lets
	 * start launch a new login.
	 */
	public void destoryLoginThread() {
		try {
			if (this.thread != null && Thread.State.RUNNABLE == this.thread.getState()) {
				try {
					thread.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.thread = null;
		}
	}

	/**
	 * If already connected and logged in as userId, success is only reported, and only if a
	 * callback is set. Otherwise, with both credentials present and no live login thread, the old
	 * connection is closed off the main thread and login begins in onPostExecute. In any other
	 * case the call does nothing.
	 */
	public void start(final String userId, final String passWord) {
		LogUtils.showErrorLog("xmpp", "start() " + userId);
		if (XmppConnection.isConnected() && XmppConnection.isLogin(userId)) {
			if (connectCallBack != null)
				connectCallBack.onSuccess(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""));
		} else if ((userId != null) && (passWord != null) && ((thread == null) || (!thread.isAlive()))) {
			LogUtils.showErrorLog("xmpp", "AsyncTask()");
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					LogUtils.showErrorLog("xmpp", "XmppConnection.closeConnection()");
					XmppConnection.closeConnection();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					loginEmessage(userId, passWord);
					super.onPostExecute(result);
				}

			}.execute();
		}

	}

	/**
	 * Synchronized, so two callers cannot both pass the checks and start two threads. Returns if
	 * the connection is already up or a login thread is alive. Otherwise it reports CONNECTING to
	 * both the status listener and the event bus, then starts loginXmpp on a new thread.
	 */
	private synchronized void loginEmessage(final String loginID, final String password) {
		LogUtils.showErrorLog("xmpp", "loginEmessage");
		XMPPTCPConnection connection = XmppConnection.getConnection();
		if ((connection != null) && (connection.isConnected())) {
			return;
		}
		if ((thread != null) && (thread.isAlive())) {
			return;
		}
		RongIMClient.getInstance().mStatusListener.onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING);
		RongContext.getInstance().getEventBus().post(ConnectionStatus.CONNECTING);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				loginXmpp(loginID, password);
			}
		});
		thread.start();

	}

	/**
	 * Maps Smack connection events onto the kit's status. Closing and a failed reconnection report
	 * DISCONNECTED, and the desktop as logged out, only when not already disconnected. A reconnect
	 * attempt reports CONNECTING, and success or authentication reports CONNECTED. Every callback
	 * also writes a log entry.
	 */
	private final ConnectionListener connectionListener = new ConnectionListener() {

																@Override
																public void connectionClosed() {
																	// Skipped when already DISCONNECTED, so an earlier
																	// failure is not reported twice; the log entry is
																	// written either way.
																	if (RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
																		RongIMClient.getInstance().mStatusListener.onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
																		EventBus eventBus = RongContext.getInstance().getEventBus();
																		eventBus.post(ConnectionStatus.DISCONNECTED);
																		eventBus.post(new OnPCLoginMessageEvent("false"));
																		LogUtils.showErrorLog("xmpp", "connectionClosed");
																	}
																	String extra = "ConnectionListener :\r\n";
																	extra = extra + "connectionClosed";
																	LogUtils.writeLog2File("xmppConnection", "connectionClosed", extra);
																}

																@Override
																public void connectionClosedOnError(Exception e) {
																	// An error close hands recovery to the handler with
																	// code 6. The message text only changes the log
																	// entry, such as for conflict or timed out.
																	LogUtils.showErrorLog("xmpp", "非正常关闭异常:" + e.getMessage());
																	String extra = "ConnectionListener :\r\n";
																	extra += "connectionClosedOnError 这里就是网络不正常或者被挤掉断线激发的事件 ";
																	extra += "非正常关闭异常:" + "\r\n" + e.getMessage();
																	String logType = "";
																	if (e.getMessage() != null && e.getMessage().contains("conflict")) {
																		extra += ("\r\n被挤掉线");
																		logType = "";
																	} else if (e.getMessage() != null && e.getMessage().contains("Connection timed out")) {
																		extra += ("\r\n连接超时");
																		logType = " ";
																		LogUtils.showErrorLog("xmpp", logType + "连接超时:" + e.getMessage());
																	}
																	mHandler.sendEmptyMessage(6);
																	LogUtils.writeLog2File("xmppConnection/error", "connectionClosedOnError: " + extra);
																}

																@Override
																public void reconnectingIn(int argo) {
																	LogUtils.showErrorLog("xmpp", "来自连接监听,conn重连中..." + argo);
																	// Status and event are switched only when not
																	// already CONNECTING, so repeated attempts do not
																	// post it again.
																	if (ConnectionStatus.CONNECTING != RongIM.getInstance().getCurrentConnectionStatus()) {
																		RongIMClient.getInstance().mStatusListener.onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING);
																		RongContext.getInstance().getEventBus().post(ConnectionStatus.CONNECTING);
																	}
																	String extra = "ConnectionListener :\r\n";
																	extra = extra + "reconnectingIn 重新连接的动作正在进行的动作:argo = " + argo;
																	LogUtils.writeLog2File("xmppConnection", "reconnectingIn", extra);
																}

																@Override
																public void reconnectionFailed(Exception arg0) {
																	LogUtils.showErrorLog("xmpp", "来自连接监听,conn失败：" + arg0.getMessage());
																	if (RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
																		RongIMClient.getInstance().mStatusListener.onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
																		EventBus eventBus = RongContext.getInstance().getEventBus();
																		eventBus.post(ConnectionStatus.DISCONNECTED);
																		eventBus.post(new OnPCLoginMessageEvent("false"));
																	}
																	String extra = "ConnectionListener :\r\n";
																	extra = extra + "reconnectionFailed 重新连接失败:" + arg0.getMessage();
																	LogUtils.writeLog2File("xmppConnection/error", "reconnectionFailed: " + extra);
																}

																@Override
																public void reconnectionSuccessful() {
																	LogUtils.showErrorLog("xmpp", "来自连接监听,conn重连成功");
																	try {
																		// Presence is sent again after reconnecting, and
																		// CONNECTED is then reported even if sending it
																		// failed.
																		XMPPConnection connection = XmppConnection.getConnection();
																		//设置在线状态包
																		Presence presence = new Presence(Presence.Type.available);
																		presence.setPriority(1);
																		connection.sendPacket(presence);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	RongIMClient.getInstance().mStatusListener.onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
																	RongContext.getInstance().getEventBus().post(ConnectionStatus.CONNECTED);
																	String extra = "ConnectionListener :\r\n";
																	extra = extra + "reconnectionSuccessful 来自连接监听,conn重连成功";
																	LogUtils.writeLog2File("xmppConnection", "reconnectionSuccessful", extra);
																}

																@Override
																public void connected(XMPPConnection connection) {
																	LogUtils.showErrorLog("xmpp", "connected");
																	try {
																		//设置在线状态包
																		Presence presence = new Presence(Presence.Type.available);
																		presence.setPriority(1);
																		connection.sendPacket(presence);
																	} catch (Exception e) {
																		e.printStackTrace();
																		LogUtils.showErrorLog("xmpp connected", e.getMessage());
																	}
																	// CONNECTED is reported here only when the
																	// connection is already authenticated; otherwise
																	// authenticated() reports it.
																	if (XmppConnection.getConnection().isConnected() && XmppConnection.getConnection().isAuthenticated()) {
																		RongIMClient.getInstance().mStatusListener.onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
																		RongContext.getInstance().getEventBus().post(ConnectionStatus.CONNECTED);
																	}
																	String extra = "ConnectionListener :\r\n";
																	extra += "connected";
																	LogUtils.writeLog2File("xmppConnection", "connected", extra);
																}

																@Override
																public void authenticated(XMPPConnection connection) {
																	LogUtils.showErrorLog("xmpp", "authenticated");
																	try {
																		// Clears the stored extra3 and read data each time
																		// the session authenticates, before CONNECTED is
																		// reported.
																		MessageDatabaseManager.getInstance().clearMessageExtra3AndReadData();
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	RongIMClient.getInstance().mStatusListener.onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
																	RongContext.getInstance().getEventBus().post(ConnectionStatus.CONNECTED);
																	RongContext.getInstance().getEventBus().post(ConnectEvent.obtain(true));
																	String extra = "ConnectionListener :\r\n";
																	extra = extra + "authenticated";
																	LogUtils.writeLog2File("xmppConnection", "authenticated", extra);
																	try {
																		// Push key data is requested after each
																		// authentication; a failure here does not affect the
																		// connected state.
																		NotificationContentUtils.getPushKeysDatas();
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															};

	/**
	 * Runs on the login thread. packetListener must be attached before connect, because it also
	 * watches for the SASL failure during login; the connection listener is added right after
	 * connect, and login follows with the app's resource. Returns true only when authenticated,
	 * after posting code 1. Any exception posts code 6 after a one-second pause.
	 */
	private boolean loginXmpp(String loginID, String password) {
		LogUtils.showErrorLog("xmpp", "loginXmpp()");
		boolean isSuccess = false;
		for (int i = 0; i < 5; i++) {
			try {
				XMPPConnection connection = XmppConnection.getConnection();
				SmackAndroid.init(RongContext.getInstance());// 客户端逻辑建立
				// Each message that arrives goes on to the message kit: its store keeps it and its
				// receive listeners are told, so the open conversation and the list show it.
				MessageDatabaseManager.getInstance().setOnReceiveMessageListener(new OnReceiveMessageListener() {
					@Override
					public boolean onReceived(io.rong.imlib.model.Message message, int left) {
						RongIMClient.getInstance().receiveMessage(message);
						if (isWithDrawNotifyMessage(message)) {
							// the open chat shows the notice in the place of the message it withdraws (the store's id)
							RongContext.getInstance().getEventBus().post(new com.talrilia.imkit.model.Event.OnRefreshMessageListEvent((InformationNotificationMessage) message.getContent(), UIMessage.obtain(message)));
						}
						// Null content has no tag. The flag is tested as a bit mask, so any flag
						// that includes ISPERSISTED triggers the second event. The method reports
						// true in every case.
						MessageTag tag = message.getContent() == null ? null : message.getContent().getClass().getAnnotation(MessageTag.class);
						if (tag != null && (tag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
							// told again now that the store has it, under the store's id
							RongContext.getInstance().getEventBus().post(new OnReceiveMessageEvent(message, left));
						}
						return true;
					}
				});
				// Every packet type is passed on, and packetListener does its own sorting.
				connection.addPacketListener(packetListener, new PacketFilter() {

					@Override
					public boolean accept(Packet packet) {
						return true;
					}
				});
				LogUtils.showErrorLog("xmpp", "connection");
				connection.connect();
				connection.addConnectionListener(connectionListener);
				connection.login(loginID, password, ActivityUtil.getLoginImResource());
				// isSuccess becomes true as soon as login returns, even if the connection then
				// reports unauthenticated. In that case the loop ends and the method returns false
				// without the DISCONNECTED report below.
				isSuccess = true;
				if (connection.isAuthenticated()) {
					mHandler.sendEmptyMessage(1);
					return true;
				}
			} catch (XMPPException xmppException) {
				xmppException.printStackTrace();
				// Any XMPP error is reported to connectCallBack as not authorized, whatever its
				// cause, and the connection is closed on its own thread before code 6 is posted.
				connectCallBack.onFail(RongIMClient.ErrorCode.RC_CONN_NOT_AUTHRORIZED);
				XmppConnection.closeConnectionWithThread();
				try {
					// The one-second pause delays code 6, so the handler's reload does not start
					// right after the failure.
					Thread.sleep(1000);
					mHandler.sendEmptyMessage(6);
					String extra = "XMPPException :\r\n";
					extra += xmppException.getMessage() != null ? xmppException.getMessage() : "Exception is null ";
					LogUtils.writeLog2File("xmppConnection/error", "loginXmpp xmppException: " + extra);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				try {
					Thread.sleep(1000);
					mHandler.sendEmptyMessage(6);
					LogUtils.showErrorLog("xmpplogin excepiton1", e.getMessage() != null ? e.getMessage() : "Exception is null ");
					LogUtils.showErrorLog("xmpplogin excepiton1e", e.toString());
					String extra = "Exception :\r\n";
					extra += e.getMessage() != null ? e.getMessage() : e.toString();
					LogUtils.writeLog2File("xmppConnection/error", "xmpplogin: " + extra);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
			// 只进行一次登录尝试
			break;
		}

		// Reached after a failed attempt. DISCONNECTED is reported only if the connection is not
		// both connected and authenticated.
		if (!isSuccess)
			try {
				XMPPConnection connection = XmppConnection.getConnection();
				if ((!connection.isConnected()) || (!connection.isAuthenticated())) {
					LogUtils.showErrorLog("xmpp", "isSuccess");
					RongIMClient.getInstance().mStatusListener.onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
					RongContext.getInstance().getEventBus().post(ConnectionStatus.DISCONNECTED);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return false;
	}

	/**
	 * Set by setOnReciveMessageListener and called with each message that passes the filters in
	 * the chat branch.
	 */
	private OnReceiveMessageListener	receiverListener;
	/**
	 * Set by setConnectCallBack. The handler and start report success to it, and loginXmpp reports
	 * authorization failure.
	 */
	private ConnectCallBack				connectCallBack;

	/**
	 * Handles ClearUnReadCountMessage content in three forms: update applies the counts in extra's
	 * countList, clearAll wipes the at-mention cache and clears every conversation, and anything
	 * else is a comma list of target ids. Disk and database work runs on the io scheduler, and
	 * events are posted on the main thread.
	 */
	private void ClearUnreadMethod(io.rong.imlib.model.Message message) {
		ClearUnReadCountMessage clearUnreadMessage = (ClearUnReadCountMessage) message.getContent();
		final String content = clearUnreadMessage.getContent();
		if ("update".equals(content)) {
			String msgExtra = clearUnreadMessage.getExtra();
			try {
				JSONObject jsonExtra = new JSONObject(msgExtra);
				JSONArray array = MessageUtils.getArrDataFromJson(jsonExtra, "countList");
				// An empty or missing countList posts nothing.
				if (array != null && array.length() > 0) {
					RongContext.getInstance().getEventBus().post(new UpdateConversationUnreadCountEvent(array));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Single.create(new SingleOnSubscribe<String[]>() {
				@Override
				public void subscribe(SingleEmitter<String[]> emitter) throws Exception {
					if ("clearAll".equals(content)) {
						try {
							// Writing null clears the stored at-mention map, and
							// shouldUpDataAtMessageCache marks the cache for reloading. The empty
							// array tells the subscriber to post the clear-all event.
							ObjectToFile.writeObject(null, "at_message_cache");
							RongContext.getInstance().shouldUpDataAtMessageCache = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
						emitter.onSuccess(new String[0]);
					} else {
						// Builds a quoted SQL list with sqlEscapeString, e.g. content a|b,g1 gives
						// 'a|b','g1'. Ids without '|' are groups whose at-mention entries are
						// removed; the map is read from disk once, at the first group.
						String[] targetIds = content.split(",");
						StringBuilder builder = new StringBuilder();
						Map<String, String> maps = null;
						boolean needUpdate = false;
						for (int i = 0, l = targetIds.length; i < l; i++) {
							String targetId = targetIds[i];
							if (i == 0) {
								builder.append(DatabaseUtils.sqlEscapeString(targetId));
							} else {
								builder.append("," + DatabaseUtils.sqlEscapeString(targetId));
							}
							if (!targetId.contains("|")) {// 群组
								if (maps == null) {
									try {
										maps = (Map<String, String>) ObjectToFile.readObject("at_message_cache");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								try {
									if (maps != null && !maps.isEmpty() && maps.containsKey(targetId)) {
										maps.remove(targetId);
										needUpdate = true;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// The map is written back only when an entry was actually removed.
						if (maps != null && needUpdate) {
							try {
								ObjectToFile.writeObject(maps, "at_message_cache");
								RongContext.getInstance().shouldUpDataAtMessageCache = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						try {
							MessageDatabaseManager.getInstance().clearSomeConversationUnreadMessageStatus(builder.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The ids are emitted for the UI event even if the database update failed.
						emitter.onSuccess(targetIds);
					}
				}
			}).subscribeOn(Schedulers.io()) //指定被观察者 回调哪个线程
					.observeOn(AndroidSchedulers.mainThread()) //指定观察者回调哪个线程
					.subscribe(new Consumer<String[]>() {
						@Override
						public void accept(String[] targetIds) throws Exception {
							if (targetIds.length == 0) {
								try {
									RongContext.getInstance().getEventBus().post(new OnClearAllUnreadMessageEvent(io.rong.imlib.model.Message.MessageDirection.RECEIVE));
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								if (RongContext.getInstance() != null) {
									RongContext.getInstance().getEventBus().post(new ClearSomeConversationUnreadEvent(targetIds));
								}
							}
						}

					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {

						}
					});
		}
	}

	public void setConnectCallBack(ConnectCallBack callback) {
		this.connectCallBack = callback;
	}

	public void setOnReciveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {
		this.receiverListener = onReceiveMessageListener;
	}

	/**
	 * Renders content from the body's UTF-8 bytes through the native client. Any failure,
	 * including a null body or a ClearUnReadCountMessage with null content, yields an
	 * UnknownMessage, which the chat path treats as storable.
	 */
	private MessageContent setJson2Content(String objName, String jsonString, String fromAddress, io.rong.imlib.model.Message rongMsg) {
		MessageContent content;
		try {
			byte[] jsonBytes = jsonString.getBytes("UTF-8");
			content = NativeClient.getNativeInstance().renderMessageContent(objName, jsonBytes, rongMsg);

			if (content instanceof ClearUnReadCountMessage) {
				ClearUnReadCountMessage unReadCountMessage = (ClearUnReadCountMessage) content;
				String rongId = unReadCountMessage.getContent();
				// Clear-unread ids are mapped to their local forms: bing_... becomes
				// <ryudid>|ding, and group_notice or group_notice|... becomes
				// group_notice|<ryudid>.
				if (rongId.startsWith("bing_")) {
					unReadCountMessage.setContent(RongContext.getInstance().sharedPreferences.getString("ryudid", "") + "|ding");
				} else if (rongId.startsWith("group_notice|") || rongId.equals("group_notice")) {
					unReadCountMessage.setContent("group_notice|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""));
				}
			}

			// Notices from a group_notice| sender keep the whole raw body as their content.
			if (content instanceof CommonNotifyMsg && fromAddress.startsWith("group_notice|") && !TextUtils.isEmpty(jsonString)) {
				((CommonNotifyMsg) content).setContent(jsonString);
			}
		} catch (Exception e) {
			e.printStackTrace();
			content = new UnknownMessage();
		}
		return content;
	}

	/**
	 * Decides whether a removal or leave notice (types 2 and 4) is shown. It is hidden only when
	 * the config disables it for ordinary members, the discussion is cached, and the current user
	 * is neither its creator nor one of its admins. Every other case shows it, including an
	 * uncached discussion or an exception.
	 */
	private boolean ntfShowInOrdinary(io.rong.imlib.model.Message message) {
		boolean show = true;
		try {
			MessageContent messageContent = message.getContent();
			String targetId = message.getTargetId();
			if (message.getConversationType() == Conversation.ConversationType.DISCUSSION && messageContent instanceof DiscussionNotificationMessage && WeaverApplication.config != null && !WeaverApplication.config.show_remove_ntf_ordinary) {
				if ((((DiscussionNotificationMessage) messageContent).getType() == 4) || (((DiscussionNotificationMessage) messageContent).getType() == 2)) {
					Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
					if (discussion != null) {
						List<String> admins = discussion.getAdmins();
						if (discussion.getCreatorId().equalsIgnoreCase(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""))) {
							//如果是我自己创建的群，
							show = true;
						} else {
							show = false;
							if (admins != null) {
								for (String adminId : admins) {
									if (adminId.equalsIgnoreCase(RongContext.getInstance().sharedPreferences.getString("current_msg_userId", ""))) {
										show = true;
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return show;
	}

	/**
	 * True only for an InformationNotificationMessage whose extra JSON has notiType noti_withdraw;
	 * extra that cannot be parsed gives false.
	 */
	private boolean isWithDrawNotifyMessage(io.rong.imlib.model.Message message) {
		if (message.getContent() != null && message.getContent() instanceof InformationNotificationMessage) {
			try {
				JSONObject extra = new JSONObject(((InformationNotificationMessage) message.getContent()).getExtra());
				String notiType = ActivityUtil.getDataFromJson(extra, "notiType");
				if (StringUtil.isNotEmpty(notiType) && notiType.equals("noti_withdraw")) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Builds the notification text. CommonNotifyMsg gets a ding label; other messages get the
	 * sender's name, looked up from the sender id up to '|', plus the group title for discussions,
	 * e.g. "N(T):", or "(T):" when the name is unknown. The content summary from the message's
	 * template provider is then appended.
	 */
	private String parsePushMsgFromJson(io.rong.imlib.model.Message message) {
		StringBuffer pushText = new StringBuffer();
		try {

			if (message.getContent() instanceof CommonNotifyMsg) {
				String bingText = "[" + WeaverApplication.application.getResources().getString(R.string.ding) + "]";
				pushText.append(bingText + ":");
			} else {
				String senderUserId = message.getSenderUserId();
				// A sender id without '|' throws here, and the catch returns whatever text was
				// built so far, which is empty at this point.
				senderUserId = senderUserId.substring(0, senderUserId.indexOf("|"));
				String nameById = "";
				try {
					nameById = SQLTransaction.getInstance().queryNameByID(senderUserId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (message.getConversationType() == ConversationType.DISCUSSION) {
					String targetId = message.getTargetId();
					String discussionName = "";
					try {
						Map<String, String> cursor = MessageDatabaseManager.getInstance().getConversationTitleLocal(targetId);
						discussionName = cursor.get("conversation_title");
						String atAllFlag = cursor.get("extra_column2");
						// When the stored extra_column2 contains a comma or equals "2", a fixed
						// new-message string is returned instead of the sender and content.
						if (StringUtil.isNotEmpty(atAllFlag) && (atAllFlag.contains(",") || ("2".equals(atAllFlag)))) {
							return WeaverApplication.application.getString(R.string.you_recive_new_msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (StringUtil.isEmpty(discussionName)) {
						if (StringUtil.isNotEmpty(nameById))
							pushText.append(nameById + ":");
					} else {
						if (StringUtil.isNotEmpty(nameById)) {
							pushText.append(nameById + "(" + discussionName + "):");
						} else {
							pushText.append("(" + discussionName + "):");
						}
					}
				} else {
					if (!StringUtil.isEmpty(nameById)) {
						pushText.append(nameById + ":");
					}
				}
			}

			String atTextMessage = "";
			if (StringUtil.isNotEmpty(atTextMessage)) {
				pushText.append(atTextMessage);
			} else {
				Class<? extends MessageContent> class_ = message.getContent().getClass();
				IContainerItemProvider.MessageProvider messageTitle = RongContext.getInstance().getMessageTemplate(class_);
				if (messageTitle != null) {
					Spannable spannelTitle = messageTitle.getContentSummary(message.getContent());
					if (spannelTitle != null) {
						pushText.append(spannelTitle);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pushText.toString();
	}

	/**
	 * Looks for a urn:xmpp:time extension with a stamp and saves it, as UTC milliseconds, as the
	 * send time of the stored message whose id is the packet id. Without a stamp, nothing changes.
	 */
	private void updateMessageSendSuccessTime(org.jivesoftware.smack.packet.Message message) {
		try {
			String messageId = message.getPacketID();
			DefaultPacketExtension extension = (DefaultPacketExtension) message.getExtension("time", "urn:xmpp:time");
			if (extension != null) {
				if (extension.getNames().contains("stamp")) {
					long time = utc2Local(extension.getValue("stamp"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					MessageDatabaseManager.getInstance().updateMessageSendTime(time, messageId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Registers the push type and, as the handler's code 1 does, retries once with no callback if
	 * the first attempt fails.
	 */
	public void registerHuaweiPush() {
		XmppClient.getInstance().registPushType(RongContext.getInstance(), new OnMessageSendStatueCallBack() {
			@Override
			public void onFailed(String s, Object o) {
				XmppClient.getInstance().registPushType(RongContext.getInstance(), null);
			}

			@Override
			public void onScuccess(String s, Object o) {
			}
		});
	}

	/**
	 * Converts an XMPP chat into the kit's Message. Content comes from the body's objectName,
	 * target and sender from the sender address, direction from ding ownership or the confirm
	 * address, and sent time from the best timestamp available. Parse errors are caught and the
	 * partly filled message is returned.
	 */
	private io.rong.imlib.model.Message resetXmpp2RYMsg(org.jivesoftware.smack.packet.Message message) {
		io.rong.imlib.model.Message rongMsg = new io.rong.imlib.model.Message();

		boolean sendByMyself = false;
		String fromAddress;
		String targetId = null;
		String senderId = null;
		// 必达消息里的发送人
		String dingSenderId = null;

		String currentSenderId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
		// current_msg_userId must contain '|'. Otherwise substring throws before the try, and the
		// exception reaches the packet listener's catch, which still acknowledges the packet.
		String ryudid = currentSenderId.substring(0, currentSenderId.indexOf("|"));
		try {
			JSONObject jsonObject = new JSONObject(message.getBody());
			ConversationType type = ConversationType.PRIVATE;
			String objName = ActivityUtil.getDataFromJson(jsonObject, "objectName");
			MessageContent msgContent = setJson2Content(objName, message.getBody(), message.getFrom(), rongMsg);
			if (jsonObject.has("push_link")) {
				String pushLink = jsonObject.optString("push_link");
				rongMsg.setPushLink(pushLink);
			}

			// Ding commands: para.ding.sendid marks the message as sent by this user when it
			// matches the profile id. A command whose type is not delete turns the stored message
			// with that messageid into a ding.
			if ("FW:CMDMsg".equalsIgnoreCase(objName)) {
				try {

					CommonNotifyMsg notify = (CommonNotifyMsg) msgContent;
					String content1 = notify.getContent();
					JSONObject elseJson = new JSONObject(content1);
					JSONObject para = ActivityUtil.getJSONFromJson(elseJson, "para");
					JSONObject ding = ActivityUtil.getJSONFromJson(para, "ding");
					dingSenderId = ding.getString("sendid");
					try {
						if (dingSenderId.equals(WeaverApplication.config.contacts.userId))
							sendByMyself = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						String msgId = ActivityUtil.getDataFromJson(ding, "messageid");
						if (StringUtil.isNotEmpty(msgId)) {
							try {
								String type1 = ActivityUtil.getDataFromJson(elseJson, "type");
								if (!"delete".equals(type1)) {
									MessageDatabaseManager.getInstance().updateText2BingMessage(content1, msgId);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (msgContent instanceof InformationNotificationMessage) {
				InformationNotificationMessage infomationMessage = (InformationNotificationMessage) msgContent;
				JSONObject mJsonObject = new JSONObject(infomationMessage.getExtra());
				String notiType = ActivityUtil.getDataFromJson(mJsonObject, "notiType");
				// Red-packet claims: a notice the current user receives as sender (compared up to
				// '|') is rewritten to name the opener. A user who is neither sender nor opener
				// gets the delete marker, which the chat path drops; an empty text also becomes
				// the marker.
				if (StringUtil.isNotEmpty(notiType) && (notiType.equals("noti_openredpacket"))) {
					String opener = ActivityUtil.getDataFromJson(mJsonObject, "opener");
					String sender = ActivityUtil.getDataFromJson(mJsonObject, "sender");
					sender = sender.split("\\|")[0];
					if (sender.equals(ryudid)) {
						infomationMessage.setMessage(MessageUtils.getUserNameFromRongUserInfoCache(opener) + "领取了你的红包");
					} else if (!ryudid.equals(opener)) {
						infomationMessage.setMessage("delete_noti_openredpacket");
					}
					if (StringUtil.isEmpty(infomationMessage.getMessage())) {
						infomationMessage.setMessage("delete_noti_openredpacket");
					}
				}
			}

			fromAddress = message.getFrom();
			// The server domain is removed before the address is split.
			fromAddress = fromAddress.replace(XmppConnection.SERVER_DOMAIN, "");
			// @group addresses carry the group as the resource after '/'. An @confirm.group
			// address does not contain @group, so it reaches the confirm branch below.
			if (fromAddress != null && fromAddress.contains("@group")) {
				type = ConversationType.DISCUSSION;
				targetId = ActivityUtil.getStringFromArray(fromAddress.split("/"), 1);
				// Group notifications name the actor in operator; other group messages take the
				// sender from the address's local part.
				if (objName.equals("RC:DizNtf")) {
					senderId = ActivityUtil.getDataFromJson(jsonObject, "operator");
				} else
					senderId = ActivityUtil.getStringFromArray(fromAddress.split("@"), 0);
				senderId = ActivityUtil.initMessageSendId(senderId);

				// Ding targets take their sender from dingSenderId, which is set only for
				// FW:CMDMsg.
				if (targetId.endsWith("|ding")) {
					senderId = ActivityUtil.initMessageSendId(dingSenderId);
				}
			} else {
				// Confirm addresses give the target after '/' and the sender before '@'; the
				// private form normalises the target with getRYUserId.
				if (fromAddress != null && fromAddress.contains("@confirm")) {
					targetId = ActivityUtil.getStringFromArray(fromAddress.split("/"), 1);
					senderId = ActivityUtil.getStringFromArray(fromAddress.split("@"), 0);
					if (fromAddress.contains("@confirm.group")) {
						type = ConversationType.DISCUSSION;
					} else {
						type = ConversationType.PRIVATE;
						targetId = ActivityUtil.getRYUserId(targetId);
					}
					senderId = ActivityUtil.initMessageSendId(senderId);
					if (targetId.endsWith("|ding")) {
						senderId = ActivityUtil.initMessageSendId(dingSenderId);
					}
				} else {
					if (StringUtil.isNotEmpty(fromAddress) && (fromAddress.contains("@auxiliaryservice"))) {
						// Assistant-service addresses are split on '|'. The target is the second
						// piece with @auxiliaryservice appended. For non-notification messages,
						// the sender is the resource after '/' of the next-to-last piece, or of
						// the whole address.
						String[] numbers = fromAddress.split("\\|");
						targetId = numbers[1] + "@auxiliaryservice";
						targetId = ActivityUtil.getRYUserId(targetId);
						type = ConversationType.PRIVATE;
						String senderUserId = numbers[numbers.length - 2];
						if (!"RC:DizNtf".equals(objName)) {
							if (senderUserId.contains("/")) {
								senderUserId = senderUserId.split("/")[1];
							} else {
								senderUserId = fromAddress.split("/")[1];
							}
						}
						senderId = ActivityUtil.initMessageSendId(senderUserId);
					} else {
						// A plain address is a private chat whose target and sender are both the
						// local part.
						targetId = ActivityUtil.getStringFromArray(fromAddress.split("@"), 0);
						targetId = ActivityUtil.initMessageSendId(targetId);
						senderId = targetId;
					}
					if (targetId.endsWith("|ding")) {
						senderId = ActivityUtil.initMessageSendId(dingSenderId);
					}
				}
			}
			String extraString = ActivityUtil.getDataFromJson(jsonObject, "extra");
			// Any extra containing isPrivate, even as a value, prefixes the target with private_.
			if (StringUtil.isNotEmpty(extraString) && (extraString.contains("isPrivate"))) {
				targetId = "private_" + targetId;
			}
			try {
				if (StringUtil.isNotEmpty(extraString)) {
					JSONObject extraJson = new JSONObject(extraString);
					String msgId = ActivityUtil.getDataFromJson(extraJson, "msg_id");
					if (StringUtil.isNotEmpty(msgId)) {
						// msg_id becomes the UId used by the chat path's second duplicate check.
						rongMsg.setUId(msgId);
					}
					if ("FW:CustomMsg".equals(objName)) {
						// Shake messages get shakeFromUser, the sender address up to its first
						// '|', added to extra on both the message and its content.
						String shakeFromUser = message.getFrom();
						shakeFromUser = shakeFromUser.substring(0, shakeFromUser.indexOf("|"));
						extraJson.putOpt("shakeFromUser", shakeFromUser);
						String currentShakeMessage = extraJson.toString();
						rongMsg.setExtra(currentShakeMessage);
						((ShakeMessage) msgContent).setExtra(currentShakeMessage);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			rongMsg.setTargetId(targetId);
			rongMsg.setObjectName(objName);
			rongMsg.setContent(msgContent);
			rongMsg.setReceivedTime(System.currentTimeMillis());

			if (sendByMyself) {
				rongMsg.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.SEND);
				rongMsg.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENT);
			} else {
				// Without ding ownership, a confirm-service copy whose sender equals the local
				// part of the recipient address is the user's own sent message; everything else is
				// received.
				if (fromAddress.contains("@confirm")) {
					if (senderId.equalsIgnoreCase(message.getTo().split("@")[0])) {
						rongMsg.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.SEND);
						rongMsg.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENT);
					} else {
						rongMsg.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.RECEIVE);
						rongMsg.setSentStatus(io.rong.imlib.model.Message.SentStatus.RECEIVED);
					}
				} else {
					rongMsg.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.RECEIVE);
					rongMsg.setSentStatus(io.rong.imlib.model.Message.SentStatus.RECEIVED);
				}
			}

			DefaultPacketExtension extension = (DefaultPacketExtension) message.getExtension("time", "urn:xmpp:time");
			DelayInformation delayInformation = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
			// Sent time is taken from the urn:xmpp:time stamp, then the delay stamp, then the
			// body's sendTime, then the current time. A non-numeric sendTime throws to the outer
			// catch.
			if (extension != null) {
				if (extension.getNames().contains("stamp")) {
					rongMsg.setSentTime(utc2Local(extension.getValue("stamp"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
				} else {
					if (delayInformation != null) {
						Date stamp = delayInformation.getStamp();
						if (stamp != null) {
							rongMsg.setSentTime(stamp.getTime());
						} else {
							String sendTimestamp = ActivityUtil.getDataFromJson(jsonObject, "sendTime");
							if (StringUtil.isNotEmpty(sendTimestamp)) {
								rongMsg.setSentTime(Long.parseLong(sendTimestamp));
							} else {
								rongMsg.setSentTime(System.currentTimeMillis());
							}
						}
					} else {
						String sendTimestamp = ActivityUtil.getDataFromJson(jsonObject, "sendTime");
						if (StringUtil.isNotEmpty(sendTimestamp)) {
							rongMsg.setSentTime(Long.parseLong(sendTimestamp));
						} else {
							rongMsg.setSentTime(System.currentTimeMillis());
						}
					}

				}
			} else {
				if (delayInformation != null) {
					Date stamp = delayInformation.getStamp();
					if (stamp != null) {
						rongMsg.setSentTime(stamp.getTime());
					} else {
						String sendTimestamp = ActivityUtil.getDataFromJson(jsonObject, "sendTime");
						if (StringUtil.isNotEmpty(sendTimestamp)) {
							rongMsg.setSentTime(Long.parseLong(sendTimestamp));
						} else {
							rongMsg.setSentTime(System.currentTimeMillis());
						}
					}
				} else {
					String sendTimestamp = ActivityUtil.getDataFromJson(jsonObject, "sendTime");
					if (StringUtil.isNotEmpty(sendTimestamp)) {
						rongMsg.setSentTime(Long.parseLong(sendTimestamp));
					} else {
						rongMsg.setSentTime(System.currentTimeMillis());
					}
				}
			}

			// Type, sender and received status are set last, so an earlier exception, such as a
			// bad sendTime, leaves them unset on the returned message.
			rongMsg.setConversationType(type);
			rongMsg.setSenderUserId(senderId);
			ReceivedStatus receivedStatus = new ReceivedStatus(0);
			rongMsg.setReceivedStatus(receivedStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rongMsg;
	}

	/**
	 * Parses utcTime with format as UTC and returns epoch milliseconds. The patterns used here
	 * quote Z as a literal, so the UTC zone has to be set explicitly. A null or unparsable string
	 * returns the current time.
	 */
	public static long utc2Local(String utcTime, String format) {
		SimpleDateFormat utcFormater = new SimpleDateFormat(format);
		utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));// 时区定义并进行时间获取
		Date gpsUTCDate = null;
		try {
			gpsUTCDate = utcFormater.parse(utcTime);
			return gpsUTCDate.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return System.currentTimeMillis();
	}
}
