package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:GifEmojiMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:GifEmojiMsg", flag = MessageTag.ISCOUNTED)
public class GifEmojiMessage extends ContentExtraMessage {
    public GifEmojiMessage() {
    }

    public GifEmojiMessage(byte[] data) {
        super(data);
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
