package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:CustomShareNtf"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:CustomShareNtf", flag = MessageTag.ISCOUNTED)
public class CustomShareNotifyMessage extends ContentExtraMessage {
    public CustomShareNotifyMessage() {
    }

    public CustomShareNotifyMessage(byte[] data) {
        super(data);
    }

    public static final Creator<CustomShareNotifyMessage> CREATOR = new Creator<CustomShareNotifyMessage>() {
        @Override
        public CustomShareNotifyMessage createFromParcel(Parcel in) {
            return new CustomShareNotifyMessage(in.createByteArray());
        }

        @Override
        public CustomShareNotifyMessage[] newArray(int size) {
            return new CustomShareNotifyMessage[size];
        }
    };
}
