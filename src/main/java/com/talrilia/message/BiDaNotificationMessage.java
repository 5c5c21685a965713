package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:BiDaNtf"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:BiDaNtf", flag = MessageTag.ISCOUNTED)
public class BiDaNotificationMessage extends MessageContent {
    private String content;
    private String extra;

    public BiDaNotificationMessage() {
    }

    public BiDaNotificationMessage(byte[] data) {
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

    public static final Creator<BiDaNotificationMessage> CREATOR = new Creator<BiDaNotificationMessage>() {
        @Override
        public BiDaNotificationMessage createFromParcel(Parcel in) {
            return new BiDaNotificationMessage(in.createByteArray());
        }

        @Override
        public BiDaNotificationMessage[] newArray(int size) {
            return new BiDaNotificationMessage[size];
        }
    };
}
