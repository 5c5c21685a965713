package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:UniteMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:UniteMsg", flag = MessageTag.ISCOUNTED)
public class UniteMessage extends MessageContent {
    private String content;
    private String extra;

    public UniteMessage() {
    }

    public UniteMessage(byte[] data) {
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

    public static final Creator<UniteMessage> CREATOR = new Creator<UniteMessage>() {
        @Override
        public UniteMessage createFromParcel(Parcel in) {
            return new UniteMessage(in.createByteArray());
        }

        @Override
        public UniteMessage[] newArray(int size) {
            return new UniteMessage[size];
        }
    };
}
