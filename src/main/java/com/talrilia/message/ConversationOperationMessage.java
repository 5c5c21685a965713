package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:Conop"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:Conop", flag = MessageTag.NONE)
public class ConversationOperationMessage extends MessageContent {
    private String content;
    private String extra;

    public ConversationOperationMessage() {
    }

    public ConversationOperationMessage(byte[] data) {
        MessageJson.decode(this, data);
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

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public static final Creator<ConversationOperationMessage> CREATOR = new Creator<ConversationOperationMessage>() {
        @Override
        public ConversationOperationMessage createFromParcel(Parcel in) {
            return new ConversationOperationMessage(in.createByteArray());
        }

        @Override
        public ConversationOperationMessage[] newArray(int size) {
            return new ConversationOperationMessage[size];
        }
    };
}
