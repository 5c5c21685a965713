package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:CustomMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:CustomMsg", flag = MessageTag.ISCOUNTED)
public class ShakeMessage extends ContentExtraMessage {
    public ShakeMessage() {
    }

    public ShakeMessage(byte[] data) {
        super(data);
    }

    public static final Creator<ShakeMessage> CREATOR = new Creator<ShakeMessage>() {
        @Override
        public ShakeMessage createFromParcel(Parcel in) {
            return new ShakeMessage(in.createByteArray());
        }

        @Override
        public ShakeMessage[] newArray(int size) {
            return new ShakeMessage[size];
        }
    };
}
