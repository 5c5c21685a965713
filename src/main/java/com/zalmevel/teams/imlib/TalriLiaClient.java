/*
 * Gives app code one entry point to an IM engine that runs behind a bound service. It also keeps
 * drafts in memory and reads or writes a few local tables on its own thread pool. Each public
 * request builds a CallbackWrapper and an ErrorHandler, wraps the IHandler call in a Request and
 * passes it to execute, which either runs it or parks it in mPendingCalls until onServiceConnected
 * publishes mHandler and drains the queue. Answers come back through AIDL stub callbacks, and
 * success or errorOf drop them when the wrapper was cancelled. Engine events take the path
 * mServiceMessageListener, then MainHandler, then mReceiveMessageDispatcher, then the static
 * listener lists. The same lists are shared by every caller through the static register methods.
 */
package com.zalmevel.teams.imlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.zalmevel.teams.common.GsonUtil;
import com.zalmevel.teams.common.MainHandler;
import com.zalmevel.teams.common.WLog;
import com.zalmevel.teams.constant.ConnectionStatus;
import com.zalmevel.teams.constant.ConversationType;
import com.zalmevel.teams.db.IMDatabase;
import com.zalmevel.teams.db.RevokedMessageEntity;
import com.zalmevel.teams.db.SysGroupEntityWithI18N;
import com.zalmevel.teams.db.mapper.SysGroupMapper;
import com.zalmevel.teams.domain.AtLink;
import com.zalmevel.teams.domain.BeForceLogoutInfo;
import com.zalmevel.teams.domain.ChatTarget;
import com.zalmevel.teams.domain.ConversationItem;
import com.zalmevel.teams.domain.GroupInfo;
import com.zalmevel.teams.domain.GroupMember;
import com.zalmevel.teams.domain.MsgObject;
import com.zalmevel.teams.domain.SearchSessionGroup;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.domain.UIRevokedMessage;
import com.zalmevel.teams.domain.UISearchSessionItem;
import com.zalmevel.teams.domain.UISysGroup;
import com.zalmevel.teams.domain.UISysMessage;
import com.zalmevel.teams.domain.UserInfo;
import com.zalmevel.teams.domain.mapper.ConversationItemMapper;
import com.zalmevel.teams.domain.mapper.MessageMapper;
import com.zalmevel.teams.imlib.callback.Callback;
import com.zalmevel.teams.imlib.callback.CallbackWrapper;
import com.zalmevel.teams.imlib.callback.ConnectionStatusListener;
import com.zalmevel.teams.imlib.callback.ICallback;
import com.zalmevel.teams.imlib.callback.IGetAnonymousCallback;
import com.zalmevel.teams.imlib.callback.IGetGroupMsgReadStatusCallback;
import com.zalmevel.teams.imlib.callback.IGetPageIndexCallback;
import com.zalmevel.teams.imlib.callback.IGetSessionsCallback;
import com.zalmevel.teams.imlib.callback.IGroupCallback;
import com.zalmevel.teams.imlib.callback.IGroupListCallback;
import com.zalmevel.teams.imlib.callback.IGroupMemberListCallback;
import com.zalmevel.teams.imlib.callback.IGroupMemberOperationCallback;
import com.zalmevel.teams.imlib.callback.IGroupMsgReadDetailCallback;
import com.zalmevel.teams.imlib.callback.ILoginCallback;
import com.zalmevel.teams.imlib.callback.ISearchMsgCallback;
import com.zalmevel.teams.imlib.callback.ISearchSessionCallback;
import com.zalmevel.teams.imlib.callback.ISendMessageCallback;
import com.zalmevel.teams.imlib.callback.ISyncGroupChatCallback;
import com.zalmevel.teams.imlib.callback.ISyncMessageCallback;
import com.zalmevel.teams.imlib.callback.ISyncSysMsgCallback;
import com.zalmevel.teams.imlib.callback.ISyncUserInfoCallback;
import com.zalmevel.teams.imlib.callback.LoginCallback;
import com.zalmevel.teams.imlib.callback.OnMessageReceivedListener;
import com.zalmevel.teams.imlib.callback.PageResultCallback;
import com.zalmevel.teams.imlib.callback.ResultCallback;
import com.zalmevel.teams.imlib.callback.SendMessageCallback;
import com.zalmevel.teams.imlib.callback.UploadCallback;
import com.zalmevel.teams.imlib.callback.result.BeForceLogoutObject;
import com.zalmevel.teams.imlib.callback.result.GetGroupMsgReadStatusResult;
import com.zalmevel.teams.imlib.callback.result.GetPageIndexResult;
import com.zalmevel.teams.imlib.callback.result.GroupMemberListResult;
import com.zalmevel.teams.imlib.callback.result.GroupMemberOperationResult;
import com.zalmevel.teams.imlib.callback.result.GroupMsgReadDetailResult;
import com.zalmevel.teams.imlib.callback.result.RawSearchSessionResult;
import com.zalmevel.teams.imlib.callback.result.SearchMsgResult;
import com.zalmevel.teams.imlib.callback.result.SyncGroupChatResult;
import com.zalmevel.teams.imlib.callback.result.SyncMessageResult;
import com.zalmevel.teams.imlib.callback.result.SyncSysMsgResult;
import com.zalmevel.teams.imlib.common.IMUtils;
import com.zalmevel.teams.imlib.common.MessageCreator;
import com.zalmevel.teams.imlib.ipc.WeaverService;
import com.zalmevel.teams.imlib.module.Anonymous;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.GroupChat;
import com.zalmevel.teams.imlib.module.GroupMemberData;
import com.zalmevel.teams.imlib.module.IMSession;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.MessageAction;
import com.zalmevel.teams.imlib.module.ReadStatus;
import com.zalmevel.teams.imlib.module.SingleChatData;
import com.zalmevel.teams.imlib.module.User;
import com.zalmevel.teams.imlib.module.UserDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client side of the IM library. It binds WeaverService, which runs the IM engine behind the
 * IHandler interface, and turns each call into an IHandler request whose answer comes back, mapped
 * to the UI types, on the main thread. Requests made before the service is bound wait for it.
 * Connection and message events are passed to the registered listeners.
 */
public class TalriLiaClient {
    /**
     * Log tag for every WLog call in this class.
     */
    public static final String TAG = "TalriLiaClient";

    /**
     * Page length handed to each paged request that does not take its own size. getSysMessageList
     * also uses it as its has-more threshold: a full raw page of 20 suggests another may follow.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it, another
     * thread could see a reference to an instance whose fields are not yet set.
     */
    private static volatile TalriLiaClient sInstance;
    /**
     * Filled in lazily by getContext, which also initialises SharedPreferencesUtil and
     * DensityUtils the first time it runs.
     */
    private static Context sContext;
    /**
     * Used by toGroupInfo and toGroupMember to turn stored avatar values into image urls; nothing
     * in this class replaces it.
     */
    private static FileUrlGenerator sFileUrlGenerator = new DefaultFileUrlGenerator();
    private static ILocationThumbnailProvider sLocationThumbnailProvider = new DefaultLocationThumbnailProvider();
    /**
     * Stays null until registerIUploadClient is called; while it is null, modifyGroupAvatar
     * answers FILE_UPLOAD_ERROR without trying anything.
     */
    private static IUploadClient sUploadClient;
    private static boolean sNeedCustomConsult;
    /**
     * Copy-on-write lists let listeners be added or removed while a dispatch loop is iterating.
     * Each loop walks a snapshot, so a listener removed during a dispatch still receives that one
     * event, and there is no ConcurrentModificationException.
     */
    private static final List<ConnectionStatusListener> sConnectionStatusListeners = new CopyOnWriteArrayList<>();
    private static final List<OnMessageReceivedListener> sMessageReceivedListeners = new CopyOnWriteArrayList<>();

    /**
     * Cached pool that starts threads on demand. The local database work (system group lookup and
     * the revoked message table) runs here so the caller's thread is not blocked, and
     * getExecutorService hands it out to other code as well.
     */
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();
    /**
     * Calls made while no handler is bound, guarded by the list's own monitor. onServiceConnected
     * drains it once per connection; after onServiceDisconnected, new calls collect here again.
     */
    private final List<Executable> mPendingCalls = new ArrayList<>();
    /**
     * In-memory drafts keyed by ChatTarget, so lookups rely on ChatTarget's equals and hashCode.
     * Nothing here persists them; getConversationList copies them onto each fresh session list.
     */
    private final Map<ChatTarget, ConversationItem> mDrafts = new ConcurrentHashMap<>();
    /**
     * volatile because it is read without a lock from whatever thread runs a request or
     * getMaxMsgId, while it is written on connection and disconnection.
     */
    private volatile IHandler mHandler;
    /**
     * Starts as DISCONNECTED. It is changed on the main thread by the connection listener's posted
     * runnables, and directly by logoutIm.
     */
    private ConnectionStatus mConnectionStatus = ConnectionStatus.DISCONNECTED;
    /**
     * Created on first use by getMessageMapper; the binder callbacks use it to turn engine
     * messages into UIMessage objects.
     */
    private MessageMapper mMessageMapper;

    /**
     * Dispatches each event to every registered OnMessageReceivedListener.
     */
    private final OnMessageReceivedListener mReceiveMessageDispatcher = new OnMessageReceivedListener() {
        @Override
        public void onMessageReceived(UIMessage message, ChatTarget target) {
            // Runs synchronously on the calling thread, in registration order. From
            // mServiceMessageListener that thread is the main thread; getReceiveMessageListener
            // lets other code raise events through the same fan-out.
            for (OnMessageReceivedListener l : sMessageReceivedListeners) {
                l.onMessageReceived(message, target);
            }
        }

        @Override
        public void onGroupMsgBlocked(UIMessage message, ChatTarget target) {
            for (OnMessageReceivedListener l : sMessageReceivedListeners) {
                l.onGroupMsgBlocked(message, target);
            }
        }

        // The arguments are positional: mServiceMessageListener passes the service's
        // sysSessionUnread and singleSessionUnread as newUnreadCount and oldUnreadCount.
        @Override
        public void onSessionUnreadCountChange(int type, int newUnreadCount, int oldUnreadCount) {
            for (OnMessageReceivedListener l : sMessageReceivedListeners) {
                l.onSessionUnreadCountChange(type, newUnreadCount, oldUnreadCount);
            }
        }

        @Override
        public void onPeopleInvited(Group group, User invited, List<User> users) {
            for (OnMessageReceivedListener l : sMessageReceivedListeners) {
                l.onPeopleInvited(group, invited, users);
            }
        }

        @Override
        public void onPeopleExitGroup(Group group, User quitter) {
            for (OnMessageReceivedListener l : sMessageReceivedListeners) {
                l.onPeopleExitGroup(group, quitter);
            }
        }

        @Override
        public void onPeopleBeKickGroup(Group group, User kicker, List<User> users) {
            for (OnMessageReceivedListener l : sMessageReceivedListeners) {
                l.onPeopleBeKickGroup(group, kicker, users);
            }
        }

        @Override
        public void onGroupNameChanged(String groupOid, int operator, String newName) {
            for (OnMessageReceivedListener l : sMessageReceivedListeners) {
                l.onGroupNameChanged(groupOid, operator, newName);
            }
        }

        @Override
        public void onGroupAnnounceChanged(String groupOid, int operator, String announcment) {
            for (OnMessageReceivedListener l : sMessageReceivedListeners) {
                l.onGroupAnnounceChanged(groupOid, operator, announcment);
            }
        }

        @Override
        public void onGroupAvatarChanged(String groupOid, int operator, String avatarUrl) {
            for (OnMessageReceivedListener l : sMessageReceivedListeners) {
                l.onGroupAvatarChanged(groupOid, operator, avatarUrl);
            }
        }

        @Override
        public void onSingleChatMarkRead(User target, boolean type) {
            for (OnMessageReceivedListener l : sMessageReceivedListeners) {
                l.onSingleChatMarkRead(target, type);
            }
        }

        @Override
        public void onGroupMsgReadStatusChanged(Group group, User target, List<String> msgids) {
            for (OnMessageReceivedListener l : sMessageReceivedListeners) {
                l.onGroupMsgReadStatusChanged(group, target, msgids);
            }
        }
    };

    /**
     * Receives the engine's events from the service and hands them on, as UI types, on the main
     * thread.
     */
    private final IReceiveMessageListener.Stub mServiceMessageListener = new FakeMessageListener() {
        // The message is mapped on the binder thread before posting, so the main thread only does
        // the dispatch. The chat target is the sending user's cid and uid.
        @Override
        public void onSingleMsgReceived(final User user, final Message message) {
            final UIMessage uiMessage = getMessageMapper().transformMessage(message);
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveMessageDispatcher.onMessageReceived(uiMessage,
                            ChatTarget.getSingleMsgTarget(user.getCid(), user.getUid()));
                }
            });
        }

        // For group events, the target is built from the group's type and id, which matches what
        // getGroupMsgTarget callers such as getMessageList look up by.
        @Override
        public void onGroupMsgReceived(final Group group, Message message) {
            final UIMessage uiMessage = getMessageMapper().transformMessage(message);
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveMessageDispatcher.onMessageReceived(uiMessage,
                            ChatTarget.getGroupMsgTarget(group.getType(), group.getGroup_id()));
                }
            });
        }

        // Mapped the same way as a received group message, but it goes to onGroupMsgBlocked so
        // listeners can tell the two cases apart.
        @Override
        public void onGroupMsgBlocked(final Group group, Message message) {
            final UIMessage uiMessage = getMessageMapper().transformMessage(message);
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveMessageDispatcher.onGroupMsgBlocked(uiMessage,
                            ChatTarget.getGroupMsgTarget(group.getType(), group.getGroup_id()));
                }
            });
        }

        @Override
        public void onSessionUnreadCountChange(final int sessionType, final int sysSessionUnread, final int singleSessionUnread) {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveMessageDispatcher.onSessionUnreadCountChange(sessionType, sysSessionUnread, singleSessionUnread);
                }
            });
        }

        // The service's operator goes into the dispatcher's invited parameter; only the argument
        // position ties them together.
        @Override
        public void onPeopleInvited(final Group group, final User operator, final List<User> users) {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveMessageDispatcher.onPeopleInvited(group, operator, users);
                }
            });
        }

        @Override
        public void onPeopleExitGroup(final Group group, final User user) {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveMessageDispatcher.onPeopleExitGroup(group, user);
                }
            });
        }

        @Override
        public void onPeopleBeKickGroup(final Group group, final User operator, final List<User> users) {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveMessageDispatcher.onPeopleBeKickGroup(group, operator, users);
                }
            });
        }

        @Override
        public void onGroupNameChanged(final String gid, final int state, final String name) {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveMessageDispatcher.onGroupNameChanged(gid, state, name);
                }
            });
        }

        // The service reports no operator for an avatar change, so 0 is passed in that slot.
        @Override
        public void onGroupAvatarChanged(final String gid, final String url) {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveMessageDispatcher.onGroupAvatarChanged(gid, 0, url);
                }
            });
        }

        @Override
        public void onSingleChatMarkRead(final User user, final boolean readed) {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveMessageDispatcher.onSingleChatMarkRead(user, readed);
                }
            });
        }

        @Override
        public void onGroupMsgReadStatusChanged(final Group group, final User user, final List<String> msgidLst) {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveMessageDispatcher.onGroupMsgReadStatusChanged(group, user, msgidLst);
                }
            });
        }
    };

    /**
     * Receives the connection events from the service and hands them on, on the main thread.
     */
    private final IConnectionStatusListener.Stub mServiceConnectionListener = new IConnectionStatusListener.Stub() {
        // The code is turned into a ConnectionStatus on the binder thread. The field write and the
        // listener calls happen together in one posted runnable, so on the main thread
        // getConnectionStatus already returns the new value when listeners hear about it.
        @Override
        public void onChanged(int status) {
            final ConnectionStatus connectionStatus = ConnectionStatus.getConnectionStatusByCode(status);
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectionStatus = connectionStatus;
                    for (ConnectionStatusListener l : sConnectionStatusListeners) {
                        l.onChanged(connectionStatus);
                    }
                }
            });
        }

        // The status is set to KICKED_OFFLINE_BY_OTHER_CLIENT here, without waiting for an
        // onChanged code, and listeners get the mapped force-logout info.
        @Override
        public void onKicked(BeForceLogoutObject forceLogoutObject) {
            final BeForceLogoutInfo info = BeForceLogoutInfo.transformBeForceLogoutObject(forceLogoutObject);
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mConnectionStatus = ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT;
                    for (ConnectionStatusListener l : sConnectionStatusListeners) {
                        l.onKicked(info);
                    }
                }
            });
        }

        // Unlike onKicked, being removed from the team leaves mConnectionStatus as it was and only
        // notifies listeners.
        @Override
        public void onBeKickOutTeam() {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionStatusListener l : sConnectionStatusListeners) {
                        l.onBeKickOutTeam();
                    }
                }
            });
        }
    };

    /**
     * Android calls these methods on the main thread. onServiceConnected may run again after the
     * service restarts, which is why both listeners are set each time.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WLog.d(TAG, "WeaverService connected");
            IHandler handler = IHandler.Stub.asInterface(service);
            // asInterface gives null only for a null binder. In that case mHandler stays null, and
            // requests keep queueing.
            if (handler == null) {
                return;
            }
            // Listeners are attached before mHandler is published and the queue is drained, so
            // events caused by the queued calls already have somewhere to go. A RemoteException
            // here is only printed; the pending calls still run.
            try {
                handler.setConnectionStatusListener(mServiceConnectionListener);
                handler.setReceiveMessageListener(mServiceMessageListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Setting mHandler and taking the queue happen in one locked block. A concurrent
            // execute therefore either queued before this point and is drained here, or sees the
            // handler and runs directly; no call is left stranded.
            List<Executable> pending;
            synchronized (mPendingCalls) {
                mHandler = handler;
                pending = new ArrayList<>(mPendingCalls);
                mPendingCalls.clear();
            }
            // The calls run outside the lock, in the order they were queued, so slow IPC does not
            // hold up execute. A failing call is printed and does not stop the calls after it.
            for (Executable call : pending) {
                try {
                    call.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the handler makes later execute calls queue until the next
            // onServiceConnected. Listener registrations and mConnectionStatus are left as they
            // are.
            WLog.d(TAG, "WeaverService disconnected");
            mHandler = null;
        }
    };

    /**
     * Binding starts as soon as the singleton is built. The connection callback comes later on the
     * main thread, so requests made in the meantime go to mPendingCalls. BIND_AUTO_CREATE starts
     * WeaverService if it is not running.
     */
    private TalriLiaClient() {
        Context context = getContext();
        context.bindService(new Intent(context, WeaverService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the second check
     * inside the lock stops two threads from each building an instance and binding twice.
     */
    public static TalriLiaClient getInstance() {
        if (sInstance == null) {
            synchronized (TalriLiaClient.class) {
                if (sInstance == null) {
                    sInstance = new TalriLiaClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * Utils.getApp supplies the application, and only its application context is kept. This method
     * is not synchronized; the helper initialisation runs on whichever call first finds sContext
     * null.
     */
    public static Context getContext() {
        if (sContext == null) {
            sContext = Utils.getApp().getApplicationContext();
            SharedPreferencesUtil.init(sContext);
            com.zalmevel.teams.imkit.utils.DensityUtils.init(sContext);
        }
        return sContext;
    }

    // region registrations

    public static FileUrlGenerator getFileUrlGenerator() {
        return sFileUrlGenerator;
    }

    public static ILocationThumbnailProvider getLocationThumbnailGenerator() {
        return sLocationThumbnailProvider;
    }

    public static void registerLocationThumbnailGenerator(ILocationThumbnailProvider provider) {
        sLocationThumbnailProvider = provider;
    }

    public static void registerIUploadClient(IUploadClient uploadClient) {
        sUploadClient = uploadClient;
    }

    /**
     * Whether the login team shows the customer consult folder.
     */
    public static void needCustomConsult(boolean need) {
        sNeedCustomConsult = need;
    }

    public static boolean isNeedCustomConsult() {
        return sNeedCustomConsult;
    }

    /**
     * null is ignored and the contains check prevents duplicates, so each listener gets each event
     * once. Removing a listener that was never added changes nothing.
     */
    public static void registerConnectionStatusListener(ConnectionStatusListener listener) {
        if (listener != null && !sConnectionStatusListeners.contains(listener)) {
            sConnectionStatusListeners.add(listener);
        }
    }

    public static void unregisterConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListeners.remove(listener);
    }

    public static void registerOnReceiveMessageListener(OnMessageReceivedListener listener) {
        if (listener != null && !sMessageReceivedListeners.contains(listener)) {
            sMessageReceivedListeners.add(listener);
        }
    }

    public static void unregisterOnReceiveMessageListener(OnMessageReceivedListener listener) {
        sMessageReceivedListeners.remove(listener);
    }

    /**
     * Calling methods on the returned object dispatches to every registered
     * OnMessageReceivedListener at once, on the caller's thread.
     */
    public OnMessageReceivedListener getReceiveMessageListener() {
        return mReceiveMessageDispatcher;
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }

    public ConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    // endregion

    // region plumbing

    private MessageMapper getMessageMapper() {
        // Each mapper is built with the application context from getContext.
        if (mMessageMapper == null) {
            mMessageMapper = new MessageMapper(getContext());
        }
        return mMessageMapper;
    }

    /**
     * One IHandler request.
     */
    private interface Request {
        /**
         * send runs on the thread that called execute, or on the main thread when it is drained in
         * onServiceConnected. It may throw IllegalArgumentException to refuse a request before
         * anything is sent.
         */
        void send(IHandler handler) throws RemoteException;
    }

    /**
     * Sends the request now, or once the service is bound. A failure of the call itself reaches the
     * error handler with the IPC error; a request refused before it is sent (such as a message
     * without the login's ids and name) with the parameter error.
     */
    private void execute(final Request request, final ErrorHandler onError) {
        // Only RemoteException and IllegalArgumentException are turned into callback errors. Any
        // other exception reaches the outer catch, is printed, and no callback hears about it.
        // mHandler is read when the call runs, so a queued call uses the handler set just before
        // the drain.
        Executable call = new Executable() {
            @Override
            public void run() throws Exception {
                try {
                    request.send(mHandler);
                } catch (RemoteException e) {
                    if (onError != null) {
                        onError.onError(ErrorMsg.IPC_DISCONNECT);
                    }
                } catch (IllegalArgumentException e) {
                    WLog.e(TAG, "request refused: " + e.getMessage());
                    if (onError != null) {
                        onError.onError(ErrorMsg.PARAM_ERROR_MSG);
                    }
                }
            }
        };
        // The null check and the enqueue share the lock that onServiceConnected holds while
        // setting mHandler and draining, which is what keeps the two from interleaving.
        synchronized (mPendingCalls) {
            if (mHandler == null) {
                mPendingCalls.add(call);
                return;
            }
        }
        // With a bound handler, the request is sent at once on the caller's thread.
        try {
            call.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private interface ErrorHandler {
        void onError(ErrorMsg errorMsg);
    }

    /**
     * A request the handler refused (answered false) has already reported its error through its
     * callback; it is only logged here.
     */
    private static void refused(boolean sent, ErrorHandler onError) {
        if (!sent) {
            WLog.w(TAG, "request refused by the IM service");
        }
    }

    /**
     * One filter for each callback kind: nothing is delivered when the callback is null or the
     * wrapper is cancelled, otherwise the error goes through onErrorMainThread. Cancellation is
     * checked at delivery time, so cancelling after the request was sent still silences the
     * answer.
     */
    private static <T> ErrorHandler errorOf(final CallbackWrapper wrapper, final ResultCallback<T> callback) {
        return new ErrorHandler() {
            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null && !wrapper.isCancelled()) {
                    callback.onErrorMainThread(errorMsg);
                }
            }
        };
    }

    private static ErrorHandler errorOf(final CallbackWrapper wrapper, final Callback callback) {
        return new ErrorHandler() {
            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null && !wrapper.isCancelled()) {
                    callback.onErrorMainThread(errorMsg);
                }
            }
        };
    }

    private static <T> ErrorHandler errorOf(final CallbackWrapper wrapper, final PageResultCallback<T> callback) {
        return new ErrorHandler() {
            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null && !wrapper.isCancelled()) {
                    callback.onErrorMainThread(errorMsg);
                }
            }
        };
    }

    /**
     * Same cancellation and null filter as errorOf, for a successful result.
     */
    private static <T> void success(CallbackWrapper wrapper, ResultCallback<T> callback, T result) {
        if (callback != null && !wrapper.isCancelled()) {
            callback.onSuccessMainThread(result);
        }
    }

    /**
     * Adapts the service's no-result ICallback to a Callback; success and error both pass through
     * the cancellation filter.
     */
    private ICallback.Stub simple(final CallbackWrapper wrapper, final Callback callback) {
        return new ICallback.Stub() {
            @Override
            public void onSuccess() {
                if (callback != null && !wrapper.isCancelled()) {
                    callback.onSuccessMainThread();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                errorOf(wrapper, callback).onError(errorMsg);
            }
        };
    }

    /**
     * Both ids are read from preferences on each call. They hold whatever loginIm saved last and
     * are what outgoing messages and local queries use as the login user.
     */
    private static String loginCid() {
        return SharedPreferencesUtil.getLoginCid();
    }

    private static String loginUid() {
        return SharedPreferencesUtil.getLoginUid();
    }

    /**
     * Callers treat any other conversation type as a single chat. Only setConversationReadStatus
     * checks SYSTEM separately.
     */
    private static boolean isGroup(ChatTarget target) {
        return target.getConversationType() == ConversationType.GROUP;
    }

    /**
     * Any parse failure, a null value included, gives 0: "12" becomes 12, and "abc" or "" becomes
     * 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Flattens every chat's messages into one list, keeping the order the result gives. A null
     * result, null chat list or null message list adds nothing, so the worst case is an empty
     * list.
     */
    private List<UIMessage> singleChatMessages(SyncMessageResult result) {
        List<Message> messages = new ArrayList<>();
        if (result != null && result.getChats() != null) {
            for (SingleChatData chat : result.getChats()) {
                if (chat.getDatas() != null) {
                    messages.addAll(chat.getDatas());
                }
            }
        }
        return getMessageMapper().transformMessage(messages);
    }

    private List<UIMessage> groupChatMessages(SyncGroupChatResult result) {
        List<Message> messages = new ArrayList<>();
        if (result != null && result.getGroupChatList() != null) {
            for (GroupChat chat : result.getGroupChatList()) {
                if (chat.getMessageList() != null) {
                    messages.addAll(chat.getMessageList());
                }
            }
        }
        return getMessageMapper().transformMessage(messages);
    }

    /**
     * hasMore is true only for a non-null result that is not the last page. A null result
     * therefore gives an empty list with hasMore false.
     */
    private ISyncMessageCallback.Stub singlePage(final CallbackWrapper wrapper, final PageResultCallback<UIMessage> callback) {
        return new ISyncMessageCallback.Stub() {
            @Override
            public void onSuccess(SyncMessageResult result) {
                if (callback != null && !wrapper.isCancelled()) {
                    callback.onSuccessMainThread(singleChatMessages(result), result != null && !result.isLastPage());
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                errorOf(wrapper, callback).onError(errorMsg);
            }
        };
    }

    /**
     * Group counterpart of singlePage, with the same null handling and the same has-more rule.
     */
    private ISyncGroupChatCallback.Stub groupPage(final CallbackWrapper wrapper, final PageResultCallback<UIMessage> callback) {
        return new ISyncGroupChatCallback.Stub() {
            @Override
            public void onSuccess(SyncGroupChatResult result) {
                if (callback != null && !wrapper.isCancelled()) {
                    callback.onSuccessMainThread(groupChatMessages(result), result != null && !result.isLastPage());
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                errorOf(wrapper, callback).onError(errorMsg);
            }
        };
    }

    /**
     * A non-zero msg_setting maps to disturb true. The avatar becomes an original-size image url.
     * A host user is only set when host_uid is non-empty, and it is created with an empty name and
     * no icon.
     */
    private static GroupInfo toGroupInfo(Group group) {
        GroupInfo groupInfo = new GroupInfo(group.getGroup_id(), group.getType());
        groupInfo.groupName = group.getName();
        groupInfo.announce = group.getAnnounce();
        groupInfo.memberCount = group.getUser_num();
        groupInfo.roleType = group.getRole();
        groupInfo.module = group.getModule();
        groupInfo.entityId = group.getTask_id();
        groupInfo.disturb = group.getMsg_setting() != 0;
        groupInfo.showMemberName = SharedPreferencesUtil.isGroupMemberNameVisible(group.getGroup_id());
        if (!TextUtils.isEmpty(group.getAvatar())) {
            groupInfo.avatar = Uri.parse(getFileUrlGenerator().getImageOriginUrl(group.getAvatar()));
        }
        if (!TextUtils.isEmpty(group.getHost_uid())) {
            groupInfo.host = new UserInfo(group.getHost_cid(), group.getHost_uid(), "", null);
        }
        return groupInfo;
    }

    /**
     * Members get a thumbnail url, or a null icon when no avatar is stored, and an empty third
     * field.
     */
    private static GroupMember toGroupMember(GroupMemberData data) {
        Uri icon = TextUtils.isEmpty(data.getAvatarUrl()) ? null
                : Uri.parse(getFileUrlGenerator().getImageThumbnailUrl(data.getAvatarUrl()));
        return new GroupMember(data.getCid(), data.getUid(), "", data.getName(), icon, data.getRole_type());
    }

    // endregion

    // region login

    /**
     * Starts the IM client for the account (app key), ticket and team (tenant key) of this device.
     */
    public void initImClient(final String imAppKey, final String imTicket, final String tenantKey, final String deviceId) {
        // The values are saved before the request, so they are in preferences even while the
        // request waits for the service. deviceId fills two of the service call's arguments.
        SharedPreferencesUtil.saveImAppKey(imAppKey);
        SharedPreferencesUtil.saveImTicket(imTicket);
        SharedPreferencesUtil.saveTenantKey(tenantKey);
        SharedPreferencesUtil.saveDeviceId(deviceId);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                handler.initImClient(imAppKey, imTicket, tenantKey, deviceId, deviceId);
            }
        }, null);
    }

    /**
     * Sets the address of the IM server's HTTP api.
     */
    public void setHttpHost(final String httpHost) {
        // Saved locally as well as sent, so the host survives even if the service is not bound
        // yet.
        SharedPreferencesUtil.saveImHost(httpHost);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                handler.SetHttpHost(httpHost);
            }
        }, null);
    }

    /**
     * Sets the hosts that files and socket resources are fetched from.
     */
    public void initEteamsApi(String noAuthFileHost, String socketResourceHost) {
        // Only stores the two hosts in preferences; the service is not told.
        SharedPreferencesUtil.saveEteamsNoAuthFileHost(noAuthFileHost);
        SharedPreferencesUtil.saveSocketResourceHost(socketResourceHost);
    }

    public void loginIm(final String gcid, final String tenantKey, final String cid, final String uid, final int port,
                        final LoginCallback callback) {
        // The ids are saved before the request is sent, so loginCid and loginUid already return
        // the new account while login is still in progress. Note the service call takes uid before
        // cid.
        SharedPreferencesUtil.saveGCid(gcid);
        SharedPreferencesUtil.saveLoginCid(cid);
        SharedPreferencesUtil.saveLoginUid(uid);
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                handler.LoginIm(tenantKey, gcid, uid, cid, port, SharedPreferencesUtil.getDeviceId(),
                        SharedPreferencesUtil.getDeviceId(), new ILoginCallback.Stub() {
                            @Override
                            public void onSuccess(User user) {
                                success(wrapper, callback, user);
                            }

                            // A failure that carries force-logout info is passed to
                            // onLoginWarningMainThread, not to onError. onError is kept for plain
                            // errors.
                            @Override
                            public void onFail(ErrorMsg errorMsg, BeForceLogoutObject beForceLogoutObject) {
                                if (callback != null && !wrapper.isCancelled()) {
                                    callback.onLoginWarningMainThread(
                                            BeForceLogoutInfo.transformBeForceLogoutObject(beForceLogoutObject));
                                }
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {
                                onError.onError(errorMsg);
                            }
                        });
            }
        }, onError);
    }

    public void logoutIm() {
        // Set at once on the caller's thread, without waiting for the service. A later status
        // event from the service replaces it.
        mConnectionStatus = ConnectionStatus.LOGOUT;
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                handler.LogoutIm();
            }
        }, null);
    }

    /**
     * Logs out the login account's other device of this type.
     */
    public CallbackWrapper kickOfflineByType(final int deviceType, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // The handler answers false when it refuses; the error then comes through the
                // callback stub, and refused only logs.
                refused(handler.SetDevStatus(deviceType, 0, simple(wrapper, callback)), onError);
            }
        }, onError);
        return wrapper;
    }

    /**
     * A new User is built from the saved login ids on every call.
     */
    public User getCurrentUserInfo() {
        return new User(loginCid(), loginUid());
    }

    /**
     * Synchronous and not queued: answers "" while the service is unbound or when the binder call
     * fails.
     */
    public String getMaxMsgId() {
        IHandler handler = mHandler;
        if (handler == null) {
            return "";
        }
        try {
            return handler.GetMaxMsgId();
        } catch (RemoteException e) {
            return "";
        }
    }

    // endregion

    // region users

    public CallbackWrapper getUserInfo(User user, final ResultCallback<UserDetail> callback) {
        // Delegates to the list version with a one-element list, and the returned wrapper belongs
        // to that call. The adapter hands on the first detail, or null for an empty or null
        // answer.
        return getUserInfo(Collections.singletonList(user), new ResultCallback<List<UserDetail>>() {
            @Override
            public void onSuccess(List<UserDetail> result) {
                callback.onSuccess(result == null || result.isEmpty() ? null : result.get(0));
            }

            @Override
            public void onError(ErrorMsg error) {
                callback.onError(error);
            }
        });
    }

    public CallbackWrapper getUserInfo(final List<? extends User> users, final ResultCallback<List<UserDetail>> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                refused(handler.SyncUserInfo(IMUtils.parseUserList2Json(new ArrayList<User>(users)), new ISyncUserInfoCallback.Stub() {
                    @Override
                    public void onSuccess(List<UserDetail> result) {
                        // Every detail is cached before delivery, even when the wrapper was
                        // cancelled, so getCachedUserInfo can use it later.
                        if (result != null) {
                            for (UserDetail detail : result) {
                                com.zalmevel.teams.utils.CacheUtils.cacheUserDetail(detail);
                            }
                        }
                        success(wrapper, callback, result);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                }), onError);
            }
        }, onError);
        return wrapper;
    }

    /**
     * The user as cached from an earlier profile answer, or a user with only its ids.
     */
    public UserInfo getCachedUserInfo(String cid, String uid) {
        // Needs both the cached detail and its user. Otherwise a bare UserInfo with an empty name
        // and no icon is returned.
        UserDetail detail = com.zalmevel.teams.utils.CacheUtils.getCachedUserDetail(cid, uid);
        if (detail != null && detail.getUser() != null) {
            return UserInfo.fromUserDetail(detail);
        }
        return new UserInfo(cid, uid, "", null);
    }

    // endregion

    // region conversations

    public CallbackWrapper getConversationList(final ResultCallback<List<ConversationItem>> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                refused(handler.GetSession(new IGetSessionsCallback.Stub() {
                    @Override
                    public void onSuccess(List<IMSession> result) {
                        // A null session list becomes an empty one. Drafts live only in mDrafts,
                        // so they are copied onto the fresh items each time the list is fetched.
                        List<ConversationItem> items = new ConversationItemMapper().transformImSessionList(
                                result == null ? new ArrayList<IMSession>() : result);
                        for (ConversationItem item : items) {
                            ConversationItem saved = mDrafts.get(item.chatTarget);
                            if (saved != null) {
                                item.draft = saved.draft;
                                item.draftReplyTarget = saved.draftReplyTarget;
                                item.draftReplyType = saved.draftReplyType;
                            }
                        }
                        success(wrapper, callback, items);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                }), onError);
            }
        }, onError);
        return wrapper;
    }

    /**
     * The conversation of this target from the session list, or null when it has none.
     */
    public CallbackWrapper loadSessionByChatTarget(final ChatTarget chatTarget, final ResultCallback<ConversationItem> callback) {
        // Fetches the whole session list and returns the first item whose target equals
        // chatTarget. The returned wrapper is the list request's, so cancelling it stops this
        // answer too.
        return getConversationList(new ResultCallback<List<ConversationItem>>() {
            @Override
            public void onSuccess(List<ConversationItem> result) {
                ConversationItem found = null;
                for (ConversationItem item : result) {
                    if (chatTarget.equals(item.chatTarget)) {
                        found = item;
                        break;
                    }
                }
                callback.onSuccess(found);
            }

            @Override
            public void onError(ErrorMsg error) {
                callback.onError(error);
            }
        });
    }

    public void setConversationReadStatus(final ChatTarget chatTarget, final boolean read) {
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // Fire and forget: the service gets null callbacks, and the caller hears nothing
                // of success or failure. A system conversation is marked read by its sys group id
                // whatever the read flag says.
                if (isGroup(chatTarget)) {
                    handler.SetGroupMsgReadStatus(chatTarget.getGroupId(), chatTarget.getGroupType(), read, null);
                } else if (chatTarget.getConversationType() == ConversationType.SYSTEM) {
                    handler.SetSysMsgReadStatusByGroup(chatTarget.getSysGroupId(), null);
                } else {
                    handler.SetSigMsgReadStatus(chatTarget.getrCid(), chatTarget.getrUid(), read, null);
                }
            }
        }, null);
    }

    public void setReadStatusByChatTarget(ChatTarget chatTarget, boolean read) {
        setConversationReadStatus(chatTarget, read);
    }

    /**
     * The ids are sent as one JSON array string; group targets use the group id only, single chats
     * use the peer's cid and uid.
     */
    public void markMessageReadByIds(final ChatTarget chatTarget, final List<String> msgIds) {
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                String ids = IMUtils.list2JsonArray(msgIds);
                if (isGroup(chatTarget)) {
                    handler.SetGroupMsgReadStatusByMsgid(chatTarget.getGroupId(), ids, null);
                } else {
                    handler.SetSigMsgReadStatusByMsgid(chatTarget.getrCid(), chatTarget.getrUid(), ids, null);
                }
            }
        }, null);
    }

    public CallbackWrapper setConversationDisturbCfg(final ChatTarget chatTarget, final boolean disturb, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // The service takes a remind setting, the inverse of disturb: disturb true sends
                // 0, disturb false sends 1.
                long remind = disturb ? 0 : 1;
                if (isGroup(chatTarget)) {
                    refused(handler.SetGroupMsgRemindCfg(chatTarget.getGroupId(), chatTarget.getGroupType(), remind,
                            simple(wrapper, callback)), onError);
                } else {
                    refused(handler.SetSingleMsgRemindCfg(chatTarget.getrCid(), chatTarget.getrUid(), remind,
                            simple(wrapper, callback)), onError);
                }
            }
        }, onError);
        return wrapper;
    }

    /**
     * Puts the conversation at the top of the conversation list, or takes it off the top.
     */
    public CallbackWrapper setConversationTop(final ChatTarget chatTarget, final boolean top, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // true becomes 1 and false becomes 0 for the service.
                long sessionTop = top ? 1 : 0;
                if (isGroup(chatTarget)) {
                    refused(handler.SetGroupChatSessionTopStatus(chatTarget.getGroupId(), sessionTop,
                            simple(wrapper, callback)), onError);
                } else {
                    refused(handler.SetSingleChatSessionTopStatus(chatTarget.getrCid(), chatTarget.getrUid(), sessionTop,
                            simple(wrapper, callback)), onError);
                }
            }
        }, onError);
        return wrapper;
    }

    /**
     * Takes the conversation out of the conversation list.
     */
    public CallbackWrapper removeConversation(final ChatTarget chatTarget, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                if (isGroup(chatTarget)) {
                    refused(handler.DeleteGroupChatSession(chatTarget.getGroupId(), simple(wrapper, callback)), onError);
                } else {
                    refused(handler.DeleteSingleChatSession(chatTarget.getrCid(), chatTarget.getrUid(),
                            simple(wrapper, callback)), onError);
                }
            }
        }, onError);
        return wrapper;
    }

    /**
     * Keeps the unsent text of a conversation (with the message it replies to) for when it is
     * opened again.
     */
    public void updateSessionDraft(String draft, UIMessage replyTarget, int replyType, ChatTarget chatTarget) {
        // An empty draft with no reply target drops the entry. Any other combination is stored,
        // with a null draft kept as "", so a reply target with no text still survives. Nothing is
        // sent to the service.
        if (TextUtils.isEmpty(draft) && replyTarget == null) {
            mDrafts.remove(chatTarget);
        } else {
            ConversationItem saved = new ConversationItem();
            saved.draft = draft == null ? "" : draft;
            saved.draftReplyTarget = replyTarget;
            saved.draftReplyType = replyType;
            mDrafts.put(chatTarget, saved);
        }
    }

    /**
     * No callback is passed, so the caller cannot tell whether clearing succeeded.
     */
    public void clearChatHistory(final ChatTarget chatTarget) {
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                if (isGroup(chatTarget)) {
                    handler.ClearGroupMsg(chatTarget.getGroupId());
                } else {
                    handler.ClearSigMsg(chatTarget.getrCid(), chatTarget.getrUid());
                }
            }
        }, null);
    }

    // endregion

    // region groups

    public CallbackWrapper getGroupInfo(final int groupType, final String groupId, final ResultCallback<GroupInfo> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // Only the first group of the answer is used. An empty or null list is reported as
                // PARAM_ERROR_MSG, because there is nothing to map.
                refused(handler.GetGroupInfo(groupType, 0, groupId, new IGroupListCallback.Stub() {
                    @Override
                    public void onSuccess(List<Group> result) {
                        if (result == null || result.isEmpty()) {
                            onError.onError(ErrorMsg.PARAM_ERROR_MSG);
                        } else {
                            success(wrapper, callback, toGroupInfo(result.get(0)));
                        }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                }), onError);
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper getGroupList(final ResultCallback<List<Group>> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // The engine's Group objects are passed on unmapped, null included.
                refused(handler.SyncGroupList(0, new IGroupListCallback.Stub() {
                    @Override
                    public void onSuccess(List<Group> result) {
                        success(wrapper, callback, result);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                }), onError);
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper getGroupMemberList(final String groupId, final int groupType, final ResultCallback<List<GroupMember>> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                refused(handler.SyncGroupMemberList(groupId, groupType, 0, new IGroupMemberListCallback.Stub() {
                    @Override
                    public void onSuccess(GroupMemberListResult result) {
                        // A null result gives an empty list. The members are sorted by
                        // GroupMember's natural ordering, which Collections.sort requires it to
                        // have.
                        List<GroupMember> members = new ArrayList<>();
                        if (result != null && result.getMemberArrayList() != null) {
                            for (GroupMemberData data : result.getMemberArrayList()) {
                                members.add(toGroupMember(data));
                            }
                        }
                        Collections.sort(members);
                        success(wrapper, callback, members);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                }), onError);
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper createGroup(final String groupName, final int groupType, final List<? extends User> users,
                                      final ResultCallback<GroupInfo> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // The user list JSON gets name and type keys added, a null name becoming "". If
                // the string does not parse as a JSON object, the unchanged user list string is
                // sent.
                String request = IMUtils.parseUserList2Json(new ArrayList<User>(users));
                try {
                    org.json.JSONObject json = new org.json.JSONObject(request);
                    json.put("name", groupName == null ? "" : groupName);
                    json.put("type", groupType);
                    request = json.toString();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                refused(handler.CreateGroup(request, new IGroupCallback.Stub() {
                    @Override
                    public void onSuccess(Group result) {
                        success(wrapper, callback, toGroupInfo(result));
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                }), onError);
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper inviteToGroup(final String groupId, final int groupType, final List<? extends User> users,
                                         final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                refused(handler.InviteToGroup(groupId, groupType, IMUtils.parseUserList2Json(new ArrayList<User>(users)),
                        new IGroupMemberOperationCallback.Stub() {
                            // The operation result is not passed on; the caller only learns that
                            // the call succeeded.
                            @Override
                            public void onSuccess(GroupMemberOperationResult result) {
                                if (callback != null && !wrapper.isCancelled()) {
                                    callback.onSuccessMainThread();
                                }
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {
                                onError.onError(errorMsg);
                            }
                        }), onError);
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper kickGroupMember(final String groupId, final List<? extends User> members,
                                           final ResultCallback<GroupMemberOperationResult> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // No group type is taken by this method; 0 is sent in that slot.
                refused(handler.KickGroupMember(groupId, 0, IMUtils.parseUserList2Json(new ArrayList<User>(members)),
                        new IGroupMemberOperationCallback.Stub() {
                            @Override
                            public void onSuccess(GroupMemberOperationResult result) {
                                success(wrapper, callback, result);
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {
                                onError.onError(errorMsg);
                            }
                        }), onError);
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper isGroupMember(final String groupId, final int groupType, final ResultCallback<Boolean> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                refused(handler.IsGroupMember(groupId, groupType, new IGroupListCallback.Stub() {
                    @Override
                    public void onSuccess(List<Group> result) {
                        // False unless the first group of the answer says the user is a member, so
                        // an empty or null answer means not a member.
                        boolean member = result != null && !result.isEmpty() && result.get(0).isGroupMember();
                        success(wrapper, callback, member);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                }), onError);
            }
        }, onError);
        return wrapper;
    }

    private CallbackWrapper modifyGroupInfo(final String groupId, final int groupType, final String key, final String value,
                                            final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // Builds a one-key object such as {"name":"Team"}. org.json removes a key whose
                // value is null, so a null value sends "{}".
                org.json.JSONObject json = new org.json.JSONObject();
                try {
                    json.put(key, value);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                refused(handler.ModifyGroupInfo(groupId, groupType, json.toString(), simple(wrapper, callback)), onError);
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper modifyGroupName(String groupId, int groupType, String name, Callback callback) {
        return modifyGroupInfo(groupId, groupType, "name", name, callback);
    }

    public CallbackWrapper modifyGroupAnnounce(String groupId, int groupType, String announce, Callback callback) {
        return modifyGroupInfo(groupId, groupType, "announce", announce, callback);
    }

    /**
     * Uploads the picture, then sets it as the group's avatar; answers the uploaded file's id.
     */
    public CallbackWrapper modifyGroupAvatar(final String groupId, final int groupType, String avatarPath,
                                             final ResultCallback<String> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        // The file check and the upload-client check run on the caller's thread, so those errors
        // arrive before this method returns. Only after a successful upload is the service request
        // queued, carrying the uploaded url that the callback also receives. Progress reports are
        // ignored.
        java.io.File file = new java.io.File(avatarPath);
        if (!file.exists()) {
            onError.onError(ErrorMsg.FILE_NOT_EXISTS);
            return wrapper;
        }
        if (sUploadClient == null) {
            onError.onError(ErrorMsg.FILE_UPLOAD_ERROR);
            return wrapper;
        }
        sUploadClient.upload(file, new UploadCallback() {
            @Override
            public void onSuccess(final String url) {
                execute(new Request() {
                    @Override
                    public void send(IHandler handler) throws RemoteException {
                        refused(handler.ModifyGroupAvatar(groupId, groupType, url, new IGroupCallback.Stub() {
                            @Override
                            public void onSuccess(Group result) {
                                success(wrapper, callback, url);
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {
                                onError.onError(errorMsg);
                            }
                        }), onError);
                    }
                }, onError);
            }

            @Override
            public void onFailed() {
                onError.onError(ErrorMsg.FILE_UPLOAD_ERROR);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        return wrapper;
    }

    public void deleteAndExit(final String groupId) {
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // Both calls travel in one request with null callbacks: the exit is sent first,
                // then the session delete.
                handler.ExitGroup(groupId, 0, null);
                handler.DeleteGroupChatSession(groupId, null);
            }
        }, null);
    }

    /**
     * Takes an anonymous identity in the group; while it is cached, messages to the group are sent
     * under it.
     */
    public CallbackWrapper enableAnonymous(final String groupId, final ResultCallback<Anonymous> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                refused(handler.GetAnonymous(groupId, new IGetAnonymousCallback.Stub() {
                    @Override
                    public void onSuccess(Anonymous result) {
                        // The identity is cached before delivery, whether or not the wrapper was
                        // cancelled, so isAnonymousEnable turns true as soon as the service
                        // answers.
                        com.zalmevel.teams.utils.CacheUtils.cacheGroupAnonymous(groupId, result);
                        success(wrapper, callback, result);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                }), onError);
            }
        }, onError);
        return wrapper;
    }

    public void disableAnonymous(String groupId) {
        // Only clears the local cache; the service is not told.
        com.zalmevel.teams.utils.CacheUtils.cacheGroupAnonymous(groupId, null);
    }

    public boolean isAnonymousEnable(String groupId) {
        return com.zalmevel.teams.utils.CacheUtils.getCachedGroupAnonymous(groupId) != null;
    }

    /**
     * The system message group as stored in the local database.
     */
    public CallbackWrapper getSysMsgGroupInfo(final long sysGroupId, final ResultCallback<UISysGroup> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                SysGroupEntityWithI18N entity = IMDatabase.getInstance().sysGroupDao().loadSysGroupById(sysGroupId);
                if (entity == null || entity.groupEntity == null) {
                    errorOf(wrapper, callback).onError(ErrorMsg.PARAM_ERROR_MSG);
                } else {
                    success(wrapper, callback, new SysGroupMapper().transformSysGroupEntity(entity));
                }
            }
        });
        return wrapper;
    }

    /**
     * One page of a system message group, newest first, from before lastMsgId (all when empty); a
     * type above 0 keeps only that type, and only messages between startTime and endTime (when
     * above 0) are answered.
     */
    public CallbackWrapper getSysMessageList(final long groupId, final int type, final long startTime, final long endTime,
                                             final String lastMsgId, final PageResultCallback<UISysMessage> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                ISyncSysMsgCallback.Stub answer = new ISyncSysMsgCallback.Stub() {
                    @Override
                    public void onSuccess(SyncSysMsgResult result) {
                        // endTime is applied here, after the fetch, while startTime goes to the
                        // service. hasMore counts raw messages before that filter: with 20 fetched
                        // and 5 of them after endTime, the page has 15 items and hasMore is true.
                        List<Message> messages = result == null || result.messageList == null
                                ? new ArrayList<Message>() : result.messageList;
                        List<UISysMessage> page = new ArrayList<>();
                        for (UISysMessage message : getMessageMapper().transformSysMessage(messages)) {
                            if (endTime <= 0 || message.time <= endTime) {
                                page.add(message);
                            }
                        }
                        if (callback != null && !wrapper.isCancelled()) {
                            callback.onSuccessMainThread(page, messages.size() >= PAGE_SIZE);
                        }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                };
                // A null lastMsgId is sent as "". A positive type switches to the per-type query,
                // which takes the group id as an int.
                String msgId = lastMsgId == null ? "" : lastMsgId;
                if (type > 0) {
                    refused(handler.GetLocalHistorySysMsgByGroupType(type, (int) groupId, msgId, startTime, PAGE_SIZE, 0, answer), onError);
                } else {
                    refused(handler.GetLocalHistorySysMsgByGroup(groupId, msgId, startTime, PAGE_SIZE, 0, answer), onError);
                }
            }
        }, onError);
        return wrapper;
    }

    // endregion

    // region messages

    public CallbackWrapper getMessageList(final ChatTarget chatTarget, final String startMsgId,
                                          final PageResultCallback<UIMessage> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // Fetches from the server side, one page of PAGE_SIZE messages at page index 0
                // counted from msgId. A null id is sent as "".
                String msgId = startMsgId == null ? "" : startMsgId;
                if (isGroup(chatTarget)) {
                    refused(handler.SyncMultiGroupMsgByPage(chatTarget.getGroupType(), msgId, chatTarget.getGroupId(),
                            0, PAGE_SIZE, groupPage(wrapper, callback)), onError);
                } else {
                    refused(handler.SyncMultiSingleMsgByPage(chatTarget.getrCid(), chatTarget.getrUid(), msgId,
                            0, PAGE_SIZE, singlePage(wrapper, callback)), onError);
                }
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper getLocalMessageList(final ChatTarget chatTarget, final String startMsgId,
                                               final PageResultCallback<UIMessage> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // Reads the local store only. The single chat query takes the page size as the
                // string "20", and both queries include the login uid.
                String msgId = startMsgId == null ? "" : startMsgId;
                if (isGroup(chatTarget)) {
                    refused(handler.GetLocalHistoryGroupMsg(msgId, PAGE_SIZE, chatTarget.getGroupId(), loginUid(),
                            chatTarget.getGroupType(), groupPage(wrapper, callback)), onError);
                } else {
                    refused(handler.GetLocalHistorySingleMsg(chatTarget.getrUid(), msgId, String.valueOf(PAGE_SIZE),
                            loginUid(), 0, singlePage(wrapper, callback)), onError);
                }
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper getMessageListByNum(final ChatTarget chatTarget, final String startMsgId, final int num,
                                               final PageResultCallback<UIMessage> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // Fetches num messages instead of PAGE_SIZE. hasMore still comes from the result's
                // last-page flag.
                String msgId = startMsgId == null ? "" : startMsgId;
                if (isGroup(chatTarget)) {
                    refused(handler.SyncMultiGroupMsg(chatTarget.getGroupType(), msgId, chatTarget.getGroupId(),
                            num, groupPage(wrapper, callback)), onError);
                } else {
                    refused(handler.SyncMultiSingleMsg(chatTarget.getrUid(), msgId, loginUid(), num,
                            singlePage(wrapper, callback)), onError);
                }
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper getGroupMessageListByRange(final ChatTarget chatTarget, final String fromMsgId, final String toMsgId,
                                                      final PageResultCallback<UIMessage> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // Group-only call: the target's group id and type are used whatever its
                // conversation type.
                refused(handler.SyncRangeGroupMsgRetByPage(chatTarget.getGroupId(), chatTarget.getGroupType(),
                        fromMsgId, toMsgId, PAGE_SIZE, groupPage(wrapper, callback)), onError);
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper getHistoryMsgPageIndexByMsgId(final ChatTarget chatTarget, final String msgId,
                                                         final ResultCallback<GetPageIndexResult> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // One answer stub serves both branches; the target type decides which local
                // page-index lookup runs.
                IGetPageIndexCallback.Stub answer = new IGetPageIndexCallback.Stub() {
                    @Override
                    public void onSuccess(GetPageIndexResult result) {
                        success(wrapper, callback, result);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                };
                if (isGroup(chatTarget)) {
                    refused(handler.GetLocalGroupMsgPageIndexByMsgid(chatTarget.getGroupId(), msgId, answer), onError);
                } else {
                    refused(handler.GetLocalSingleMsgPageIndexByMsgid(chatTarget.getrCid(), chatTarget.getrUid(), msgId, answer), onError);
                }
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper searchLocalMessage(final ChatTarget chatTarget, final String lastMsgId, final String keyword,
                                              final PageResultCallback<UIMessage> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // A null lastMsgId becomes "". The single chat search passes the page size as the
                // string "20".
                String msgId = lastMsgId == null ? "" : lastMsgId;
                if (isGroup(chatTarget)) {
                    refused(handler.SearchLocalGroupMsg(chatTarget.getGroupId(), keyword, 0, msgId,
                            groupPage(wrapper, callback)), onError);
                } else {
                    refused(handler.SearchLocalSigMsg(chatTarget.getrUid(), keyword, msgId, 0, String.valueOf(PAGE_SIZE),
                            singlePage(wrapper, callback)), onError);
                }
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper searchMessage(final String keyword, final ChatTarget chatTarget, final int pageSize, final int pageNum,
                                         final PageResultCallback<UIMessage> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // The peer is the group id for groups and rUid otherwise. The conversation type is
                // sent as its ordinal in string form.
                String peer = isGroup(chatTarget) ? chatTarget.getGroupId() : chatTarget.getrUid();
                refused(handler.SearchMsg(loginUid(), pageNum, pageSize, keyword, peer,
                        String.valueOf(chatTarget.getConversationType().ordinal()), new ISearchMsgCallback.Stub() {
                            @Override
                            public void onSuccess(SearchMsgResult result) {
                                if (callback != null && !wrapper.isCancelled()) {
                                    List<UIMessage> messages = result == null || result.getDatas() == null
                                            ? new ArrayList<UIMessage>()
                                            : getMessageMapper().transformSearchMsgItemList(result.getDatas());
                                    // hasMore means a full page came back: with pageSize 20, 20
                                    // results gives true and 7 gives false. A null result gives an
                                    // empty list with false.
                                    callback.onSuccessMainThread(messages, messages.size() >= pageSize);
                                }
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {
                                onError.onError(errorMsg);
                            }
                        }), onError);
            }
        }, onError);
        return wrapper;
    }

    /**
     * Searches people, groups and chats; answers one group of results for each kind found.
     */
    public CallbackWrapper searchSession(final int type, final String keyword, final int pageSize, final int pageNum,
                                         final ResultCallback<List<SearchSessionGroup>> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // The current time in milliseconds is the first argument, and the type is sent as
                // a string.
                refused(handler.SearchSession(System.currentTimeMillis(), keyword, String.valueOf(type), pageNum, pageSize,
                        new ISearchSessionCallback.Stub() {
                            @Override
                            public void onSuccess(RawSearchSessionResult result) {
                                List<SearchSessionGroup> groups = new ArrayList<>();
                                if (result != null && result.getDatas() != null) {
                                    // Items are grouped by their type, with groups kept in
                                    // first-seen order, so each type has exactly one group.
                                    for (UISearchSessionItem item : getMessageMapper().transformSearchSessionItemList(result.getDatas())) {
                                        SearchSessionGroup group = null;
                                        for (SearchSessionGroup g : groups) {
                                            if (g.type == item.type) {
                                                group = g;
                                            }
                                        }
                                        if (group == null) {
                                            group = new SearchSessionGroup();
                                            group.type = item.type;
                                            groups.add(group);
                                        }
                                        group.itemList.add(item);
                                    }
                                    // hasMore is worked out per group: with pageSize 10, a type
                                    // with 10 hits shows more, and one with 3 does not.
                                    for (SearchSessionGroup g : groups) {
                                        g.hasMore = g.itemList.size() >= pageSize;
                                    }
                                }
                                success(wrapper, callback, groups);
                            }

                            @Override
                            public void onError(ErrorMsg errorMsg) {
                                onError.onError(errorMsg);
                            }
                        }), onError);
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper getGroupMsgReadStatusDetail(final int groupType, final String groupId, final String messageId,
                                                       final ResultCallback<List<ReadStatus>> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                refused(handler.GetGroupMsgReadDetailByMsgid(groupId, messageId, new IGroupMsgReadDetailCallback.Stub() {
                    @Override
                    public void onSuccess(GroupMsgReadDetailResult result) {
                        // A null result or status list becomes an empty list.
                        success(wrapper, callback, result == null || result.getReadStatusList() == null
                                ? new ArrayList<ReadStatus>() : result.getReadStatusList());
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                }), onError);
            }
        }, onError);
        return wrapper;
    }

    /**
     * The number of group members who have not read the message.
     */
    public CallbackWrapper getSingleGroupMsgReadStatus(final int groupType, final String groupId, final String messageId,
                                                       final ResultCallback<Integer> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // messageId is passed for both message id arguments, so the answer should cover
                // just this message. The entry whose msgid matches is used; with no match the
                // count stays 0.
                refused(handler.GetGroupMsgReadStatusByMsgid(groupId, messageId, messageId, new IGetGroupMsgReadStatusCallback.Stub() {
                    @Override
                    public void onSuccess(GetGroupMsgReadStatusResult result) {
                        int unread = 0;
                        if (result != null && result.getDatas() != null) {
                            for (GetGroupMsgReadStatusResult.ReadStatus status : result.getDatas()) {
                                if (TextUtils.equals(status.getMsgid(), messageId)) {
                                    unread = status.getUnread_count();
                                }
                            }
                        }
                        success(wrapper, callback, unread);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        onError.onError(errorMsg);
                    }
                }), onError);
            }
        }, onError);
        return wrapper;
    }

    /**
     * Builds the message, then sends it; the callback sees each change of the message.
     */
    public CallbackWrapper sendMessage(final ChatTarget chatTarget, final MsgObject msgObject, final SendMessageCallback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        // Built here and not with errorOf, because SendMessageCallback is its own callback type;
        // it uses the same null and cancellation filter.
        final ErrorHandler onError = new ErrorHandler() {
            @Override
            public void onError(ErrorMsg errorMsg) {
                if (callback != null && !wrapper.isCancelled()) {
                    callback.onErrorMainThread(errorMsg);
                }
            }
        };
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                // The client message id comes from the service before the message is built, so
                // both the built message and the send call carry the same id. A null from
                // MessageCreator is reported as PARAM_ERROR_MSG and nothing is sent.
                String cliMsgId = handler.GetCliMsgId();
                MessageCreator creator = new MessageCreator(loginUid(), loginCid(), SharedPreferencesUtil.getLoginName());
                Message message = creator.createMsg(cliMsgId, chatTarget, msgObject);
                if (message == null) {
                    onError.onError(ErrorMsg.PARAM_ERROR_MSG);
                    return;
                }
                // The attached action is reported synchronously, before the send and without a
                // cancellation check, so the UI can show the pending message at once.
                if (callback != null) {
                    callback.onMessageActionMainThread(new MessageAction(MessageAction.MessageStatus.attached),
                            getMessageMapper().transformMessage(message));
                }
                ISendMessageCallback.Stub answer = new ISendMessageCallback.Stub() {
                    @Override
                    public void onMessageAction(MessageAction action, Message sent) {
                        if (callback != null && !wrapper.isCancelled()) {
                            callback.onMessageActionMainThread(action, getMessageMapper().transformMessage(sent));
                        }
                    }

                    // A send failure first marks the locally built message as failed, then reports
                    // the error, so the UI has a message to mark even when the service returned
                    // none.
                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        if (callback != null && !wrapper.isCancelled()) {
                            callback.onMessageActionMainThread(new MessageAction(MessageAction.MessageStatus.failed),
                                    getMessageMapper().transformMessage(message));
                        }
                        onError.onError(errorMsg);
                    }
                };
                if (isGroup(chatTarget)) {
                    refused(handler.SendGroupMsg(loginUid(), chatTarget.getGroupId(), chatTarget.getGroupType(),
                            message.getMsg(), cliMsgId, 0, answer), onError);
                } else {
                    // The single chat send goes by the peer's uid only, with an empty string in
                    // one argument slot.
                    refused(handler.SendSingleMsg(loginUid(), chatTarget.getrUid(), message.getMsg(), "", cliMsgId, 0, answer),
                            onError);
                }
            }
        }, onError);
        return wrapper;
    }

    public CallbackWrapper resendMessage(ChatTarget chatTarget, UIMessage message, SendMessageCallback callback) {
        // The UI message is turned back into a MsgObject and goes through sendMessage, so it gets
        // a fresh client message id.
        return sendMessage(chatTarget, MsgObject.getMsgObjectFromUI(message), callback);
    }

    public CallbackWrapper revokeMessage(final ChatTarget chatTarget, final UIMessage message, final Callback callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        final ErrorHandler onError = errorOf(wrapper, callback);
        execute(new Request() {
            @Override
            public void send(IHandler handler) throws RemoteException {
                if (isGroup(chatTarget)) {
                    // Both the message id and its oldId go to the service, and the callback only
                    // learns whether the call succeeded.
                    refused(handler.WithdrawGroupMsg(loginUid(), chatTarget.getGroupType(), chatTarget.getGroupId(),
                            message.id, message.oldId, simple(wrapper, callback)), onError);
                } else {
                    refused(handler.WithdrawSingleMsg(loginUid(), chatTarget.getrUid(), message.id, message.oldId, "",
                            simple(wrapper, callback)), onError);
                }
            }
        }, onError);
        return wrapper;
    }

    /**
     * Keeps the text of a message that the login user revoked, so that it can be edited again.
     */
    public void saveRevokedMessage(final ChatTarget chatTarget, final UIMessage message) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The stored time is the time of saving, which queryRevokedMsgList's two-minute
                // window compares against. At-links are stored as JSON. A group message is keyed
                // by group id, a single chat one by the peer's cid and uid.
                RevokedMessageEntity entity = new RevokedMessageEntity();
                entity.messageId = message.id;
                entity.content = message.content;
                entity.atLinkArrayJson = message.atLinkList == null ? null : GsonUtil.toJson(message.atLinkList);
                entity.time = System.currentTimeMillis();
                if (isGroup(chatTarget)) {
                    entity.groupId = chatTarget.getGroupId();
                } else {
                    entity.cid = chatTarget.getrCid();
                    entity.uid = chatTarget.getrUid();
                }
                IMDatabase.getInstance().revokedMsgDao().insertRevokedMsg(entity);
            }
        });
    }

    /**
     * The revoked messages of the conversation that may still be edited (the last two minutes).
     */
    public CallbackWrapper queryRevokedMsgList(final ChatTarget chatTarget, final ResultCallback<List<UIRevokedMessage>> callback) {
        final CallbackWrapper wrapper = new CallbackWrapper();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The window is 120000 ms: at a current time of 1,000,000 ms, entries saved from
                // 880,000 ms on are loaded.
                long since = System.currentTimeMillis() - 2 * 60 * 1000L;
                List<RevokedMessageEntity> entities = isGroup(chatTarget)
                        ? IMDatabase.getInstance().revokedMsgDao().loadRevokedMsgByGroupId(chatTarget.getGroupId(), since)
                        : IMDatabase.getInstance().revokedMsgDao().loadRevokedMsgByCidUid(chatTarget.getrCid(), chatTarget.getrUid(), since);
                List<UIRevokedMessage> messages = new ArrayList<>();
                for (RevokedMessageEntity entity : entities) {
                    UIRevokedMessage revoked = new UIRevokedMessage();
                    revoked.id = entity.messageId;
                    revoked.content = entity.content;
                    revoked.revokeTime = entity.time;
                    // At-links are rebuilt from JSON only when some were stored; otherwise
                    // atLinkList is left unset.
                    if (entity.atLinkArrayJson != null) {
                        revoked.atLinkList = GsonUtil.getObjects(entity.atLinkArrayJson, AtLink.class);
                    }
                    messages.add(revoked);
                }
                success(wrapper, callback, messages);
            }
        });
        return wrapper;
    }

    public void deleteRevokedMsgById(final String messageId) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor with a one-element id list; no result is reported.
                IMDatabase.getInstance().revokedMsgDao().deleteRevokedMsgByMsgIds(Collections.singletonList(messageId));
            }
        });
    }

    // endregion
}
