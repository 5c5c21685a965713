package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:RefreshGroupIcon"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:RefreshGroupIcon", flag = MessageTag.NONE)
public class RefreshGroupIconMessage extends ContentExtraMessage {
    public RefreshGroupIconMessage() {
    }

    public RefreshGroupIconMessage(byte[] data) {
        super(data);
    }

    public static final Creator<RefreshGroupIconMessage> CREATOR = new Creator<RefreshGroupIconMessage>() {
        @Override
        public RefreshGroupIconMessage createFromParcel(Parcel in) {
            return new RefreshGroupIconMessage(in.createByteArray());
        }

        @Override
        public RefreshGroupIconMessage[] newArray(int size) {
            return new RefreshGroupIconMessage[size];
        }
    };
}
