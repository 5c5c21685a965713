package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:Conop"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:Conop", flag = MessageTag.NONE)
public class ConversationOperationMessage extends ContentExtraMessage {
    public ConversationOperationMessage() {
    }

    public ConversationOperationMessage(byte[] data) {
        super(data);
    }

    public static final Creator<ConversationOperationMessage> CREATOR = new Creator<ConversationOperationMessage>() {
        @Override
        public ConversationOperationMessage createFromParcel(Parcel in) {
            return new ConversationOperationMessage(in.createByteArray());
        }

        @Override
        public ConversationOperationMessage[] newArray(int size) {
            return new ConversationOperationMessage[size];
        }
    };
}
