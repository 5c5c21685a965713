package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:CustomShareNtf"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:CustomShareNtf", flag = MessageTag.ISCOUNTED)
public class CustomShareNotifyMessage extends MessageContent {
    private String content;
    private String extra;

    public CustomShareNotifyMessage() {
    }

    public CustomShareNotifyMessage(byte[] data) {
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

    public static final Creator<CustomShareNotifyMessage> CREATOR = new Creator<CustomShareNotifyMessage>() {
        @Override
        public CustomShareNotifyMessage createFromParcel(Parcel in) {
            return new CustomShareNotifyMessage(in.createByteArray());
        }

        @Override
        public CustomShareNotifyMessage[] newArray(int size) {
            return new CustomShareNotifyMessage[size];
        }
    };
}
