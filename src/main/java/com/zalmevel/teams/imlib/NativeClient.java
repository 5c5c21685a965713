/*
 * Wraps the native IM engine for the rest of the library as one lazily created, process-wide
 * object. The engine is looked up once, on first need, and that outcome is kept; request then
 * pairs each asynchronous call with a fresh sequence number, parks the callback with
 * CallbackHandler under it, and turns a missing engine, a refusal or a thrown error into an
 * immediate onError. A few calls (ids, connection state, settings, clearing, disconnect) skip that
 * path and query the engine directly. setup is the call that initialises CallbackHandler and
 * points the engine at onCallback and its database folder; requests themselves do not check that
 * it ran.
 */
package com.zalmevel.teams.imlib;

import android.content.Context;

import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.im.core.IMEngine;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.callback.IpcLoginCallback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.result.GetGroupChatResult;
import com.zalmevel.teams.imlib.callback.result.GetGroupMsgReadStatusResult;
import com.zalmevel.teams.imlib.callback.result.GetLocalChatResult;
import com.zalmevel.teams.imlib.callback.result.GetPageIndexResult;
import com.zalmevel.teams.imlib.callback.result.GetSigMsgReadStatusResult;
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
import com.zalmevel.teams.imlib.module.SingleChatUnreadCount;
import com.zalmevel.teams.imlib.module.SysGroup;
import com.zalmevel.teams.imlib.module.SysMsgRemindCfg;
import com.zalmevel.teams.imlib.module.SysType;
import com.zalmevel.teams.imlib.module.UserDetail;
import com.zalmevel.teams.imlib.module.UserStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Java side of the IM engine (IMEngine, the native etimsdk library). Each request registers its
 * callback with CallbackHandler under a new sequence number and hands that number to the engine;
 * the engine answers later with a JSON text through {@link #onCallback(String)}, which
 * CallbackHandler gives to the parser of its callback type. When the engine cannot be loaded or
 * refuses a request, the callback gets the error at once and the method returns false.
 */
public class NativeClient {
    /**
     * Also the name handed to the engine together with this object in SetPublicCallback, besides
     * being the log tag.
     */
    public static final String TAG = "NativeClient";

    /**
     * The error given to callbacks while the native engine is not loaded.
     */
    public static final ErrorMsg ENGINE_UNAVAILABLE = new ErrorMsg(-1009, "IM 引擎不可用");

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built object.
     */
    private static volatile NativeClient sInstance;
    /**
     * Both listeners are static and start as Fake implementations, so the getters return a
     * non-null listener until a setter stores something else.
     */
    private static IConnectionStatusListener sConnectionStatusListener = new FakeConnectStatusListener();
    private static IReceiveMessageListener sReceiveMessageListener = new FakeMessageListener();

    /**
     * Seeded from the clock: the last five decimal digits of the current millisecond time, times
     * 1000. Example: at a time ending in 12345 ms the seed is 12,345,000 and the first request
     * gets 12,345,001. The seed lies between 0 and 99,999,000, and incrementAndGet gives each
     * concurrent request its own number.
     */
    private final AtomicLong mSeq = new AtomicLong(System.currentTimeMillis() % 100000L * 1000L);
    /**
     * Both engine fields are read and written only inside the synchronized getEngine; mEngine
     * stays null when loading failed.
     */
    private IMEngine mEngine;
    private boolean mEngineLoadTried;

    /**
     * One engine call bound to its sequence number; it returns true when the engine took the
     * request. Every lambda given to request passes seq as the engine's first argument.
     */
    private interface EngineCall {
        boolean call(IMEngine engine, long seq);
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private NativeClient() {
    }

    /**
     * The unlocked first test skips the lock once the instance exists; the second test inside the
     * lock stops two racing threads from each building one.
     */
    public static NativeClient getInstance() {
        if (sInstance == null) {
            synchronized (NativeClient.class) {
                if (sInstance == null) {
                    sInstance = new NativeClient();
                }
            }
        }
        return sInstance;
    }

    public static IConnectionStatusListener getConnectionStatusListener() {
        return sConnectionStatusListener;
    }

    public static IReceiveMessageListener getReceiveMessageListener() {
        return sReceiveMessageListener;
    }

    /**
     * Loads the engine, registers this object for its answers and starts the IM client. Returns
     * false when the native library is missing or refuses to start.
     */
    public boolean setup(Context context, String account, String userId, String coprId, String deviceId, String imei) {
        // Runs before the engine lookup, so CallbackHandler gets the context even when setup then
        // returns false.
        CallbackHandler.init(context);
        IMEngine engine = getEngine();
        if (engine == null) {
            return false;
        }
        // Registered before InitImClient, so anything the engine reports while starting already
        // has onCallback to go to.
        engine.SetPublicCallback(this, TAG);
        // The engine's database folder is the parent of the app's path for a database named
        // etimsdk, that is, the app's databases directory.
        engine.SetDataBasePath(context.getDatabasePath("etimsdk").getParent());
        // account fills two of the engine's parameters, coprId is parsed to a long (non-numeric or
        // null gives 0) and three positions get empty strings; the engine's own result becomes
        // setup's result.
        return engine.InitImClient(account, toLong(coprId), userId, account, "", "", deviceId, imei, "");
    }

    /**
     * Called by the engine with each answer and notification (a JSON text carrying imcbtype).
     */
    public void onCallback(String json) {
        CallbackHandler.handle(json);
    }

    /**
     * Synchronized so concurrent first callers cause only one load attempt and all see the same
     * outcome.
     */
    private synchronized IMEngine getEngine() {
        if (!mEngineLoadTried) {
            // Set before trying, so a failed load is not retried: every later call returns the
            // cached null without touching IMEngine again.
            mEngineLoadTried = true;
            try {
                mEngine = IMEngine.getInstance();
            } catch (Throwable e) {
                // UnsatisfiedLinkError or NoClassDefFoundError: libetimsdk is not on this device.
                WLog.e(TAG, "IM engine not loaded: " + e);
                mEngine = null;
            }
        }
        return mEngine;
    }

    /**
     * Shared path for every asynchronous wrapper. With the engine loaded and call returning true,
     * the callback stays registered under the new seq and true comes back. If call returns false
     * or throws, the registration is removed and the callback gets ErrorMsg.IPC_DISCONNECT. With
     * no engine, no number is taken and the callback gets ENGINE_UNAVAILABLE.
     */
    private boolean request(Object callback, EngineCall call) {
        IMEngine engine = getEngine();
        if (engine != null) {
            // A number is drawn only when the engine exists, so failed lookups leave the sequence
            // untouched.
            long seq = mSeq.incrementAndGet();
            if (callback != null) {
                // Registered before the engine call, so an answer that comes back before call
                // returns still finds its callback; a null callback registers nothing.
                CallbackHandler.registerCallback(seq, callback);
            }
            boolean sent;
            try {
                // Throwable covers native and runtime errors alike; any of them counts as a
                // refused request.
                sent = call.call(engine, seq);
            } catch (Throwable e) {
                WLog.e(TAG, "IM engine call failed: " + e);
                sent = false;
            }
            if (sent) {
                return true;
            }
            // Removes the entry for a request the engine never took, so the callback is not left
            // registered under a number no answer will carry.
            CallbackHandler.unregisterCallback(seq);
        }
        // The callback hears about the failure synchronously, on the caller's thread, before
        // request returns false.
        fail(callback, engine == null ? ENGINE_UNAVAILABLE : ErrorMsg.IPC_DISCONNECT);
        return false;
    }

    /**
     * Reports errorMsg by the callback's type. ResultCallback is checked first, so an object of
     * both kinds gets onError once, as a ResultCallback; null or any other type gets nothing.
     */
    @SuppressWarnings("rawtypes")
    private static void fail(Object callback, ErrorMsg errorMsg) {
        if (callback instanceof ResultCallback) {
            ((ResultCallback) callback).onError(errorMsg);
        } else if (callback instanceof Callback) {
            ((Callback) callback).onError(errorMsg);
        }
    }

    /**
     * Lenient parse for ids that arrive as text: "42" gives 42, while null, "12a" or a value
     * beyond the long range such as "9223372036854775808" give 0, since the NumberFormatException
     * is caught.
     */
    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * With no engine these three return an empty string instead of calling anything; no callback
     * or sequence number is involved.
     */
    public String GetCliMsgId() {
        IMEngine engine = getEngine();
        return engine == null ? "" : engine.GetCliMsgId();
    }

    public String GetMaxMsgId() {
        IMEngine engine = getEngine();
        return engine == null ? "" : engine.GetMaxMsgId();
    }

    public String GetMinMsgId() {
        IMEngine engine = getEngine();
        return engine == null ? "" : engine.GetMinMsgId();
    }

    /**
     * False covers both a missing engine and a disconnected one.
     */
    public boolean IsConnected() {
        IMEngine engine = getEngine();
        return engine != null && engine.IsConnected();
    }

    public boolean OnAppNetworkChange(long status, String netType, String ip, String mac, String apnName, long radioId) {
        IMEngine engine = getEngine();
        // netType is parsed to a long (non-numeric gives 0) and radioId goes over as a decimal
        // string, so 3 becomes "3"; the final engine argument is always 0.
        return engine != null && engine.OnAppNetworkChange(status, toLong(netType), ip, mac, apnName, String.valueOf(radioId), 0);
    }

    public boolean setDebug(boolean isDebug) {
        IMEngine engine = getEngine();
        // The debug flag is handed to the engine's ShowLog.
        return engine != null && engine.ShowLog(isDebug);
    }

    public boolean SetHttpHost(String httpHost) {
        IMEngine engine = getEngine();
        return engine != null && engine.SetHttpHost(httpHost);
    }

    public boolean SetImServerAddr(String host, String ip) {
        IMEngine engine = getEngine();
        return engine != null && engine.SetImServerAddr(host, ip);
    }

    public boolean GetStatus(String userIds, ResultCallback<List<UserStatus>> callback) {
        // userIds goes to the engine as one string; the callback is typed to receive a List of
        // UserStatus.
        return request(callback, (engine, seq) -> engine.GetStatus(seq, userIds));
    }

    public boolean SetDevStatus(long status, long netType, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetDevStatus(seq, status, netType, ""));
    }

    public boolean SetStatusChange(long netType, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetStatusChange(seq, netType));
    }

    public void LoginIm(String domain, String account, String userId, String host, int port, String deviceId, String imei, IpcLoginCallback callback) {
        // The boolean from request is dropped, so the caller learns of a failure only through the
        // callback. Example: host h and port 5000 become "h:5000"; account precedes domain in the
        // engine call, and userId "abc" is sent as 0.
        request(callback, (engine, seq) -> engine.LoginIm(seq, account, domain, host + ":" + port, toLong(userId), deviceId, imei));
    }

    public boolean LogoutIm() {
        // No callback is registered, so a refusal shows only as false.
        return request(null, (engine, seq) -> engine.LogoutIm(seq));
    }

    public boolean ForceLoginIm() {
        return request(null, (engine, seq) -> engine.ForceLoginIm(seq));
    }

    /**
     * Lowercase here, unlike IHandler's SendSingleMsg; the arguments go to the engine in the same
     * order.
     */
    public boolean sendSingleMsg(String from, String to, String content, String sysMsgId, String clientMsgId, int sysTypeId, ResultCallback<Message> callback) {
        return request(callback, (engine, seq) -> engine.SendSingleMsg(seq, from, to, content, sysMsgId, clientMsgId, sysTypeId));
    }

    public boolean SyncMultiUserOneSingleMsg(String maxMsgId, ResultCallback<SyncMessageResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncMultiUserOneSingleMsg(seq, maxMsgId));
    }

    public boolean SyncMultiSingleMsg(String possess, String possessCount, String fromId, long length, ResultCallback<SyncMessageResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncMultiSingleMsg(seq, possess, possessCount, fromId, length));
    }

    public boolean GetNoReadSigMsg(ResultCallback<ArrayList<SingleChatUnreadCount>> callback) {
        return request(callback, (engine, seq) -> engine.GetNoReadSigMsg(seq));
    }

    public boolean SetSigMsgReadStatus(String userId, String sessionId, boolean groundId, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetSigMsgReadStatus(seq, userId, sessionId, groundId));
    }

    public boolean CreateGroup(String memberIds, ResultCallback<Group> callback) {
        // memberIds travels to the engine as one string; the new Group comes back through the
        // callback.
        return request(callback, (engine, seq) -> engine.CreateGroup(seq, memberIds));
    }

    public boolean InviteToGroup(String groupId, int version, String memberIds, ResultCallback<GroupMemberOperationResult> callback) {
        return request(callback, (engine, seq) -> engine.InviteToGroup(seq, groupId, version, memberIds));
    }

    public boolean ExitGroup(String groupId, int version, ResultCallback<Group> callback) {
        return request(callback, (engine, seq) -> engine.ExitGroup(seq, groupId, version));
    }

    public boolean KickGroupMember(String groupId, int version, String memberIds, ResultCallback<GroupMemberOperationResult> callback) {
        return request(callback, (engine, seq) -> engine.KickGroupMember(seq, groupId, version, memberIds));
    }

    public boolean ModifyGroupInfo(String groupId, int version, String propertyType, Callback callback) {
        return request(callback, (engine, seq) -> engine.ModifyGroupInfo(seq, groupId, version, propertyType));
    }

    public boolean SyncGroupList(int version, ResultCallback<ArrayList<Group>> callback) {
        return request(callback, (engine, seq) -> engine.SyncGroupList(seq, version));
    }

    public boolean SyncGroupMemberByNum(String groupId, int version, long beginIndex, long syncNum, ResultCallback<GroupMemberListResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncGroupMemberByNum(seq, groupId, version, beginIndex, syncNum));
    }

    public boolean SyncGroupMemberList(String GroupImId, int groupVersion, long memberVersion, ResultCallback<GroupMemberListResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncGroupMemberList(seq, GroupImId, groupVersion, memberVersion));
    }

    public boolean GetGroupInfo(int maxGroupVersion, long maxMsgId, String groupImId, ResultCallback<ArrayList<Group>> callback) {
        return request(callback, (engine, seq) -> engine.GetGroupInfo(seq, maxGroupVersion, maxMsgId, groupImId));
    }

    public boolean GetAnonymous(String nickName, ResultCallback<Anonymous> callback) {
        return request(callback, (engine, seq) -> engine.GetAnonymous(seq, nickName));
    }

    public boolean sendGroupMsg(String nickName, String groupImId, int groupVersion, String content, String sysMsgId, int sysTypeId, ResultCallback<Message> callback) {
        return request(callback, (engine, seq) -> engine.SendGroupMsg(seq, nickName, groupImId, groupVersion, content, sysMsgId, sysTypeId));
    }

    public boolean SyncMultiGroupOneMsg(int possess, String possessCount, ResultCallback<SyncGroupChatResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncMultiGroupOneMsg(seq, possess, possessCount));
    }

    public boolean SyncMultiGroupMsg(int possess, String possessCount, String fromId, long length, ResultCallback<SyncGroupChatResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncMultiGroupMsg(seq, possess, possessCount, fromId, length));
    }

    public boolean GetNoReadGroupMsg(int version, ResultCallback<ArrayList<Group>> callback) {
        return request(callback, (engine, seq) -> engine.GetNoReadGroupMsg(seq, version));
    }

    public boolean SetGroupMsgReadStatus(String groupId, int groupVersion, boolean sorupKind, ResultCallback<SetGroupMsgReadResult> callback) {
        return request(callback, (engine, seq) -> engine.SetGroupMsgReadStatus(seq, groupId, groupVersion, sorupKind));
    }

    public boolean SyncOneGroupMultiSysMsg(long index, String msgId, long msgKind, long beginIndex, long syncNum, ResultCallback<SyncSysMsgResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncOneGroupMultiSysMsg(seq, index, msgId, msgKind, beginIndex, syncNum));
    }

    public boolean SyncOneGroupMultiSysMsgByType(long index, long sysTypeId, String msgId, long msgKind, long beginIndex, long syncNum, ResultCallback<SyncSysMsgResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncOneGroupMultiSysMsgByType(seq, index, sysTypeId, msgId, msgKind, beginIndex, syncNum));
    }

    public boolean SyncMultiGroupOneSysMsgByMsgid(String msgId, ResultCallback<SyncSysMsgResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncMultiGroupOneSysMsgByMsgid(seq, msgId));
    }

    public boolean GetSysMsgGroupList(String msgId, ResultCallback<List<SysGroup>> callback) {
        return request(callback, (engine, seq) -> engine.GetSysMsgGroupList(seq, msgId));
    }

    public boolean GetSysMsgTypeList(String msgId, ResultCallback<List<SysType>> callback) {
        return request(callback, (engine, seq) -> engine.GetSysMsgTypeList(seq, msgId));
    }

    public boolean GetSysMsgTypeListByGroup(String groupId) {
        // Takes no callback, so nothing is registered under its sequence number and a refusal is
        // reported only by the false result.
        return request(null, (engine, seq) -> engine.GetSysMsgTypeListByGroup(seq, groupId));
    }

    public boolean GetSysMsgTypeInfoListByGroup(String groupId, ResultCallback<SysMsgTypeResult> callback) {
        return request(callback, (engine, seq) -> engine.GetSysMsgTypeInfoListByGroup(seq, groupId));
    }

    public boolean SetSysMsgReadStatusByMsgid(long sysTypeId, int index, String sysId, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetSysMsgReadStatusByMsgid(seq, sysTypeId, index, sysId));
    }

    public boolean SetSysMsgReadStatusByGroup(long group, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetSysMsgReadStatusByGroup(seq, group));
    }

    public boolean SetOtherCorpFolderSessionTopStatus(long otherCorpFolderTop, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetOtherCorpFolderSessionTopStatus(seq, otherCorpFolderTop));
    }

    public boolean SearchLocalSigMsg(String friendId, String keyWord, String msgId, long index, String count, ResultCallback<SyncMessageResult> callback) {
        return request(callback, (engine, seq) -> engine.SearchLocalSigMsg(seq, friendId, keyWord, msgId, index, count));
    }

    public boolean SearchLocalGroupMsg(String groupId, String keyWord, long index, String count, ResultCallback<SyncGroupChatResult> callback) {
        return request(callback, (engine, seq) -> engine.SearchLocalGroupMsg(seq, groupId, keyWord, index, count));
    }

    public boolean SyncMultiSingleMsgByPage(String userId, String peerId, String msgId, long seqNum, long pageSize, ResultCallback<SyncMessageResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncMultiSingleMsgByPage(seq, userId, peerId, msgId, seqNum, pageSize));
    }

    public boolean SyncMultiGroupMsgByPage(int version, String msgId, String extra, long sessionId, long pageSize, GroupMsgMultiCallback callback) {
        // The GroupMsgMultiCallback is registered like any other callback, but on failure fail
        // reports to it only if it is also a ResultCallback or Callback.
        return request(callback, (engine, seq) -> engine.SyncMultiGroupMsgByPage(seq, version, msgId, extra, sessionId, pageSize));
    }

    public boolean ClearGroupMsg(String msgId) {
        // Calls the engine directly without a sequence number or callback, so unlike the request
        // path an exception thrown by the engine is not caught here; false when the engine is not
        // loaded.
        IMEngine engine = getEngine();
        return engine != null && engine.ClearGroupMsg(msgId);
    }

    public boolean ClearSigMsg(String msgId, String extra) {
        IMEngine engine = getEngine();
        return engine != null && engine.ClearSigMsg(msgId, extra);
    }

    public boolean GetSession(ResultCallback<List<IMSession>> callback) {
        return request(callback, (engine, seq) -> engine.GetSession(seq));
    }

    public boolean GetCorpSessionList(ResultCallback<List<IMSession>> callback) {
        return request(callback, (engine, seq) -> engine.GetCorpSessionList(seq));
    }

    public boolean GetSessionByPage(long index, long count, long group, ResultCallback<List<IMSession>> callback) {
        return request(callback, (engine, seq) -> engine.GetSessionByPage(seq, index, count, group));
    }

    public boolean DeleteSingleChatSession(String userId, String sessId, Callback callback) {
        return request(callback, (engine, seq) -> engine.DeleteSingleChatSession(seq, userId, sessId));
    }

    public boolean DeleteGroupChatSession(String userId, Callback callback) {
        return request(callback, (engine, seq) -> engine.DeleteGroupChatSession(seq, userId));
    }

    public boolean DeleteSysMsgSession(long msgType, Callback callback) {
        return request(callback, (engine, seq) -> engine.DeleteSysMsgSession(seq, msgType));
    }

    public boolean ForceDisconnect() {
        // Also bypasses request: the result is the engine's own answer, with no callback involved.
        IMEngine engine = getEngine();
        return engine != null && engine.ForceDisconnect();
    }

    public boolean SyncRangeGroupMsgRetByPage(String msgId, int version, String index, String length, long syncNum, GroupMsgMultiCallback callback) {
        return request(callback, (engine, seq) -> engine.SyncRangeGroupMsgRetByPage(seq, msgId, version, index, length, syncNum));
    }

    public boolean InitLocalSingleMsgData(String fromId, String toId, long total, String msgId, ResultCallback<InitLocalDataResult> callback) {
        return request(callback, (engine, seq) -> engine.InitLocalSingleMsgData(seq, fromId, toId, total, msgId));
    }

    public boolean GetLocalSingleMsgByPageIndex(String userId, String peerId, long pageIndex, ResultCallback<GetLocalChatResult> callback) {
        return request(callback, (engine, seq) -> engine.GetLocalSingleMsgByPageIndex(seq, userId, peerId, pageIndex));
    }

    public boolean InitLocalGroupMsgData(String groupImId, long groupVer, String maxGroupMsgId, ResultCallback<InitLocalDataResult> callback) {
        return request(callback, (engine, seq) -> engine.InitLocalGroupMsgData(seq, groupImId, groupVer, maxGroupMsgId));
    }

    public boolean GetLocalGroupMsgByPageIndex(String groupId, int version, long pageIndex, ResultCallback<GetGroupChatResult> callback) {
        return request(callback, (engine, seq) -> engine.GetLocalGroupMsgByPageIndex(seq, groupId, version, pageIndex));
    }

    public boolean GetLocalSingleMsgPageIndexByMsgid(String userId, String peerId, String msgId, ResultCallback<GetPageIndexResult> callback) {
        return request(callback, (engine, seq) -> engine.GetLocalSingleMsgPageIndexByMsgid(seq, userId, peerId, msgId));
    }

    public boolean GetLocalGroupMsgPageIndexByMsgid(String groupId, String msgId, ResultCallback<GetPageIndexResult> callback) {
        return request(callback, (engine, seq) -> engine.GetLocalGroupMsgPageIndexByMsgid(seq, groupId, msgId));
    }

    public boolean GetLocalHistorySingleMsg(String userId, String MsgId, String PossessCount, String myid, long Type, ResultCallback<SyncMessageResult> callback) {
        return request(callback, (engine, seq) -> engine.GetLocalHistorySingleMsg(seq, userId, MsgId, PossessCount, myid, Type));
    }

    public boolean GetLocalHistoryGroupMsg(String MsgId, int PossessCount, String fromid, String myid, long Type, ResultCallback<SyncGroupChatResult> callback) {
        return request(callback, (engine, seq) -> engine.GetLocalHistoryGroupMsg(seq, MsgId, PossessCount, fromid, myid, Type));
    }

    public boolean GetLocalHistorySysMsgByGroup(long possess, String possessCount, long count, long maxMsgId, long maxKind, ResultCallback<SyncSysMsgResult> callback) {
        return request(callback, (engine, seq) -> engine.GetLocalHistorySysMsgByGroup(seq, possess, possessCount, count, maxMsgId, maxKind));
    }

    public boolean GetLocalHistorySysMsgByGroupType(long possess, int possessKind, String count, long sysTypeId, long maxMsgId, long maxKind, ResultCallback<SyncSysMsgResult> callback) {
        return request(callback, (engine, seq) -> engine.GetLocalHistorySysMsgByGroupType(seq, possess, possessKind, count, sysTypeId, maxMsgId, maxKind));
    }

    public boolean WithdrawSingleMsg(String userId, String sessionId, String msgId, String version, String possessCount, Callback callback) {
        return request(callback, (engine, seq) -> engine.WithdrawSingleMsg(seq, userId, sessionId, msgId, version, possessCount));
    }

    public boolean WithdrawGroupMsg(String userId, int version, String groupId, String oldGroupId, String seqNum, Callback callback) {
        return request(callback, (engine, seq) -> engine.WithdrawGroupMsg(seq, userId, version, groupId, oldGroupId, seqNum));
    }

    public boolean IsGroupMember(String groupId, int groupVersion, ResultCallback<ArrayList<Group>> callback) {
        return request(callback, (engine, seq) -> engine.IsGroupMember(seq, groupId, groupVersion));
    }

    public boolean ModifyGroupAvatar(String userId, int version, String groupId, ResultCallback<Group> callback) {
        return request(callback, (engine, seq) -> engine.ModifyGroupAvatar(seq, userId, version, groupId));
    }

    public boolean SetSingleChatSessionTopStatus(String userId, String sessId, long nSessionTop, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetSingleChatSessionTopStatus(seq, userId, sessId, nSessionTop));
    }

    public boolean SetGroupChatSessionTopStatus(String userId, long nSessionTop, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetGroupChatSessionTopStatus(seq, userId, nSessionTop));
    }

    public boolean SetSysMsgSessionTopStatus(long userId, long nSessionTop, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetSysMsgSessionTopStatus(seq, userId, nSessionTop));
    }

    public boolean SetSysMsgUnReadStatusByMsgid(long userId, int nSessionTop, String sessId, ResultCallback<SysMsgMarkUnReadByMsgIdResult> callback) {
        return request(callback, (engine, seq) -> engine.SetSysMsgUnReadStatusByMsgid(seq, userId, nSessionTop, sessId));
    }

    public boolean SetMobileDevInfo(String imei) {
        // Goes through request with no callback, so it still draws a sequence number and an engine
        // exception is caught and turned into false.
        return request(null, (engine, seq) -> engine.SetMobileDevInfo(seq, imei));
    }

    public boolean UploadAppLog(String serverUrl, long identifyClient, String corpId, String userId, long uploadInitVersion, String userToken) {
        return request(null, (engine, seq) -> engine.UploadAppLog(seq, serverUrl, identifyClient, corpId, userId, uploadInitVersion, userToken));
    }

    public boolean SetSigMsgReadStatusByMsgid(String userId, String sessId, String msgId, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetSigMsgReadStatusByMsgid(seq, userId, sessId, msgId));
    }

    public boolean GetSigMsgReadStatusByMsgid(String userId, String sessId, String msgId, String version, ResultCallback<SyncMessageResult> callback) {
        return request(callback, (engine, seq) -> engine.GetSigMsgReadStatusByMsgid(seq, userId, sessId, msgId, version));
    }

    public boolean SetGroupMsgReadStatusByMsgid(String userId, String sessId, ResultCallback<SetGroupMsgReadResult> callback) {
        return request(callback, (engine, seq) -> engine.SetGroupMsgReadStatusByMsgid(seq, userId, sessId));
    }

    public boolean GetGroupMsgReadStatusByMsgid(String userId, String sessId, String groupId, ResultCallback<GetGroupMsgReadStatusResult> callback) {
        return request(callback, (engine, seq) -> engine.GetGroupMsgReadStatusByMsgid(seq, userId, sessId, groupId));
    }

    public boolean GetGroupMsgReadDetailByMsgid(String userId, String sessId, ResultCallback<GroupMsgReadDetailResult> callback) {
        return request(callback, (engine, seq) -> engine.GetGroupMsgReadDetailByMsgid(seq, userId, sessId));
    }

    public boolean GetGroupOperNote(String userId, int total, long sessId, ResultCallback<List<GroupOp>> callback) {
        return request(callback, (engine, seq) -> engine.GetGroupOperNote(seq, userId, total, sessId));
    }

    public boolean SetSingleMsgRemindCfg(String userId, String groupId, long groupChatRemindOn, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetSingleMsgRemindCfg(seq, userId, groupId, groupChatRemindOn));
    }

    public boolean SetGroupMsgRemindCfg(String userId, long groupId, long groupChatRemindOn, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetGroupMsgRemindCfg(seq, userId, groupId, groupChatRemindOn));
    }

    public boolean SetSysMsgRemindCfg(long userId, int groupId, long groupChatRemindOn, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetSysMsgRemindCfg(seq, userId, groupId, groupChatRemindOn));
    }

    public boolean GetMsgRemindCfg(ResultCallback<List<DisturbSession>> callback) {
        return request(callback, (engine, seq) -> engine.GetMsgRemindCfg(seq));
    }

    public boolean SetMsgRemindTimeCfg(long year, long month, long day, long userId, long nSessionTop, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetMsgRemindTimeCfg(seq, year, month, day, userId, nSessionTop));
    }

    public boolean SetSigTaskSysMsgRemindCfg(long userId, int serId, String sessId, long status, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetSigTaskSysMsgRemindCfg(seq, userId, serId, sessId, status));
    }

    public boolean GetSigTaskSysMsgRemindCfg(long userId, int serId, String sessId, ResultCallback<SysMsgRemindCfg> callback) {
        return request(callback, (engine, seq) -> engine.GetSigTaskSysMsgRemindCfg(seq, userId, serId, sessId));
    }

    public boolean SyncMultiHGroupMsgByPage(String userId, String msgId, long pageNum, long pageSize, GroupMsgMultiCallback callback) {
        return request(callback, (engine, seq) -> engine.SyncMultiHGroupMsgByPage(seq, userId, msgId, pageNum, pageSize));
    }

    public boolean SyncRangeHGroupMsgRetByPage(String userId, String msgId, String pageNum, long seqNo, GroupMsgMultiCallback callback) {
        return request(callback, (engine, seq) -> engine.SyncRangeHGroupMsgRetByPage(seq, userId, msgId, pageNum, seqNo));
    }

    public boolean GetHGroupInfo(String groupId, ResultCallback<ArrayList<Group>> callback) {
        return request(callback, (engine, seq) -> engine.GetHGroupInfo(seq, groupId));
    }

    public boolean ReplyHelperMsg(String userId, String sessId, String msgId, int version, ResultCallback<Message> callback) {
        return request(callback, (engine, seq) -> engine.ReplyHelperMsg(seq, userId, sessId, msgId, version));
    }

    public boolean AskHelperMsg(String userId, String sessId, int msgId, ResultCallback<Message> callback) {
        return request(callback, (engine, seq) -> engine.AskHelperMsg(seq, userId, sessId, msgId));
    }

    public boolean SyncHGroupMemberList(String groupId, boolean isHGroup, ResultCallback<GroupMemberListResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncHGroupMemberList(seq, groupId, isHGroup));
    }

    public boolean SyncMultiHGroupMsg(String userId, String msgId, long pageNum, ResultCallback<SyncGroupChatResult> callback) {
        return request(callback, (engine, seq) -> engine.SyncMultiHGroupMsg(seq, userId, msgId, pageNum));
    }

    public boolean ExitHGroup(String groupId, Callback callback) {
        return request(callback, (engine, seq) -> engine.ExitHGroup(seq, groupId));
    }

    public boolean GetCustomGroupSession(ResultCallback<List<IMSession>> callback) {
        return request(callback, (engine, seq) -> engine.GetCustomGroupSession(seq));
    }

    public boolean SetHGroupMsgReadStatus(String userId, boolean isRead, ResultCallback<SetGroupMsgReadResult> callback) {
        return request(callback, (engine, seq) -> engine.SetHGroupMsgReadStatus(seq, userId, isRead));
    }

    public boolean InviteToHGroup(String userId, String sessId, ResultCallback<GroupMemberOperationResult> callback) {
        return request(callback, (engine, seq) -> engine.InviteToHGroup(seq, userId, sessId));
    }

    public boolean DeleteHGroupChatSession(String userId, Callback callback) {
        return request(callback, (engine, seq) -> engine.DeleteHGroupChatSession(seq, userId));
    }

    public boolean SetHGroupMsgRemindCfg(String userId, long groupChatRemindOn, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetHGroupMsgRemindCfg(seq, userId, groupChatRemindOn));
    }

    public boolean SetHGroupChatSessionTopStatus(String userId, long nSessionTop, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetHGroupChatSessionTopStatus(seq, userId, nSessionTop));
    }

    public boolean GetLocalHistoryHGroupMsg(String userId, String msgId, String PossessCount, long version, ResultCallback<SyncGroupChatResult> callback) {
        return request(callback, (engine, seq) -> engine.GetLocalHistoryHGroupMsg(seq, userId, msgId, PossessCount, version));
    }

    public boolean SyncUserInfo(String syncIdString, ResultCallback<List<UserDetail>> callback) {
        return request(callback, (engine, seq) -> engine.SyncUserInfo(seq, syncIdString));
    }

    public boolean SyncCorpInfo(String groupImId, ResultCallback<List<CorpInfo>> callback) {
        return request(callback, (engine, seq) -> engine.SyncCorpInfo(seq, groupImId));
    }

    public boolean SetHGroupMsgReadStatusByMsgid(String userId, String sessId, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetHGroupMsgReadStatusByMsgid(seq, userId, sessId));
    }

    public boolean GetHGroupMsgReadStatusByMsgid(String userId, String sessId, String version, ResultCallback<GetGroupMsgReadStatusResult> callback) {
        return request(callback, (engine, seq) -> engine.GetHGroupMsgReadStatusByMsgid(seq, userId, sessId, version));
    }

    public boolean GetHGroupMsgReadDetailByMsgid(String userId, String sessId, ResultCallback<GroupMsgReadDetailResult> callback) {
        return request(callback, (engine, seq) -> engine.GetHGroupMsgReadDetailByMsgid(seq, userId, sessId));
    }

    public boolean SetHelperMsgReadStatusByMsgid(String msgId, Callback callback) {
        return request(callback, (engine, seq) -> engine.SetHelperMsgReadStatusByMsgid(seq, msgId));
    }

    public boolean WithdrawHelperMsg(String userId, String version, String leftJsonObject, Callback callback) {
        return request(callback, (engine, seq) -> engine.WithdrawHelperMsg(seq, userId, version, leftJsonObject));
    }

    public boolean WithdrawHGroupMsg(String userId, String version, String msgId, String leftJsonObject, Callback callback) {
        return request(callback, (engine, seq) -> engine.WithdrawHGroupMsg(seq, userId, version, msgId, leftJsonObject));
    }

    public boolean SendGroupMsgAtInfo(String userId, int version, String msgId, String leftJsonObject, Callback callback) {
        return request(callback, (engine, seq) -> engine.SendGroupMsgAtInfo(seq, userId, version, msgId, leftJsonObject));
    }

    public boolean SaveFailedSigMsg(String sendId, String toId, String msgId, String rawContent, long msgTime, Callback callback) {
        return request(callback, (engine, seq) -> engine.SaveFailedSigMsg(seq, sendId, toId, msgId, rawContent, msgTime));
    }

    public boolean SaveFailedGroupMsg(String sendId, String msgId, int groupVer, String rawContent, long msgTime, Callback callback) {
        return request(callback, (engine, seq) -> engine.SaveFailedGroupMsg(seq, sendId, msgId, groupVer, rawContent, msgTime));
    }

    /**
     * Unlike the SaveFailed calls, both delete calls take no callback, so only the boolean tells
     * whether the engine took them.
     */
    public boolean DeleteFailedSigMsg(String msgId, String toId, String sendId) {
        return request(null, (engine, seq) -> engine.DeleteFailedSigMsg(seq, msgId, toId, sendId));
    }

    public boolean DeleteFailedGroupMsg(String rawContent, String msgTime, long groupVer) {
        return request(null, (engine, seq) -> engine.DeleteFailedGroupMsg(seq, rawContent, msgTime, groupVer));
    }

    public boolean SetCorpSessionReadStatus(Callback callback) {
        return request(callback, (engine, seq) -> engine.SetCorpSessionReadStatus(seq));
    }

    public boolean TransportTech(String from) {
        return request(null, (engine, seq) -> engine.TransportTech(seq, from));
    }

    public boolean GenerateChannelId(ResultCallback<String> callback) {
        // The new id comes back as a String through the callback.
        return request(callback, (engine, seq) -> engine.GenerateChannelId(seq));
    }

    public void setConnectionStatusListener(IConnectionStatusListener listener) {
        // Static field, so the listener is shared by every caller in the process and the last
        // setter wins; null is stored as given and later returned by getConnectionStatusListener.
        sConnectionStatusListener = listener;
    }

    public void setReceiveMessageListener(IReceiveMessageListener listener) {
        // Replaces the FakeMessageListener default for the whole process in the same way.
        sReceiveMessageListener = listener;
    }
    public boolean GetLocalHistorySigMsgByMsgKind(String fromid, String MsgId, String PossessCount, long myid, int Type) {
        // Arguments are reordered and retyped for the engine: myid becomes text, then fromid,
        // MsgId and Type, and PossessCount parsed to a long ("20" gives 20, non-numeric gives 0).
        return request(null, (engine, seq) -> engine.GetLocalHistorySigMsgByMsgKind(seq, String.valueOf(myid), fromid, MsgId, Type, toLong(PossessCount)));
    }

    public boolean SyncMultiHGroupMsgByMsgKind(String userId, String msgId, long pageNum, int msgKind) {
        // msgId is passed before userId and msgKind before pageNum, unlike this method's parameter
        // order.
        return request(null, (engine, seq) -> engine.SyncMultiHGroupMsgByMsgKind(seq, msgId, userId, msgKind, pageNum));
    }

    public boolean GetHelperMsgReadStatusByMsgid(String userId, String msgId) {
        // No callback; only the boolean tells whether the engine took the request.
        return request(null, (engine, seq) -> engine.GetHelperMsgReadStatusByMsgid(seq, userId, msgId));
    }

    public boolean SearchMsg(String fromId, long beginTime, long endTime, String keyword, String friendId, String channelId, ResultCallback<SearchMsgResult> callback) {
        // The engine receives friendId, channelId parsed to a long, a fixed 0, keyword and the two
        // times as decimal strings, so a beginTime of 1700 becomes "1700".
        return request(callback, (engine, seq) -> engine.SearchMsg(seq, friendId, toLong(channelId), 0, keyword, String.valueOf(beginTime), String.valueOf(endTime)));
    }

    public boolean SearchSession(long time, String keyWord, String type, long from, long size, ResultCallback<RawSearchSessionResult> callback) {
        // type is parsed to a long (non-numeric gives 0), time becomes a decimal string, and size
        // is passed to the engine ahead of from.
        return request(callback, (engine, seq) -> engine.SearchSession(seq, toLong(type), String.valueOf(time), keyWord, size, from));
    }
}
