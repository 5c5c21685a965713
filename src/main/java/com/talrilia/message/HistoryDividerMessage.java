package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:HistoryDivider"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:HistoryDivider", flag = MessageTag.NONE)
public class HistoryDividerMessage extends ContentExtraMessage {
    public HistoryDividerMessage() {
    }

    public HistoryDividerMessage(byte[] data) {
        super(data);
    }

    public static final Creator<HistoryDividerMessage> CREATOR = new Creator<HistoryDividerMessage>() {
        @Override
        public HistoryDividerMessage createFromParcel(Parcel in) {
            return new HistoryDividerMessage(in.createByteArray());
        }

        @Override
        public HistoryDividerMessage[] newArray(int size) {
            return new HistoryDividerMessage[size];
        }
    };
}
