package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:ShakeMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:ShakeMsg", flag = MessageTag.ISCOUNTED)
public class ShakeMessage extends MessageContent {
    private String content;
    private String extra;

    public ShakeMessage() {
    }

    public ShakeMessage(byte[] data) {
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

    public static final Creator<ShakeMessage> CREATOR = new Creator<ShakeMessage>() {
        @Override
        public ShakeMessage createFromParcel(Parcel in) {
            return new ShakeMessage(in.createByteArray());
        }

        @Override
        public ShakeMessage[] newArray(int size) {
            return new ShakeMessage[size];
        }
    };
}
