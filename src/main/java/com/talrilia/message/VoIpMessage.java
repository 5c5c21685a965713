package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:VoIPMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:VoIPMsg", flag = MessageTag.ISCOUNTED)
public class VoIpMessage extends MessageContent {
    private String content;
    private String extra;

    public VoIpMessage() {
    }

    public VoIpMessage(byte[] data) {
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

    public static final Creator<VoIpMessage> CREATOR = new Creator<VoIpMessage>() {
        @Override
        public VoIpMessage createFromParcel(Parcel in) {
            return new VoIpMessage(in.createByteArray());
        }

        @Override
        public VoIpMessage[] newArray(int size) {
            return new VoIpMessage[size];
        }
    };
}
