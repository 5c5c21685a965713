package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:ActionMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:ActionMsg", flag = MessageTag.NONE)
public class ClientActionMessage extends ContentExtraMessage {
    public ClientActionMessage() {
    }

    public ClientActionMessage(byte[] data) {
        super(data);
    }

    public static final Creator<ClientActionMessage> CREATOR = new Creator<ClientActionMessage>() {
        @Override
        public ClientActionMessage createFromParcel(Parcel in) {
            return new ClientActionMessage(in.createByteArray());
        }

        @Override
        public ClientActionMessage[] newArray(int size) {
            return new ClientActionMessage[size];
        }
    };
}
