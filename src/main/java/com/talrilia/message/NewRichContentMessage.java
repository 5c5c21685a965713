package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:NewRichContentMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:NewRichContentMsg", flag = MessageTag.ISCOUNTED)
public class NewRichContentMessage extends MessageContent {
    private String content;
    private String extra;

    public NewRichContentMessage() {
    }

    public NewRichContentMessage(byte[] data) {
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

    public static final Creator<NewRichContentMessage> CREATOR = new Creator<NewRichContentMessage>() {
        @Override
        public NewRichContentMessage createFromParcel(Parcel in) {
            return new NewRichContentMessage(in.createByteArray());
        }

        @Override
        public NewRichContentMessage[] newArray(int size) {
            return new NewRichContentMessage[size];
        }
    };
}
