package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:ExtensionMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:ExtensionMsg", flag = MessageTag.ISCOUNTED)
public class ExtensionMessage extends MessageContent {
    private String content;
    private String extra;

    public ExtensionMessage() {
    }

    public ExtensionMessage(byte[] data) {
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

    public static final Creator<ExtensionMessage> CREATOR = new Creator<ExtensionMessage>() {
        @Override
        public ExtensionMessage createFromParcel(Parcel in) {
            return new ExtensionMessage(in.createByteArray());
        }

        @Override
        public ExtensionMessage[] newArray(int size) {
            return new ExtensionMessage[size];
        }
    };
}
