package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:BiDaNtf"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:BiDaNtf", flag = MessageTag.ISCOUNTED)
public class BiDaNotificationMessage extends ContentExtraMessage {
    public BiDaNotificationMessage() {
    }

    public BiDaNotificationMessage(byte[] data) {
        super(data);
    }

    public static final Creator<BiDaNotificationMessage> CREATOR = new Creator<BiDaNotificationMessage>() {
        @Override
        public BiDaNotificationMessage createFromParcel(Parcel in) {
            return new BiDaNotificationMessage(in.createByteArray());
        }

        @Override
        public BiDaNotificationMessage[] newArray(int size) {
            return new BiDaNotificationMessage[size];
        }
    };
}
