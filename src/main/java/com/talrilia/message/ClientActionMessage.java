package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:ActionMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:ActionMsg", flag = MessageTag.NONE)
public class ClientActionMessage extends MessageContent {
    private String content;
    private String extra;

    public ClientActionMessage() {
    }

    public ClientActionMessage(byte[] data) {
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

    public static final Creator<ClientActionMessage> CREATOR = new Creator<ClientActionMessage>() {
        @Override
        public ClientActionMessage createFromParcel(Parcel in) {
            return new ClientActionMessage(in.createByteArray());
        }

        @Override
        public ClientActionMessage[] newArray(int size) {
            return new ClientActionMessage[size];
        }
    };
}
