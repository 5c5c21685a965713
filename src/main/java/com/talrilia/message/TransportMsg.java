package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:TransportMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:TransportMsg", flag = MessageTag.NONE)
public class TransportMsg extends ContentExtraMessage {
    public TransportMsg() {
    }

    public TransportMsg(byte[] data) {
        super(data);
    }

    public static final Creator<TransportMsg> CREATOR = new Creator<TransportMsg>() {
        @Override
        public TransportMsg createFromParcel(Parcel in) {
            return new TransportMsg(in.createByteArray());
        }

        @Override
        public TransportMsg[] newArray(int size) {
            return new TransportMsg[size];
        }
    };
}
