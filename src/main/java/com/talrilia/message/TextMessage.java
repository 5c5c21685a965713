/*
 * Holds a chat text with an optional extra, a uuid and the uuid of the message it answers. Each
 * field is a JSON key under its own name, so reply_message_id keeps its underscore when stored and
 * sent. Any null field is left out. The obtain methods and the String constructor set only content
 * and the reply id, so the caller sets uuid.
 */
package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "RC:TxtMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "RC:TxtMsg", flag = MessageTag.ISCOUNTED)
public class TextMessage extends JsonMessageContent {
    private String content;
    private String extra;
    private String uuid;
    /**
     * Holds another message's uuid; null when the text answers nothing.
     */
    private String reply_message_id;

    public TextMessage() {
    }

    public TextMessage(byte[] data) {
        // Null or unparsable data gives a message whose content is null.
        MessageJson.decode(this, data);
    }

    public TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String content) {
        return new TextMessage(content);
    }

    /** A text that answers the message whose id (its uuid) is replyMessageId; null for none. */
    public static TextMessage obtain(String content, String replyMessageId) {
        TextMessage m = new TextMessage(content);
        m.reply_message_id = replyMessageId;
        return m;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getReply_message_id() {
        return reply_message_id;
    }

    public void setReply_message_id(String reply_message_id) {
        this.reply_message_id = reply_message_id;
    }

    public static final Creator<TextMessage> CREATOR = new Creator<TextMessage>() {
        @Override
        public TextMessage createFromParcel(Parcel in) {
            return new TextMessage(in.createByteArray());
        }

        @Override
        public TextMessage[] newArray(int size) {
            return new TextMessage[size];
        }
    };
}
