/*
 * Sends requests and chat messages over the shared Smack connection held by XmppConnection, and
 * tracks each pending reply through an OnMessageSendStatueCallBack. Most public methods follow one
 * path: check that the connection is up, build one IQ, set its type, store the IQ's packet ID on
 * the callback, register the callback, then send. When disconnected, they fail the callback with
 * ServerMessageException instead. sendSingleMessage and sendMulMessage instead turn message
 * content into a JSON chat body keyed by the content's own id. Pending callbacks sit in one list,
 * changed only under the instance lock by operationMessageCallBackList. Action 2 of that method
 * resolves a callback by id. A background thread wakes every 20 seconds and posts to a main-looper
 * handler, which fails entries older than two minutes and stops the thread once the list is empty.
 */
package com.zalmevel.platform.xmpp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.exception.TimeOutException;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.iq.AddGroupMembersIQ;
import com.zalmevel.platform.xmpp.iq.ChangeGroupAdminIQ;
import com.zalmevel.platform.xmpp.iq.ChangeGroupIconIQ;
import com.zalmevel.platform.xmpp.iq.ChangeGroupNameIQ;
import com.zalmevel.platform.xmpp.iq.CommonMembersAddGroupUserIQ;
import com.zalmevel.platform.xmpp.iq.CreateGroupIQ;
import com.zalmevel.platform.xmpp.iq.CreateGroupWordsIQ;
import com.zalmevel.platform.xmpp.iq.CreateVoiceIQ;
import com.zalmevel.platform.xmpp.iq.DeleteDingIQ;
import com.zalmevel.platform.xmpp.iq.DeleteDiscussionAllFlags;
import com.zalmevel.platform.xmpp.iq.DeleteDiscussionFlagIQ;
import com.zalmevel.platform.xmpp.iq.DeleteGroupManagerIQ;
import com.zalmevel.platform.xmpp.iq.DeleteGroupMembersIQ;
import com.zalmevel.platform.xmpp.iq.DisbandGroupIQ;
import com.zalmevel.platform.xmpp.iq.ExitGroupIQ;
import com.zalmevel.platform.xmpp.iq.GetAllGroupNoticesIQ;
import com.zalmevel.platform.xmpp.iq.GetBiDaMessageCountIQ;
import com.zalmevel.platform.xmpp.iq.GetConversationIQ;
import com.zalmevel.platform.xmpp.iq.GetDingDetailIQ;
import com.zalmevel.platform.xmpp.iq.GetDiscussionByMemberIdsIQ;
import com.zalmevel.platform.xmpp.iq.GetDiscussionFlagIQ;
import com.zalmevel.platform.xmpp.iq.GetGroupMembersIQ;
import com.zalmevel.platform.xmpp.iq.GetHistoryMessagesIQ;
import com.zalmevel.platform.xmpp.iq.GetMessageByTypeIQ;
import com.zalmevel.platform.xmpp.iq.GetMessageReadCountIQ;
import com.zalmevel.platform.xmpp.iq.GetMessageReadInfoIQ;
import com.zalmevel.platform.xmpp.iq.GetMyConversationAllIQ;
import com.zalmevel.platform.xmpp.iq.GetNoticesIQ;
import com.zalmevel.platform.xmpp.iq.GetPrivateEncrptyGroupIQ;
import com.zalmevel.platform.xmpp.iq.GetPushKeysIQ;
import com.zalmevel.platform.xmpp.iq.GetPushSettingIQ;
import com.zalmevel.platform.xmpp.iq.GetUniteMessageIQ;
import com.zalmevel.platform.xmpp.iq.GetUserOnLineStatusIQ;
import com.zalmevel.platform.xmpp.iq.MessageCollectIQ;
import com.zalmevel.platform.xmpp.iq.PCLoginMsgIQ;
import com.zalmevel.platform.xmpp.iq.PushRegisterIQSave;
import com.zalmevel.platform.xmpp.iq.PushSettingIQ;
import com.zalmevel.platform.xmpp.iq.QRCodeAddGroupUserIQ;
import com.zalmevel.platform.xmpp.iq.RequestAllHistoryMessageIQ;
import com.zalmevel.platform.xmpp.iq.SaveUniteMessageIQ;
import com.zalmevel.platform.xmpp.iq.SearchMessageContainsIQ;
import com.zalmevel.platform.xmpp.iq.SearchMessageIQ;
import com.zalmevel.platform.xmpp.iq.SeeHistoryMessageIQ;
import com.zalmevel.platform.xmpp.iq.SetAppPushIQ;
import com.zalmevel.platform.xmpp.iq.SetDisableMsgReadIQ;
import com.zalmevel.platform.xmpp.iq.SetDisableWordsIQ;
import com.zalmevel.platform.xmpp.iq.SetDiscussionFlagIQ;
import com.zalmevel.platform.xmpp.iq.SetEncrptyGroupIQ;
import com.zalmevel.platform.xmpp.iq.SetFlagsByIdIQ;
import com.zalmevel.platform.xmpp.iq.SetGroupManagerIQ;
import com.zalmevel.platform.xmpp.iq.SetGroupNoticeStatusIQ;
import com.zalmevel.platform.xmpp.iq.SetMaxGroupMemberIQ;
import com.zalmevel.platform.xmpp.iq.SetNoticeIQ;
import com.zalmevel.platform.xmpp.iq.UnRegisterPushIQ;
import com.zalmevel.platform.xmpp.iq.getReplyMessageIQ;
import com.zalmevel.platform.xmpp.iq.requestGroupPerssmionIQ;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.LocationMessage;
import com.talrilia.message.VoiceMessage;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.weaverlibrary.R;

/**
 * Single process-wide client. Every public request method is synchronized on this instance, so
 * registering a callback and sending a packet happen one caller at a time. The main-thread timeout
 * sweep takes the same lock, because it enters through operationMessageCallBackList.
 */
public class XmppClient {
    /**
     * Created lazily by getInstance and never cleared, so all callers share one callback list and
     * one ticker thread.
     */
    private static XmppClient instance;
    // 超时线程
    private Thread timeOutThread;

    /**
     * The first call constructs the client through the private constructor; later calls return the
     * same object, so callers never hold separate callback lists.
     */
    public static XmppClient getInstance() {
        if (instance == null) {
            instance = new XmppClient();
        }
        return instance;
    }

    /**
     * Callbacks waiting for a reply, matched by their messageId field. Every read and write
     * happens inside the synchronized operationMessageCallBackList. Adds are not checked for
     * duplicates, so two callbacks with the same id can both be present; action 2 resolves only
     * the first one found.
     */
    private List<OnMessageSendStatueCallBack> messagesCallBackList = new LinkedList<>();


    private XmppClient() {
    }


    /**
     * 创建语音视频
     *
     * @param conversationId conversationId
     * @param userId         userId
     * @param userIds        userIds
     */
    public synchronized void CreateVoice(String conversationId, String userId, List<String> userIds, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Shape shared by the IQ methods below. The connection must report connected and also be
        // non-null. The callback's messageId is overwritten with the IQ's packet ID, so the reply
        // is matched by that ID and not by any id the caller set. The callback is registered
        // before sendPacket, so a reply that arrives at once still finds it. A null callback means
        // the IQ is sent with nothing tracking it.
        CreateVoiceIQ createVoiceIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                createVoiceIQ = new CreateVoiceIQ(conversationId, userId, userIds);
                createVoiceIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = createVoiceIQ.getPacketID();
                    // Registration also starts the 20-second timeout ticker if none is running.
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                // If sendPacket throws, the callback is already in the list. It gets no direct
                // failure and is failed by the timeout sweep once two minutes have passed since
                // its sendTime.
                XmppConnection.getConnection().sendPacket(createVoiceIQ);
            } else {
                // When disconnected, only a non-null callback is told, and nothing is sent. The id
                // it reports is whatever the callback already held, because this branch does not
                // assign messageId.
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            // Every exception is printed here and swallowed, so callers never see a throw from
            // this method and learn of failure only through the callback or the timeout.
            e.printStackTrace();
        }
    }

    /**
     * 获取某人的会话
     */
    public synchronized void getMyConversationDataForAddress(String userId, int pageIndex, int pageSize, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Requests one user's conversations a page at a time. The user id, page index and page
        // size go straight into GetMyConversationAllIQ with no range check, and the request is
        // sent as SET.
        GetMyConversationAllIQ getMyConversationIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getMyConversationIQ = new GetMyConversationAllIQ(userId, pageIndex, pageSize);
                getMyConversationIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getMyConversationIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getMyConversationIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getGroupsDataContainsFromServer(String userId, int pageIndex, int pageSize, String key, String query, String type, long beginTime
            , long endTime, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Uses the longer GetMyConversationAllIQ constructor, which adds a key, query text, type
        // and a begin/end time range to the paging arguments. It is sent as SET like the plain
        // page request, and the reply is matched by packet ID.
        GetMyConversationAllIQ getMyConversationIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getMyConversationIQ = new GetMyConversationAllIQ(userId, pageIndex, pageSize, key, query, type, beginTime, endTime);
                getMyConversationIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getMyConversationIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getMyConversationIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void getSearchMessageContains(String userId, String query, int pageIndex, int pageSize, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Full-text search request, sent as GET. The query, paging values and user id are handed
        // to SearchMessageContainsIQ unchanged; the callback receives the reply via its packet ID.
        SearchMessageContainsIQ getMyConversationIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getMyConversationIQ = new SearchMessageContainsIQ(userId, query, pageIndex, pageSize);
                getMyConversationIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getMyConversationIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getMyConversationIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建群
     *
     * @param groupName 群名
     * @param ownerId   群主id
     * @param ids       群内人员集合
     */
    public synchronized void createGroup(String groupName, String ownerId, String groupicon, List<String> ids, String notice, String mutipleUserId, SetEncrptyGroupIQ.GroupEncrptyType encrptyType, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Group creation carrying icon, notice, a multiple-user id and an encryption type, all
        // passed to CreateGroupWordsIQ. The member list is passed as given, with no check for
        // empty or duplicate ids.
        CreateGroupWordsIQ createGroupIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                createGroupIQ = new CreateGroupWordsIQ(groupName, ownerId, groupicon, ids, notice, mutipleUserId, encrptyType);
                createGroupIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = createGroupIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(createGroupIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void createGroup(String groupName, String ownerId, String mutipleUserId, List<String> ids, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Shorter creation path. It uses CreateGroupIQ and always requests UNENCRPTY_GROUP, so a
        // caller that needs an encrypted group must use the overload above or setGroupEncrptyType
        // afterwards.
        CreateGroupIQ createGroupIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                createGroupIQ = new CreateGroupIQ(groupName, ownerId, mutipleUserId, ids, SetEncrptyGroupIQ.GroupEncrptyType.UNENCRPTY_GROUP);
                createGroupIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = createGroupIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(createGroupIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取群人员
     */
    public synchronized void getGroupMembers(String conversationId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Member-list query sent as GET. The IQ is built inside the connected branch, so nothing
        // is constructed when offline.
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                GetGroupMembersIQ getGroupMembersIQ = new GetGroupMembersIQ(conversationId);
                getGroupMembersIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getGroupMembersIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getGroupMembersIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 修改群名
     *
     * @param ownerId   群id
     * @param groupName 群名
     */


    public synchronized void changeGroupName(String ownerId, String groupName, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Rename request sent as SET. The first argument is the group id handed to
        // ChangeGroupNameIQ.
        ChangeGroupNameIQ changeGroupNameIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                changeGroupNameIQ = new ChangeGroupNameIQ(ownerId, groupName);
                changeGroupNameIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = changeGroupNameIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(changeGroupNameIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 添加群成员
     *
     * @param ownerId 群id
     * @param ids     添加成员的id
     */


    public synchronized void addGroupMembers(String ownerId, List<String> ids, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Sends the whole id list in one SET IQ. An empty or duplicate-laden list is not filtered
        // here.
        AddGroupMembersIQ addGroupMembersIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                addGroupMembersIQ = new AddGroupMembersIQ(ownerId, ids);
                addGroupMembersIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = addGroupMembersIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(addGroupMembersIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 删除群成员
     *
     * @param ownerId 群id
     * @param ids     删除成员的id
     */


    public synchronized void deleteGroupMembers(String ownerId, List<String> ids, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Mirror of addGroupMembers using DeleteGroupMembersIQ. The ids are sent as given in a
        // single SET request.
        DeleteGroupMembersIQ deleteGroupMembersIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                deleteGroupMembersIQ = new DeleteGroupMembersIQ(ownerId, ids);
                deleteGroupMembersIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = deleteGroupMembersIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(deleteGroupMembersIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 退出群
     *
     * @param ownerId 群id
     */


    public synchronized void exitGroupMembers(String ownerId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Leave-group request. Only the group id is sent, as SET, so the acting user is not part
        // of this IQ's arguments.
        ExitGroupIQ exitGroupIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                exitGroupIQ = new ExitGroupIQ(ownerId);
                exitGroupIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = exitGroupIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(exitGroupIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void setDisableWords(String grouId, String userId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Differs from the general shape in two ways. The callback is registered before setType,
        // which does not change the packet ID. Only SmackException.NotConnectedException is
        // caught, so any other runtime exception from building or sending reaches the caller,
        // possibly after the callback is already registered.
        SetDisableWordsIQ setDisableWordsIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setDisableWordsIQ = new SetDisableWordsIQ(grouId, userId);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setDisableWordsIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                setDisableWordsIQ.setType(IQ.Type.SET);
                XmppConnection.getConnection().sendPacket(setDisableWordsIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;

            }
        } catch (SmackException.NotConnectedException e) {

            e.printStackTrace();
        }
    }

    public synchronized void setGroupDisableMsgRead(String grouId, String userId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Same structure and narrow catch as setDisableWords, but builds SetDisableMsgReadIQ from
        // the group id and user id.
        SetDisableMsgReadIQ setDisableWordsIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setDisableWordsIQ = new SetDisableMsgReadIQ(grouId, userId);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setDisableWordsIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                setDisableWordsIQ.setType(IQ.Type.SET);
                XmppConnection.getConnection().sendPacket(setDisableWordsIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }


    public synchronized void setCommonMembersAddGroupUser(String groupId, String userId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Same structure as setDisableWords with CommonMembersAddGroupUserIQ. Only
        // NotConnectedException is caught here, so other exceptions propagate.
        CommonMembersAddGroupUserIQ setDisableWordsIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setDisableWordsIQ = new CommonMembersAddGroupUserIQ(groupId, userId);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setDisableWordsIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                setDisableWordsIQ.setType(IQ.Type.SET);
                XmppConnection.getConnection().sendPacket(setDisableWordsIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    public synchronized void setQRCodeAddGroupUser(String groupId, String userId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Same structure as setDisableWords with QRCodeAddGroupUserIQ. Exceptions other than
        // NotConnectedException propagate to the caller.
        QRCodeAddGroupUserIQ setDisableWordsIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setDisableWordsIQ = new QRCodeAddGroupUserIQ(groupId, userId);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setDisableWordsIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                setDisableWordsIQ.setType(IQ.Type.SET);
                XmppConnection.getConnection().sendPacket(setDisableWordsIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;

            }
        } catch (SmackException.NotConnectedException e) {

            e.printStackTrace();
        }
    }


    public synchronized void setMaxGroupMember(String grouId, int max, OnMessageSendStatueCallBack sendStatueCallBack) {
        // The limit goes to SetMaxGroupMemberIQ unchecked, so zero or a negative value is sent as
        // given. Only NotConnectedException is caught.
        SetMaxGroupMemberIQ setMaxGroupMemberIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setMaxGroupMemberIQ = new SetMaxGroupMemberIQ(grouId, max);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setMaxGroupMemberIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                setMaxGroupMemberIQ.setType(IQ.Type.SET);
                XmppConnection.getConnection().sendPacket(setMaxGroupMemberIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册推送
     *
     * @param context
     */
    public synchronized void registPushType(Context context, OnMessageSendStatueCallBack sendStatueCallBack) {
        // PushRegisterIQSave is built from the Context, and whatever it reads from the Context is
        // decided there. It is sent as SET, and only NotConnectedException is caught.
        PushRegisterIQSave pushRegisterIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                pushRegisterIQ = new PushRegisterIQSave(context);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = pushRegisterIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                pushRegisterIQ.setType(IQ.Type.SET);
                XmppConnection.getConnection().sendPacket(pushRegisterIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置消息推送
     *
     * @param campId 厂商id
     * @param token  token
     * @param status 状态
     */
    public synchronized void setIsPush(String campId, String token, int status, OnMessageSendStatueCallBack sendStatueCallBack) {
        // When StringUtil.isEmpty reports either campId or token as empty, the method returns
        // before anything else. No callback is registered and onFailed is not called, so the
        // caller gets no result at all.
        if (StringUtil.isEmpty(campId) || StringUtil.isEmpty(token)) {
            return;
        }
        PushSettingIQ pushSettingIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                // The status integer is passed through unchanged. Only the two string arguments
                // are checked above.
                pushSettingIQ = new PushSettingIQ(campId, token, status);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = pushSettingIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                pushSettingIQ.setType(IQ.Type.SET);
                XmppConnection.getConnection().sendPacket(pushSettingIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取消息推送
     *
     * @param campId 厂商id
     * @param token  token
     */
    public synchronized void getPushSetting(String campId, String token, OnMessageSendStatueCallBack sendStatueCallBack) {

        // Reads the push setting with a GET. Unlike setIsPush, there is no empty check, so empty
        // ids are sent as given.
        GetPushSettingIQ getPushSettingIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getPushSettingIQ = new GetPushSettingIQ(campId, token);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getPushSettingIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                getPushSettingIQ.setType(IQ.Type.GET);
                XmppConnection.getConnection().sendPacket(getPushSettingIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setAppMessagePushSetting(String campId, OnMessageSendStatueCallBack sendStatueCallBack) {

        // Sends only the campId in SetAppPushIQ as SET. The reply is matched by the IQ's packet
        // ID.
        SetAppPushIQ setAppPushIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setAppPushIQ = new SetAppPushIQ(campId);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setAppPushIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                setAppPushIQ.setType(IQ.Type.SET);
                XmppConnection.getConnection().sendPacket(setAppPushIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送群消息
     *
     * @param conversationId conversationId
     * @param messageContent messageContent
     */
    public synchronized void sendMulMessage(String conversationId
            , MessageContent messageContent, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Group send. Null content returns at once and no callback is touched.
        if (messageContent == null) {
            return;
        }
        // The message id is the content's uuid. When that is empty or the literal text "null", a
        // new id comes from StringUtil.getUid. This id becomes both the packet ID and the callback
        // key.
        String messageId = messageContent.getUuid();
        if (StringUtil.isEmpty(messageId) || "null".equals(messageId)) {
            messageId = StringUtil.getUid();
        }
        if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
            org.jivesoftware.smack.packet.Message message = null;
            ChatManager chatmanager = ChatManager.getInstanceFor(XmppConnection.getConnection());
            Chat chat = chatmanager.createChat(conversationId + "@group." + XmppConnection.SERVER_DOMAIN, null);

            try {
                // objectName comes from the @MessageTag annotation on the content class. A class
                // without the annotation makes messageTag null, the next line throws, and the
                // catch at the end prints it: nothing is sent and no callback is registered.
                MessageTag messageTag = messageContent.getClass().getAnnotation(MessageTag.class);
                String objectName = messageTag.value();

                JSONObject jsonObject = initXmppJson(messageContent);

                jsonObject.putOpt("objectName", objectName);
                // sendTime is the current millisecond clock and overwrites any sendTime the
                // encoded content carried. objectName is added the same way.
                jsonObject.putOpt("sendTime", System.currentTimeMillis());

                // Only location, image and voice content is modified. For these, the "content"
                // field is replaced with Base64 text of a local file. Every other type keeps the
                // JSON produced by encode.
                if ("RC:LBSMsg".equals(objectName) || "RC:ImgMsg".equals(objectName) || "RC:VcMsg".equals(objectName)) {
                    if ("RC:LBSMsg".equals(objectName)) {
                        LocationMessage locationMessage = (LocationMessage) messageContent;
                        try {
                            String uriPath = locationMessage.getImgUri().getPath();
                            String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                            // An empty Base64 result falls back to the bundled default location
                            // drawable, encoded with bitmapToBase64, so a location message does
                            // not go out with empty content.
                            if (StringUtil.isNotEmpty(imgStr)) {
                                jsonObject.put("content", imgStr);
                            } else {
                                android.graphics.Bitmap imgBitmap = BitmapFactory.decodeResource(WeaverApplication.application.getResources(), R.drawable.rc_ic_location_item_default);
                                imgStr = ActivityUtil.bitmapToBase64(imgBitmap);
                                jsonObject.put("content", imgStr);
                            }
                        } catch (Exception e) {
                            // Any exception here, such as a missing image URI, sets content to the
                            // literal "ceshi" instead of aborting the send.
                            e.printStackTrace();
                            jsonObject.put("content", "ceshi");
                        }

                    } else if ("RC:ImgMsg".equals(objectName)) {
                        ImageMessage imageMessage = (ImageMessage) messageContent;
                        try {
                            // If the extra JSON has no thumbnailId, the local thumbnail file is
                            // embedded. If it has one, content is set to the empty string. If the
                            // extra cannot be parsed, the exception is printed and content keeps
                            // its encoded value.
                            if (TextUtils.isEmpty((new JSONObject(imageMessage.getExtra())).optString("thumbnailId", ""))) {
                                String uriPath = imageMessage.getThumUri().getPath();
                                String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                                jsonObject.put("content", imgStr);
                            } else {
                                jsonObject.put("content", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if ("RC:VcMsg".equals(objectName)) {
                        try {
                            VoiceMessage imageMessage = (VoiceMessage) messageContent;
                            // A voice file is embedded only when the extra has no fileId. It is
                            // read through imageToBase64 just like an image file. With a fileId,
                            // content is left as encoded.
                            if (TextUtils.isEmpty((new JSONObject(imageMessage.getExtra())).optString("fileId", ""))) {
                                String uriPath = imageMessage.getUri().getPath();
                                String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                                jsonObject.put("content", imgStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The packet is addressed to the chat participant as a chat-type message. Its
                // packet ID is the message id chosen above, so the server's acknowledgement can be
                // matched to the callback.
                message = new org.jivesoftware.smack.packet.Message(chat.getParticipant(), org.jivesoftware.smack.packet.Message.Type.chat);
                message.setPacketID(messageId);
                message.setThread(chat.getThreadID());
                message.setBody(jsonObject.toString());

                // Here the callback key is the message id, not an IQ packet ID. Action 2 must
                // therefore be given this same id to resolve it.
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = messageId;
                    operationMessageCallBackList(1, sendStatueCallBack);
                }

                // A send failure is caught below and only printed. The already registered callback
                // then waits for the two-minute timeout sweep.
                chat.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline handling runs only when a callback exists. It broadcasts the disconnected
            // status, then rebuilds the packet that would have been sent.
            if (sendStatueCallBack != null) {
                setDisConnecttedStatusTitle();
                Exception exception = new ServerMessageException("xmpp is not connected");
                try {
                    org.jivesoftware.smack.packet.Message message = null;
                    // This repeats the online construction so the caller receives the complete
                    // unsent Message packet.
                    ChatManager chatmanager = ChatManager.getInstanceFor(XmppConnection.getConnection());
                    Chat chat = chatmanager.createChat(conversationId + "@group." + XmppConnection.SERVER_DOMAIN, null);

                    MessageTag messageTag = messageContent.getClass().getAnnotation(MessageTag.class);
                    String objectName = messageTag.value();

                    JSONObject jsonObject = initXmppJson(messageContent);

                    jsonObject.putOpt("objectName", objectName);
                    jsonObject.putOpt("sendTime", System.currentTimeMillis());

                    if ("RC:LBSMsg".equals(objectName) || "RC:ImgMsg".equals(objectName) || "RC:VcMsg".equals(objectName)) {
                        if ("RC:LBSMsg".equals(objectName)) {
                            LocationMessage locationMessage = (LocationMessage) messageContent;
                            // This branch has no empty-result fallback and no inner catch. An
                            // empty Base64 string is stored as is, and any exception jumps to the
                            // outer catch, which reports null.
                            String uriPath = locationMessage.getImgUri().getPath();
                            String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                            jsonObject.put("content", imgStr);
                        } else if ("RC:ImgMsg".equals(objectName)) {
                            try {
                                ImageMessage imageMessage = (ImageMessage) messageContent;
                                if (TextUtils.isEmpty((new JSONObject(imageMessage.getExtra())).optString("thumbnailId", ""))) {
                                    String uriPath = imageMessage.getThumUri().getPath();
                                    String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                                    jsonObject.put("content", imgStr);
                                } else {
                                    jsonObject.put("content", "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if ("RC:VcMsg".equals(objectName)) {
                            try {
                                VoiceMessage imageMessage = (VoiceMessage) messageContent;
                                if (TextUtils.isEmpty((new JSONObject(imageMessage.getExtra())).optString("fileId", ""))) {
                                    String uriPath = imageMessage.getUri().getPath();
                                    String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                                    jsonObject.put("content", imgStr);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    message = new org.jivesoftware.smack.packet.Message(chat.getParticipant(), org.jivesoftware.smack.packet.Message.Type.chat);
                    message.setPacketID(messageId);
                    message.setThread(chat.getThreadID());
                    message.setBody(jsonObject.toString());
                    // The second onFailed argument here is the built Message, not an exception.
                    // The first is the callback's existing messageId field, which this branch
                    // never sets.
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building fails for any reason, the callback still gets onFailed, with
                    // null in place of the packet.
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, null);
                }

            }
            return;
        }
    }

    /**
     * Always returns a non-null JSONObject. The result is empty when encode throws, when it
     * returns null, or when the bytes are not valid JSON, so callers can add fields without a null
     * check.
     */
    private JSONObject initXmppJson(MessageContent messageContent) {
        byte[] encodes = null;
        try {
            encodes = messageContent.encode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = null;
        try {
            // The encoded bytes are turned into text with the platform default charset before
            // parsing.
            jsonObject = encodes != null ? new JSONObject(new String(encodes)) : new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * 发送单人消息
     *
     * @param strReceiverId  strReceiverId
     * @param messageContent messageContent
     */
    public synchronized void sendSingleMessage(String strReceiverId, final MessageContent messageContent, OnMessageSendStatueCallBack sendStatueCallBack) {
        // One-to-one send. Null content returns silently. A null strReceiverId throws at
        // startsWith, which sits outside any try block, so that exception reaches the caller.
        if (messageContent == null) {
            return;
        }

        // replace removes every "private_" in the id, not only the leading one. For example,
        // "private_42" becomes "42".
        if (strReceiverId.startsWith("private_")) {
            strReceiverId = strReceiverId.replace("private_", "");
        }
        // Same id rule as group sending: a blank uuid or the literal "null" gets a fresh id from
        // StringUtil.getUid.
        String messageId = messageContent.getUuid();
        if (StringUtil.isEmpty(messageId) || "null".equals(messageId)) {
            messageId = StringUtil.getUid();
        }
        if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
            org.jivesoftware.smack.packet.Message message = null;
            ChatManager chatmanager = ChatManager.getInstanceFor(XmppConnection.getConnection());
            // A direct address is receiver + "@" + SERVER_DOMAIN, without the "group." subdomain
            // that sendMulMessage uses.
            Chat chat = chatmanager.createChat(strReceiverId + "@" + XmppConnection.SERVER_DOMAIN, null);

            try {
                MessageTag messageTag = messageContent.getClass().getAnnotation(MessageTag.class);
                String objectName = messageTag.value();

                JSONObject jsonObject = initXmppJson(messageContent);

                jsonObject.putOpt("objectName", objectName);
                jsonObject.putOpt("sendTime", System.currentTimeMillis());

                // Media handling matches sendMulMessage. Location content has the default-drawable
                // fallback and the literal "ceshi" on error. Image and voice files are embedded
                // only when the extra has no thumbnailId or fileId.
                if ("RC:LBSMsg".equals(objectName) || "RC:ImgMsg".equals(objectName) || "RC:VcMsg".equals(objectName)) {
                    if ("RC:LBSMsg".equals(objectName)) {
                        LocationMessage locationMessage = (LocationMessage) messageContent;
                        try {
                            String uriPath = locationMessage.getImgUri().getPath();
                            String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                            if (StringUtil.isNotEmpty(imgStr)) {
                                jsonObject.put("content", imgStr);
                            } else {
                                android.graphics.Bitmap imgBitmap = BitmapFactory.decodeResource(WeaverApplication.application.getResources(), R.drawable.rc_ic_location_item_default);
                                imgStr = ActivityUtil.bitmapToBase64(imgBitmap);
                                jsonObject.put("content", imgStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonObject.put("content", "ceshi");
                        }

                    } else if ("RC:ImgMsg".equals(objectName)) {
                        try {
                            ImageMessage imageMessage = (ImageMessage) messageContent;
                            if (TextUtils.isEmpty((new JSONObject(imageMessage.getExtra())).optString("thumbnailId", ""))) {
                                String uriPath = imageMessage.getThumUri().getPath();
                                String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                                jsonObject.put("content", imgStr);
                            } else {
                                jsonObject.put("content", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if ("RC:VcMsg".equals(objectName)) {
                        try {
                            VoiceMessage imageMessage = (VoiceMessage) messageContent;
                            if (TextUtils.isEmpty((new JSONObject(imageMessage.getExtra())).optString("fileId", ""))) {
                                String uriPath = imageMessage.getUri().getPath();
                                String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                                jsonObject.put("content", imgStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The packet ID is the chosen message id and the thread comes from the chat. The
                // body is the JSON text with objectName and sendTime added.
                message = new org.jivesoftware.smack.packet.Message(chat.getParticipant(), org.jivesoftware.smack.packet.Message.Type.chat);
                message.setPacketID(messageId);
                message.setThread(chat.getThreadID());
                String body = jsonObject.toString();
                message.setBody(body);

                // The callback is registered under the message id just before chat.sendMessage. A
                // send exception therefore leaves it to the timeout sweep.
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = messageId;
                    operationMessageCallBackList(1, sendStatueCallBack);
                }

                chat.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline: the disconnected status is broadcast only when a callback exists, and the
            // packet is rebuilt so onFailed can hand back the unsent Message.
            if (sendStatueCallBack != null) {
                setDisConnecttedStatusTitle();
                Exception exception = new ServerMessageException("xmpp is not connected");
                try {
                    org.jivesoftware.smack.packet.Message message = null;
                    ChatManager chatmanager = ChatManager.getInstanceFor(XmppConnection.getConnection());
                    Chat chat = chatmanager.createChat(strReceiverId + "@" + XmppConnection.SERVER_DOMAIN, null);

                    MessageTag messageTag = messageContent.getClass().getAnnotation(MessageTag.class);
                    String objectName = messageTag.value();

                    JSONObject jsonObject = initXmppJson(messageContent);

                    jsonObject.putOpt("objectName", objectName);
                    jsonObject.putOpt("sendTime", System.currentTimeMillis());

                    if ("RC:LBSMsg".equals(objectName) || "RC:ImgMsg".equals(objectName) || "RC:VcMsg".equals(objectName)) {
                        if ("RC:LBSMsg".equals(objectName)) {
                            // As in group sending, the offline location path has no fallback. An
                            // exception here makes onFailed receive null.
                            LocationMessage locationMessage = (LocationMessage) messageContent;
                            String uriPath = locationMessage.getImgUri().getPath();
                            String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                            jsonObject.put("content", imgStr);
                        } else if ("RC:ImgMsg".equals(objectName)) {
                            try {
                                ImageMessage imageMessage = (ImageMessage) messageContent;
                                if (TextUtils.isEmpty((new JSONObject(imageMessage.getExtra())).optString("thumbnailId", ""))) {
                                    String uriPath = imageMessage.getThumUri().getPath();
                                    String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                                    jsonObject.put("content", imgStr);
                                } else {
                                    jsonObject.put("content", "");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if ("RC:VcMsg".equals(objectName)) {
                            try {
                                VoiceMessage imageMessage = (VoiceMessage) messageContent;
                                if (TextUtils.isEmpty((new JSONObject(imageMessage.getExtra())).optString("fileId", ""))) {
                                    String uriPath = imageMessage.getUri().getPath();
                                    String imgStr = ActivityUtil.imageToBase64(uriPath.replace("file:///", ""));
                                    jsonObject.put("content", imgStr);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    message = new org.jivesoftware.smack.packet.Message(chat.getParticipant(), org.jivesoftware.smack.packet.Message.Type.chat);
                    message.setPacketID(messageId);
                    message.setThread(chat.getThreadID());
                    message.setBody(jsonObject.toString());
                    // The first argument is the callback's pre-existing messageId, since this
                    // branch does not assign it. The second is the unsent packet.
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, null);
                }

            }
            return;
        }
    }

    /**
     * 反馈消息到达
     *
     * @param conversationId conversationId
     * @param messageId      messageId
     */
    public synchronized void sendSureMessage(String conversationId, String messageId) {
        // Sends a headline acknowledgement for one received message to a confirm address derived
        // from conversationId. No callback is used. When disconnected nothing happens, and a null
        // conversationId throws inside the try and is only printed.
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                org.jivesoftware.smack.packet.Message message = null;
                String to = "";
                if (conversationId.contains("group")) {
                    if (conversationId.contains("@group")) {
                        to = conversationId.split("@group")[0] + "@confirm." + XmppConnection.SERVER_DOMAIN;
                    } else if (conversationId.contains("@confirm.group")) {
                        to = conversationId.split("@confirm.group")[0] + "@confirm." + XmppConnection.SERVER_DOMAIN;
                    } else if (conversationId.contains("@")) {
                        to = conversationId.split("@")[0] + "@confirm." + XmppConnection.SERVER_DOMAIN;
                    }
                } else {
                    if (!conversationId.contains("@confirm")) {
                        conversationId = conversationId.replaceFirst("@", "@confirm.");
                    }
                    to = conversationId;
                    if (conversationId.endsWith("/mobile")) {
                        to = to.replace("/mobile", "");
                    }
                    if (to.contains("auxiliaryservice")) {
                        // the service prefix is only dropped together with the resource part
                        String withoutService = to.replace("auxiliaryservice.", "");
                        if (withoutService.contains("/")) {
                            to = withoutService.split("/")[0];
                        }
                    }
                }
                // Headline type with the acknowledged message's id as packet ID, so the server can
                // tell which message arrived.
                message = new org.jivesoftware.smack.packet.Message(to, org.jivesoftware.smack.packet.Message.Type.headline);
                message.setPacketID(messageId);

                try {
                    // A send failure is printed here and nothing is retried.
                    XmppConnection.getConnection().sendPacket(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * XMPP消息操作
     *
     * @param action       1 添加回调, 2 回调完成, 3 检查超时
     * @param actionObject
     */
    public synchronized void operationMessageCallBackList(int action, Object actionObject) {
        // actionObject must fit the action: a callback for 1, an android.os.Message for 2, ignored
        // for 3. Any other action value does nothing. A wrong object type throws
        // ClassCastException, which is caught and printed.
        switch (action) {
            case 1:
                try {
                    // The ticker starts lazily on the first registration after the list was last
                    // emptied.
                    if (timeOutThread == null) {
                        timeOutThread = new TimeOutThread();
                        timeOutThread.start();
                    }
                    // With a wrong actionObject type this cast throws after the ticker may already
                    // have started. The sweep then stops that ticker again at its next run if the
                    // list is still empty.
                    messagesCallBackList.add((OnMessageSendStatueCallBack) actionObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // The id to resolve is read from the Message data Bundle under "messageId".
                    // With no Bundle or no key it is "", which matches only callbacks whose
                    // messageId is "".
                    Message appMessage = (Message) actionObject;
                    String messageId = "";
                    if (appMessage.getData() == null) {
                        messageId = "";
                    } else {
                        messageId = appMessage.getData().getString("messageId", "");
                    }
                    // The loop runs over a copy, so removing from the real list inside it cannot
                    // upset the iteration.
                    List<OnMessageSendStatueCallBack> _messagesCallBackList = new LinkedList<OnMessageSendStatueCallBack>();
                    _messagesCallBackList.addAll(messagesCallBackList);
                    for (OnMessageSendStatueCallBack onMessageSendStatueCallBack : _messagesCallBackList) {
                        // Only the first callback with an equal id gets onScuccess with msg.obj
                        // and is removed, then the method returns. For example, if two callbacks
                        // share id "abc", the second stays until the timeout sweep fails it.
                        if (messageId.equals(onMessageSendStatueCallBack.messageId)) {
                            onMessageSendStatueCallBack.onScuccess(messageId, appMessage.obj);
                            messagesCallBackList.remove(onMessageSendStatueCallBack);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                try {
                    // An empty list stops the ticker: the interrupt ends its sleep. Clearing the
                    // field lets the next registration start a new thread.
                    if (messagesCallBackList == null || messagesCallBackList.isEmpty()) {
                        if (timeOutThread != null) {
                            timeOutThread.interrupt();
                        }
                        timeOutThread = null;
                        break;
                    }
                    // 60 * 2 * 1000 = 120000 ms. With a 20-second tick, a callback sent at time T
                    // is failed at the first sweep after T + 120000, so between about 120 and 140
                    // seconds later.
                    long overTime = 60 * 2 * 1000;
                    long currentTime = System.currentTimeMillis();
                    List<OnMessageSendStatueCallBack> removeList = new LinkedList<>();
                    for (OnMessageSendStatueCallBack onMessageSendStatueCallBack : messagesCallBackList) {
                        // sendTime is read from the callback and is never assigned in this class.
                        // A callback whose sendTime is 0 counts as expired at the first sweep.
                        if (currentTime - onMessageSendStatueCallBack.sendTime > overTime) {
                            Exception exception = new TimeOutException("send xmpp message time out");
                            // onFailed runs on the main thread while the live list is being
                            // iterated. A failure handler that synchronously sends another tracked
                            // request on that thread changes the list mid-loop. The resulting
                            // exception is caught below and ends that sweep.
                            onMessageSendStatueCallBack.onFailed(onMessageSendStatueCallBack.messageId, exception);
                            removeList.add(onMessageSendStatueCallBack);
                        }
                    }
                    // Expired entries are removed only after the loop. Each one is logged to the
                    // "send_timeout" file, for example "timeout=abc///sendtime=1000".
                    for (OnMessageSendStatueCallBack onMessageSendStatueCallBack : removeList) {
                        messagesCallBackList.remove(onMessageSendStatueCallBack);
                        String log = "timeout=" + onMessageSendStatueCallBack.messageId + "///sendtime=" + onMessageSendStatueCallBack.sendTime;
                        LogUtils.writeLog2File("send_timeout", log);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }

    public synchronized void setPCloginstatus(String pcLoginStatus, OnMessageSendStatueCallBack sendStatueCallBack) {
        // "login" sends a GET and "close" sends a SET. Any other status keeps whatever type the IQ
        // was constructed with and is still sent and tracked.
        PCLoginMsgIQ pcLoginMsgIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                pcLoginMsgIQ = new PCLoginMsgIQ(pcLoginStatus);
                if ("login".equals(pcLoginStatus)) {
                    pcLoginMsgIQ.setType(IQ.Type.GET);
                } else if ("close".equals(pcLoginStatus)) {
                    pcLoginMsgIQ.setType(IQ.Type.SET);
                }
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = pcLoginMsgIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }

                XmppConnection.getConnection().sendPacket(pcLoginMsgIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void unRegisterPush(OnMessageSendStatueCallBack sendStatueCallBack) {
        // No arguments: UnRegisterPushIQ is sent as SET and its reply is matched by packet ID like
        // the other IQs.
        UnRegisterPushIQ unRegisterPushIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                unRegisterPushIQ = new UnRegisterPushIQ();
                unRegisterPushIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = unRegisterPushIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(unRegisterPushIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改群主
     *
     * @param ownerId   群id
     * @param newOwerId 新群主id
     */


    public synchronized void changeGroupAdmin(String ownerId, String newOwerId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Owner transfer sent as SET. The group id and the new owner id are passed to
        // ChangeGroupAdminIQ unchanged.
        ChangeGroupAdminIQ changeGroupAdminIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                changeGroupAdminIQ = new ChangeGroupAdminIQ(ownerId, newOwerId);
                changeGroupAdminIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = changeGroupAdminIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(changeGroupAdminIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改群icon
     *
     * @param ownerId 群id
     * @param newIcon icon
     */


    public synchronized void changeGroupIcon(String ownerId, String newIcon, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Icon change sent as SET. newIcon is passed through as given, with no check for empty.
        ChangeGroupIconIQ changeGroupIconIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                changeGroupIconIQ = new ChangeGroupIconIQ(ownerId, newIcon);
                changeGroupIconIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = changeGroupIconIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(changeGroupIconIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void getGroupPremission(OnMessageSendStatueCallBack sendStatueCallBack) {
        // Argument-free GET request. The IQ class name is lowercase, so the local variable shares
        // its exact spelling.
        requestGroupPerssmionIQ requestGroupPerssmionIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                requestGroupPerssmionIQ = new requestGroupPerssmionIQ();
                requestGroupPerssmionIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = requestGroupPerssmionIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(requestGroupPerssmionIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户是否在线
     *
     * @param userIds
     * @param sendStatueCallBack
     */
    public synchronized void getUserOnLineStatus(List<String> userIds, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Online-status query for a list of users, sent as GET. The reply comes back through the
        // callback matched on packet ID.
        GetUserOnLineStatusIQ getUserOnLineStatusIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getUserOnLineStatusIQ = new GetUserOnLineStatusIQ(userIds);
                getUserOnLineStatusIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getUserOnLineStatusIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getUserOnLineStatusIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void setGroupManager(String groupId, List<String> userIds, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Grants manager rights for the listed users in one SET IQ. The list is not filtered for
        // empty or duplicate ids.
        SetGroupManagerIQ setGroupManagerIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setGroupManagerIQ = new SetGroupManagerIQ(groupId, userIds);
                setGroupManagerIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setGroupManagerIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(setGroupManagerIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void deleteGroupManager(String groupId, List<String> userIds, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Reverse of setGroupManager: DeleteGroupManagerIQ with the same group id and user list,
        // sent as SET.
        DeleteGroupManagerIQ deleteGroupManagerIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                deleteGroupManagerIQ = new DeleteGroupManagerIQ(groupId, userIds);
                deleteGroupManagerIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = deleteGroupManagerIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(deleteGroupManagerIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void disbandDiscussion(String groupId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Builds DisbandGroupIQ from the group id only and sends it as SET.
        DisbandGroupIQ deleteGroupManagerIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                deleteGroupManagerIQ = new DisbandGroupIQ(groupId);
                deleteGroupManagerIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = deleteGroupManagerIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(deleteGroupManagerIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setNoticeToServer(JSONObject noticeIQ
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // The caller's JSONObject goes to SetNoticeIQ as is, so the caller controls every notice
        // field. The request is SET.
        SetNoticeIQ deleteGroupManagerIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                deleteGroupManagerIQ = new SetNoticeIQ(noticeIQ);
                deleteGroupManagerIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = deleteGroupManagerIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(deleteGroupManagerIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void getNoticesById(String groupId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Fetches the notices for one group id with a GET.
        GetNoticesIQ deleteGroupManagerIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                deleteGroupManagerIQ = new GetNoticesIQ(groupId);
                deleteGroupManagerIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = deleteGroupManagerIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(deleteGroupManagerIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void getRecentHistoryMessage(String conversationId, String userId
            , String conversationType, long timestamp, String direction, OnMessageSendStatueCallBack sendStatueCallBack) {
        // History page request sent as GET. The timestamp and direction string are passed to
        // GetHistoryMessagesIQ unchanged.
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                GetHistoryMessagesIQ getHistoryMessagesIQ = new GetHistoryMessagesIQ(conversationId, userId, conversationType, timestamp, direction);
                getHistoryMessagesIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getHistoryMessagesIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getHistoryMessagesIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void getConversationFromOpenfire(String conversationId, String userId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Sends a GET for one conversation id and user id. The reply is matched by packet ID.
        GetConversationIQ getConversationIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getConversationIQ = new GetConversationIQ(conversationId, userId);
                getConversationIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getConversationIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getConversationIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getMessageReadCountFromOpenfire(OnMessageSendStatueCallBack sendStatueCallBack, List<String> messageIds) {
        // Unlike most methods here, the callback comes first and the id list second. The list goes
        // to GetMessageReadCountIQ as a GET.
        GetMessageReadCountIQ getMessageReadCountIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getMessageReadCountIQ = new GetMessageReadCountIQ(messageIds);
                getMessageReadCountIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getMessageReadCountIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getMessageReadCountIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getMessageNewReadCountFromOpenFire(OnMessageSendStatueCallBack sendStatueCallBack, Map<String, String> messageIds, IQ.Type requestType) {
        GetBiDaMessageCountIQ getMessageNewReadCountFromOpenFire;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getMessageNewReadCountFromOpenFire = new GetBiDaMessageCountIQ(messageIds);
                // A null requestType falls back to GET. Any other type, including SET, is used as
                // given.
                if (requestType == null) {
                    getMessageNewReadCountFromOpenFire.setType(IQ.Type.GET);
                } else {
                    getMessageNewReadCountFromOpenFire.setType(requestType);
                }
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getMessageNewReadCountFromOpenFire.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getMessageNewReadCountFromOpenFire);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void requestAllHistoryMessage(String userId, String conversationId
            , String userName, String teamId, long timestamps, int pageSize, int pageIndex, OnMessageSendStatueCallBack sendStatueCallBack) {
        // The IQ constructor takes its arguments in a different order from this method: userId
        // moves from first to last. Keep the order when changing either signature.
        RequestAllHistoryMessageIQ requestAllHistoryMessageIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                requestAllHistoryMessageIQ = new RequestAllHistoryMessageIQ(conversationId, userName, teamId, timestamps, pageSize, pageIndex, userId);
                requestAllHistoryMessageIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = requestAllHistoryMessageIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(requestAllHistoryMessageIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getSearchHistoryMessage(String userId, String conversationId
            , String userName, String teamId, long timestamps, int pageSize, int pageIndex, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Same argument reordering as requestAllHistoryMessage: userId is passed last to
        // SearchMessageIQ. The request is GET.
        SearchMessageIQ searchMessageIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                searchMessageIQ = new SearchMessageIQ(conversationId, userName, teamId, timestamps, pageSize, pageIndex, userId);
                searchMessageIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = searchMessageIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(searchMessageIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getMessagesByObjectName(String conversationId
            , String userName, String teamId, long timestamps, int pageSize, int pageIndex, String objectName, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Filters history by objectName. No user id is sent, only the conversation, user name,
        // team, time and paging values.
        GetMessageByTypeIQ getMessageByTypeIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getMessageByTypeIQ = new GetMessageByTypeIQ(conversationId, userName, teamId, timestamps, pageSize, pageIndex, objectName);
                getMessageByTypeIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getMessageByTypeIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getMessageByTypeIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void getMessageUnreadInfoData(List<String> messageId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Read-info query for a list of message ids, sent as GET. The callback key is the IQ's
        // packet ID, not any of those ids.
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                GetMessageReadInfoIQ getMessageReadInfoIQ = new GetMessageReadInfoIQ(messageId);
                getMessageReadInfoIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getMessageReadInfoIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getMessageReadInfoIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveUniteMessage(List<String> memberIds
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // Sends the member id list in SaveUniteMessageIQ as SET.
        SaveUniteMessageIQ saveUniteMessageIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                saveUniteMessageIQ = new SaveUniteMessageIQ(memberIds);
                saveUniteMessageIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = saveUniteMessageIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(saveUniteMessageIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void getUniteMessage(String messageId
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // The messageId parameter is only IQ content. The callback is keyed by the IQ's own packet
        // ID, not by this value.
        GetUniteMessageIQ getUniteMessageIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getUniteMessageIQ = new GetUniteMessageIQ(messageId);
                getUniteMessageIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getUniteMessageIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getUniteMessageIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public synchronized void setSeeHistoryMessage(String conversationId, String userId
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // Sends the conversation id and user id in SeeHistoryMessageIQ as SET.
        SeeHistoryMessageIQ seeHistoryMessageIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                seeHistoryMessageIQ = new SeeHistoryMessageIQ(conversationId, userId);
                seeHistoryMessageIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = seeHistoryMessageIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(seeHistoryMessageIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void setDiscussionFlag(String conversationId, String flag
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // The flag string is sent as given for the conversation, as SET.
        SetDiscussionFlagIQ setSetDiscussionFlagIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setSetDiscussionFlagIQ = new SetDiscussionFlagIQ(conversationId, flag);
                setSetDiscussionFlagIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setSetDiscussionFlagIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(setSetDiscussionFlagIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public synchronized void getDiscussionFlag(String conversationId
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // Reads the flags of one conversation with a GET.
        GetDiscussionFlagIQ getSetDiscussionFlagIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getSetDiscussionFlagIQ = new GetDiscussionFlagIQ(conversationId);
                getSetDiscussionFlagIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getSetDiscussionFlagIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getSetDiscussionFlagIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public synchronized void deleteDiscussionFlag(String conversationId, String userId
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // Removes one user's flag from a conversation, as SET.
        DeleteDiscussionFlagIQ setDeleteDiscussionFlagIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setDeleteDiscussionFlagIQ = new DeleteDiscussionFlagIQ(conversationId, userId);
                setDeleteDiscussionFlagIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setDeleteDiscussionFlagIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(setDeleteDiscussionFlagIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public synchronized void deleteDiscussionAllFlags(String conversationId
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // Removes every flag of a conversation by its id, as SET.
        DeleteDiscussionAllFlags setDeleteDiscussionAllFlags;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setDeleteDiscussionAllFlags = new DeleteDiscussionAllFlags(conversationId);
                setDeleteDiscussionAllFlags.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setDeleteDiscussionAllFlags.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(setDeleteDiscussionAllFlags);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public synchronized void setFlagsByTargetId(String userId, List<String> userIds
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // The ids are joined before the connection check, so a null list throws to the caller even
        // when offline. For example, ["a","b"] builds ",a,b", and replaceFirst turns it into
        // "a,b". An empty list gives "".
        StringBuilder stringBuilder = new StringBuilder();
        for (String id : userIds)
            stringBuilder.append("," + id);
        String userIdBuilder = stringBuilder.toString().replaceFirst(",", "");
        SetFlagsByIdIQ setFlagsByIdIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setFlagsByIdIQ = new SetFlagsByIdIQ(userId, userIdBuilder);
                setFlagsByIdIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setFlagsByIdIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(setFlagsByIdIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void getDiscussionByIds(List<String> userIds
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // Looks up discussions by member ids. Despite the get name, the IQ is sent as SET.
        GetDiscussionByMemberIdsIQ getDiscussionByMemberIdsIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getDiscussionByMemberIdsIQ = new GetDiscussionByMemberIdsIQ(userIds);
                getDiscussionByMemberIdsIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getDiscussionByMemberIdsIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getDiscussionByMemberIdsIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void saveCollectMessage(UIMessage message, String userId
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // MessageCollectIQ.getInstance().saveMessageCollect builds the IQ from the UI message and
        // user id. The type is then forced to SET.
        MessageCollectIQ messageCollectIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                messageCollectIQ = MessageCollectIQ.getInstance().saveMessageCollect(message, userId);
                messageCollectIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = messageCollectIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(messageCollectIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void searchCollectMessage(String query, String userId
            , int skip, int limit, int type, long startTime, long endTime
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        MessageCollectIQ messageCollectIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                // The search IQ comes from the same factory. skip, limit, type and the time range
                // pass through unchecked, and the type is GET.
                messageCollectIQ = MessageCollectIQ.getInstance()
                        .searchCollectMessage(query, userId, skip, limit, type, startTime, endTime);
                messageCollectIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = messageCollectIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(messageCollectIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void deleteCollectMessage(List<MessageContent> messages
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        MessageCollectIQ messageCollectIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                // Builds a delete IQ for the given contents through the factory and sends it as
                // SET.
                messageCollectIQ = MessageCollectIQ.getInstance()
                        .deleteCollectMessages(messages);
                messageCollectIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = messageCollectIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(messageCollectIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pushes DISCONNECTED both to the IM client's status listener and onto the context event bus.
     * It is called only from the offline branches of the two send methods, and any failure is
     * printed.
     */
    private void setDisConnecttedStatusTitle() {
        try {
            RongIMClient.getInstance().mStatusListener
                    .onStatusChange(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
            RongContext.getInstance().getEventBus().post(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void getDingDetailById(String id, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Fetches one item's detail by id with a GET.
        GetDingDetailIQ getDingDetailById;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getDingDetailById = new GetDingDetailIQ(id);
                getDingDetailById.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getDingDetailById.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getDingDetailById);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void deleteDing(String id, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Deletes one item by id with a SET.
        DeleteDingIQ deleteDingIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                deleteDingIQ = new DeleteDingIQ(id);
                deleteDingIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = deleteDingIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(deleteDingIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void getReplyMessage(List<String> replys, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Requests the listed replies with a GET. The IQ class name is lowercase, matching the
        // local variable.
        getReplyMessageIQ getReplyMessageIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getReplyMessageIQ = new getReplyMessageIQ(replys);
                getReplyMessageIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getReplyMessageIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getReplyMessageIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void getPrivateEncrptyGroup(String groupId, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Although named as a getter, the IQ is sent as SET. Only the group id is included.
        GetPrivateEncrptyGroupIQ getPrivateEncrptyGroupIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getPrivateEncrptyGroupIQ = new GetPrivateEncrptyGroupIQ(groupId);
                getPrivateEncrptyGroupIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getPrivateEncrptyGroupIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getPrivateEncrptyGroupIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void setGroupEncrptyType(String groupId
            , SetEncrptyGroupIQ.GroupEncrptyType type
            , OnMessageSendStatueCallBack sendStatueCallBack) {
        // Changes a group's encryption type after creation. The enum value goes to
        // SetEncrptyGroupIQ as SET.
        SetEncrptyGroupIQ setEncrptyGroupIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setEncrptyGroupIQ = new SetEncrptyGroupIQ(groupId, type);
                setEncrptyGroupIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setEncrptyGroupIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(setEncrptyGroupIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void getGroupNoticeDatas(String groupId, int skip, int limit, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Paged notice list for one group, using skip and limit as given, sent as GET.
        GetAllGroupNoticesIQ getAllGroupNoticesIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getAllGroupNoticesIQ = new GetAllGroupNoticesIQ(groupId, skip, limit);
                getAllGroupNoticesIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getAllGroupNoticesIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getAllGroupNoticesIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void setGroupNoticeStatus(String noticeId, String userId, String groupId
            , String noticeStatus, OnMessageSendStatueCallBack sendStatueCallBack) {
        // Sets one user's status for a notice in a group. All four strings go to the IQ unchanged,
        // as SET.
        SetGroupNoticeStatusIQ setGroupNoticeStatusIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                setGroupNoticeStatusIQ = new SetGroupNoticeStatusIQ(noticeId, userId, groupId, noticeStatus);
                setGroupNoticeStatusIQ.setType(IQ.Type.SET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = setGroupNoticeStatusIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(setGroupNoticeStatusIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void getPushKeysAndRules(int lastTime, OnMessageSendStatueCallBack sendStatueCallBack) {
        // lastTime is an int passed as is to GetPushKeysIQ, and the request is GET.
        GetPushKeysIQ getPushKeysIQ;
        try {
            if (XmppConnection.isConnected() && XmppConnection.getConnection() != null) {
                getPushKeysIQ = new GetPushKeysIQ(lastTime);
                getPushKeysIQ.setType(IQ.Type.GET);
                if (sendStatueCallBack != null) {
                    sendStatueCallBack.messageId = getPushKeysIQ.getPacketID();
                    operationMessageCallBackList(1, sendStatueCallBack);
                }
                XmppConnection.getConnection().sendPacket(getPushKeysIQ);
            } else {
                if (sendStatueCallBack != null) {
                    Exception exception = new ServerMessageException("xmpp is not connected");
                    sendStatueCallBack.onFailed(sendStatueCallBack.messageId, exception);
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class, so it posts to the enclosing client's handler. It does no sweeping
     * itself.
     */
    class TimeOutThread extends Thread {

        @Override
        public void run() {
            try {
                // The loop ends only when the thread is interrupted.
                while (true) {
                    try {
                        // 1000 * 20 = 20000 ms between ticks. An interrupt that arrives while
                        // awake sets the flag, so the next sleep throws at once.
                        Thread.sleep(1000 * 20);
                    } catch (Exception e) {
                        // An interrupt during sleep ends the ticker.
                        e.printStackTrace();
                        return;
                    }
                    // Only posts a signal. The sweep runs on the main thread through
                    // outTimeHandler, which keeps the list work under the instance lock there.
                    outTimeHandler.sendEmptyMessage(0);

                }
            } catch (Exception e) {
                // Catches anything thrown outside the sleep, such as from posting. The thread then
                // ends, and a new one starts only after a sweep clears timeOutThread.
                e.printStackTrace();
            }

        }

    }

    /**
     * Bound to the main Looper, so handleMessage runs on the main thread whichever thread built
     * the singleton. The field is set up when the instance is constructed.
     */
    private Handler outTimeHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            // msg.what is ignored, so every posted message triggers one full timeout sweep.
            operationMessageCallBackList(3, null);
        }

        ;
    };

}
