package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:UniteMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:UniteMsg", flag = MessageTag.ISCOUNTED)
public class UniteMessage extends ContentExtraMessage {
    public UniteMessage() {
    }

    public UniteMessage(byte[] data) {
        super(data);
    }

    public static final Creator<UniteMessage> CREATOR = new Creator<UniteMessage>() {
        @Override
        public UniteMessage createFromParcel(Parcel in) {
            return new UniteMessage(in.createByteArray());
        }

        @Override
        public UniteMessage[] newArray(int size) {
            return new UniteMessage[size];
        }
    };
}
