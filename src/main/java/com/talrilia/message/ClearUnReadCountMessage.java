package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:ClearUnreadCount"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:ClearUnreadCount", flag = MessageTag.NONE)
public class ClearUnReadCountMessage extends MessageContent {
    private String content;
    private String extra;

    public ClearUnReadCountMessage() {
    }

    public ClearUnReadCountMessage(byte[] data) {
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

    public static final Creator<ClearUnReadCountMessage> CREATOR = new Creator<ClearUnReadCountMessage>() {
        @Override
        public ClearUnReadCountMessage createFromParcel(Parcel in) {
            return new ClearUnReadCountMessage(in.createByteArray());
        }

        @Override
        public ClearUnReadCountMessage[] newArray(int size) {
            return new ClearUnReadCountMessage[size];
        }
    };
}
