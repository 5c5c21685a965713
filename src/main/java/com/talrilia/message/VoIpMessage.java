package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:VoIPMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:VoIPMsg", flag = MessageTag.ISCOUNTED)
public class VoIpMessage extends ContentExtraMessage {
    public VoIpMessage() {
    }

    public VoIpMessage(byte[] data) {
        super(data);
    }

    public static final Creator<VoIpMessage> CREATOR = new Creator<VoIpMessage>() {
        @Override
        public VoIpMessage createFromParcel(Parcel in) {
            return new VoIpMessage(in.createByteArray());
        }

        @Override
        public VoIpMessage[] newArray(int size) {
            return new VoIpMessage[size];
        }
    };
}
