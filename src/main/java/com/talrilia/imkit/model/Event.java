/*
 * Groups the kit's bus events as static nested classes, each a plain holder of the data one kind
 * of change needs, with no logic of its own. Subscribers choose an event by its class, so the
 * classes with no fields and the subclasses of ConversationEvent mean something by their type
 * alone. Most classes take their fields in a public constructor and have a getter and setter for
 * each, so an event can still change after it is posted. A few are built by a static obtain and
 * have no setters, and some expose public fields. Arrays, lists and messages are stored by
 * reference and never copied.
 */
package com.talrilia.imkit.model;

import org.json.JSONArray;

import java.util.List;

import com.talrilia.message.InformationNotificationMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The events that the kit posts on RongContext's event bus.
 */
public class Event {
    /**
     * Carries a discussion id and the ids of the added users. The list is the caller's own object,
     * so later changes to it show through the getter.
     */
    public static class AddMemberToDiscussionEvent {
        private String discussionId;
        private List<String> userIdList;

        public AddMemberToDiscussionEvent(String discussionId, List<String> userIdList) {
            this.discussionId = discussionId;
            this.userIdList = userIdList;
        }

        public String getDiscussionId() {
            return discussionId;
        }

        public void setDiscussionId(String discussionId) {
            this.discussionId = discussionId;
        }

        public List<String> getUserIdList() {
            return userIdList;
        }

        public void setUserIdList(List<String> userIdList) {
            this.userIdList = userIdList;
        }
    }

    /**
     * Holds only target ids with no conversation types, so the ids alone must say which
     * conversations are meant. The array is kept as passed.
     */
    public static class ClearSomeConversationUnreadEvent {
        private String[] targetIds;

        public ClearSomeConversationUnreadEvent(String[] targetIds) {
            this.targetIds = targetIds;
        }

        public String[] getTargetIds() {
            return targetIds;
        }

        public void setTargetIds(String[] targetIds) {
            this.targetIds = targetIds;
        }
    }

    /**
     * Pairs a conversation's target and type with its notification status, so a subscriber can
     * match the conversation and apply the status together.
     */
    public static class ConversationNotificationEvent {
        private String targetId;
        private Conversation.ConversationType conversationType;
        private Conversation.ConversationNotificationStatus status;

        public ConversationNotificationEvent(String targetId, Conversation.ConversationType conversationType, Conversation.ConversationNotificationStatus status) {
            this.targetId = targetId;
            this.conversationType = conversationType;
            this.status = status;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public void setConversationType(Conversation.ConversationType conversationType) {
            this.conversationType = conversationType;
        }

        public Conversation.ConversationNotificationStatus getStatus() {
            return status;
        }

        public void setStatus(Conversation.ConversationNotificationStatus status) {
            this.status = status;
        }
    }

    /** What the events about one conversation carry: its type and target id. */
    public static class ConversationEvent {
        /**
         * Shared by the remove, unread and clear events, which add no fields of their own.
         */
        private Conversation.ConversationType type;
        private String targetId;

        /**
         * Protected, so only subclasses or code in this package can build one. A bare
         * ConversationEvent therefore carries no meaning by its type.
         */
        protected ConversationEvent(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public void setType(Conversation.ConversationType type) {
            this.type = type;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }
    }

    /**
     * Adds nothing to ConversationEvent; subscribers tell it apart by its class.
     */
    public static class ConversationRemoveEvent extends ConversationEvent {
        public ConversationRemoveEvent(Conversation.ConversationType type, String targetId) {
            super(type, targetId);
        }
    }

    /**
     * Carries the time as a String, stored and returned as given, with no parsing here.
     */
    public static class ConversationSubtitleAndTimeEvent {
        private Conversation.ConversationType type;
        private String targetId;
        private String subtitle;
        private String time;

        public ConversationSubtitleAndTimeEvent(Conversation.ConversationType type, String targetId, String subtitle, String time) {
            this.type = type;
            this.targetId = targetId;
            this.subtitle = subtitle;
            this.time = time;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public void setType(Conversation.ConversationType type) {
            this.type = type;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * The top flag is a plain boolean, set together with the conversation's type and target.
     */
    public static class ConversationTopEvent {
        private Conversation.ConversationType conversationType;
        private String targetId;
        private boolean top;

        public ConversationTopEvent(Conversation.ConversationType conversationType, String targetId, boolean top) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.top = top;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public void setConversationType(Conversation.ConversationType conversationType) {
            this.conversationType = conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public boolean isTop() {
            return top;
        }

        public void setTop(boolean top) {
            this.top = top;
        }
    }

    /**
     * Same fields as the remove event; only the class differs, and that difference is what
     * subscribers match on.
     */
    public static class ConversationUnreadEvent extends ConversationEvent {
        public ConversationUnreadEvent(Conversation.ConversationType type, String targetId) {
            super(type, targetId);
        }
    }

    /**
     * Unlike AddMemberToDiscussionEvent, this one also carries the discussion's name along with
     * its id and member ids.
     */
    public static class CreateDiscussionEvent {
        private String discussionId;
        private String discussionName;
        private List<String> userIdList;

        public CreateDiscussionEvent(String discussionId, String discussionName, List<String> userIdList) {
            this.discussionId = discussionId;
            this.discussionName = discussionName;
            this.userIdList = userIdList;
        }

        public String getDiscussionId() {
            return discussionId;
        }

        public void setDiscussionId(String discussionId) {
            this.discussionId = discussionId;
        }

        public String getDiscussionName() {
            return discussionName;
        }

        public void setDiscussionName(String discussionName) {
            this.discussionName = discussionName;
        }

        public List<String> getUserIdList() {
            return userIdList;
        }

        public void setUserIdList(List<String> userIdList) {
            this.userIdList = userIdList;
        }
    }

    /**
     * MessageListFragment ignores a null array. Otherwise it removes every row whose message id is
     * in the array, with no check of which conversation the row belongs to.
     */
    public static class MessageDeleteEvent {
        private int[] messageIds;

        public MessageDeleteEvent(int[] messageIds) {
            this.messageIds = messageIds;
        }

        public int[] getMessageIds() {
            return messageIds;
        }

        public void setMessageIds(int[] messageIds) {
            this.messageIds = messageIds;
        }
    }

    /**
     * MessageListFragment acts only when targetId equals its own target. It then removes rows
     * whose uid, or the udid MessageUtils reads from the content, equals one of these strings.
     */
    public static class MessageDeleteEvent2 {
        private String targetId;
        private String[] messageUids;

        public MessageDeleteEvent2(String targetId, String[] messageUids) {
            this.targetId = targetId;
            this.messageUids = messageUids;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String[] getMessageUids() {
            return messageUids;
        }

        public void setMessageUids(String[] messageUids) {
            this.messageUids = messageUids;
        }
    }

    /**
     * MessageListFragment matches the id alone, not the direction, and updates only the first row
     * found.
     */
    public static class MessageSentStatusEvent {
        private int messageId;
        private Message.SentStatus sentStatus;

        public MessageSentStatusEvent(int messageId, Message.SentStatus sentStatus) {
            this.messageId = messageId;
            this.sentStatus = sentStatus;
        }

        public int getMessageId() {
            return messageId;
        }

        public void setMessageId(int messageId) {
            this.messageId = messageId;
        }

        public Message.SentStatus getSentStatus() {
            return sentStatus;
        }

        public void setSentStatus(Message.SentStatus sentStatus) {
            this.sentStatus = sentStatus;
        }
    }

    /**
     * A ConversationEvent told apart by class, like the remove and unread events.
     */
    public static class MessagesClearEvent extends ConversationEvent {
        public MessagesClearEvent(Conversation.ConversationType type, String targetId) {
            super(type, targetId);
        }
    }

    public static class NotifyBidaDeleteEvent {
        private String content;
        /**
         * Here the message id is a String, unlike the int ids of MessageDeleteEvent.
         */
        private String msgId;
        private String senderId;

        public NotifyBidaDeleteEvent(String content, String msgId, String senderId) {
            this.content = content;
            this.msgId = msgId;
            this.senderId = senderId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getSenderId() {
            return senderId;
        }

        public void setSenderId(String senderId) {
            this.senderId = senderId;
        }
    }

    public static class NotifyDeptGroupFromServer {
        /**
         * Holds a whole Message rather than its ids, so a subscriber gets all of its fields.
         */
        private Message message;

        public NotifyDeptGroupFromServer(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }
    }

    public static class OnClearAllUnreadMessageEvent {
        /**
         * The direction is the only data carried.
         */
        private Message.MessageDirection direction;

        public OnClearAllUnreadMessageEvent(Message.MessageDirection direction) {
            this.direction = direction;
        }

        public Message.MessageDirection getDirection() {
            return direction;
        }

        public void setDirection(Message.MessageDirection direction) {
            this.direction = direction;
        }
    }

    public static class OnMessageSendErrorEvent {
        /**
         * The message is kept together with the client's error code, so a subscriber knows both
         * which message failed and how.
         */
        private Message message;
        private RongIMClient.ErrorCode errorCode;

        public OnMessageSendErrorEvent(Message message, RongIMClient.ErrorCode errorCode) {
            this.message = message;
            this.errorCode = errorCode;
        }

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public RongIMClient.ErrorCode getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(RongIMClient.ErrorCode errorCode) {
            this.errorCode = errorCode;
        }
    }

    public static class OnPCLoginMessageEvent {
        /**
         * The status is a plain String, stored as given with no check here.
         */
        private String status;

        public OnPCLoginMessageEvent(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * MessageListFragment skips this event when the message is null. Otherwise it handles the
     * message as it does a plain Message: it updates the row with the same id and direction, or
     * appends a new row.
     */
    public static class OnReceiveMessageEvent {
        private Message message;
        /**
         * The count passed in is stored and returned unchanged; nothing in this class checks it.
         */
        private int left;

        public OnReceiveMessageEvent(Message message, int left) {
            this.message = message;
            this.left = left;
        }

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }
    }

    /**
     * MessageListFragment acts only when both fields are set and the message belongs to its
     * conversation. The rows matched by object or by id get this notice as their content, and the
     * store gets it under "RC:InfoNtf".
     */
    public static class OnRefreshMessageListEvent {
        private InformationNotificationMessage notificationMessage;
        private UIMessage uiMessage;

        public OnRefreshMessageListEvent(InformationNotificationMessage notificationMessage, UIMessage uiMessage) {
            this.notificationMessage = notificationMessage;
            this.uiMessage = uiMessage;
        }

        public InformationNotificationMessage getNotificationMessage() {
            return notificationMessage;
        }

        public void setNotificationMessage(InformationNotificationMessage notificationMessage) {
            this.notificationMessage = notificationMessage;
        }

        public UIMessage getUiMessage() {
            return uiMessage;
        }

        public void setUiMessage(UIMessage uiMessage) {
            this.uiMessage = uiMessage;
        }
    }

    public static class OperationMessageDeleEvent {
        private String targetId;
        /**
         * A String message id paired with its target, unlike the int ids of MessageDeleteEvent.
         */
        private String msgId;

        public OperationMessageDeleEvent(String targetId, String msgId) {
            this.targetId = targetId;
            this.msgId = msgId;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }
    }

    /**
     * Carries only the discussion id.
     */
    public static class QuitDiscussionEvent {
        private String discussionId;

        public QuitDiscussionEvent(String discussionId) {
            this.discussionId = discussionId;
        }

        public String getDiscussionId() {
            return discussionId;
        }

        public void setDiscussionId(String discussionId) {
            this.discussionId = discussionId;
        }
    }

    public static class RemoveMemberFromDiscussionEvent {
        private String discussionId;
        /**
         * A single user id, unlike the list that AddMemberToDiscussionEvent carries.
         */
        private String userId;

        public RemoveMemberFromDiscussionEvent(String discussionId, String userId) {
            this.discussionId = discussionId;
            this.userId = userId;
        }

        public String getDiscussionId() {
            return discussionId;
        }

        public void setDiscussionId(String discussionId) {
            this.discussionId = discussionId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    public static class UpdateConversationUnreadCountEvent {
        /**
         * Holds an org.json JSONArray as given; no structure is checked here.
         */
        private JSONArray array;

        public UpdateConversationUnreadCountEvent(JSONArray array) {
            this.array = array;
        }

        public JSONArray getArray() {
            return array;
        }

        public void setArray(JSONArray array) {
            this.array = array;
        }
    }

    /**
     * The lower-case class name stands as it is, and subscribers match on it exactly.
     */
    public static class refreshGroupIconEvent {
        private String targetId;
        private String iconUrl;
        private Conversation.ConversationType type;

        public refreshGroupIconEvent(String targetId, String iconUrl, Conversation.ConversationType type) {
            this.targetId = targetId;
            this.iconUrl = iconUrl;
            this.type = type;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public void setType(Conversation.ConversationType type) {
            this.type = type;
        }
    }

    /**
     * Carries the same target and type as ConversationUnreadEvent but is a separate class, so each
     * type reaches only its own subscribers.
     */
    public static class refreshConversationUnreadEvent {
        private String targetId;
        private Conversation.ConversationType type;

        public refreshConversationUnreadEvent(String targetId, Conversation.ConversationType type) {
            this.targetId = targetId;
            this.type = type;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public Conversation.ConversationType getType() {
            return type;
        }

        public void setType(Conversation.ConversationType type) {
            this.type = type;
        }
    }

    /**
     * Names one message by its int id within its conversation.
     */
    public static class MessageListenedEvent {
        private Conversation.ConversationType conversationType;
        private String targetId;
        private int messageId;

        public MessageListenedEvent(Conversation.ConversationType conversationType, String targetId, int messageId) {
            this.conversationType = conversationType;
            this.targetId = targetId;
            this.messageId = messageId;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public void setConversationType(Conversation.ConversationType conversationType) {
            this.conversationType = conversationType;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public int getMessageId() {
            return messageId;
        }

        public void setMessageId(int messageId) {
            this.messageId = messageId;
        }
    }

    /** Posted when users' online states arrive: each user id with its state, in the same order. */
    public static class setUserOnlineStatusEvent {
        /**
         * Both lists are kept as passed, and nothing checks that they have the same length.
         */
        private final java.util.List<String> userIds;
        private final java.util.List<Integer> statusTypes;

        public setUserOnlineStatusEvent(java.util.List<String> userIds, java.util.List<Integer> statusTypes) {
            this.userIds = userIds;
            this.statusTypes = statusTypes;
        }

        public java.util.List<String> getUserIds() {
            return userIds;
        }

        public java.util.List<Integer> getStatusTypes() {
            return statusTypes;
        }
    }

    /** Asks the conversation list to reload. */
    public static class freshConversationEvent {
    }

    /** Asks for the total unread count to be shown again. */
    public static class refreshTotalUnreadEvent {
    }

    /** Asks the list to scroll to the next conversation with unread messages. */
    public static class navToUnreadConversationEvent {
        /**
         * There is no constructor, so this stays null until a poster sets it.
         */
        public String currentFocusConversationId;
    }

    /** The connection state to show: connected or not. */
    public static class ConnectEvent {
        /**
         * The flag is set only through obtain and has no setter; an event built by the default
         * constructor reports false.
         */
        private boolean isConnectSuccess;

        public static ConnectEvent obtain(boolean isConnectSuccess) {
            ConnectEvent event = new ConnectEvent();
            event.isConnectSuccess = isConnectSuccess;
            return event;
        }

        public boolean getConnectStatus() {
            return isConnectSuccess;
        }
    }

    /** The input bar opened or closed. */
    public static class InputViewEvent {
        /**
         * Set only through obtain, with no setter, so the value is fixed once the event is built.
         */
        private boolean isVisibility;

        public static InputViewEvent obtain(boolean isVisibility) {
            InputViewEvent event = new InputViewEvent();
            event.isVisibility = isVisibility;
            return event;
        }

        public boolean isVisibility() {
            return isVisibility;
        }
    }

    /** Voice input started or ended. */
    public static class VoiceInputOperationEvent {
        /**
         * obtain takes any int; it does not check the value against these three constants.
         */
        public static final int STATUS_DEFAULT = -1;
        public static final int STATUS_INPUTING = 0;
        public static final int STATUS_INPUT_COMPLETE = 1;
        private int status;

        public static VoiceInputOperationEvent obtain(int status) {
            VoiceInputOperationEvent event = new VoiceInputOperationEvent();
            event.status = status;
            return event;
        }

        public int getStatus() {
            return status;
        }
    }

    /** The upload or download progress of a message. */
    public static class OnReceiveMessageProgressEvent {
        /**
         * There is no constructor, so message is null and progress is 0 until the setters run.
         */
        private Message message;
        private int progress;

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    /** The search service answered about the message msg_id of targetId. */
    public static class ESearchEvent {
        /**
         * These public fields are set directly, since the class has no constructor or accessors.
         */
        public weaver.fw.com.bean.ESearchResult eSearchResult;
        public String msg_id;
        public String targetId;
    }

    /** The search service's automatic reply for targetId is to be shown. */
    public static class ESearchHintEvent {
        /**
         * Public fields with no constructor, so both are null until set.
         */
        public UIMessage uiMessage;
        public String targetId;
    }

    /** The search service's hint for a message is to be closed. */
    public static class ESearchCloseHintEvent {
        /**
         * Carries only the message whose hint is meant.
         */
        public UIMessage uiMessage;
    }

    /** Tells the discussion's encryption type. */
    public static class DiscussionEncrptyTypeEvent {
        /**
         * A constructor plus public fields, so the values can still be changed after the event is
         * posted.
         */
        public String targetId;
        public String encrptyString;

        public DiscussionEncrptyTypeEvent(String targetId, String encrptyString) {
            this.targetId = targetId;
            this.encrptyString = encrptyString;
        }
    }

    /** The number of members of a discussion changed. */
    public static class NotifyDiscussionMemberSizeEvent {
        /**
         * Public fields filled by the constructor and changeable afterwards.
         */
        public int count;
        public int type;
        public String targetId;

        public NotifyDiscussionMemberSizeEvent(int count, int type, String targetId) {
            this.count = count;
            this.type = type;
            this.targetId = targetId;
        }
    }
}
