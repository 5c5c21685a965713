package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:NewRichContentMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:NewRichContentMsg", flag = MessageTag.ISCOUNTED)
public class NewRichContentMessage extends ContentExtraMessage {
    public NewRichContentMessage() {
    }

    public NewRichContentMessage(byte[] data) {
        super(data);
    }

    public static final Creator<NewRichContentMessage> CREATOR = new Creator<NewRichContentMessage>() {
        @Override
        public NewRichContentMessage createFromParcel(Parcel in) {
            return new NewRichContentMessage(in.createByteArray());
        }

        @Override
        public NewRichContentMessage[] newArray(int size) {
            return new NewRichContentMessage[size];
        }
    };
}
