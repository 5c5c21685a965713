package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:LinkMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:LinkMsg", flag = MessageTag.ISCOUNTED)
public class LinkMessage extends ContentExtraMessage {
    public LinkMessage() {
    }

    public LinkMessage(byte[] data) {
        super(data);
    }

    public static final Creator<LinkMessage> CREATOR = new Creator<LinkMessage>() {
        @Override
        public LinkMessage createFromParcel(Parcel in) {
            return new LinkMessage(in.createByteArray());
        }

        @Override
        public LinkMessage[] newArray(int size) {
            return new LinkMessage[size];
        }
    };
}
