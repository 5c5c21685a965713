package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:ClearUnreadCount"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:ClearUnreadCount", flag = MessageTag.NONE)
public class ClearUnReadCountMessage extends ContentExtraMessage {
    public ClearUnReadCountMessage() {
    }

    public ClearUnReadCountMessage(byte[] data) {
        super(data);
    }

    public static final Creator<ClearUnReadCountMessage> CREATOR = new Creator<ClearUnReadCountMessage>() {
        @Override
        public ClearUnReadCountMessage createFromParcel(Parcel in) {
            return new ClearUnReadCountMessage(in.createByteArray());
        }

        @Override
        public ClearUnReadCountMessage[] newArray(int size) {
            return new ClearUnReadCountMessage[size];
        }
    };
}
