package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:MarkdownMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:MarkdownMsg", flag = MessageTag.ISCOUNTED)
public class MarkdownMessage extends MessageContent {
    private String content;
    private String extra;

    public MarkdownMessage() {
    }

    public MarkdownMessage(byte[] data) {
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

    public static final Creator<MarkdownMessage> CREATOR = new Creator<MarkdownMessage>() {
        @Override
        public MarkdownMessage createFromParcel(Parcel in) {
            return new MarkdownMessage(in.createByteArray());
        }

        @Override
        public MarkdownMessage[] newArray(int size) {
            return new MarkdownMessage[size];
        }
    };
}
