// Stand-in for the IM client library's Conversation (io.rong.imlib.model): one chat with its latest message,
// unread count, draft, top and notification state.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Conversation implements Parcelable, java.io.Serializable {
    private ConversationType conversationType;
    private String targetId;
    private String conversationTitle;
    private String portraitUrl;
    private boolean isTop;
    private int unreadMessageCount;
    private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;
    private String draft;
    private int latestMessageId;
    private transient MessageContent latestMessage;
    private String objectName;
    private String senderUserId;
    private String senderUserName;
    private long receivedTime;
    private long sentTime;
    private Message.ReceivedStatus receivedStatus;
    private Message.SentStatus sentStatus;
    private String encrptyType;
    private String secretGroupTargetId;
    private String pullConversationContent;
    private String replyDraft;

    public Conversation() {
    }

    public static Conversation obtain(ConversationType type, String targetId, String title) {
        Conversation c = new Conversation();
        c.setConversationType(type);
        c.setTargetId(targetId);
        c.setConversationTitle(title);
        return c;
    }

    public ConversationType getConversationType() { return conversationType; }
    public void setConversationType(ConversationType conversationType) { this.conversationType = conversationType; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getConversationTitle() { return conversationTitle; }
    public void setConversationTitle(String conversationTitle) { this.conversationTitle = conversationTitle; }
    public String getPortraitUrl() { return portraitUrl; }
    public void setPortraitUrl(String portraitUrl) { this.portraitUrl = portraitUrl; }
    public boolean isTop() { return isTop; }
    public void setTop(boolean top) { isTop = top; }
    public int getUnreadMessageCount() { return unreadMessageCount; }
    public void setUnreadMessageCount(int unreadMessageCount) { this.unreadMessageCount = unreadMessageCount; }
    public ConversationNotificationStatus getNotificationStatus() { return notificationStatus; }
    public void setNotificationStatus(ConversationNotificationStatus notificationStatus) { this.notificationStatus = notificationStatus; }
    public String getDraft() { return draft; }
    public void setDraft(String draft) { this.draft = draft; }
    public int getLatestMessageId() { return latestMessageId; }
    public void setLatestMessageId(int latestMessageId) { this.latestMessageId = latestMessageId; }
    public MessageContent getLatestMessage() { return latestMessage; }
    public void setLatestMessage(MessageContent latestMessage) { this.latestMessage = latestMessage; }
    public String getObjectName() { return objectName; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public String getSenderUserId() { return senderUserId; }
    public void setSenderUserId(String senderUserId) { this.senderUserId = senderUserId; }
    public String getSenderUserName() { return senderUserName; }
    public void setSenderUserName(String senderUserName) { this.senderUserName = senderUserName; }
    public long getReceivedTime() { return receivedTime; }
    public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
    public long getSentTime() { return sentTime; }
    public void setSentTime(long sentTime) { this.sentTime = sentTime; }
    public Message.ReceivedStatus getReceivedStatus() { return receivedStatus; }
    public void setReceivedStatus(Message.ReceivedStatus receivedStatus) { this.receivedStatus = receivedStatus; }
    public Message.SentStatus getSentStatus() { return sentStatus; }
    public void setSentStatus(Message.SentStatus sentStatus) { this.sentStatus = sentStatus; }

    /** "0" plain, "1" and "2" the kinds of encrypted group. */
    public String getEncrptyType() { return encrptyType; }
    public void setEncrptyType(String encrptyType) { this.encrptyType = encrptyType; }
    public void setEncrptyType(int encrptyType) { this.encrptyType = String.valueOf(encrptyType); }
    /** The real group behind an encrypted group's conversation. */
    public String getSecretGroupTargetId() { return secretGroupTargetId; }
    public void setSecretGroupTargetId(String secretGroupTargetId) { this.secretGroupTargetId = secretGroupTargetId; }
    /** The latest message's text as the server listed it. */
    public String getPullConversationContent() { return pullConversationContent; }
    public void setPullConversationContent(String pullConversationContent) { this.pullConversationContent = pullConversationContent; }
    public String getReplyDraft() { return replyDraft; }
    public void setReplyDraft(String replyDraft) { this.replyDraft = replyDraft; }

    /** The filters of the conversation list, each the id of the view that picks it (0: all). */
    public enum ShowGroupListType {
        DEFAULT_ALL_TYPE(0),
        UNREAD_TYPE(weaver.fw.com.weaverlibrary.R.id.iv_unread),
        PRIVATE_USER_TYPE(weaver.fw.com.weaverlibrary.R.id.iv_private),
        DISCUSSION_USER_TYPE(weaver.fw.com.weaverlibrary.R.id.iv_discussion),
        AT_USER_TYPE(weaver.fw.com.weaverlibrary.R.id.iv_at),
        SYSTEM_USER_TYPE(weaver.fw.com.weaverlibrary.R.id.iv_system),
        NOTIFY_TYPE(weaver.fw.com.weaverlibrary.R.id.iv_notify);
        private final int value;

        ShowGroupListType(int value) { this.value = value; }

        public int getValue() { return value; }

        public static ShowGroupListType setValue(int value) {
            for (ShowGroupListType t : values()) if (t.value == value) return t;
            return DEFAULT_ALL_TYPE;
        }
    }

    public enum ConversationType {
        NONE(0, "none"), PRIVATE(1, "private"), DISCUSSION(2, "discussion"), GROUP(3, "group"), SYSTEM(6, "system");
        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() { return value; }

        public String getName() { return name; }

        /**
         * This stub defines only five conversation types, so a code such as 4, which the client
         * library maps to CHATROOM, falls through to PRIVATE here rather than giving the library's
         * chat-room type.
         */
        public static ConversationType setValue(int code) {
            for (ConversationType t : values()) if (t.value == code) return t;
            return PRIVATE;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB(0), NOTIFY(1);
        private final int value;
        ConversationNotificationStatus(int value) { this.value = value; }
        public int getValue() { return value; }
        public static ConversationNotificationStatus setValue(int code) {
            for (ConversationNotificationStatus s : values()) if (s.value == code) return s;
            return NOTIFY;
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(conversationType == null ? -1 : conversationType.getValue());
        dest.writeString(targetId);
        dest.writeString(conversationTitle);
        dest.writeString(portraitUrl);
        dest.writeInt(isTop ? 1 : 0);
        dest.writeInt(unreadMessageCount);
        dest.writeInt(notificationStatus == null ? 1 : notificationStatus.getValue());
        dest.writeString(draft);
        dest.writeInt(latestMessageId);
        dest.writeString(objectName);
        dest.writeString(senderUserId);
        dest.writeLong(receivedTime);
        dest.writeLong(sentTime);
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel in) {
            Conversation c = new Conversation();
            int type = in.readInt();
            c.conversationType = type < 0 ? null : ConversationType.setValue(type);
            c.targetId = in.readString();
            c.conversationTitle = in.readString();
            c.portraitUrl = in.readString();
            c.isTop = in.readInt() == 1;
            c.unreadMessageCount = in.readInt();
            c.notificationStatus = ConversationNotificationStatus.setValue(in.readInt());
            c.draft = in.readString();
            c.latestMessageId = in.readInt();
            c.objectName = in.readString();
            c.senderUserId = in.readString();
            c.receivedTime = in.readLong();
            c.sentTime = in.readLong();
            return c;
        }

        @Override
        public Conversation[] newArray(int size) { return new Conversation[size]; }
    };
}
