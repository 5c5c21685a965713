// Stand-in for the IM client library's RongIMClient (io.rong.imlib): the client of a cloud IM server that can't be
// had here. It keeps conversations, messages, drafts and discussions on the device (an SQLite database of its own for each user),
// sends each message through the program's message server (XmppClient) and reports it sent when the server confirms
// it, keeps what the program's message service hands it (receiveMessage), and calls the listeners that the code registers.
// A group's creation, details, new name, new owner and leaving go to that server (MessageDatabaseManager, XmppClient).
// Uploads keep the local file's address as the media address; there is no remote history.
package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    private static final RongIMClient sInstance = new RongIMClient();
    private static Context sContext;
    private static String sAppKey;
    private static OnReceiveMessageListener sReceiveMessageListener;
    private static ConnectionStatusListener sConnectionStatusListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Store mStore;
    private String mCurrentUserId;
    private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    /**
     * Status changes pushed from outside (the XMPP connection): kept as the current status and passed to the listener;
     * once connected, the connection's user ("id|device id") is the current user.
     */
    public final StatusListener mStatusListener = new StatusListener();

    public class StatusListener {
        public void onStatusChange(ConnectionStatusListener.ConnectionStatus status) {
            if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED && com.zalmevel.platform.xmpp.XmppConnection.getConnection() != null) {
                String user = com.zalmevel.platform.xmpp.XmppConnection.getConnection().getUser();
                if (user != null) mCurrentUserId = user.substring(0, user.indexOf('@'));
            }
            setStatus(status);
        }
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void init(Context context, String appKey) {
        Context app = context.getApplicationContext();
        synchronized (sInstance) {
            if (app != sContext || (appKey != null && !appKey.equals(sAppKey))) {
                if (sInstance.mStore != null) sInstance.mStore.close();
                sInstance.mStore = null;
            }
        }
        sContext = app;
        sAppKey = appKey;
    }

    public static void registerMessageType(Class<? extends MessageContent> messageType) {
        NativeClient.getNativeInstance().registerMessageType(messageType);
    }

    /**
     * Unlike the library, which sends the token to its server and receives the user id in
     * onSuccess, this stub never contacts a server. A null or empty token gives onTokenIncorrect.
     * Any other token is itself taken as the current user id, the status becomes CONNECTED at
     * once, and onSuccess receives the token. onError is never called here.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            sInstance.post(new Runnable() {
                public void run() {
                    if (callback != null) callback.onTokenIncorrect();
                }
            });
            return sInstance;
        }
        sInstance.mCurrentUserId = token;
        sInstance.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        sInstance.post(new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess(token);
            }
        });
        return sInstance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sConnectionStatusListener = listener;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        mStatus = status;
        if (sConnectionStatusListener != null) sConnectionStatusListener.onChanged(status);
    }

    private void post(Runnable r) {
        mHandler.post(r);
    }

    /**
     * The store of the user logged in (the login's user id that the program keeps, known from the login on and at a
     * start with a saved login), one a server and user as the program names its own (RongIM_DBHelper): another
     * user's login opens theirs.
     */
    private synchronized Store store() {
        weaver.fw.com.WeaverApplication app = weaver.fw.com.WeaverApplication.application;
        String user = app == null || weaver.fw.com.WeaverApplication.mPref == null ? ""
                : com.zalmevel.platform.util.ActivityUtil.getEnglishOrNomberForString(app.getServerAddressNoEmp() + "_" + app.getBaseUserId());
        String name = "rong_imlib_" + (sAppKey == null ? "default" : sAppKey) + (user.isEmpty() ? "" : "_" + user) + ".db";
        if (mStore == null || !name.equals(mStore.getDatabaseName())) {
            if (mStore != null) mStore.close();
            mStore = new Store(sContext, name);
        }
        return mStore;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    public String getCurrentUserId() {
        return mCurrentUserId;
    }

    /**
     * This only sets the status to DISCONNECTED and tells the status listener. Unlike the
     * library's disconnect, nothing is closed here, and the current user and the open store are
     * kept.
     */
    public void disconnect() {
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /**
     * isReceivePush is ignored in this stub. The library uses it to decide whether pushes keep
     * coming after the disconnect; here this acts exactly as disconnect().
     */
    public void disconnect(boolean isReceivePush) {
        disconnect();
    }

    public void logout() {
        mCurrentUserId = null;
        synchronized (this) {
            if (mStore != null) mStore.close();
            mStore = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.LOGOUT);
    }

    // ---- receiving -------------------------------------------------------------------------

    /**
     * Stores a message that came in and hands it to the registered receive listener; a withdrawal notice takes the
     * place (and id) of the message it withdraws (the one whose uid is the notice extra's withdrawId), where that is kept.
     */
    public Message receiveMessage(Message message) {
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        if (message.getReceivedTime() == 0) message.setReceivedTime(System.currentTimeMillis());
        String withdrawId = message.getContent() instanceof com.talrilia.message.InformationNotificationMessage ? com.zalmevel.platform.util.ActivityUtil
                .getStringFromJsonStr(((com.talrilia.message.InformationNotificationMessage) message.getContent()).getExtra(), "withdrawId") : "";
        List<Message> withdrawn = withdrawId.isEmpty() ? Collections.<Message>emptyList() : store().messages("target=? AND uid=?", new String[]{message.getTargetId(), withdrawId}, 1);
        if (!withdrawn.isEmpty()) {
            message.setMessageId(withdrawn.get(0).getMessageId());
            setMessageContent(message.getMessageId(), message.getContent(), message.getObjectName());
        } else {
            store().insert(message, isPersisted(message.getContent()));
        }
        // left is always 0 in this stub. The library passes the number of messages still waiting
        // in the same batch.
        if (sReceiveMessageListener != null) sReceiveMessageListener.onReceived(message, 0);
        return message;
    }

    // ---- sending ---------------------------------------------------------------------------

    private static boolean isPersisted(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag != null && (tag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED;
    }

    private Message stored(Message message) {
        message.setMessageDirection(Message.MessageDirection.SEND);
        if (message.getSenderUserId() == null) message.setSenderUserId(mCurrentUserId);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        if (message.getObjectName() == null && message.getContent() != null) {
            MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
            if (tag != null) message.setObjectName(tag.value());
        }
        if (message.getMessageId() > 0 && store().message(message.getMessageId()) != null) {
            // one the store keeps already (insertMessage, then sent): kept once, with what the send gave it
            setMessageContent(message.getMessageId(), message.getContent(), message.getObjectName());
            store().updateSent(message);
        } else {
            store().insert(message, isPersisted(message.getContent()));
        }
        return message;
    }

    /** Marks the message as the server took it (uid: its packet id) or failed, in the message and the store. */
    private void markSent(Message message, String uid, boolean sent) {
        message.setSentStatus(sent ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        if (sent) message.setUId(uid);
        store().updateSent(message);
    }

    /**
     * Sends the stored message over the program's message server (XmppClient: one user, or a group for any other
     * conversation type); when the server confirms or refuses it, marks it and runs sent or failed on the main thread.
     */
    private void transmit(final Message message, final Runnable sent, final Runnable failed) {
        com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack answer = new com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack() {
            public void onScuccess(final String id, Object data) {
                post(new Runnable() {
                    public void run() {
                        markSent(message, id, true);
                        if (sent != null) sent.run();
                    }
                });
            }

            public void onFailed(String id, Object data) {
                post(new Runnable() {
                    public void run() {
                        markSent(message, null, false);
                        if (failed != null) failed.run();
                    }
                });
            }
        };
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            com.zalmevel.platform.xmpp.XmppClient.getInstance().sendSingleMessage(message.getTargetId().toLowerCase(), message.getContent(), answer);
        } else {
            com.zalmevel.platform.xmpp.XmppClient.getInstance().sendMulMessage(message.getTargetId(), message.getContent(), answer);
        }
    }

    private void transmit(final Message message, final SendMessageCallback callback) {
        transmit(message, new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess(message.getMessageId());
            }
        }, new Runnable() {
            public void run() {
                if (callback != null) callback.onError(message.getMessageId(), ErrorCode.RC_MSG_SEND_FAIL);
            }
        });
    }

    /**
     * pushContent and pushData are ignored in this stub and in every other send method here. The
     * library uses them as the text and data of the push notification sent to an offline receiver.
     */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData, final SendMessageCallback callback) {
        final Message message = stored(Message.obtain(targetId, type, content));
        transmit(message, callback);
        return message;
    }

    public Message sendMessage(final Message message, String pushContent, String pushData, final SendMessageCallback callback) {
        stored(message);
        transmit(message, callback);
        return message;
    }

    /** Stores the message, gives it to resultCallback, then reports it sent to callback. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData, SendMessageCallback callback, ResultCallback<Message> resultCallback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback, resultCallback);
    }

    public void sendMessage(final Message message, String pushContent, String pushData, final SendMessageCallback callback, ResultCallback<Message> resultCallback) {
        stored(message);
        if (resultCallback != null) resultCallback.onSuccess(message);
        transmit(message, callback);
    }

    public void sendMessage(final Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        stored(message);
        if (callback != null) callback.onAttached(message);
        transmit(message, new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess(message);
            }
        }, new Runnable() {
            public void run() {
                if (callback != null) callback.onError(message, ErrorCode.RC_MSG_SEND_FAIL);
            }
        });
    }

    /**
     * Unlike the library, which uploads the media file and reports the upload's progress as it
     * goes, this stub uploads nothing. It reports a progress of 100 before the message is even
     * transmitted, and the content is sent with whatever addresses it already holds.
     */
    private void sendMedia(final Message message, final SendImageMessageCallback callback) {
        stored(message);
        if (callback != null) callback.onAttached(message);
        if (callback != null) callback.onProgress(message, 100);
        transmit(message, new Runnable() {
            public void run() {
                if (callback != null) callback.onSuccess(message);
            }
        }, new Runnable() {
            public void run() {
                if (callback != null) callback.onError(message, ErrorCode.RC_MSG_SEND_FAIL);
            }
        });
    }

    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, String pushData, SendImageMessageCallback callback) {
        sendMedia(Message.obtain(targetId, type, content), callback);
    }

    public void sendImageMessage(Message message, String pushContent, String pushData, SendImageMessageCallback callback) {
        sendMedia(message, callback);
    }

    public void sendImageMessage(final Message message, String pushContent, String pushData, final SendImageMessageWithUploadListenerCallback callback) {
        stored(message);
        final UploadImageStatusListener listener = new UploadImageStatusListener(message, callback);
        if (callback != null) callback.onAttached(message, listener);
    }

    public void sendFileMessage(String pushContent, Conversation.ConversationType type, String targetId, MessageContent content, SendImageMessageCallback callback) {
        sendMedia(Message.obtain(targetId, type, content), callback);
    }

    public void sendEncrptyFileMessage(String pushContent, Conversation.ConversationType type, String targetId, MessageContent content, SendImageMessageCallback callback) {
        sendMedia(Message.obtain(targetId, type, content), callback);
    }

    public void sendVoiceMessage(Conversation.ConversationType type, String targetId, MessageContent content, SendImageMessageCallback callback) {
        sendMedia(Message.obtain(targetId, type, content), callback);
    }

    /** The file stays where it is: the upload reports progress and success with the message unchanged. */
    public void uploadMedia(final String path, final Message message, MediaType mediaType, final UploadMediaCallback callback) {
        post(new Runnable() {
            public void run() {
                if (callback == null) return;
                if (path != null && !new java.io.File(path).exists()) {
                    callback.onError(message, ErrorCode.RC_MSG_SEND_FAIL);
                    return;
                }
                callback.onProgress(message, 100);
                callback.onSuccess(message);
            }
        });
    }

    public void uploadEncrptyMedia(String path, Message message, MediaType mediaType, UploadMediaCallback callback) {
        uploadMedia(path, message, mediaType, callback);
    }

    /** Only local files can be had: their address is handed back as is. */
    public void downloadMedia(Conversation.ConversationType type, String targetId, MediaType mediaType, final String filePath, final DownloadMediaCallback callback) {
        post(new Runnable() {
            public void run() {
                if (callback == null) return;
                Uri uri = filePath == null ? null : Uri.parse(filePath);
                String local = uri == null ? null : ("file".equals(uri.getScheme()) ? uri.getPath() : (uri.getScheme() == null ? filePath : null));
                if (local != null && new java.io.File(local).exists()) {
                    callback.onProgress(100);
                    callback.onCallback(local);
                } else {
                    callback.onFail(ErrorCode.RC_NET_UNAVAILABLE);
                }
            }
        });
    }

    /** Keeps content (of type objectName) as the stored message's content: a withdrawn message becomes its notice. */
    public boolean setMessageContent(int messageId, MessageContent content, String objectName) {
        return store().exec("UPDATE messages SET content=?, object_name=? WHERE id=?",
                new Object[]{content == null ? null : new String(content.encode()), objectName, messageId}) > 0;
    }

    public long getSendTimeByMessageId(int messageId) {
        Message m = store().message(messageId);
        return m == null ? 0 : m.getSentTime();
    }

    public boolean setMessageSentStatus(int messageId, Message.SentStatus status) {
        return store().exec("UPDATE messages SET sent_status=? WHERE id=?", new Object[]{status.getValue(), messageId}) > 0;
    }

    public void setMessageSentStatus(final int messageId, final Message.SentStatus status, final ResultCallback<Boolean> callback) {
        deliver(callback, setMessageSentStatus(messageId, status));
    }

    public boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus status, Message.MessageDirection direction, String targetId) {
        return store().exec("UPDATE messages SET received_status=? WHERE id=?", new Object[]{status.getFlag(), messageId}) > 0;
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status, Message.MessageDirection direction, String targetId, ResultCallback<Boolean> callback) {
        deliver(callback, setMessageReceivedStatus(messageId, status, direction, targetId));
    }

    public void setMessageReceivedStatus(String targetId, String messageUid, Message.ReceivedStatus status, Message.MessageDirection direction, ResultCallback<Boolean> callback) {
        deliver(callback, store().exec("UPDATE messages SET received_status=? WHERE target=? AND uid=?", new Object[]{status.getFlag(), targetId, messageUid}) > 0);
    }

    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderId, MessageContent content) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderId);
        boolean mine = senderId != null && senderId.equals(mCurrentUserId);
        message.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        message.setSentStatus(mine ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
        message.setSentTime(System.currentTimeMillis());
        message.setReceivedTime(message.getSentTime());
        store().insert(message, true);
        return message;
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderId, MessageContent content, ResultCallback<Message> callback) {
        deliver(callback, insertMessage(type, targetId, senderId, content));
    }

    /** Inserts a message with the given send time (the search service's answers). */
    public void insertESMessage(long sentTime, Conversation.ConversationType type, String targetId, String senderId, MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.RECEIVED);
        message.setSentTime(sentTime);
        message.setReceivedTime(sentTime);
        store().insert(message, true);
        deliver(callback, message);
    }

    // ---- reading ---------------------------------------------------------------------------

    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        List<Message> list = store().messages("type=? AND target=?", new String[]{String.valueOf(type.getValue()), targetId}, count);
        Collections.reverse(list);
        return list;
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        deliver(callback, getLatestMessages(type, targetId, count));
    }

    /** Up to count messages sent before timestamp (0 or less: the newest), newest first. */
    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, long timestamp, int count) {
        String where = "type=? AND target=?" + (timestamp > 0 ? " AND sent_time<" + timestamp : "");
        return store().messages(where, new String[]{String.valueOf(type.getValue()), targetId}, count);
    }

    public List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName, long timestamp, int count) {
        String where = "type=? AND target=? AND object_name=?" + (timestamp > 0 ? " AND sent_time<" + timestamp : "");
        return store().messages(where, new String[]{String.valueOf(type.getValue()), targetId, objectName}, count);
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, String objectName, long timestamp, int count, ResultCallback<List<Message>> callback) {
        deliver(callback, getHistoryMessages(type, targetId, objectName, timestamp, count));
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, long timestamp, int count, ResultCallback<List<Message>> callback) {
        deliver(callback, getHistoryMessages(type, targetId, timestamp, count));
    }

    /** There is no server: the remote history is empty. */
    public void getRemoteHistoryMessages(Conversation.ConversationType type, String targetId, long dateTime, int count, ResultCallback<List<Message>> callback) {
        deliver(callback, (List<Message>) new ArrayList<Message>());
    }

    public boolean deleteMessages(int[] messageIds) {
        if (messageIds == null || messageIds.length == 0) return false;
        int n = 0;
        for (int id : messageIds) n += store().exec("DELETE FROM messages WHERE id=?", new Object[]{id});
        return n > 0;
    }

    /** Deletes the messages of targetId whose server ids (uid) are given. */
    public boolean deleteMessages(String targetId, String[] uids) {
        if (uids == null || uids.length == 0) return false;
        int n = 0;
        for (String uid : uids) n += store().exec("DELETE FROM messages WHERE target=? AND uid=?", new Object[]{targetId, uid});
        return n > 0;
    }

    public void deleteMessages(String targetId, String[] uids, ResultCallback<Boolean> callback) {
        deliver(callback, deleteMessages(targetId, uids));
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        store().exec("DELETE FROM messages WHERE type=? AND target=?", new Object[]{type.getValue(), targetId});
        return true;
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        deliver(callback, clearMessages(type, targetId));
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        store().exec("UPDATE messages SET received_status=received_status|1 WHERE type=? AND target=? AND direction=2", new Object[]{type.getValue(), targetId});
        return true;
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        deliver(callback, clearMessagesUnreadStatus(type, targetId));
    }

    // ---- unread counts ---------------------------------------------------------------------

    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        return store().count("SELECT COUNT(*) FROM messages WHERE type=? AND target=? AND direction=2 AND (received_status&1)=0 AND counted=1",
                new String[]{String.valueOf(type.getValue()), targetId});
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        deliver(callback, getUnreadCount(type, targetId));
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        int n = 0;
        for (Conversation.ConversationType t : types) {
            n += store().count("SELECT COUNT(*) FROM messages WHERE type=? AND direction=2 AND (received_status&1)=0 AND counted=1", new String[]{String.valueOf(t.getValue())});
        }
        return n;
    }

    public void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        deliver(callback, getUnreadCount(types));
    }

    public void getUnreadCount(Conversation.ConversationType[] types, ResultCallback<Integer> callback) {
        deliver(callback, getUnreadCount(types));
    }

    public int getTotalUnreadCount() {
        return store().count("SELECT COUNT(*) FROM messages WHERE direction=2 AND (received_status&1)=0 AND counted=1", null);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        deliver(callback, getTotalUnreadCount());
    }

    /** The unread count of the given conversations (those whose notifications are off). */
    public void getNotNotifyUnreadCount(Map<String, Conversation.ConversationType> targetIdMap, ResultCallback<Integer> callback) {
        int n = 0;
        if (targetIdMap != null) {
            for (Map.Entry<String, Conversation.ConversationType> e : targetIdMap.entrySet()) n += getUnreadCount(e.getValue(), e.getKey());
        }
        deliver(callback, n);
    }

    /** The unread count of the private chats with the "private_" accounts. */
    public void getAllMiUnreadMessageCount(ResultCallback<Integer> callback) {
        deliver(callback, store().count("SELECT COUNT(*) FROM messages WHERE type=? AND target LIKE 'private\\_%' ESCAPE '\\' AND direction=2 AND (received_status&1)=0 AND counted=1",
                new String[]{String.valueOf(Conversation.ConversationType.PRIVATE.getValue())}));
    }

    // ---- conversations ---------------------------------------------------------------------

    public List<Conversation> getConversationList() {
        return store().conversations(null);
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        deliver(callback, getConversationList());
    }

    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        return store().conversations(types == null ? null : Arrays.asList(types));
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        deliver(callback, getConversationList(types));
    }

    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        for (Conversation c : store().conversations(Collections.singletonList(type))) {
            if (c.getTargetId().equals(targetId)) return c;
        }
        return null;
    }

    public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
        deliver(callback, getConversation(type, targetId));
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        int n = store().exec("DELETE FROM conversations WHERE type=? AND target=?", new Object[]{type.getValue(), targetId});
        n += store().exec("UPDATE messages SET listed=0 WHERE type=? AND target=?", new Object[]{type.getValue(), targetId});
        return n > 0;
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        deliver(callback, removeConversation(type, targetId));
    }

    public boolean clearConversations(Conversation.ConversationType... types) {
        for (Conversation.ConversationType t : types) {
            store().exec("DELETE FROM conversations WHERE type=?", new Object[]{t.getValue()});
            store().exec("UPDATE messages SET listed=0 WHERE type=?", new Object[]{t.getValue()});
        }
        return true;
    }

    public void clearConversations(ResultCallback callback, Conversation.ConversationType... types) {
        deliver(callback, clearConversations(types));
    }

    public boolean setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop) {
        store().ensureConversation(type, targetId);
        return store().exec("UPDATE conversations SET top=? WHERE type=? AND target=?", new Object[]{isTop ? 1 : 0, type.getValue(), targetId}) > 0;
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        deliver(callback, setConversationToTop(type, targetId, isTop));
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId, ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        deliver(callback, Conversation.ConversationNotificationStatus.setValue(store().count(
                "SELECT COALESCE(MAX(notify),1) FROM conversations WHERE type=? AND target=?", new String[]{String.valueOf(type.getValue()), targetId})));
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId, Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        store().ensureConversation(type, targetId);
        store().exec("UPDATE conversations SET notify=? WHERE type=? AND target=?", new Object[]{status.getValue(), type.getValue(), targetId});
        deliver(callback, status);
    }

    // ---- drafts (the kind of draft is any key: the text draft and the reply draft are kept apart) ----

    public String getTextMessageDraft(Conversation.ConversationType type, String targetId) {
        return store().draft("text", type, targetId);
    }

    public boolean saveTextMessageDraft(Conversation.ConversationType type, String targetId, String content) {
        return store().saveDraft("text", type, targetId, content);
    }

    public boolean clearTextMessageDraft(Conversation.ConversationType type, String targetId) {
        return store().saveDraft("text", type, targetId, null);
    }

    public void getTextMessageDraft(Object draftType, Conversation.ConversationType type, String targetId, ResultCallback<String> callback) {
        deliver(callback, store().draft(draftKey(draftType), type, targetId));
    }

    public void saveTextMessageDraft(Object draftType, Conversation.ConversationType type, String targetId, String content, ResultCallback<Boolean> callback) {
        deliver(callback, store().saveDraft(draftKey(draftType), type, targetId, content));
    }

    public void clearTextMessageDraft(Object draftType, Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        deliver(callback, store().saveDraft(draftKey(draftType), type, targetId, null));
    }

    private static String draftKey(Object draftType) {
        String key = String.valueOf(draftType);
        return key.toUpperCase().startsWith("TEXT") ? "text" : key;
    }

    // ---- discussions -----------------------------------------------------------------------

    public void createDiscussion(String name, String param, List<String> userIdList, CreateDiscussionCallback callback) {
        createDiscussion(null, name, param, userIdList, null, null, com.zalmevel.platform.xmpp.iq.SetEncrptyGroupIQ.GroupEncrptyType.UNENCRPTY_GROUP, callback);
    }

    /**
     * Creates the group on the program's message server (MessageDatabaseManager.createDiscussion, its createGroup IQ),
     * keeps it here too, and tells callback its id.
     */
    public void createDiscussion(String groupId, String name, String sessionKey, List<String> userIdList, String iv, String hash, com.zalmevel.platform.xmpp.iq.SetEncrptyGroupIQ.GroupEncrptyType type, final CreateDiscussionCallback callback) {
        com.zalmevel.platform.sqlite.MessageDatabaseManager.getInstance().createDiscussion(name, null, null, userIdList, null, null, type,
                new com.zalmevel.platform.sqlite.MessageDatabaseManager.CreateDiscussionCallback() {
                    public void onComplete(final Discussion discussion) {
                        store().saveDiscussion(discussion);
                        store().ensureConversation(Conversation.ConversationType.DISCUSSION, discussion.getId());
                        post(new Runnable() {
                            public void run() {
                                if (callback != null) callback.onSuccess(discussion.getId());
                            }
                        });
                    }

                    public void onFailure(int errorCode) {
                        post(new Runnable() {
                            public void run() {
                                if (callback != null) callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                            }
                        });
                    }
                });
    }

    /** The group as the program's message server has it (MessageDatabaseManager.getDiscussion, its getGroupMembers IQ). */
    public void getDiscussion(String discussionId, final ResultCallback<Discussion> callback) {
        com.zalmevel.platform.sqlite.MessageDatabaseManager.getInstance().getDiscussion(discussionId, true,
                new com.zalmevel.platform.sqlite.MessageDatabaseManager.CreateDiscussionCallback() {
                    public void onComplete(Discussion discussion) {
                        deliver(callback, discussion);
                    }

                    public void onFailure(int errorCode) {
                        deliverError(callback, ErrorCode.NOT_IN_DISCUSSION);
                    }
                });
    }

    public void getLocalDiscussion(String discussionId, ResultCallback<Discussion> callback) {
        getDiscussion(discussionId, callback);
    }

    private void changeDiscussion(String discussionId, OperationCallback callback, DiscussionChange change) {
        Discussion d = store().discussion(discussionId);
        if (d == null) {
            if (callback != null) deliverError(callback, ErrorCode.NOT_IN_DISCUSSION);
            return;
        }
        change.apply(d);
        store().saveDiscussion(d);
        if (callback != null) {
            final OperationCallback cb = callback;
            post(new Runnable() {
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    private interface DiscussionChange {
        void apply(Discussion d);
    }

    /** Renames the group on the program's message server (MessageDatabaseManager.setDiscussionName, its changeGroupName IQ). */
    public void setDiscussionName(String discussionId, final String name, OperationCallback callback) {
        com.zalmevel.platform.sqlite.MessageDatabaseManager.getInstance().setDiscussionName(discussionId, name, answer(callback));
    }

    /** The program's answer to a group change, handed to callback on the main thread. */
    private com.zalmevel.platform.sqlite.MessageDatabaseManager.OnDataBaseOperateListener answer(final OperationCallback callback) {
        return new com.zalmevel.platform.sqlite.MessageDatabaseManager.OnDataBaseOperateListener() {
            public void onOperateSuccess() {
                post(new Runnable() {
                    public void run() {
                        if (callback != null) callback.onSuccess();
                    }
                });
            }

            public void onOperateFailed(int errorCode) {
                if (callback != null) deliverError(callback, ErrorCode.RC_NET_UNAVAILABLE);
            }
        };
    }

    public void addMemberToDiscussion(String discussionId, final List<String> userIdList, final ResultCallback callback) {
        Discussion d = store().discussion(discussionId);
        if (d == null) {
            deliverError(callback, ErrorCode.NOT_IN_DISCUSSION);
            return;
        }
        for (String u : userIdList) if (!d.getMemberIdList().contains(u)) d.getMemberIdList().add(u);
        store().saveDiscussion(d);
        deliver(callback, d);
    }

    public void removeMemberFromDiscussion(String discussionId, final String userId, OperationCallback callback) {
        changeDiscussion(discussionId, callback, new DiscussionChange() {
            public void apply(Discussion d) {
                d.getMemberIdList().remove(userId);
            }
        });
    }

    public void removeMembersFromDiscussion(String discussionId, final List<String> userIds, OperationCallback callback) {
        changeDiscussion(discussionId, callback, new DiscussionChange() {
            public void apply(Discussion d) {
                d.getMemberIdList().removeAll(userIds);
            }
        });
    }

    /** Leaves the group on the program's message server (MessageDatabaseManager.quitDiscussion, its exitGroup IQ). */
    public void quitDiscussion(final String discussionId, OperationCallback callback) {
        com.zalmevel.platform.sqlite.MessageDatabaseManager.getInstance().quitDiscussion(discussionId, mCurrentUserId, answer(callback));
    }

    /** Hands the group to newAdmin on the program's message server (XmppClient.changeGroupAdmin, its changeGroupAdmin IQ). */
    public void changeGroupAdmin(String discussionId, String newAdmin, final ResultCallback<Boolean> callback) {
        com.zalmevel.platform.xmpp.XmppClient.getInstance().changeGroupAdmin(discussionId, newAdmin, new com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack() {
            public void onScuccess(String id, Object data) {
                deliver(callback, true);
            }

            public void onFailed(String id, Object data) {
                deliverError(callback, ErrorCode.RC_NET_UNAVAILABLE);
            }
        });
    }

    /**
     * The user's groups, pageSize at a time (pageNumber from 1), as the message server answers them
     * (XmppClient.getMyConversationDataForAddress): the JSON object {"totalCount": n, "allGroups":
     * [{"groupId", "groupName", "groupMemberSize", ...}...]}, handed to callBack on the main thread.
     */
    public void getMyConversationsForAddress(final int pageSize, final int pageNumber, final com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack callBack) {
        com.zalmevel.platform.xmpp.XmppClient.getInstance().getMyConversationDataForAddress(mCurrentUserId, pageNumber, pageSize,
                new com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack() {
                    public void onScuccess(final String id, final Object data) {
                        post(new Runnable() {
                            public void run() {
                                callBack.onScuccess(id, data);
                            }
                        });
                    }

                    public void onFailed(final String id, final Object data) {
                        post(new Runnable() {
                            public void run() {
                                callBack.onFailed(id, data);
                            }
                        });
                    }
                });
    }

    /**
     * Remembers the ids of the messages that arrived (cacheIds, kept by the caller) so that a
     * message delivered twice is noticed; the latest arrival's id, object name and sender are kept.
     */
    public void putCacheId2Memory(java.util.concurrent.CopyOnWriteArrayList<String> cacheIds, String messageId, String objectName, String from) {
        synchronized (mArrivedIds) {
            mArrivedIds.clear();
            mArrivedIds.addAll(cacheIds);
            mLastArrival = new String[]{messageId, objectName, from};
        }
    }

    private final List<String> mArrivedIds = new ArrayList<>();
    private String[] mLastArrival;

    // ---- callbacks -------------------------------------------------------------------------

    private <T> void deliver(final ResultCallback<T> callback, final T value) {
        if (callback == null) return;
        post(new Runnable() {
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    private void deliverError(final ResultCallback<?> callback, final ErrorCode code) {
        if (callback == null) return;
        post(new Runnable() {
            public void run() {
                callback.onError(code);
            }
        });
    }

    private void deliverError(final OperationCallback callback, final ErrorCode code) {
        post(new Runnable() {
            public void run() {
                callback.onError(code);
            }
        });
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);

        /** Passes a result on to onSuccess. */
        public void onCallback(T t) {
            onSuccess(t);
        }

        /** Passes a failure on to onError. */
        public void onFail(ErrorCode errorCode) {
            onError(errorCode);
        }

        public static class Result<T> {
            public T t;
        }
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class CreateDiscussionCallback {
        public abstract void onSuccess(String discussionId);

        public abstract void onError(ErrorCode errorCode);

        public void onCallback(String discussionId) {
            onSuccess(discussionId);
        }

        public void onFail(ErrorCode errorCode) {
            onError(errorCode);
        }
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public static abstract class SendImageMessageWithUploadListenerCallback {
        public abstract void onAttached(Message message, UploadImageStatusListener listener);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    /** Handed to the sender of an image it uploads itself: it reports the upload's progress and end. */
    public class UploadImageStatusListener {
        private final Message message;
        private final SendImageMessageWithUploadListenerCallback callback;

        UploadImageStatusListener(Message message, SendImageMessageWithUploadListenerCallback callback) {
            this.message = message;
            this.callback = callback;
        }

        public void update(int progress) {
            if (callback != null) callback.onProgress(message, progress);
        }

        public void error() {
            message.setSentStatus(Message.SentStatus.FAILED);
            setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED);
            if (callback != null) callback.onError(message, ErrorCode.RC_MSG_SEND_FAIL);
        }

        /**
         * uri is ignored in this stub: the message is transmitted with its content unchanged. The
         * library takes the uploaded address as the image's remote address before sending.
         */
        public void success(Uri uri) {
            transmit(message, new Runnable() {
                public void run() {
                    if (callback != null) callback.onSuccess(message);
                }
            }, new Runnable() {
                public void run() {
                    if (callback != null) callback.onError(message, ErrorCode.RC_MSG_SEND_FAIL);
                }
            });
        }
    }

    public static abstract class UploadMediaCallback {
        public abstract void onProgress(Message message, int progress);

        public abstract void onSuccess(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);
    }

    public static abstract class DownloadMediaCallback {
        public abstract void onCallback(String path);

        public abstract void onFail(ErrorCode errorCode);

        public void onProgress(int progress) {
        }
    }

    public interface BigCallback<A, B> {
        void onCallback(A a, B b);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
            CONNECTED(0, "Connect Success."),
            CONNECTING(1, "Connecting"),
            COLLECTING(1, "Collecting"),
            DISCONNECTED(2, "Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline."),
            TOKEN_INCORRECT(4, "Token incorrect."),
            SERVER_INVALID(5, "Server invalid."),
            LOGOUT(12, "Logout");

            private final int code;
            private final String msg;

            ConnectionStatus(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }

            public int getValue() {
                return code;
            }

            public String getMessage() {
                return msg;
            }
        }
    }

    public enum MediaType {
        IMAGE(1), AUDIO(2), VIDEO(3), FILE(100);
        private final int value;

        MediaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ErrorCode {
        PARAMETER_ERROR(-3, "the parameter is error."),
        UNKNOWN(-1, "unknown"),
        SUCCESS(0, "success"),
        REJECTED_BY_BLACKLIST(405, "rejected by blacklist"),
        NOT_IN_DISCUSSION(21406, "not in discussion"),
        RC_MSG_SEND_FAIL(30003, "message send failed"),
        RC_NET_UNAVAILABLE(30002, "network unavailable"),
        RC_HTTP_SEND_FAIL(30004, "http send failed"),
        RC_CONN_SERVER_UNAVAILABLE(31003, "server unavailable"),
        RC_CONN_NOT_AUTHRORIZED(31004, "not authorized");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }

        public static ErrorCode setValue(int code) {
            for (ErrorCode c : values()) if (c.code == code) return c;
            return UNKNOWN;
        }
    }

    // ---- the store -------------------------------------------------------------------------

    private static final class Store extends SQLiteOpenHelper {
        Store(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, target TEXT, sender TEXT, direction INTEGER,"
                    + " object_name TEXT, content TEXT, sent_status INTEGER, received_status INTEGER, sent_time INTEGER, received_time INTEGER,"
                    + " uid TEXT, extra TEXT, read_state TEXT, counted INTEGER, listed INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE conversations (type INTEGER, target TEXT, top INTEGER DEFAULT 0, notify INTEGER DEFAULT 1, PRIMARY KEY (type, target))");
            db.execSQL("CREATE TABLE drafts (kind TEXT, type INTEGER, target TEXT, content TEXT, PRIMARY KEY (kind, type, target))");
            db.execSQL("CREATE TABLE discussions (id TEXT PRIMARY KEY, name TEXT, creator TEXT, open INTEGER, members TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        synchronized void insert(Message m, boolean persisted) {
            if (!persisted) {
                return;
            }
            MessageTag tag = m.getContent() == null ? null : m.getContent().getClass().getAnnotation(MessageTag.class);
            ContentValues v = new ContentValues();
            v.put("type", m.getConversationType() == null ? 0 : m.getConversationType().getValue());
            v.put("target", m.getTargetId());
            v.put("sender", m.getSenderUserId());
            v.put("direction", m.getMessageDirection() == null ? 1 : m.getMessageDirection().getValue());
            v.put("object_name", m.getObjectName());
            v.put("content", m.getContent() == null ? null : new String(m.getContent().encode()));
            v.put("sent_status", m.getSentStatus() == null ? 0 : m.getSentStatus().getValue());
            v.put("received_status", m.getReceivedStatus() == null ? 0 : m.getReceivedStatus().getFlag());
            v.put("sent_time", m.getSentTime());
            v.put("received_time", m.getReceivedTime());
            v.put("uid", m.getUId());
            v.put("extra", m.getExtra());
            v.put("read_state", m.getReadOrUnreadStatus());
            v.put("counted", tag != null && tag.flag() == MessageTag.ISCOUNTED ? 1 : 0);
            SQLiteDatabase db = getWritableDatabase();
            m.setMessageId((int) db.insert("messages", null, v));
            ensureConversation(m.getConversationType(), m.getTargetId());
        }

        synchronized void updateSent(Message m) {
            exec("UPDATE messages SET sent_status=?, uid=?, sent_time=? WHERE id=?",
                    new Object[]{m.getSentStatus().getValue(), m.getUId(), m.getSentTime(), m.getMessageId()});
        }

        synchronized int exec(String sql, Object[] args) {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql, args);
            Cursor c = db.rawQuery("SELECT changes()", null);
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }

        synchronized int count(String sql, String[] args) {
            Cursor c = getReadableDatabase().rawQuery(sql, args);
            try {
                return c.moveToFirst() ? c.getInt(0) : 0;
            } finally {
                c.close();
            }
        }

        synchronized void ensureConversation(Conversation.ConversationType type, String target) {
            if (type == null || target == null) return;
            getWritableDatabase().execSQL("INSERT OR IGNORE INTO conversations (type, target) VALUES (?, ?)", new Object[]{type.getValue(), target});
            getWritableDatabase().execSQL("UPDATE messages SET listed=1 WHERE type=? AND target=?", new Object[]{type.getValue(), target});
        }

        synchronized Message message(int id) {
            List<Message> list = messages("id=?", new String[]{String.valueOf(id)}, 1);
            return list.isEmpty() ? null : list.get(0);
        }

        /** Newest first. */
        synchronized List<Message> messages(String where, String[] args, int limit) {
            List<Message> list = new ArrayList<>();
            Cursor c = getReadableDatabase().query("messages", null, where, args, null, null, "id DESC", limit > 0 ? String.valueOf(limit) : null);
            try {
                while (c.moveToNext()) list.add(read(c));
            } finally {
                c.close();
            }
            return list;
        }

        private static Message read(Cursor c) {
            Message m = new Message();
            m.setMessageId(c.getInt(c.getColumnIndexOrThrow("id")));
            m.setConversationType(Conversation.ConversationType.setValue(c.getInt(c.getColumnIndexOrThrow("type"))));
            m.setTargetId(c.getString(c.getColumnIndexOrThrow("target")));
            m.setSenderUserId(c.getString(c.getColumnIndexOrThrow("sender")));
            m.setMessageDirection(Message.MessageDirection.setValue(c.getInt(c.getColumnIndexOrThrow("direction"))));
            m.setObjectName(c.getString(c.getColumnIndexOrThrow("object_name")));
            m.setSentStatus(Message.SentStatus.setValue(c.getInt(c.getColumnIndexOrThrow("sent_status"))));
            m.setReceivedStatus(new Message.ReceivedStatus(c.getInt(c.getColumnIndexOrThrow("received_status"))));
            m.setSentTime(c.getLong(c.getColumnIndexOrThrow("sent_time")));
            m.setReceivedTime(c.getLong(c.getColumnIndexOrThrow("received_time")));
            m.setUId(c.getString(c.getColumnIndexOrThrow("uid")));
            m.setExtra(c.getString(c.getColumnIndexOrThrow("extra")));
            m.setReadOrUnreadStatus(c.getString(c.getColumnIndexOrThrow("read_state")));
            String content = c.getString(c.getColumnIndexOrThrow("content"));
            if (content != null) {
                m.setContent(NativeClient.getNativeInstance().renderMessageContent(m.getObjectName(), content.getBytes(), m));
            }
            return m;
        }

        /** Top conversations first, then by their latest message, newest first. */
        synchronized List<Conversation> conversations(List<Conversation.ConversationType> types) {
            List<Conversation> list = new ArrayList<>();
            Cursor c = getReadableDatabase().rawQuery("SELECT type, target, top, notify FROM conversations", null);
            try {
                while (c.moveToNext()) {
                    Conversation.ConversationType type = Conversation.ConversationType.setValue(c.getInt(0));
                    if (types != null && !types.isEmpty() && !types.contains(type)) continue;
                    Conversation conv = Conversation.obtain(type, c.getString(1), null);
                    conv.setTop(c.getInt(2) == 1);
                    conv.setNotificationStatus(Conversation.ConversationNotificationStatus.setValue(c.getInt(3)));
                    list.add(conv);
                }
            } finally {
                c.close();
            }
            for (Conversation conv : list) {
                String[] args = {String.valueOf(conv.getConversationType().getValue()), conv.getTargetId()};
                List<Message> last = messages("type=? AND target=?", args, 1);
                if (!last.isEmpty()) {
                    Message m = last.get(0);
                    conv.setLatestMessageId(m.getMessageId());
                    conv.setLatestMessage(m.getContent());
                    conv.setObjectName(m.getObjectName());
                    conv.setSenderUserId(m.getSenderUserId());
                    conv.setSentTime(m.getSentTime());
                    conv.setReceivedTime(m.getReceivedTime());
                    conv.setSentStatus(m.getSentStatus());
                    conv.setReceivedStatus(m.getReceivedStatus());
                }
                conv.setUnreadMessageCount(count("SELECT COUNT(*) FROM messages WHERE type=? AND target=? AND direction=2 AND (received_status&1)=0 AND counted=1", args));
                conv.setDraft(draft("text", conv.getConversationType(), conv.getTargetId()));
            }
            Collections.sort(list, (a, b) -> {
                if (a.isTop() != b.isTop()) return a.isTop() ? -1 : 1;
                return Long.compare(Math.max(b.getSentTime(), b.getReceivedTime()), Math.max(a.getSentTime(), a.getReceivedTime()));
            });
            return list;
        }

        synchronized String draft(String kind, Conversation.ConversationType type, String target) {
            Cursor c = getReadableDatabase().rawQuery("SELECT content FROM drafts WHERE kind=? AND type=? AND target=?",
                    new String[]{kind, String.valueOf(type.getValue()), target});
            try {
                return c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
        }

        synchronized boolean saveDraft(String kind, Conversation.ConversationType type, String target, String content) {
            if (content == null || content.length() == 0) {
                exec("DELETE FROM drafts WHERE kind=? AND type=? AND target=?", new Object[]{kind, type.getValue(), target});
            } else {
                getWritableDatabase().execSQL("INSERT OR REPLACE INTO drafts (kind, type, target, content) VALUES (?, ?, ?, ?)",
                        new Object[]{kind, type.getValue(), target, content});
            }
            return true;
        }

        synchronized void saveDiscussion(Discussion d) {
            StringBuilder members = new StringBuilder();
            for (String u : d.getMemberIdList()) {
                if (members.length() > 0) members.append('\n');
                members.append(u);
            }
            getWritableDatabase().execSQL("INSERT OR REPLACE INTO discussions (id, name, creator, open, members) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{d.getId(), d.getName(), d.getCreatorId(), d.isOpen() ? 1 : 0, members.toString()});
        }

        synchronized List<Discussion> discussions() {
            List<Discussion> list = new ArrayList<>();
            Cursor c = getReadableDatabase().rawQuery("SELECT id FROM discussions ORDER BY name", null);
            try {
                while (c.moveToNext()) list.add(discussion(c.getString(0)));
            } finally {
                c.close();
            }
            return list;
        }

        synchronized Discussion discussion(String id) {
            Cursor c = getReadableDatabase().rawQuery("SELECT id, name, creator, open, members FROM discussions WHERE id=?", new String[]{id});
            try {
                if (!c.moveToFirst()) return null;
                String members = c.getString(4);
                List<String> list = new ArrayList<>();
                if (members != null && members.length() > 0) list.addAll(Arrays.asList(members.split("\n")));
                return new Discussion(c.getString(0), c.getString(1), c.getString(2), c.getInt(3) == 1, list);
            } finally {
                c.close();
            }
        }
    }
}
