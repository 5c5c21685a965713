package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:RefreshGroupIcon"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:RefreshGroupIcon", flag = MessageTag.NONE)
public class RefreshGroupIconMessage extends MessageContent {
    private String content;
    private String extra;

    public RefreshGroupIconMessage() {
    }

    public RefreshGroupIconMessage(byte[] data) {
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

    public static final Creator<RefreshGroupIconMessage> CREATOR = new Creator<RefreshGroupIconMessage>() {
        @Override
        public RefreshGroupIconMessage createFromParcel(Parcel in) {
            return new RefreshGroupIconMessage(in.createByteArray());
        }

        @Override
        public RefreshGroupIconMessage[] newArray(int size) {
            return new RefreshGroupIconMessage[size];
        }
    };
}
