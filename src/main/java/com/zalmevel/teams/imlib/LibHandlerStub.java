/*
 * Exposes the IHandler binder interface on the service side by forwarding each call to
 * NativeClient with its arguments unchanged; initImClient also supplies the stored Context. Calls
 * without a callback return NativeClient's boolean directly. Calls with a callback first wrap the
 * caller's IPC callback in a local adapter (a ResultCallback, Callback, IpcLoginCallback or
 * GroupMsgMultiCallback) that relays the native success value or ErrorMsg. Nearly every adapter
 * skips a null callback and catches what the remote call throws, printing the stack trace, so a
 * failing or departed caller does not raise into the code that reports the result. Eight private
 * static adapter classes hold the relay logic that several methods share, while one-off relays are
 * written inline with the same shape.
 */
package com.zalmevel.teams.imlib;

import android.content.Context;
import android.os.RemoteException;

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
 * IHandler 的服务端实现，所有调用转交给 NativeClient 处理。
 */
public class LibHandlerStub extends IHandler.Stub {
    /**
     * Log tag. It is public and static because the static nested adapters have no outer instance;
     * DefaultGroupListCallback reads it when it calls WLog.d.
     */
    public static final String TAG = "LibHandlerStub";
    /**
     * Read only by initImClient, which hands it to NativeClient.setup; no other method here
     * touches the context.
     */
    private Context mContext;
    /**
     * The target of every forwarded call. It is assigned once in the constructor from
     * NativeClient.getInstance() and never reassigned here, so every call on this stub reaches the
     * same client object.
     */
    private NativeClient mClient;

    /**
     * Construction does no native setup. The client learns the account, user, corp and device
     * identity only when a caller invokes initImClient, which forwards them through setup.
     */
    public LibHandlerStub(Context context) {
        this.mContext = context;
        this.mClient = NativeClient.getInstance();
    }

    /**
     * 初始化im client  ,需要在第一次连接im server 之前调用
     * @param account
     * @param userId
     * @param coprId
     * @param deviceId
     * @param imei
     * @return
     */
    @Override
    public boolean initImClient(String account, String userId, String coprId, String deviceId, String imei) {
        // This is the only use of mContext. The five identity strings go to setup in the order
        // they were received, and setup's boolean goes back to the remote caller as the
        // initialisation result.
        return mClient.setup(this.mContext, account, userId, coprId, deviceId, imei);
    }

    /**
     * 获取本地自增ID
     * @return
     */
    @Override
    public String GetCliMsgId() {
        // The id is produced by NativeClient on each call; this stub caches nothing, so two calls
        // may return different values if the client increments its counter.
        return mClient.GetCliMsgId();
    }

    /**
     * 返回本地存储的最大MsgId
     * @return
     */
    @Override
    public String GetMaxMsgId() {
        // The id crosses the binder as a String, exactly as NativeClient formats it; no parsing or
        // numeric conversion happens at this layer.
        return mClient.GetMaxMsgId();
    }

    /**
     * 返回本地存储的最小MsgId
     * @return
     */
    @Override
    public String GetMinMsgId() {
        // This is the counterpart of GetMaxMsgId and is likewise a plain synchronous pass-through
        // with no callback.
        return mClient.GetMinMsgId();
    }

    /**
     * 返回是否已连接im server
     * @return
     */
    @Override
    public boolean IsConnected() {
        // The answer comes synchronously from NativeClient's current state and returns on the same
        // binder transaction; no callback or listener is involved.
        return mClient.IsConnected();
    }

    /**
     * 网络发生变化时 调用此接口
     * @param status  1 连接    2 断开
     * @param netType 1 WIFI   2 2G  3 3G  4 4G
     * @param ip
     * @param mac
     * @param apnName
     * @param radioId 小区Id， wifi则传0
     * @return  true 成功  否则 false
     */
    @Override
    public boolean OnAppNetworkChange(long status, String netType, String ip, String mac, String apnName, long radioId) {
        // netType is a String here, although SetDevStatus and SetStatusChange take a long network
        // type. The value is passed on without conversion or any check against the documented
        // codes.
        return mClient.OnAppNetworkChange(status, netType, ip, mac, apnName, radioId);
    }

    /**
     * 是否开启libnative.so日志， true 开启 否则关闭
     * @param isDebug
     * @return
     */
    @Override
    public boolean setDebug(boolean isDebug) {
        // A plain pass-through toggle. The stub keeps no copy of the flag, so the current debug
        // state cannot be read back through this class.
        return mClient.setDebug(isDebug);
    }

    /**
     * 设置HTTP请求使用的URL前缀 , 用户获取匿名账号
     * @param httpHost
     * @return
     */
    @Override
    public boolean SetHttpHost(String httpHost) {
        // The host string is neither validated nor normalised here; an empty or null value reaches
        // NativeClient as given, and only its boolean reports the outcome.
        return mClient.SetHttpHost(httpHost);
    }

    /**
     * 设置ImServer连接地址
     * @param host
     * @param ip
     * @return
     */
    @Override
    public boolean SetImServerAddr(String host, String ip) {
        // Both host and ip are forwarded together. Which one NativeClient uses, or how it combines
        // them, is decided there and not in this stub.
        return mClient.SetImServerAddr(host, ip);
    }

    /**
     * 获取用户在线状态
     * @param userIds 请求获取状态的userId，多个用户Id用逗号隔开，如"151,152,153"
     * @param callback
     * @return
     */

    @Override
    public boolean GetStatus(String userIds, final IGetStatusCallback callback) {
        // The anonymous ResultCallback adapts NativeClient's List<UserStatus> result to the IPC
        // callback. The boolean returned here is NativeClient's immediate answer and is separate
        // from the outcome that later reaches callback through the adapter.
        return mClient.GetStatus(userIds, new ResultCallback<List<UserStatus>>() {
            @Override
            public void onSuccess(List<UserStatus> statusList) {
                try {
                    if (callback != null) {
                        callback.onSuccess(statusList);
                    }
                } catch (Exception e) {
                    // Any exception, including a RemoteException from a caller whose process has
                    // gone, is printed and dropped. The native side therefore never sees a failure
                    // from the relay itself.
                    e.printStackTrace();
                }
            }

            // Failures take the same path as results: the ErrorMsg is handed over exactly as
            // received, with no retry, translation or logging beyond a printed trace if the remote
            // call throws.
            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * status and netType are both longs and are forwarded unchanged. DefaultSimpleCallback turns
     * NativeClient's argument-less success, or its ErrorMsg failure, into the matching ICallback
     * call.
     */
    @Override
    public boolean SetDevStatus(long status, long netType, final ICallback callback) {
        return mClient.SetDevStatus(status, netType, new DefaultSimpleCallback(callback));
    }

    /**
     * 用户在线状态发生变化时调用此函数，im server收到后通知同一账号其他用户或设备
     * @param netType 1 WIFI   2 2G  3 3G  4 4G
     * @param callback
     * @return
     */
    @Override
    public boolean SetStatusChange(long netType, final ICallback callback) {
        // This method shares DefaultSimpleCallback with SetDevStatus. A new adapter is created on
        // every call, so overlapping calls each keep their own ICallback.
        return mClient.SetStatusChange(netType, new DefaultSimpleCallback(callback));
    }

    /**
     * Returns void, so the caller learns the outcome only through loginCallback. An
     * IpcLoginCallback is used because login reports three outcomes: success with a User, a
     * failure that also carries a BeForceLogoutObject, and a plain error.
     */
    @Override
    public void LoginIm(String domain, String account, final String userId, final String host, int port, String deviceId,
                        String imei, final ILoginCallback loginCallback) {
        mClient.LoginIm(domain, account, userId, host, port, deviceId, imei, new IpcLoginCallback() {
            @Override
            public void onSuccess(User user) {
                try {
                    // There is no null check. A null loginCallback makes this line throw
                    // NullPointerException, which the surrounding catch prints and swallows in the
                    // same way as a failed remote call.
                    loginCallback.onSuccess(user);
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }

            @Override
            public void onFail(ErrorMsg errorMsg, BeForceLogoutObject beForceLogoutObject) {
                try {
                    loginCallback.onFail(errorMsg, beForceLogoutObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // onError is separate from onFail and carries only the ErrorMsg. Both are relayed
            // under the same try/catch shape, so neither can throw back into NativeClient.
            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    loginCallback.onError(errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns NativeClient's answer directly, with no callback. This stub holds no login state of
     * its own, so there is nothing here to reset on logout.
     */
    @Override
    public boolean LogoutIm() {
        return mClient.LogoutIm();
    }

    /**
     * Takes no arguments, so whatever account and host it uses comes from state NativeClient
     * already holds from earlier calls.
     */
    @Override
    public boolean ForceLoginIm() {
        return mClient.ForceLoginIm();
    }

    /**
     * 发送消息，如事件和公告
     * @param from
     * @param to
     * @param content
     * @param sysMsgId
     * @param clientMsgId
     * @param sysTypeId
     * @param clientMsgIdCallback
     * @return
     */
    @Override
    public boolean SendSingleMsg(String from, String to, String content, String sysMsgId, String clientMsgId, int sysTypeId,
                                 ISendMessageCallback clientMsgIdCallback) {
        // DefaultSendMessageResultCallback converts NativeClient's ResultCallback<Message> into
        // ISendMessageCallback terms. Success becomes onMessageAction carrying a success
        // MessageAction plus the Message, and failure becomes onError.
        return mClient.sendSingleMsg(from, to, content, sysMsgId, clientMsgId, sysTypeId, new DefaultSendMessageResultCallback(clientMsgIdCallback));
    }

    /**
     * maxMsgId is a String, the same type GetMaxMsgId returns, so that value can be passed back
     * here without conversion. Results arrive as a SyncMessageResult.
     */
    @Override
    public boolean SyncMultiUserOneSingleMsg(String maxMsgId, ISyncMessageCallback syncMessageCallback) {
        return mClient.SyncMultiUserOneSingleMsg(maxMsgId, new DefaultSyncMessageCallback(syncMessageCallback));
    }

    @Override
    public boolean SyncMultiSingleMsg(String possess, String possessCount, String fromId, long length,
                                      ISyncMessageCallback syncMessageCallback) {
        // length is the only numeric argument. possess, possessCount and fromId go through as
        // Strings, and the outcome arrives through DefaultSyncMessageCallback.
        return mClient.SyncMultiSingleMsg(possess, possessCount, fromId, length, new DefaultSyncMessageCallback(syncMessageCallback));
    }

    /**
     * 获取未读单聊消息
     * @param callback
     * @return
     */
    @Override
    public boolean GetNoReadSigMsg(final IGetNoReadSigMsgCallback callback) {
        // The result type is ArrayList rather than List, matching the IPC callback's parameter, so
        // the list is handed over directly with no copying.
        return mClient.GetNoReadSigMsg(new ResultCallback<ArrayList<SingleChatUnreadCount>>() {
            @Override
            public void onSuccess(ArrayList<SingleChatUnreadCount> singleChatUnreadCountArrayList) {
                try {
                    if (callback != null) {
                        callback.onSuccess(singleChatUnreadCountArrayList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置单聊消息已读状态
     * @param userId  用户Id
     * @param sessionId
     * @param groundId
     * @return
     */
    @Override
    public boolean SetSigMsgReadStatus(String userId, String sessionId, boolean groundId, final ICallback callback) {
        // Writes its own anonymous Callback instead of reusing DefaultSimpleCallback, but the
        // behaviour is the same: a null callback is skipped and exceptions are printed. The
        // boolean groundId is forwarded unchanged.
        return mClient.SetSigMsgReadStatus(userId, sessionId, groundId, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * memberIds is a single String, so the caller must join multiple members into it beforehand.
     * DefaultGroupCallback delivers the resulting Group or the ErrorMsg.
     */
    @Override
    public boolean CreateGroup(String memberIds, IGroupCallback groupCallback) {
        return mClient.CreateGroup(memberIds, new DefaultGroupCallback(groupCallback));
    }

    /**
     * 邀请用户加入群组
     * @param groupId
     * @param version
     * @param memberIds   加入群组的members
     * @param callback
     * @return
     */
    @Override
    public boolean InviteToGroup(String groupId, int version, String memberIds, final IGroupMemberOperationCallback callback) {
        // The inline adapter behaves the same as DefaultGroupMemberOperationCallback, used by
        // KickGroupMember, and relays a GroupMemberOperationResult. version is passed through
        // alongside the group id without checks.
        return mClient.InviteToGroup(groupId, version, memberIds, new ResultCallback<GroupMemberOperationResult>() {
            @Override
            public void onSuccess(GroupMemberOperationResult groupMemberOperationResult) {
                try {
                    if (callback != null) {
                        callback.onSuccess(groupMemberOperationResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean ExitGroup(String groupId, int version, final IGroupCallback callback) {
        // This is an inline equivalent of DefaultGroupCallback: the Group passed to onSuccess goes
        // to IGroupCallback unchanged.
        return mClient.ExitGroup(groupId, version, new ResultCallback<Group>() {
            @Override
            public void onSuccess(Group group) {
                try {
                    if (callback != null) {
                        callback.onSuccess(group);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 踢人
     * @param groupId
     * @param version
     * @param memberIds
     * @param callback
     * @return
     */
    @Override
    public boolean KickGroupMember(String groupId, int version, String memberIds, IGroupMemberOperationCallback callback) {
        // Uses the shared operation adapter. memberIds is forwarded as one String in whatever
        // separator format the caller chose; nothing here splits or validates it.
        return mClient.KickGroupMember(groupId, version, memberIds, new DefaultGroupMemberOperationCallback(callback));
    }

    /**
     * 修改群信息
     * @param groupId
     * @param version
     * @param propertyType
     * @param callback
     * @return
     */
    @Override
    public boolean ModifyGroupInfo(String groupId, int version, String propertyType, ICallback callback) {
        // propertyType is the only description of the change that is sent. The outcome carries no
        // data, hence the argument-less DefaultSimpleCallback.
        return mClient.ModifyGroupInfo(groupId, version, propertyType, new DefaultSimpleCallback(callback));
    }

    @Override
    public boolean SyncGroupList(int version, final IGroupListCallback callback) {
        // This inline adapter is an ArrayList<Group> relay like DefaultGroupListCallback but
        // without its debug log, so a successful sync here writes nothing to WLog.
        return mClient.SyncGroupList(version, new ResultCallback<ArrayList<Group>>() {
            @Override
            public void onSuccess(ArrayList<Group> groups) {
                try {
                    if (callback != null) {
                        callback.onSuccess(groups);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 向im server请求指定范围(以syncNum指定)的群成员
     * @param groupId 群Id
     * @param version 群版本号
     * @param beginIndex 起始索引，从1开始
     * @param syncNum 同步多少数量的成员
     * @param callback
     * @return
     */
    @Override
    public boolean SyncGroupMemberByNum(String groupId, int version, long beginIndex, long syncNum, final IGroupMemberListCallback callback) {
        // beginIndex and syncNum are longs forwarded without bounds checks. A zero or negative
        // value reaches NativeClient unchanged, and any rejection comes back through onError.
        return mClient.SyncGroupMemberByNum(groupId, version, beginIndex, syncNum, new DefaultGroupMemberListCallback(callback));
    }

    /**
     * 同步群成员(包括删除成员)
     * @param GroupImId     群组Id
     * @param groupVersion  群组版本
     * @param memberVersion 群成员版本
     * @param callback      成功失败回调
     * @return
     */
    @Override
    public boolean SyncGroupMemberList(String GroupImId, int groupVersion, long memberVersion, final IGroupMemberListCallback callback) {
        // Shares DefaultGroupMemberListCallback with SyncGroupMemberByNum. Both deliver a
        // GroupMemberListResult, so the callback type alone does not say which request produced
        // it.
        return mClient.SyncGroupMemberList(GroupImId, groupVersion, memberVersion, new DefaultGroupMemberListCallback(callback));
    }

    /**
     * GetGroupInfo
     * @param maxGroupVersion
     * @param maxMsgId
     * @param groupImId
     * @param callback
     * @return
     */
    @Override
    public boolean GetGroupInfo(int maxGroupVersion, long maxMsgId, String groupImId, final IGroupListCallback callback) {
        // Goes through DefaultGroupListCallback, which logs before relaying. maxMsgId is a long
        // here, while GetMaxMsgId returns a String, so a value from that method has to be parsed
        // by the caller first.
        return mClient.GetGroupInfo(maxGroupVersion, maxMsgId, groupImId, new DefaultGroupListCallback(callback));
    }

    /**
     * Neither branch checks for null. A null callback throws NullPointerException inside the try,
     * the catch prints it, and the effect matches the checked variants apart from the printed
     * trace.
     */
    @Override
    public boolean GetAnonymous(String nickName, final IGetAnonymousCallback callback) {
        return mClient.GetAnonymous(nickName, new ResultCallback<Anonymous>() {
            @Override
            public void onSuccess(Anonymous anonymous) {
                try {
                    callback.onSuccess(anonymous);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    callback.onError(errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送群消息(结果将通过回调返回)
     * @param nickName        发送者Nick name
     * @param groupImId       群组Im Id
     * @param groupVersion    群组版本
     * @param content         消息内容
     * @param sysMsgId        (配合sysTypeId使用)
     * @param sysTypeId       系统消息类型
     * @param clientMsgIdCallback 发送成功 或 失败的回调
     * @return
     */
    @Override
    public boolean SendGroupMsg(String nickName, String groupImId, int groupVersion, String content, String sysMsgId,
                                int sysTypeId, ISendMessageCallback clientMsgIdCallback) {
        // Unlike SendSingleMsg, this takes no clientMsgId argument. Otherwise the same
        // DefaultSendMessageResultCallback maps success to a success MessageAction.
        return mClient.sendGroupMsg(nickName, groupImId, groupVersion, content, sysMsgId, sysTypeId,
                new DefaultSendMessageResultCallback(clientMsgIdCallback));
    }

    /**
     * 群消息接收(包括可能丢失的消息)
     * @param possess
     * @param possessCount
     * @param callback
     * @return
     */
    @Override
    public boolean SyncMultiGroupOneMsg(int possess, String possessCount, ISyncGroupChatCallback callback) {
        // possess is an int here but a String in the single-chat SyncMultiSingleMsg. Both are
        // forwarded without conversion, so each must already be in the form NativeClient expects.
        return mClient.SyncMultiGroupOneMsg(possess, possessCount, new DefaultSyncGroupChatResultCallback(callback));
    }

    /**
     * Uses the same adapter as SyncMultiGroupOneMsg and adds fromId and length, which are passed
     * through as given.
     */
    @Override
    public boolean SyncMultiGroupMsg(int possess, String possessCount, String fromId, long length, ISyncGroupChatCallback callback) {
        return mClient.SyncMultiGroupMsg(possess, possessCount, fromId, length, new DefaultSyncGroupChatResultCallback(callback));
    }

    /**
     * 获取未读群消息
     * @param version
     * @param callback
     * @return
     */
    @Override
    public boolean GetNoReadGroupMsg(int version, IGroupListCallback callback) {
        // Unread group data is returned as an ArrayList<Group> through DefaultGroupListCallback,
        // so each success also writes a debug line naming the callback.
        return mClient.GetNoReadGroupMsg(version, new DefaultGroupListCallback(callback));
    }

    /**
     * 设置群聊消息已读
     * @param groupId
     * @param groupVersion
     * @param sorupKind
     * @param callback
     * @return
     */
    @Override
    public boolean SetGroupMsgReadStatus(String groupId, int groupVersion, boolean sorupKind, final ISetGroupMsgReadCallback callback) {
        // Here the null check wraps the try rather than sitting inside it. The behaviour is
        // identical; only the order of the two guards differs from the style used in GetStatus.
        return mClient.SetGroupMsgReadStatus(groupId, groupVersion, sorupKind, new ResultCallback<SetGroupMsgReadResult>() {
            @Override
            public void onSuccess(SetGroupMsgReadResult result) {
                if(callback != null) {
                    try {
                        callback.onSuccess(result);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if(callback != null) {
                    try {
                        callback.onError(errorMsg);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 用于一次获取多条系统消息
     * @param index
     * @param msgId
     * @param msgKind
     * @param beginIndex
     * @param syncNum
     * @param syncList
     * @return
     */
    @Override
    public boolean SyncOneGroupMultiSysMsg(long index, String msgId, long msgKind, long beginIndex, long syncNum, final ISyncSysMsgCallback syncList) {
        // The callback parameter is named syncList but is an ISyncSysMsgCallback. The adapter
        // relays a SyncSysMsgResult, and all numeric arguments pass through unchanged.
        return mClient.SyncOneGroupMultiSysMsg(index, msgId, msgKind, beginIndex, syncNum, new ResultCallback<SyncSysMsgResult>() {
            @Override
            public void onSuccess(SyncSysMsgResult result) {
                if(syncList != null) {
                    try {
                        syncList.onSuccess(result);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if(syncList != null) {
                    try {
                        syncList.onError(errorMsg);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean SyncOneGroupMultiSysMsgByType(long index, long sysTypeId, String msgId, long msgKind, long beginIndex, long syncNum, final ISyncSysMsgCallback syncResult) {
        // The same as SyncOneGroupMultiSysMsg except for sysTypeId, which is inserted second in
        // the forwarded list. Most arguments are longs, so a swapped order would still compile; it
        // must track NativeClient's signature.
        return mClient.SyncOneGroupMultiSysMsgByType(index, sysTypeId, msgId, msgKind, beginIndex, syncNum, new ResultCallback<SyncSysMsgResult>() {
            @Override
            public void onSuccess(SyncSysMsgResult result) {
                if(syncResult != null) {
                    try {
                        syncResult.onSuccess(result);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if(syncResult != null) {
                    try {
                        syncResult.onError(errorMsg);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean SyncMultiGroupOneSysMsgByMsgid(String msgId, final ISyncSysMsgCallback callback) {
        // Looks up system messages by a single String msgId. The relay is the same
        // SyncSysMsgResult adapter shape as the two methods above.
        return mClient.SyncMultiGroupOneSysMsgByMsgid(msgId, new ResultCallback<SyncSysMsgResult>() {
            @Override
            public void onSuccess(SyncSysMsgResult result) {
                if (callback != null) {
                    try{
                        callback.onSuccess(result);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try{
                        callback.onError(errorMsg);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean GetSysMsgGroupList(String msgId, final IGetSysMsgGroupListCallback callback) {
        // Delivers a List<SysGroup>; the list object from NativeClient is handed on directly
        // inside the guarded try.
        return mClient.GetSysMsgGroupList(msgId, new ResultCallback<List<SysGroup>>() {
            @Override
            public void onSuccess(List<SysGroup> sysGroups) {
                if (callback != null) {
                    try{
                        callback.onSuccess(sysGroups);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try{
                        callback.onError(errorMsg);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean GetSysMsgTypeList(String msgId, final IGetSysMsgTypeListCallback callback) {
        // Mirrors GetSysMsgGroupList but relays a List<SysType>. Both take the same single msgId
        // String.
        return mClient.GetSysMsgTypeList(msgId, new ResultCallback<List<SysType>>() {
            @Override
            public void onSuccess(List<SysType> sysTypes) {
                if (callback != null) {
                    try{
                        callback.onSuccess(sysTypes);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try{
                        callback.onError(errorMsg);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Has no callback, unlike GetSysMsgTypeInfoListByGroup below; only NativeClient's boolean
     * comes back to the caller.
     */
    @Override
    public boolean GetSysMsgTypeListByGroup(String groupId) {
        return mClient.GetSysMsgTypeListByGroup(groupId);
    }

    @Override
    public boolean GetSysMsgTypeInfoListByGroup(String groupId, final ISysMsgTypeCallback callback) {
        // This is the callback form of the group lookup. The result is wrapped in a
        // SysMsgTypeResult rather than a bare list.
        return mClient.GetSysMsgTypeInfoListByGroup(groupId, new ResultCallback<SysMsgTypeResult>() {
            @Override
            public void onSuccess(SysMsgTypeResult result) {
                if (callback != null) {
                    try{
                        callback.onSuccess(result);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try{
                        callback.onError(errorMsg);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * sysTypeId is a long, index an int and sysId a String. They are forwarded in this order, and
     * success carries no data.
     */
    @Override
    public boolean SetSysMsgReadStatusByMsgid(long sysTypeId, int index, String sysId, ICallback callback) {
        return mClient.SetSysMsgReadStatusByMsgid(sysTypeId, index, sysId, new DefaultSimpleCallback(callback));
    }

    /**
     * Marks by a single long group value. The outcome is reported through the argument-less
     * DefaultSimpleCallback.
     */
    @Override
    public boolean SetSysMsgReadStatusByGroup(long group, ICallback callback) {
        return mClient.SetSysMsgReadStatusByGroup(group, new DefaultSimpleCallback(callback));
    }

    /**
     * 设置对方事项会话置顶
     * @param otherCorpFolderTop  1 置顶 0   不置顶
     * @param callback
     * @return
     */
    @Override
    public boolean SetOtherCorpFolderSessionTopStatus (long otherCorpFolderTop, final ICallback callback) {
        // The flag is not checked to be 0 or 1. Any long, for example 2, is forwarded, and
        // NativeClient alone decides whether to report success or an error.
        return mClient.SetOtherCorpFolderSessionTopStatus(otherCorpFolderTop, new DefaultSimpleCallback(callback));
    }

    /**
     * 会话内消息同步（分类型）
     * @param fromid         会话对象
     * @param MsgId          最新消息Id
     * @param PossessCount   客户端缓存消息条数
     * @param myid           自己Id
     * @param Type           读取消息类型 1代表系统消息 0代表非系统消息
     * @return
     */
    @Override
    @Deprecated
    public boolean GetLocalHistorySigMsgByMsgKind(String fromid, String MsgId, String PossessCount, long myid, int Type) {
        // Deprecated and callback-free: this method relays no query results, only NativeClient's
        // boolean.
        return mClient.GetLocalHistorySigMsgByMsgKind(fromid, MsgId, PossessCount, myid, Type);
    }

    @Override
    public boolean SearchLocalSigMsg(String friendId, String keyWord, String msgId, long index, String count, ISyncMessageCallback syncMessageCallback) {
        // Search results come back as a SyncMessageResult, the same type message sync uses,
        // through DefaultSyncMessageCallback.
        return mClient.SearchLocalSigMsg(friendId, keyWord, msgId, index, count, new DefaultSyncMessageCallback(syncMessageCallback));
    }

    @Override
    public boolean SearchLocalGroupMsg(String groupId, String keyWord, long index, String count, ISyncGroupChatCallback syncGroupChatCallback) {
        // syncGroupChatCallback is not declared final, yet the anonymous class reads it. That
        // compiles only because the parameter is effectively final, so reassigning it anywhere in
        // this method would break the build.
        return mClient.SearchLocalGroupMsg(groupId, keyWord, index, count, new ResultCallback<SyncGroupChatResult>() {
            @Override
            public void onSuccess(SyncGroupChatResult result) {
                if (syncGroupChatCallback != null) {
                    try{
                        syncGroupChatCallback.onSuccess(result);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (syncGroupChatCallback != null) {
                    try{
                        syncGroupChatCallback.onError(errorMsg);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 同步历史单聊消息，按页同步
     * @param userId
     * @param peerId
     * @param msgId
     * @param seqNum
     * @param pageSize
     * @param syncMessageCallback
     * @return
     */
    @Override
    public boolean SyncMultiSingleMsgByPage(String userId, String peerId, String msgId, long seqNum, long pageSize, ISyncMessageCallback syncMessageCallback) {
        // The inline adapter matches DefaultSyncMessageCallback in behaviour. seqNum and pageSize
        // are longs forwarded without range checks.
        return mClient.SyncMultiSingleMsgByPage(userId, peerId, msgId, seqNum, pageSize, new ResultCallback<SyncMessageResult>() {
            @Override
            public void onSuccess(SyncMessageResult result) {
                if (syncMessageCallback != null) {
                    try {
                        syncMessageCallback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (syncMessageCallback != null) {
                    try {
                        syncMessageCallback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 同步群聊消息，按Page加载
     * @param version  群版本
     * @param msgId    消息Id
     * @param extra    群Id
     * @param sessionId
     * @param pageSize
     * @param syncGroupChatCallback
     * @return
     */
    @Override
    public boolean SyncMultiGroupMsgByPage(int version, String msgId, String extra, long sessionId, long pageSize, ISyncGroupChatCallback syncGroupChatCallback) {
        // The paged group sync methods use GroupMsgMultiCallback as the adapter type instead of
        // ResultCallback. Only onSuccess and onError are overridden here, and both relay to the
        // IPC callback as usual.
        return mClient.SyncMultiGroupMsgByPage(version, msgId, extra, sessionId, pageSize, new GroupMsgMultiCallback() {
            @Override
            public void onSuccess(SyncGroupChatResult result) {
                if (syncGroupChatCallback != null) {
                    try {
                        syncGroupChatCallback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (syncGroupChatCallback != null) {
                    try {
                        syncGroupChatCallback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only a message id is sent. There is no confirmation callback, so the boolean is the only
     * outcome the caller sees.
     */
    @Override
    public boolean ClearGroupMsg(String msgId) {
        return mClient.ClearGroupMsg(msgId);
    }

    /**
     * extra is forwarded next to msgId unchanged. As with ClearGroupMsg, no callback reports
     * completion.
     */
    @Override
    public boolean ClearSigMsg(String msgId, String extra) {
        return mClient.ClearSigMsg(msgId, extra);
    }

    /**
     * 获取会话列表
     * @param resultCallback
     * @return
     */
    @Override
    public boolean GetSession(final IGetSessionsCallback resultCallback) {
        // Relays a List<IMSession>. A null resultCallback means the session list is fetched but
        // the result is discarded.
        return mClient.GetSession(new ResultCallback<List<IMSession>>() {
            @Override
            public void onSuccess(List<IMSession> sessionList) {
                try {
                    if (resultCallback != null) {
                        resultCallback.onSuccess(sessionList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (resultCallback != null) {
                        resultCallback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The same List<IMSession> relay as GetSession; only the NativeClient query differs.
     */
    @Override
    public boolean GetCorpSessionList(final IGetSessionsCallback resultCallback) {
        return mClient.GetCorpSessionList(new ResultCallback<List<IMSession>>() {
            @Override
            public void onSuccess(List<IMSession> sessionList) {
                try {
                    if (resultCallback != null) {
                        resultCallback.onSuccess(sessionList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (resultCallback != null) {
                        resultCallback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * index, count and group are longs passed straight through. For example, index 0 and count 20
     * reach NativeClient as exactly those values, with no clamping here.
     */
    @Override
    public boolean GetSessionByPage(long index, long count, long group, final IGetSessionsCallback resultCallback) {
        return mClient.GetSessionByPage(index, count, group, new ResultCallback<List<IMSession>>() {
            @Override
            public void onSuccess(List<IMSession> sessionList) {
                try {
                    if (resultCallback != null) {
                        resultCallback.onSuccess(sessionList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (resultCallback != null) {
                        resultCallback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both ids are Strings and are forwarded unchanged. Completion is reported through
     * DefaultSimpleCallback with no payload.
     */
    @Override
    public boolean DeleteSingleChatSession(String userId, String sessId, ICallback callback) {
        return mClient.DeleteSingleChatSession(userId, sessId, new DefaultSimpleCallback(callback));
    }

    /**
     * Takes only one id, named userId, unlike the two-id single-chat delete above.
     */
    @Override
    public boolean DeleteGroupChatSession(String userId, ICallback callback) {
        return mClient.DeleteGroupChatSession(userId, new DefaultSimpleCallback(callback));
    }

    /**
     * The session to delete is identified by a long msgType rather than a string id.
     */
    @Override
    public boolean DeleteSysMsgSession(long msgType, ICallback callback) {
        return mClient.DeleteSysMsgSession(msgType, new DefaultSimpleCallback(callback));
    }

    /**
     * Synchronous, with no callback. This stub keeps no connection state to update, so any effect
     * is visible only through NativeClient.
     */
    @Override
    public boolean ForceDisconnect() {
        return mClient.ForceDisconnect();
    }


    /**
     * index and length are Strings, while syncNum is a long. All three are forwarded in the order
     * NativeClient expects, without conversion.
     */
    @Override
    public boolean SyncRangeGroupMsgRetByPage(String msgId, int version, String index, String length, long syncNum, ISyncGroupChatCallback syncGroupChatCallback) {
        return mClient.SyncRangeGroupMsgRetByPage(msgId, version, index, length, syncNum, new GroupMsgMultiCallback() {
            @Override
            public void onSuccess(SyncGroupChatResult result) {
                try {
                    if (syncGroupChatCallback != null) {
                        syncGroupChatCallback.onSuccess(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (syncGroupChatCallback != null) {
                        syncGroupChatCallback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The callback parameter is effectively final, which lets the anonymous ResultCallback capture
     * it. total is a long forwarded as given.
     */
    @Override
    public boolean InitLocalSingleMsgData(String fromId, String toId, long total, String msgId, InitLocalDataResultCallback callback) {
        return mClient.InitLocalSingleMsgData(fromId, toId, total, msgId, new ResultCallback<InitLocalDataResult>() {
            @Override
            public void onSuccess(InitLocalDataResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns a GetLocalChatResult for one page. pageIndex is forwarded unchecked, so an
     * out-of-range page is left for NativeClient to report.
     */
    @Override
    public boolean GetLocalSingleMsgByPageIndex(String userId, String peerId, long pageIndex, IGetLocalChatCallback callback) {
        return mClient.GetLocalSingleMsgByPageIndex(userId, peerId, pageIndex, new ResultCallback<GetLocalChatResult>() {
            @Override
            public void onSuccess(GetLocalChatResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The group counterpart of InitLocalSingleMsgData. It relays the same InitLocalDataResult type
     * through the same guarded shape.
     */
    @Override
    public boolean InitLocalGroupMsgData(String groupImId, long groupVer, String maxGroupMsgId, final InitLocalDataResultCallback callback) {
        return mClient.InitLocalGroupMsgData(groupImId, groupVer, maxGroupMsgId, new ResultCallback<InitLocalDataResult>() {
            @Override
            public void onSuccess(InitLocalDataResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The group page lookup relays a GetGroupChatResult rather than the GetLocalChatResult used
     * for single chats.
     */
    @Override
    public boolean GetLocalGroupMsgByPageIndex(String groupId, int version, long pageIndex, final IGetGroupChatCallback callback) {
        return mClient.GetLocalGroupMsgByPageIndex(groupId, version, pageIndex, new ResultCallback<GetGroupChatResult>() {
            @Override
            public void onSuccess(GetGroupChatResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Resolves which page holds a message and relays a GetPageIndexResult, whose value can be used
     * with GetLocalSingleMsgByPageIndex.
     */
    @Override
    public boolean GetLocalSingleMsgPageIndexByMsgid(String userId, String peerId, String msgId, IGetPageIndexCallback callback) {
        return mClient.GetLocalSingleMsgPageIndexByMsgid(userId, peerId, msgId, new ResultCallback<GetPageIndexResult>() {
            @Override
            public void onSuccess(GetPageIndexResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The group variant of the page-index lookup. It needs no peer id, only the group id and the
     * message id.
     */
    @Override
    public boolean GetLocalGroupMsgPageIndexByMsgid(String groupId, String msgId, IGetPageIndexCallback callback) {
        return mClient.GetLocalGroupMsgPageIndexByMsgid(groupId, msgId, new ResultCallback<GetPageIndexResult>() {
            @Override
            public void onSuccess(GetPageIndexResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * PossessCount and myid are Strings while Type is a long. The results use
     * DefaultSyncMessageCallback like the other single-chat sync calls.
     */
    @Override
    public boolean GetLocalHistorySingleMsg(String userId, String MsgId, String PossessCount, String myid, long Type, ISyncMessageCallback syncMessageCallback) {
        return mClient.GetLocalHistorySingleMsg(userId, MsgId, PossessCount, myid, Type, new DefaultSyncMessageCallback(syncMessageCallback));
    }

    /**
     * PossessCount is an int here but a String in GetLocalHistorySingleMsg; each is forwarded with
     * the type NativeClient declares.
     */
    @Override
    public boolean GetLocalHistoryGroupMsg(String MsgId, int PossessCount, String fromid, String myid, long Type, ISyncGroupChatCallback syncGroupChatCallback) {
        return mClient.GetLocalHistoryGroupMsg(MsgId, PossessCount, fromid, myid, Type, new ResultCallback<SyncGroupChatResult>() {
            @Override
            public void onSuccess(SyncGroupChatResult result) {
                if (syncGroupChatCallback != null) {
                    try {
                        syncGroupChatCallback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (syncGroupChatCallback != null) {
                    try {
                        syncGroupChatCallback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * possessCount is a String among otherwise long arguments. The relay delivers a
     * SyncSysMsgResult.
     */
    @Override
    public boolean GetLocalHistorySysMsgByGroup(long possess, String possessCount, long count, long maxMsgId, long maxKind, final ISyncSysMsgCallback callback) {
        return mClient.GetLocalHistorySysMsgByGroup(possess, possessCount, count, maxMsgId, maxKind, new ResultCallback<SyncSysMsgResult>() {
            @Override
            public void onSuccess(SyncSysMsgResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * This is the by-type variant of the call above; possessKind is an int and count a String. The
     * argument order must match NativeClient's signature.
     */
    @Override
    public boolean GetLocalHistorySysMsgByGroupType(long possess, int possessKind, String count, long sysTypeId, long maxMsgId, long maxKind, final ISyncSysMsgCallback callback) {
        return mClient.GetLocalHistorySysMsgByGroupType(possess, possessKind, count, sysTypeId, maxMsgId, maxKind, new ResultCallback<SyncSysMsgResult>() {
            @Override
            public void onSuccess(SyncSysMsgResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 同步撤回单聊消息
     * @param userId
     * @param sessionId
     * @param msgId
     * @param version
     * @param possessCount
     * @param callback
     * @return
     */
    @Override
    public boolean WithdrawSingleMsg(String userId, String sessionId, String msgId, String version, String possessCount, ICallback callback) {
        // All identifiers, including version and possessCount, are Strings here. Success carries
        // no data, so the caller only learns whether the withdrawal was accepted.
        return mClient.WithdrawSingleMsg(userId, sessionId, msgId, version, possessCount, new DefaultSimpleCallback(callback));
    }

    /**
     * 同步撤回群消息
     * @param userId
     * @param version
     * @param groupId
     * @param oldGroupId
     * @param seqNum
     * @param callback
     * @return
     */
    @Override
    public boolean WithdrawGroupMsg(String userId, int version, String groupId, String oldGroupId, String seqNum, ICallback callback) {
        // version is an int, while groupId, oldGroupId and seqNum are Strings. They are forwarded
        // in this order to NativeClient.
        return mClient.WithdrawGroupMsg(userId, version, groupId, oldGroupId, seqNum, new DefaultSimpleCallback(callback));
    }

    /**
     * Relays through DefaultGroupListCallback, so the answer reaches the caller as an
     * ArrayList<Group> rather than as a yes/no value. The returned boolean comes straight from
     * NativeClient.
     */
    @Override
    public boolean IsGroupMember(String groupId, int groupVersion, IGroupListCallback callback) {
        return mClient.IsGroupMember(groupId, groupVersion, new DefaultGroupListCallback(callback));
    }

    /**
     * Takes no image data; only ids and version are forwarded. The resulting Group arrives via
     * DefaultGroupCallback.
     */
    @Override
    public boolean ModifyGroupAvatar(String userId, int version, String groupId, IGroupCallback callback) {
        return mClient.ModifyGroupAvatar(userId, version, groupId, new DefaultGroupCallback(callback));
    }

    /**
     * nSessionTop is a long flag forwarded unchanged. The session is identified by the pair userId
     * and sessId.
     */
    @Override
    public boolean SetSingleChatSessionTopStatus(String userId, String sessId, long nSessionTop, ICallback callback) {
        return mClient.SetSingleChatSessionTopStatus(userId, sessId, nSessionTop, new DefaultSimpleCallback(callback));
    }

    /**
     * Identifies the group session by a single String, named userId, with no sessId.
     */
    @Override
    public boolean SetGroupChatSessionTopStatus(String userId, long nSessionTop, ICallback callback) {
        return mClient.SetGroupChatSessionTopStatus(userId, nSessionTop, new DefaultSimpleCallback(callback));
    }

    /**
     * Here userId is a long, unlike the String forms above, so the system-message session is
     * addressed numerically.
     */
    @Override
    public boolean SetSysMsgSessionTopStatus(long userId, long nSessionTop, ICallback callback) {
        return mClient.SetSysMsgSessionTopStatus(userId, nSessionTop, new DefaultSimpleCallback(callback));
    }

    /**
     * Unlike the read-marking calls, the unread variant returns a SysMsgMarkUnReadByMsgIdResult
     * rather than a bare success, so it has its own inline adapter.
     */
    @Override
    public boolean SetSysMsgUnReadStatusByMsgid(long userId, int nSessionTop, String sessId, ISysMsgMarkUnReadByMsgIdCallback callback) {
        return mClient.SetSysMsgUnReadStatusByMsgid(userId, nSessionTop, sessId, new ResultCallback<SysMsgMarkUnReadByMsgIdResult>() {
            @Override
            public void onSuccess(SysMsgMarkUnReadByMsgIdResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The imei string is forwarded synchronously, with no callback and no copy kept in this class.
     */
    @Override
    public boolean SetMobileDevInfo(String imei) {
        return mClient.SetMobileDevInfo(imei);
    }

    /**
     * The upload parameters, including userToken, are forwarded as given. The stub neither logs
     * nor stores them, and only NativeClient's boolean returns.
     */
    @Override
    public boolean UploadAppLog(String serverUrl, long identifyClient, String corpId, String userId, long uploadInitVersion, String userToken) {
        return mClient.UploadAppLog(serverUrl, identifyClient, corpId, userId, uploadInitVersion, userToken);
    }

    /**
     * Three String ids are forwarded. Completion uses the shared argument-less callback adapter.
     */
    @Override
    public boolean SetSigMsgReadStatusByMsgid(String userId, String sessId, String msgId, ICallback callback) {
        return mClient.SetSigMsgReadStatusByMsgid(userId, sessId, msgId, new DefaultSimpleCallback(callback));
    }

    /**
     * A read-status query delivered as a SyncMessageResult through DefaultSyncMessageCallback, not
     * as a dedicated status type.
     */
    @Override
    public boolean GetSigMsgReadStatusByMsgid(String userId, String sessId, String msgId, String version, ISyncMessageCallback syncMessageCallback) {
        return mClient.GetSigMsgReadStatusByMsgid(userId, sessId, msgId, version, new DefaultSyncMessageCallback(syncMessageCallback));
    }

    /**
     * Shares the SetGroupMsgReadResult type with SetGroupMsgReadStatus but identifies the target
     * by userId and sessId.
     */
    @Override
    public boolean SetGroupMsgReadStatusByMsgid(String userId, String sessId, ISetGroupMsgReadCallback callback) {
        return mClient.SetGroupMsgReadStatusByMsgid(userId, sessId, new ResultCallback<SetGroupMsgReadResult>() {
            @Override
            public void onSuccess(SetGroupMsgReadResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Relays a GetGroupMsgReadStatusResult. The three String ids pass through in the order
     * received.
     */
    @Override
    public boolean GetGroupMsgReadStatusByMsgid(String userId, String sessId, String groupId, final IGetGroupMsgReadStatusCallback callback) {
        return mClient.GetGroupMsgReadStatusByMsgid(userId, sessId, groupId, new ResultCallback<GetGroupMsgReadStatusResult>() {
            @Override
            public void onSuccess(GetGroupMsgReadStatusResult result) {
                if (callback != null) {
                    try {
                         callback.onSuccess(result);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns the detailed breakdown as a GroupMsgReadDetailResult. This is separate from the
     * status result above and has its own callback interface.
     */
    @Override
    public boolean GetGroupMsgReadDetailByMsgid(String userId, String sessId, IGroupMsgReadDetailCallback callback) {
        return mClient.GetGroupMsgReadDetailByMsgid(userId, sessId, new ResultCallback<GroupMsgReadDetailResult>() {
            @Override
            public void onSuccess(GroupMsgReadDetailResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * total is an int and sessId a long. The relay hands over a List<GroupOp> exactly as
     * NativeClient produced it.
     */
    @Override
    public boolean GetGroupOperNote(String userId, int total, long sessId, final IGetGroupOperNoteCallback callback) {
        return mClient.GetGroupOperNote(userId, total, sessId, new ResultCallback<List<GroupOp>>() {
            @Override
            public void onSuccess(List<GroupOp> groupOpList) {
                if (callback != null) {
                    try {
                        callback.onSuccess(groupOpList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * groupChatRemindOn is forwarded as a long with no check that it is a valid flag value.
     */
    @Override
    public boolean SetSingleMsgRemindCfg(String userId, String groupId, long groupChatRemindOn, ICallback callback) {
        return mClient.SetSingleMsgRemindCfg(userId, groupId, groupChatRemindOn, new DefaultSimpleCallback(callback));
    }

    /**
     * Same as the single-chat form except that groupId is a long here.
     */
    @Override
    public boolean SetGroupMsgRemindCfg(String userId, long groupId, long groupChatRemindOn, ICallback callback) {
        return mClient.SetGroupMsgRemindCfg(userId, groupId, groupChatRemindOn, new DefaultSimpleCallback(callback));
    }

    /**
     * Here userId is a long and groupId an int; the types differ from the two remind setters above
     * and must match NativeClient.
     */
    @Override
    public boolean SetSysMsgRemindCfg(long userId, int groupId, long groupChatRemindOn, ICallback callback) {
        return mClient.SetSysMsgRemindCfg(userId, groupId, groupChatRemindOn, new DefaultSimpleCallback(callback));
    }

    /**
     * The reminder configuration comes back as a List<DisturbSession>, relayed without filtering.
     */
    @Override
    public boolean GetMsgRemindCfg(final IGetMsgRemindCfgCallback callback) {
        return mClient.GetMsgRemindCfg(new ResultCallback<List<DisturbSession>>() {
            @Override
            public void onSuccess(List<DisturbSession> disturbSessionList) {
                if (callback != null) {
                    try {
                        callback.onSuccess(disturbSessionList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * year, month and day are separate longs forwarded without date validation, so a value such as
     * month 13 reaches NativeClient unchanged.
     */
    @Override
    public boolean SetMsgRemindTimeCfg(long year, long month, long day, long userId, long nSessionTop, ICallback callback) {
        return mClient.SetMsgRemindTimeCfg(year, month, day, userId, nSessionTop, new DefaultSimpleCallback(callback));
    }

    /**
     * serId is an int and status a long; both go through alongside the session ids.
     */
    @Override
    public boolean SetSigTaskSysMsgRemindCfg(long userId, int serId, String sessId, long status, ICallback callback) {
        return mClient.SetSigTaskSysMsgRemindCfg(userId, serId, sessId, status, new DefaultSimpleCallback(callback));
    }

    /**
     * Reads back the setting written by SetSigTaskSysMsgRemindCfg, relayed as a single
     * SysMsgRemindCfg object.
     */
    @Override
    public boolean GetSigTaskSysMsgRemindCfg(long userId, int serId, String sessId, final IGetSigTaskSysMsgRemindCfgCallback callback) {
        return mClient.GetSigTaskSysMsgRemindCfg(userId, serId, sessId, new ResultCallback<SysMsgRemindCfg>() {
            @Override
            public void onSuccess(SysMsgRemindCfg sysMsgRemindCfg) {
                if (callback != null) {
                    try {
                        callback.onSuccess(sysMsgRemindCfg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * pageNum and pageSize are longs. The relay uses GroupMsgMultiCallback like the other paged
     * group sync calls.
     */
    @Override
    public boolean SyncMultiHGroupMsgByPage(String userId, String msgId, long pageNum, long pageSize, ISyncGroupChatCallback syncGroupChatCallback) {
        return mClient.SyncMultiHGroupMsgByPage(userId, msgId, pageNum, pageSize, new GroupMsgMultiCallback() {
            @Override
            public void onSuccess(SyncGroupChatResult result) {
                if (syncGroupChatCallback != null) {
                    try {
                        syncGroupChatCallback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (syncGroupChatCallback != null) {
                    try {
                        syncGroupChatCallback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * pageNum is a String here while seqNo is a long, unlike SyncMultiHGroupMsgByPage.
     */
    @Override
    public boolean SyncRangeHGroupMsgRetByPage(String userId, String msgId, String pageNum, long seqNo, ISyncGroupChatCallback syncGroupChatCallback) {
        return mClient.SyncRangeHGroupMsgRetByPage(userId, msgId, pageNum, seqNo, new GroupMsgMultiCallback() {
            @Override
            public void onSuccess(SyncGroupChatResult result) {
                if (syncGroupChatCallback != null) {
                    try {
                        syncGroupChatCallback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (syncGroupChatCallback != null) {
                    try {
                        syncGroupChatCallback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * An inline ArrayList<Group> relay that, unlike DefaultGroupListCallback, writes no debug log.
     */
    @Override
    public boolean GetHGroupInfo(String groupId, final IGroupListCallback callback) {
        return mClient.GetHGroupInfo(groupId, new ResultCallback<ArrayList<Group>>() {
            @Override
            public void onSuccess(ArrayList<Group> groups) {
                try {
                    if (callback != null) {
                        callback.onSuccess(groups);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * version is an int here. Success reaches the caller as a success MessageAction via
     * DefaultSendMessageResultCallback.
     */
    @Override
    public boolean ReplyHelperMsg(String userId, String sessId, String msgId, int version, ISendMessageCallback callback) {
        return mClient.ReplyHelperMsg(userId, sessId, msgId, version, new DefaultSendMessageResultCallback(callback));
    }

    /**
     * msgId is an int here, while ReplyHelperMsg takes a String msgId. Both feed the same send
     * adapter.
     */
    @Override
    public boolean AskHelperMsg(String userId, String sessId, int msgId, ISendMessageCallback callback) {
        return mClient.AskHelperMsg(userId, sessId, msgId, new DefaultSendMessageResultCallback(callback));
    }

    /**
     * isHGroup is a boolean passed with the group id. The inline relay matches
     * DefaultGroupMemberListCallback.
     */
    @Override
    public boolean SyncHGroupMemberList(String groupId, boolean isHGroup, final IGroupMemberListCallback callback) {
        return mClient.SyncHGroupMemberList(groupId, isHGroup, new ResultCallback<GroupMemberListResult>() {
            @Override
            public void onSuccess(GroupMemberListResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The non-paged form of SyncMultiHGroupMsgByPage. It uses a plain ResultCallback rather than
     * GroupMsgMultiCallback.
     */
    @Override
    public boolean SyncMultiHGroupMsg(String userId, String msgId, long pageNum, ISyncGroupChatCallback callback) {
        return mClient.SyncMultiHGroupMsg(userId, msgId, pageNum, new ResultCallback<SyncGroupChatResult>() {
            @Override
            public void onSuccess(SyncGroupChatResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Deprecated and callback-free; msgKind is an int, and only the boolean comes back.
     */
    @Override
    @Deprecated
    public boolean SyncMultiHGroupMsgByMsgKind(String userId, String msgId, long pageNum, int msgKind) {
        return mClient.SyncMultiHGroupMsgByMsgKind(userId, msgId, pageNum, msgKind);
    }

    /**
     * Takes just the group id. Completion is reported without payload.
     */
    @Override
    public boolean ExitHGroup(String groupId, ICallback callback) {
        return mClient.ExitHGroup(groupId, new DefaultSimpleCallback(callback));
    }

    /**
     * Relays a List<IMSession>, the same type as the other session queries.
     */
    @Override
    public boolean GetCustomGroupSession(final IGetSessionsCallback callback) {
        return mClient.GetCustomGroupSession(new ResultCallback<List<IMSession>>() {
            @Override
            public void onSuccess(List<IMSession> imSessionList) {
                if (callback != null) {
                    try {
                        callback.onSuccess(imSessionList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * isRead is a boolean forwarded as given. The relay delivers a SetGroupMsgReadResult like the
     * other group read setters.
     */
    @Override
    public boolean SetHGroupMsgReadStatus(String userId, boolean isRead, final ISetGroupMsgReadCallback callback) {
        return mClient.SetHGroupMsgReadStatus(userId, isRead, new ResultCallback<SetGroupMsgReadResult>() {
            @Override
            public void onSuccess(SetGroupMsgReadResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Needs only userId and sessId; no version or member list is passed, unlike InviteToGroup.
     */
    @Override
    public boolean InviteToHGroup(String userId, String sessId, final IGroupMemberOperationCallback callback) {
        return mClient.InviteToHGroup(userId, sessId, new ResultCallback<GroupMemberOperationResult>() {
            @Override
            public void onSuccess(GroupMemberOperationResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Identifies the session with a single String id and reports completion without data.
     */
    @Override
    public boolean DeleteHGroupChatSession(String userId, ICallback callback) {
        return mClient.DeleteHGroupChatSession(userId, new DefaultSimpleCallback(callback));
    }

    /**
     * groupChatRemindOn is a long flag forwarded unchecked.
     */
    @Override
    public boolean SetHGroupMsgRemindCfg(String userId, long groupChatRemindOn, ICallback callback) {
        return mClient.SetHGroupMsgRemindCfg(userId, groupChatRemindOn, new DefaultSimpleCallback(callback));
    }

    /**
     * The H-group analogue of SetGroupChatSessionTopStatus, with the same argument types.
     */
    @Override
    public boolean SetHGroupChatSessionTopStatus(String userId, long nSessionTop, ICallback callback) {
        return mClient.SetHGroupChatSessionTopStatus(userId, nSessionTop, new DefaultSimpleCallback(callback));
    }

    /**
     * PossessCount is a String and version a long. Results arrive as a SyncGroupChatResult.
     */
    @Override
    public boolean GetLocalHistoryHGroupMsg(String userId, String msgId, String PossessCount, long version, final ISyncGroupChatCallback callback) {
        return mClient.GetLocalHistoryHGroupMsg(userId, msgId, PossessCount, version, new ResultCallback<SyncGroupChatResult>() {
            @Override
            public void onSuccess(SyncGroupChatResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 同步用户信息
     * @param syncIdString 需要同步的UserId-DeviceId对，多个使用逗号隔开，如userId1-deviceId1,UserId2-deviceId2
     * @param callback
     * @return
     */
    @Override
    public boolean SyncUserInfo(String syncIdString, final ISyncUserInfoCallback callback) {
        // Returns a List<UserDetail>. A null callback means the sync still runs but its result is
        // dropped at this layer.
        return mClient.SyncUserInfo(syncIdString, new ResultCallback<List<UserDetail>>() {
            @Override
            public void onSuccess(List<UserDetail> userDetailList) {
                try {
                    if (callback != null) {
                        callback.onSuccess(userDetailList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 同步法人信息
     * @param groupImId
     * @param callback
     * @return
     */
    @Override
    public boolean SyncCorpInfo(String groupImId, final ISyncCorpInfoCallback callback) {
        // Relays a List<CorpInfo>. The single groupImId argument is forwarded unchanged.
        return mClient.SyncCorpInfo(groupImId, new ResultCallback<List<CorpInfo>>() {
            @Override
            public void onSuccess(List<CorpInfo> corpInfoList) {
                try {
                    if (callback != null) {
                        callback.onSuccess(corpInfoList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The H-group read setter reports plain success, unlike SetGroupMsgReadStatusByMsgid, which
     * returns a result object.
     */
    @Override
    public boolean SetHGroupMsgReadStatusByMsgid(String userId, String sessId, ICallback callback) {
        return mClient.SetHGroupMsgReadStatusByMsgid(userId, sessId, new DefaultSimpleCallback(callback));
    }

    /**
     * version is a String here; the outcome is a GetGroupMsgReadStatusResult, as in the ordinary
     * group form.
     */
    @Override
    public boolean GetHGroupMsgReadStatusByMsgid(String userId, String sessId, String version, final IGetGroupMsgReadStatusCallback callback) {
        return mClient.GetHGroupMsgReadStatusByMsgid(userId, sessId, version, new ResultCallback<GetGroupMsgReadStatusResult>() {
            @Override
            public void onSuccess(GetGroupMsgReadStatusResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The H-group counterpart of GetGroupMsgReadDetailByMsgid. It uses the same result type and
     * callback interface.
     */
    @Override
    public boolean GetHGroupMsgReadDetailByMsgid(String userId, String sessId, final IGroupMsgReadDetailCallback callback) {
        return mClient.GetHGroupMsgReadDetailByMsgid(userId, sessId, new ResultCallback<GroupMsgReadDetailResult>() {
            @Override
            public void onSuccess(GroupMsgReadDetailResult result) {
                if (callback != null) {
                    try {
                        callback.onSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Takes only msgId and reports completion through the shared simple adapter.
     */
    @Override
    public boolean SetHelperMsgReadStatusByMsgid(String msgId, ICallback callback) {
        return mClient.SetHelperMsgReadStatusByMsgid(msgId, new DefaultSimpleCallback(callback));
    }

    /**
     * Deprecated and callback-free; only NativeClient's boolean is visible to the caller.
     */
    @Override
    @Deprecated
    public boolean GetHelperMsgReadStatusByMsgid(String userId, String msgId) {
        return mClient.GetHelperMsgReadStatusByMsgid(userId, msgId);
    }

    /**
     * leftJsonObject is forwarded as a raw String. It is not parsed or checked here.
     */
    @Override
    public boolean WithdrawHelperMsg(String userId, String version, String leftJsonObject, ICallback callback) {
        return mClient.WithdrawHelperMsg(userId, version, leftJsonObject, new DefaultSimpleCallback(callback));
    }

    /**
     * Adds msgId to the arguments used by WithdrawHelperMsg; all are Strings forwarded unchanged.
     */
    @Override
    public boolean WithdrawHGroupMsg(String userId, String version, String msgId, String leftJsonObject, ICallback callback) {
        return mClient.WithdrawHGroupMsg(userId, version, msgId, leftJsonObject, new DefaultSimpleCallback(callback));
    }

    /**
     * version is an int and leftJsonObject a raw String. Completion carries no data.
     */
    @Override
    public boolean SendGroupMsgAtInfo(String userId, int version, String msgId, String leftJsonObject, ICallback callback) {
        return mClient.SendGroupMsgAtInfo(userId, version, msgId, leftJsonObject, new DefaultSimpleCallback(callback));
    }

    /**
     * msgTime is a long, and rawContent is stored as given. Success is reported without payload.
     */
    @Override
    public boolean SaveFailedSigMsg(String sendId, String toId, String msgId, String rawContent, long msgTime, ICallback callback) {
        return mClient.SaveFailedSigMsg(sendId, toId, msgId, rawContent, msgTime, new DefaultSimpleCallback(callback));
    }

    /**
     * The group variant replaces toId with groupVer, an int, and keeps the raw content and time.
     */
    @Override
    public boolean SaveFailedGroupMsg(String sendId, String msgId, int groupVer, String rawContent, long msgTime, ICallback callback) {
        return mClient.SaveFailedGroupMsg(sendId, msgId, groupVer, rawContent, msgTime, new DefaultSimpleCallback(callback));
    }

    /**
     * Synchronous, with no callback. The three ids go in the order msgId, toId, sendId, which
     * differs from the order used by SaveFailedSigMsg.
     */
    @Override
    public boolean DeleteFailedSigMsg(String msgId, String toId, String sendId) {
        return mClient.DeleteFailedSigMsg(msgId, toId, sendId);
    }

    /**
     * msgTime is a String here although SaveFailedGroupMsg takes it as a long, and groupVer is a
     * long rather than an int.
     */
    @Override
    public boolean DeleteFailedGroupMsg(String rawContent, String msgTime, long groupVer) {
        return mClient.DeleteFailedGroupMsg(rawContent, msgTime, groupVer);
    }

    @Override
    public boolean SetCorpSessionReadStatus(final ICallback callback) {
        // Writes its own anonymous Callback with the same null and exception handling as
        // DefaultSimpleCallback.
        return mClient.SetCorpSessionReadStatus(new Callback() {
            @Override
            public void onSuccess() {
                try {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    if (callback != null) {
                        callback.onError(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The inline adapter catches only RemoteException, the checked exception the callback
     * declares. Unchecked exceptions from the callback are not handled in this adapter.
     */
    @Override
    public boolean SearchMsg(String fromId, long beginTime, long endTime, String keyword, String friendId, String channelId, final ISearchMsgCallback callback) throws RemoteException {
        return mClient.SearchMsg(fromId, beginTime, endTime, keyword, friendId, channelId, new ResultCallback<SearchMsgResult>() {
            @Override
            public void onSuccess(SearchMsgResult searchMsgResult) {
                if (callback != null) {
                    try {
                        callback.onSuccess(searchMsgResult);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null) {
                    try {
                        callback.onError(errorMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * from and size are longs, and type is a String. The relay delivers a RawSearchSessionResult
     * with the same RemoteException-only catch as SearchMsg.
     */
    @Override
    public boolean SearchSession(long time, String keyWord, String type, long from, long size, final ISearchSessionCallback resultCallback) throws RemoteException {
        return mClient.SearchSession(time, keyWord, type, from, size, new ResultCallback<RawSearchSessionResult>() {
            @Override
            public void onSuccess(RawSearchSessionResult result) {
                if (resultCallback != null) {
                    try {
                        resultCallback.onSuccess(result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                if (resultCallback != null) {
                    try {
                        resultCallback.onError(errorMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The single String is forwarded synchronously, and only NativeClient's boolean comes back.
     */
    @Override
    public boolean TransportTech(String from) {
        return mClient.TransportTech(from);
    }

    /**
     * The channel id arrives as a plain String. A RemoteException from the caller is printed and
     * dropped.
     */
    @Override
    public boolean GenerateChannelId(final IGetChannelIdCallback callback) {
        return mClient.GenerateChannelId(new ResultCallback<String>() {
            @Override
            public void onSuccess(String channelId) {
                try {
                    callback.onSuccess(channelId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                try {
                    callback.onError(errorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The listener goes straight to NativeClient. This class keeps no reference to it, so it
     * cannot later check or remove the listener itself.
     */
    @Override
    public void setConnectionStatusListener(IConnectionStatusListener listener) {
        this.mClient.setConnectionStatusListener(listener);
    }

    /**
     * As with the connection listener, NativeClient holds the reference and this stub only passes
     * it on.
     */
    @Override
    public void setReceiveMessageListener(IReceiveMessageListener listener) {
        this.mClient.setReceiveMessageListener(listener);
    }

    /**
     * 为多处调用提供默认的处理逻辑避免重复代码implement
     */
    private static class DefaultGroupMemberListCallback extends ResultCallback<GroupMemberListResult> {
        /**
         * Static nested class, so it holds no reference to the stub. The IPC callback is its only
         * state and may be null, which both methods tolerate. It is used by SyncGroupMemberByNum
         * and SyncGroupMemberList.
         */
        IGroupMemberListCallback callback;

        /**
         * Stores the callback once. The field is never reassigned afterwards, so each adapter
         * instance serves exactly one call.
         */
        DefaultGroupMemberListCallback(final IGroupMemberListCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(GroupMemberListResult groupMemberListResult) {
            try {
                if (this.callback != null) {
                    this.callback.onSuccess(groupMemberListResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(ErrorMsg errorMsg) {
            try {
                if (this.callback != null) {
                    this.callback.onError(errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used only by KickGroupMember. InviteToGroup and InviteToHGroup write the same relay inline.
     */
    private static class DefaultGroupMemberOperationCallback extends ResultCallback<GroupMemberOperationResult> {
        IGroupMemberOperationCallback callback;

        DefaultGroupMemberOperationCallback(final IGroupMemberOperationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(GroupMemberOperationResult result) {
            try {
                if (this.callback != null) {
                    this.callback.onSuccess(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(ErrorMsg errorMsg) {
            try {
                if (this.callback != null) {
                    this.callback.onError(errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by CreateGroup and ModifyGroupAvatar. ExitGroup repeats the same logic inline.
     */
    private static class DefaultGroupCallback extends ResultCallback<Group> {
        IGroupCallback callback;

        DefaultGroupCallback(final IGroupCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Group group) {
            try {
                if (this.callback != null) {
                    this.callback.onSuccess(group);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(ErrorMsg errorMsg) {
            try {
                if (this.callback != null) {
                    this.callback.onError(errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by GetGroupInfo, GetNoReadGroupMsg and IsGroupMember. Only this shared adapter logs on
     * success.
     */
    private static class DefaultGroupListCallback extends ResultCallback<ArrayList<Group>> {
        IGroupListCallback callback;

        DefaultGroupListCallback(final IGroupListCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ArrayList<Group> groups) {
            try {
                // Logged inside the try and before the null check, so a null callback still
                // produces a line ending in "callback: null", because string concatenation renders
                // null that way.
                WLog.d(TAG, "get group info success on lib handler, callback: " + this.callback);
                if (this.callback != null) {
                    this.callback.onSuccess(groups);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(ErrorMsg errorMsg) {
            try {
                if (this.callback != null) {
                    this.callback.onError(errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The shared adapter for calls whose success carries no value. Most ICallback methods in the
     * stub wrap their callback in it.
     */
    private static class DefaultSimpleCallback extends Callback {
        ICallback callback;

        DefaultSimpleCallback(final ICallback callback) {
            // This explicit super() matches what Java would insert anyway: Callback's no-argument
            // constructor runs before the field is set.
            super();
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            try {
                if (this.callback != null) {
                    this.callback.onSuccess();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(ErrorMsg errorMsg) {
            try {
                if (this.callback != null) {
                    this.callback.onError(errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by SendSingleMsg, SendGroupMsg, ReplyHelperMsg and AskHelperMsg. It is the only adapter
     * that reshapes the result rather than passing it through.
     */
    private static class DefaultSendMessageResultCallback extends ResultCallback<Message> {
        ISendMessageCallback callback;

        DefaultSendMessageResultCallback(final ISendMessageCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Message message) {
            try {
                if (this.callback != null) {
                    // A new MessageAction with MessageStatus.success is built for each success and
                    // passed with the Message. Failures never produce a MessageAction; they go to
                    // onError with the ErrorMsg instead.
                    this.callback.onMessageAction(new MessageAction(MessageAction.MessageStatus.success), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(ErrorMsg errorMsg) {
            try {
                if (this.callback != null) {
                    this.callback.onError(errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by SyncMultiUserOneSingleMsg, SyncMultiSingleMsg, SearchLocalSigMsg,
     * GetLocalHistorySingleMsg and GetSigMsgReadStatusByMsgid, which all deliver a
     * SyncMessageResult.
     */
    private static class DefaultSyncMessageCallback extends ResultCallback<SyncMessageResult> {
        ISyncMessageCallback callback;

        DefaultSyncMessageCallback(final ISyncMessageCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(SyncMessageResult syncMessageResult) {
            try {
                if (this.callback != null) {
                    this.callback.onSuccess(syncMessageResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(ErrorMsg errorMsg) {
            try {
                if (this.callback != null) {
                    this.callback.onError(errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used only by SyncMultiGroupOneMsg and SyncMultiGroupMsg. The other group sync methods write
     * equivalent SyncGroupChatResult relays inline or use GroupMsgMultiCallback.
     */
    private static class DefaultSyncGroupChatResultCallback extends ResultCallback<SyncGroupChatResult> {
        ISyncGroupChatCallback callback;

        DefaultSyncGroupChatResultCallback(final ISyncGroupChatCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(SyncGroupChatResult syncGroupChatResult) {
            try {
                if (this.callback != null) {
                    this.callback.onSuccess(syncGroupChatResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(ErrorMsg errorMsg) {
            try {
                if (this.callback != null) {
                    this.callback.onError(errorMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
