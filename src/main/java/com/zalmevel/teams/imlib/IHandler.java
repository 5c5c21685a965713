/*
 * Declares the request surface of the IM library as a Binder interface: start-up and connection
 * settings, login, sending and syncing single, group and system messages, sessions, read state,
 * reminder settings, searches and the two app listeners. Its methods mirror NativeClient's public
 * methods of the same names, with the callback interfaces from the callback package in place of
 * ResultCallback and Callback. The nested Stub makes an implementation its own Binder and lets a
 * holder of that Binder get the implementation back through asInterface. In NativeClient's
 * counterparts, a true result means only that the engine took the request; the answer arrives
 * later through the callback argument.
 */
package com.zalmevel.teams.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import android.content.Context;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.callback.ICallback;
import com.zalmevel.teams.imlib.callback.IGetAnonymousCallback;
import com.zalmevel.teams.imlib.callback.IGetChannelIdCallback;
import com.zalmevel.teams.imlib.callback.IGetGroupChatCallback;
import com.zalmevel.teams.imlib.callback.IGetGroupMsgReadStatusCallback;
import com.zalmevel.teams.imlib.callback.IGetGroupOperNoteCallback;
import com.zalmevel.teams.imlib.callback.IGetLocalChatCallback;
import com.zalmevel.teams.imlib.callback.IGetMsgRemindCfgCallback;
import com.zalmevel.teams.imlib.callback.IGetNoReadSigMsgCallback;
import com.zalmevel.teams.imlib.callback.IGetPageIndexCallback;
import com.zalmevel.teams.imlib.callback.IGetSessionsCallback;
import com.zalmevel.teams.imlib.callback.IGetSigTaskSysMsgRemindCfgCallback;
import com.zalmevel.teams.imlib.callback.IGetStatusCallback;
import com.zalmevel.teams.imlib.callback.IGetSysMsgGroupListCallback;
import com.zalmevel.teams.imlib.callback.IGetSysMsgTypeListCallback;
import com.zalmevel.teams.imlib.callback.IGroupCallback;
import com.zalmevel.teams.imlib.callback.IGroupListCallback;
import com.zalmevel.teams.imlib.callback.IGroupMemberListCallback;
import com.zalmevel.teams.imlib.callback.IGroupMemberOperationCallback;
import com.zalmevel.teams.imlib.callback.IGroupMsgReadDetailCallback;
import com.zalmevel.teams.imlib.callback.ILoginCallback;
import com.zalmevel.teams.imlib.callback.ISearchMsgCallback;
import com.zalmevel.teams.imlib.callback.ISearchSessionCallback;
import com.zalmevel.teams.imlib.callback.ISendMessageCallback;
import com.zalmevel.teams.imlib.callback.ISetGroupMsgReadCallback;
import com.zalmevel.teams.imlib.callback.ISyncCorpInfoCallback;
import com.zalmevel.teams.imlib.callback.ISyncGroupChatCallback;
import com.zalmevel.teams.imlib.callback.ISyncMessageCallback;
import com.zalmevel.teams.imlib.callback.ISyncSysMsgCallback;
import com.zalmevel.teams.imlib.callback.ISyncUserInfoCallback;
import com.zalmevel.teams.imlib.callback.ISysMsgMarkUnReadByMsgIdCallback;
import com.zalmevel.teams.imlib.callback.ISysMsgTypeCallback;
import com.zalmevel.teams.imlib.callback.InitLocalDataResultCallback;
import com.zalmevel.teams.imlib.callback.IpcLoginCallback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.BeForceLogoutObject;
import com.zalmevel.teams.imlib.callback.result.GetGroupChatResult;
import com.zalmevel.teams.imlib.callback.result.GetGroupMsgReadStatusResult;
import com.zalmevel.teams.imlib.callback.result.GetLocalChatResult;
import com.zalmevel.teams.imlib.callback.result.GetPageIndexResult;
import com.zalmevel.teams.imlib.callback.result.GroupMemberListResult;
import com.zalmevel.teams.imlib.callback.result.GroupMemberOperationResult;
import com.zalmevel.teams.imlib.callback.result.GroupMsgReadDetailResult;
import com.zalmevel.teams.imlib.callback.result.InitLocalDataResult;
import com.zalmevel.teams.imlib.callback.result.RawSearchSessionResult;
import com.zalmevel.teams.imlib.callback.result.SearchMsgResult;
import com.zalmevel.teams.imlib.callback.result.SetGroupMsgReadResult;
import com.zalmevel.teams.imlib.callback.result.SyncGroupChatResult;
import com.zalmevel.teams.imlib.callback.result.SyncMessageResult;
import com.zalmevel.teams.imlib.callback.result.SyncSysMsgResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgMarkUnReadByMsgIdResult;
import com.zalmevel.teams.imlib.callback.result.SysMsgTypeResult;
import com.zalmevel.teams.imlib.callbackparser.groupchat.GroupMsgMultiCallback;
import com.zalmevel.teams.imlib.module.Anonymous;
import com.zalmevel.teams.imlib.module.CorpInfo;
import com.zalmevel.teams.imlib.module.DisturbSession;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.GroupOp;
import com.zalmevel.teams.imlib.module.IMSession;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.MessageAction;
import com.zalmevel.teams.imlib.module.SingleChatUnreadCount;
import com.zalmevel.teams.imlib.module.SysGroup;
import com.zalmevel.teams.imlib.module.SysMsgRemindCfg;
import com.zalmevel.teams.imlib.module.SysType;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.imlib.module.UserDetail;
import com.zalmevel.teams.imlib.module.UserStatus;
import java.util.ArrayList;
import java.util.List;

/**
 * The calls that LibHandlerStub serves. Both ends run in one process here: Stub.asInterface hands
 * back the local object (no Proxy marshals the calls across processes).
 */
public interface IHandler extends IInterface {

    /**
     * Takes the same values as NativeClient.setup minus its Context. There, coprId is parsed as a
     * long (non-numeric or null becomes 0), account fills two engine parameters, and false means
     * the native library could not be loaded or refused to start.
     */
    boolean initImClient(String account, String userId, String coprId, String deviceId, String imei) throws RemoteException;
    /**
     * These three id getters answer at once with no callback. NativeClient's versions return an
     * empty string when the engine is not loaded, so callers have to treat that as "no id" rather
     * than as a real value.
     */
    String GetCliMsgId() throws RemoteException;
    String GetMaxMsgId() throws RemoteException;
    String GetMinMsgId() throws RemoteException;
    /**
     * NativeClient answers false both when the link is down and when the engine is not loaded, so
     * false alone does not tell the two cases apart.
     */
    boolean IsConnected() throws RemoteException;
    /**
     * netType arrives as text and radioId as a number; NativeClient swaps their forms for the
     * engine, parsing netType to a long ("4" gives 4, "wifi" gives 0) and passing radioId as a
     * decimal string, with a fixed 0 as the last engine argument.
     */
    boolean OnAppNetworkChange(long status, String netType, String ip, String mac, String apnName, long radioId) throws RemoteException;
    /**
     * NativeClient hands this flag to the engine's ShowLog switch.
     */
    boolean setDebug(boolean isDebug) throws RemoteException;
    boolean SetHttpHost(String httpHost) throws RemoteException;
    boolean SetImServerAddr(String host, String ip) throws RemoteException;
    /**
     * userIds goes to the engine unchanged as one string; the statuses come back through callback,
     * not through the boolean.
     */
    boolean GetStatus(String userIds, IGetStatusCallback callback) throws RemoteException;
    boolean SetDevStatus(long status, long netType, ICallback callback) throws RemoteException;
    boolean SetStatusChange(long netType, ICallback callback) throws RemoteException;
    /**
     * Returns nothing, so the login outcome, including a failure to send, can reach the caller
     * only through loginCallback. NativeClient's version joins host and port into one string (host
     * h, port 5000 gives "h:5000"), passes account before domain, and parses userId to a long, so
     * a non-numeric userId is sent as 0.
     */
    void LoginIm(String domain, String account, String userId, String host, int port, String deviceId, String imei, ILoginCallback loginCallback) throws RemoteException;
    /**
     * LogoutIm and ForceLoginIm take no callback; NativeClient sends them with nothing registered,
     * so the boolean is the caller's only signal.
     */
    boolean LogoutIm() throws RemoteException;
    boolean ForceLoginIm() throws RemoteException;
    /**
     * NativeClient's counterpart is spelled sendSingleMsg and passes every argument to the engine
     * in the same order; its callback is typed to receive the sent Message.
     */
    boolean SendSingleMsg(String from, String to, String content, String sysMsgId, String clientMsgId, int sysTypeId, ISendMessageCallback clientMsgIdCallback) throws RemoteException;
    boolean SyncMultiUserOneSingleMsg(String maxMsgId, ISyncMessageCallback syncMessageCallback) throws RemoteException;
    boolean SyncMultiSingleMsg(String possess, String possessCount, String fromId, long length, ISyncMessageCallback syncMessageCallback) throws RemoteException;
    boolean GetNoReadSigMsg(IGetNoReadSigMsgCallback callback) throws RemoteException;
    boolean SetSigMsgReadStatus(String userId, String sessionId, boolean groundId, ICallback callback) throws RemoteException;
    boolean CreateGroup(String memberIds, IGroupCallback groupCallback) throws RemoteException;
    boolean InviteToGroup(String groupId, int version, String memberIds, IGroupMemberOperationCallback callback) throws RemoteException;
    boolean ExitGroup(String groupId, int version, IGroupCallback callback) throws RemoteException;
    boolean KickGroupMember(String groupId, int version, String memberIds, IGroupMemberOperationCallback callback) throws RemoteException;
    boolean ModifyGroupInfo(String groupId, int version, String propertyType, ICallback callback) throws RemoteException;
    boolean SyncGroupList(int version, IGroupListCallback callback) throws RemoteException;
    boolean SyncGroupMemberByNum(String groupId, int version, long beginIndex, long syncNum, IGroupMemberListCallback callback) throws RemoteException;
    boolean SyncGroupMemberList(String GroupImId, int groupVersion, long memberVersion, IGroupMemberListCallback callback) throws RemoteException;
    boolean GetGroupInfo(int maxGroupVersion, long maxMsgId, String groupImId, IGroupListCallback callback) throws RemoteException;
    boolean GetAnonymous(String nickName, IGetAnonymousCallback callback) throws RemoteException;
    /**
     * NativeClient's counterpart is spelled sendGroupMsg; unlike SendSingleMsg there is no client
     * message id, and nickName is the first value handed to the engine after the sequence number.
     */
    boolean SendGroupMsg(String nickName, String groupImId, int groupVersion, String content, String sysMsgId, int sysTypeId, ISendMessageCallback clientMsgIdCallback) throws RemoteException;
    boolean SyncMultiGroupOneMsg(int possess, String possessCount, ISyncGroupChatCallback callback) throws RemoteException;
    boolean SyncMultiGroupMsg(int possess, String possessCount, String fromId, long length, ISyncGroupChatCallback callback) throws RemoteException;
    boolean GetNoReadGroupMsg(int version, IGroupListCallback callback) throws RemoteException;
    boolean SetGroupMsgReadStatus(String groupId, int groupVersion, boolean sorupKind, ISetGroupMsgReadCallback callback) throws RemoteException;
    boolean SyncOneGroupMultiSysMsg(long index, String msgId, long msgKind, long beginIndex, long syncNum, ISyncSysMsgCallback syncList) throws RemoteException;
    boolean SyncOneGroupMultiSysMsgByType(long index, long sysTypeId, String msgId, long msgKind, long beginIndex, long syncNum, ISyncSysMsgCallback syncResult) throws RemoteException;
    boolean SyncMultiGroupOneSysMsgByMsgid(String msgId, ISyncSysMsgCallback callback) throws RemoteException;
    boolean GetSysMsgGroupList(String msgId, IGetSysMsgGroupListCallback callback) throws RemoteException;
    boolean GetSysMsgTypeList(String msgId, IGetSysMsgTypeListCallback callback) throws RemoteException;
    /**
     * One of several calls with no callback parameter, with GetLocalHistorySigMsgByMsgKind,
     * SetMobileDevInfo, UploadAppLog, SyncMultiHGroupMsgByMsgKind, GetHelperMsgReadStatusByMsgid,
     * DeleteFailedSigMsg, DeleteFailedGroupMsg and TransportTech. NativeClient registers nothing
     * for them, so any answer the engine sends has no per-request callback to reach.
     */
    boolean GetSysMsgTypeListByGroup(String groupId) throws RemoteException;
    boolean GetSysMsgTypeInfoListByGroup(String groupId, ISysMsgTypeCallback callback) throws RemoteException;
    boolean SetSysMsgReadStatusByMsgid(long sysTypeId, int index, String sysId, ICallback callback) throws RemoteException;
    boolean SetSysMsgReadStatusByGroup(long group, ICallback callback) throws RemoteException;
    boolean SetOtherCorpFolderSessionTopStatus(long otherCorpFolderTop, ICallback callback) throws RemoteException;
    /**
     * The parameters have mixed types; NativeClient reorders them for the engine as myid (turned
     * into text), fromid, MsgId, Type, then PossessCount parsed to a long, where a non-numeric
     * count becomes 0.
     */
    boolean GetLocalHistorySigMsgByMsgKind(String fromid, String MsgId, String PossessCount, long myid, int Type) throws RemoteException;
    boolean SearchLocalSigMsg(String friendId, String keyWord, String msgId, long index, String count, ISyncMessageCallback syncMessageCallback) throws RemoteException;
    boolean SearchLocalGroupMsg(String groupId, String keyWord, long index, String count, ISyncGroupChatCallback syncGroupChatCallback) throws RemoteException;
    boolean SyncMultiSingleMsgByPage(String userId, String peerId, String msgId, long seqNum, long pageSize, ISyncMessageCallback syncMessageCallback) throws RemoteException;
    boolean SyncMultiGroupMsgByPage(int version, String msgId, String extra, long sessionId, long pageSize, ISyncGroupChatCallback syncGroupChatCallback) throws RemoteException;
    /**
     * ClearGroupMsg, ClearSigMsg and ForceDisconnect are answered by the engine directly:
     * NativeClient uses no sequence number for them and returns false when the engine is not
     * loaded.
     */
    boolean ClearGroupMsg(String msgId) throws RemoteException;
    boolean ClearSigMsg(String msgId, String extra) throws RemoteException;
    boolean GetSession(IGetSessionsCallback resultCallback) throws RemoteException;
    boolean GetCorpSessionList(IGetSessionsCallback resultCallback) throws RemoteException;
    boolean GetSessionByPage(long index, long count, long group, IGetSessionsCallback resultCallback) throws RemoteException;
    boolean DeleteSingleChatSession(String userId, String sessId, ICallback callback) throws RemoteException;
    boolean DeleteGroupChatSession(String userId, ICallback callback) throws RemoteException;
    boolean DeleteSysMsgSession(long msgType, ICallback callback) throws RemoteException;
    boolean ForceDisconnect() throws RemoteException;
    boolean SyncRangeGroupMsgRetByPage(String msgId, int version, String index, String length, long syncNum, ISyncGroupChatCallback syncGroupChatCallback) throws RemoteException;
    boolean InitLocalSingleMsgData(String fromId, String toId, long total, String msgId, InitLocalDataResultCallback callback) throws RemoteException;
    boolean GetLocalSingleMsgByPageIndex(String userId, String peerId, long pageIndex, IGetLocalChatCallback callback) throws RemoteException;
    boolean InitLocalGroupMsgData(String groupImId, long groupVer, String maxGroupMsgId, InitLocalDataResultCallback callback) throws RemoteException;
    boolean GetLocalGroupMsgByPageIndex(String groupId, int version, long pageIndex, IGetGroupChatCallback callback) throws RemoteException;
    boolean GetLocalSingleMsgPageIndexByMsgid(String userId, String peerId, String msgId, IGetPageIndexCallback callback) throws RemoteException;
    boolean GetLocalGroupMsgPageIndexByMsgid(String groupId, String msgId, IGetPageIndexCallback callback) throws RemoteException;
    boolean GetLocalHistorySingleMsg(String userId, String MsgId, String PossessCount, String myid, long Type, ISyncMessageCallback syncMessageCallback) throws RemoteException;
    boolean GetLocalHistoryGroupMsg(String MsgId, int PossessCount, String fromid, String myid, long Type, ISyncGroupChatCallback syncGroupChatCallback) throws RemoteException;
    boolean GetLocalHistorySysMsgByGroup(long possess, String possessCount, long count, long maxMsgId, long maxKind, ISyncSysMsgCallback callback) throws RemoteException;
    boolean GetLocalHistorySysMsgByGroupType(long possess, int possessKind, String count, long sysTypeId, long maxMsgId, long maxKind, ISyncSysMsgCallback callback) throws RemoteException;
    boolean WithdrawSingleMsg(String userId, String sessionId, String msgId, String version, String possessCount, ICallback callback) throws RemoteException;
    boolean WithdrawGroupMsg(String userId, int version, String groupId, String oldGroupId, String seqNum, ICallback callback) throws RemoteException;
    boolean IsGroupMember(String groupId, int groupVersion, IGroupListCallback callback) throws RemoteException;
    boolean ModifyGroupAvatar(String userId, int version, String groupId, IGroupCallback callback) throws RemoteException;
    boolean SetSingleChatSessionTopStatus(String userId, String sessId, long nSessionTop, ICallback callback) throws RemoteException;
    boolean SetGroupChatSessionTopStatus(String userId, long nSessionTop, ICallback callback) throws RemoteException;
    boolean SetSysMsgSessionTopStatus(long userId, long nSessionTop, ICallback callback) throws RemoteException;
    boolean SetSysMsgUnReadStatusByMsgid(long userId, int nSessionTop, String sessId, ISysMsgMarkUnReadByMsgIdCallback callback) throws RemoteException;
    boolean SetMobileDevInfo(String imei) throws RemoteException;
    boolean UploadAppLog(String serverUrl, long identifyClient, String corpId, String userId, long uploadInitVersion, String userToken) throws RemoteException;
    boolean SetSigMsgReadStatusByMsgid(String userId, String sessId, String msgId, ICallback callback) throws RemoteException;
    boolean GetSigMsgReadStatusByMsgid(String userId, String sessId, String msgId, String version, ISyncMessageCallback syncMessageCallback) throws RemoteException;
    boolean SetGroupMsgReadStatusByMsgid(String userId, String sessId, ISetGroupMsgReadCallback callback) throws RemoteException;
    boolean GetGroupMsgReadStatusByMsgid(String userId, String sessId, String groupId, IGetGroupMsgReadStatusCallback callback) throws RemoteException;
    boolean GetGroupMsgReadDetailByMsgid(String userId, String sessId, IGroupMsgReadDetailCallback callback) throws RemoteException;
    boolean GetGroupOperNote(String userId, int total, long sessId, IGetGroupOperNoteCallback callback) throws RemoteException;
    boolean SetSingleMsgRemindCfg(String userId, String groupId, long groupChatRemindOn, ICallback callback) throws RemoteException;
    boolean SetGroupMsgRemindCfg(String userId, long groupId, long groupChatRemindOn, ICallback callback) throws RemoteException;
    boolean SetSysMsgRemindCfg(long userId, int groupId, long groupChatRemindOn, ICallback callback) throws RemoteException;
    boolean GetMsgRemindCfg(IGetMsgRemindCfgCallback callback) throws RemoteException;
    boolean SetMsgRemindTimeCfg(long year, long month, long day, long userId, long nSessionTop, ICallback callback) throws RemoteException;
    boolean SetSigTaskSysMsgRemindCfg(long userId, int serId, String sessId, long status, ICallback callback) throws RemoteException;
    boolean GetSigTaskSysMsgRemindCfg(long userId, int serId, String sessId, IGetSigTaskSysMsgRemindCfgCallback callback) throws RemoteException;
    boolean SyncMultiHGroupMsgByPage(String userId, String msgId, long pageNum, long pageSize, ISyncGroupChatCallback syncGroupChatCallback) throws RemoteException;
    boolean SyncRangeHGroupMsgRetByPage(String userId, String msgId, String pageNum, long seqNo, ISyncGroupChatCallback syncGroupChatCallback) throws RemoteException;
    boolean GetHGroupInfo(String groupId, IGroupListCallback callback) throws RemoteException;
    boolean ReplyHelperMsg(String userId, String sessId, String msgId, int version, ISendMessageCallback callback) throws RemoteException;
    boolean AskHelperMsg(String userId, String sessId, int msgId, ISendMessageCallback callback) throws RemoteException;
    boolean SyncHGroupMemberList(String groupId, boolean isHGroup, IGroupMemberListCallback callback) throws RemoteException;
    boolean SyncMultiHGroupMsg(String userId, String msgId, long pageNum, ISyncGroupChatCallback callback) throws RemoteException;
    /**
     * NativeClient passes msgId before userId and msgKind before pageNum to the engine, an order
     * different from this signature.
     */
    boolean SyncMultiHGroupMsgByMsgKind(String userId, String msgId, long pageNum, int msgKind) throws RemoteException;
    boolean ExitHGroup(String groupId, ICallback callback) throws RemoteException;
    boolean GetCustomGroupSession(IGetSessionsCallback callback) throws RemoteException;
    boolean SetHGroupMsgReadStatus(String userId, boolean isRead, ISetGroupMsgReadCallback callback) throws RemoteException;
    boolean InviteToHGroup(String userId, String sessId, IGroupMemberOperationCallback callback) throws RemoteException;
    boolean DeleteHGroupChatSession(String userId, ICallback callback) throws RemoteException;
    boolean SetHGroupMsgRemindCfg(String userId, long groupChatRemindOn, ICallback callback) throws RemoteException;
    boolean SetHGroupChatSessionTopStatus(String userId, long nSessionTop, ICallback callback) throws RemoteException;
    boolean GetLocalHistoryHGroupMsg(String userId, String msgId, String PossessCount, long version, ISyncGroupChatCallback callback) throws RemoteException;
    boolean SyncUserInfo(String syncIdString, ISyncUserInfoCallback callback) throws RemoteException;
    boolean SyncCorpInfo(String groupImId, ISyncCorpInfoCallback callback) throws RemoteException;
    boolean SetHGroupMsgReadStatusByMsgid(String userId, String sessId, ICallback callback) throws RemoteException;
    boolean GetHGroupMsgReadStatusByMsgid(String userId, String sessId, String version, IGetGroupMsgReadStatusCallback callback) throws RemoteException;
    boolean GetHGroupMsgReadDetailByMsgid(String userId, String sessId, IGroupMsgReadDetailCallback callback) throws RemoteException;
    boolean SetHelperMsgReadStatusByMsgid(String msgId, ICallback callback) throws RemoteException;
    boolean GetHelperMsgReadStatusByMsgid(String userId, String msgId) throws RemoteException;
    boolean WithdrawHelperMsg(String userId, String version, String leftJsonObject, ICallback callback) throws RemoteException;
    boolean WithdrawHGroupMsg(String userId, String version, String msgId, String leftJsonObject, ICallback callback) throws RemoteException;
    boolean SendGroupMsgAtInfo(String userId, int version, String msgId, String leftJsonObject, ICallback callback) throws RemoteException;
    boolean SaveFailedSigMsg(String sendId, String toId, String msgId, String rawContent, long msgTime, ICallback callback) throws RemoteException;
    boolean SaveFailedGroupMsg(String sendId, String msgId, int groupVer, String rawContent, long msgTime, ICallback callback) throws RemoteException;
    boolean DeleteFailedSigMsg(String msgId, String toId, String sendId) throws RemoteException;
    boolean DeleteFailedGroupMsg(String rawContent, String msgTime, long groupVer) throws RemoteException;
    boolean SetCorpSessionReadStatus(ICallback callback) throws RemoteException;
    /**
     * NativeClient builds the engine query from friendId, channelId parsed to a long, a fixed 0,
     * keyword, and the two times as decimal strings (beginTime 1000 gives "1000").
     */
    boolean SearchMsg(String fromId, long beginTime, long endTime, String keyword, String friendId, String channelId, ISearchMsgCallback callback) throws RemoteException;
    /**
     * In NativeClient, type is parsed to a long (non-numeric gives 0), time becomes a decimal
     * string, and size is passed to the engine ahead of from.
     */
    boolean SearchSession(long time, String keyWord, String type, long from, long size, ISearchSessionCallback resultCallback) throws RemoteException;
    boolean TransportTech(String from) throws RemoteException;
    /**
     * The new id is delivered through callback; NativeClient types that callback as ResultCallback
     * of String.
     */
    boolean GenerateChannelId(IGetChannelIdCallback callback) throws RemoteException;
    /**
     * In NativeClient both listener setters replace a process-wide static field that starts as a
     * Fake implementation, so the last call wins for every caller in the process.
     */
    void setConnectionStatusListener(IConnectionStatusListener listener) throws RemoteException;
    void setReceiveMessageListener(IReceiveMessageListener listener) throws RemoteException;

    /**
     * Abstract: subclasses supply every IHandler method, while Stub only provides the Binder
     * identity and the local lookup.
     */
    abstract class Stub extends Binder implements IHandler {
        /**
         * The same constant is used to attach and to look up, so the lookup in asInterface only
         * succeeds for binders attached under exactly this string.
         */
        private static final String DESCRIPTOR = "com.zalmevel.teams.imlib.IHandler";

        public Stub() {
            // Registers this object with its own Binder under DESCRIPTOR; without it
            // queryLocalInterface finds nothing and asInterface returns null even for a stub in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHandler asInterface(IBinder obj) {
            // A null binder yields null, so callers must check the result before use.
            if (obj == null) {
                return null;
            }
            // Per the Android Binder contract, queryLocalInterface returns an object only when the
            // binder lives in this process and was attached under the same descriptor; for a
            // binder from another process it returns null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test also turns any object of the wrong type into null instead of a
            // ClassCastException.
            if (iin instanceof IHandler) {
                return (IHandler) iin;
            }
            // A binder from another process ends here and yields null rather than a marshalling
            // wrapper.
            return null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so the object handed to clients and the
            // implementation are the same instance.
            return this;
        }
    }
}
