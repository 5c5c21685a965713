// Stand-in for the IM client library's Message (io.rong.imlib.model): one stored message of a conversation.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private int messageId;
    private MessageDirection messageDirection;
    private String senderUserId;
    private ReceivedStatus receivedStatus = new ReceivedStatus(0);
    private SentStatus sentStatus;
    private long receivedTime;
    private long sentTime;
    private String objectName;
    private MessageContent content;
    private String extra;
    private String uId;
    private String readOrUnreadStatus;
    private String encrpty_targetId;
    private String extra3;
    private String pushLink;

    public Message() {
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.setTargetId(targetId);
        message.setConversationType(type);
        message.setContent(content);
        if (content != null) {
            io.rong.imlib.MessageTag tag = content.getClass().getAnnotation(io.rong.imlib.MessageTag.class);
            if (tag != null) message.setObjectName(tag.value());
        }
        return message;
    }

    public Conversation.ConversationType getConversationType() { return conversationType; }
    public void setConversationType(Conversation.ConversationType conversationType) { this.conversationType = conversationType; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public int getMessageId() { return messageId; }
    public void setMessageId(int messageId) { this.messageId = messageId; }
    public MessageDirection getMessageDirection() { return messageDirection; }
    public void setMessageDirection(MessageDirection messageDirection) { this.messageDirection = messageDirection; }
    public String getSenderUserId() { return senderUserId; }
    public void setSenderUserId(String senderUserId) { this.senderUserId = senderUserId; }
    public ReceivedStatus getReceivedStatus() { return receivedStatus; }
    public void setReceivedStatus(ReceivedStatus receivedStatus) { this.receivedStatus = receivedStatus; }
    public SentStatus getSentStatus() { return sentStatus; }
    public void setSentStatus(SentStatus sentStatus) { this.sentStatus = sentStatus; }
    public long getReceivedTime() { return receivedTime; }
    public void setReceivedTime(long receivedTime) { this.receivedTime = receivedTime; }
    public long getSentTime() { return sentTime; }
    public void setSentTime(long sentTime) { this.sentTime = sentTime; }
    public String getObjectName() { return objectName; }
    public void setObjectName(String objectName) { this.objectName = objectName; }
    public MessageContent getContent() { return content; }
    public void setContent(MessageContent content) { this.content = content; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getUId() { return uId; }
    public void setUId(String uId) { this.uId = uId; }
    public String getReadOrUnreadStatus() { return readOrUnreadStatus; }
    public void setReadOrUnreadStatus(String readOrUnreadStatus) { this.readOrUnreadStatus = readOrUnreadStatus; }

    /** A message that stands for several messages sent on together ("FW:UniteMsg"). */
    /** The real group of a message of an encrypted group. */
    public String getEncrpty_targetId() { return encrpty_targetId; }
    public void setEncrpty_targetId(String id) { this.encrpty_targetId = id; }
    public String getExtra3() { return extra3; }
    public void setExtra3(String extra3) { this.extra3 = extra3; }
    public String getPushLink() { return pushLink; }
    public void setPushLink(String pushLink) { this.pushLink = pushLink; }

    public boolean isUniteStyle() { return "FW:UniteMsg".equals(objectName); }

    public enum MessageDirection {
        SEND(1), RECEIVE(2);
        private final int value;
        MessageDirection(int value) { this.value = value; }
        public int getValue() { return value; }
        public static MessageDirection setValue(int code) {
            for (MessageDirection d : values()) if (d.value == code) return d;
            return SEND;
        }
    }

    public enum SentStatus {
        SENDING(10), FAILED(20), SENT(30), RECEIVED(40), READ(50), DESTROYED(60);
        private final int value;
        SentStatus(int value) { this.value = value; }
        public int getValue() { return value; }
        public static SentStatus setValue(int code) {
            for (SentStatus s : values()) if (s.value == code) return s;
            return SENDING;
        }
    }

    /** Bits: 1 read, 2 listened, 4 downloaded. */
    public static class ReceivedStatus implements java.io.Serializable {
        private int flag;

        public ReceivedStatus(int flag) { this.flag = flag; }
        public int getFlag() { return flag; }
        public boolean isRead() { return (flag & 1) == 1; }
        public void setRead() { flag |= 1; }
        public boolean isListened() { return (flag & 2) == 2; }
        public void setListened() { flag |= 2; }
        public boolean isDownload() { return (flag & 4) == 4; }
        public void setDownload() { flag |= 4; }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(conversationType == null ? -1 : conversationType.getValue());
        dest.writeString(targetId);
        dest.writeInt(messageId);
        dest.writeInt(messageDirection == null ? 0 : messageDirection.getValue());
        dest.writeString(senderUserId);
        dest.writeInt(receivedStatus == null ? 0 : receivedStatus.getFlag());
        dest.writeInt(sentStatus == null ? 0 : sentStatus.getValue());
        dest.writeLong(receivedTime);
        dest.writeLong(sentTime);
        dest.writeString(objectName);
        dest.writeParcelable(content, flags);
        dest.writeString(extra);
        dest.writeString(uId);
        dest.writeString(readOrUnreadStatus);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message m = new Message();
            int type = in.readInt();
            m.conversationType = type < 0 ? null : Conversation.ConversationType.setValue(type);
            m.targetId = in.readString();
            m.messageId = in.readInt();
            int dir = in.readInt();
            m.messageDirection = dir == 0 ? null : MessageDirection.setValue(dir);
            m.senderUserId = in.readString();
            m.receivedStatus = new ReceivedStatus(in.readInt());
            int sent = in.readInt();
            m.sentStatus = sent == 0 ? null : SentStatus.setValue(sent);
            m.receivedTime = in.readLong();
            m.sentTime = in.readLong();
            m.objectName = in.readString();
            m.content = in.readParcelable(Message.class.getClassLoader());
            m.extra = in.readString();
            m.uId = in.readString();
            m.readOrUnreadStatus = in.readString();
            return m;
        }

        @Override
        public Message[] newArray(int size) { return new Message[size]; }
    };
}
