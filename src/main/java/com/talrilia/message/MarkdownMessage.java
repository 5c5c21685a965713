package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:MarkdownMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:MarkdownMsg", flag = MessageTag.ISCOUNTED)
public class MarkdownMessage extends ContentExtraMessage {
    public MarkdownMessage() {
    }

    public MarkdownMessage(byte[] data) {
        super(data);
    }

    public static final Creator<MarkdownMessage> CREATOR = new Creator<MarkdownMessage>() {
        @Override
        public MarkdownMessage createFromParcel(Parcel in) {
            return new MarkdownMessage(in.createByteArray());
        }

        @Override
        public MarkdownMessage[] newArray(int size) {
            return new MarkdownMessage[size];
        }
    };
}
