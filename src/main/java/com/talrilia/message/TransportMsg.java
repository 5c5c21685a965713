package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:TransportMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:TransportMsg", flag = MessageTag.NONE)
public class TransportMsg extends MessageContent {
    private String content;
    private String extra;

    public TransportMsg() {
    }

    public TransportMsg(byte[] data) {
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

    public static final Creator<TransportMsg> CREATOR = new Creator<TransportMsg>() {
        @Override
        public TransportMsg createFromParcel(Parcel in) {
            return new TransportMsg(in.createByteArray());
        }

        @Override
        public TransportMsg[] newArray(int size) {
            return new TransportMsg[size];
        }
    };
}
