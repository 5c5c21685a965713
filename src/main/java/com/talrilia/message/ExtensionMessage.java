package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:ExtensionMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:ExtensionMsg", flag = MessageTag.ISCOUNTED)
public class ExtensionMessage extends ContentExtraMessage {
    public ExtensionMessage() {
    }

    public ExtensionMessage(byte[] data) {
        super(data);
    }

    public static final Creator<ExtensionMessage> CREATOR = new Creator<ExtensionMessage>() {
        @Override
        public ExtensionMessage createFromParcel(Parcel in) {
            return new ExtensionMessage(in.createByteArray());
        }

        @Override
        public ExtensionMessage[] newArray(int size) {
            return new ExtensionMessage[size];
        }
    };
}
