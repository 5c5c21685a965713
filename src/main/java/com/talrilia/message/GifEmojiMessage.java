package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:GifEmojiMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:GifEmojiMsg", flag = MessageTag.ISCOUNTED)
public class GifEmojiMessage extends MessageContent {
    private String content;
    private String extra;

    public GifEmojiMessage() {
    }

    public GifEmojiMessage(byte[] data) {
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

    public static final Creator<GifEmojiMessage> CREATOR = new Creator<GifEmojiMessage>() {
        @Override
        public GifEmojiMessage createFromParcel(Parcel in) {
            return new GifEmojiMessage(in.createByteArray());
        }

        @Override
        public GifEmojiMessage[] newArray(int size) {
            return new GifEmojiMessage[size];
        }
    };
}
