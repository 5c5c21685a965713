package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:CustomShareMsgVote"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:CustomShareMsgVote", flag = MessageTag.ISCOUNTED)
public class VoteMessage extends ContentExtraMessage {
    public VoteMessage() {
    }

    public VoteMessage(byte[] data) {
        super(data);
    }

    public static final Creator<VoteMessage> CREATOR = new Creator<VoteMessage>() {
        @Override
        public VoteMessage createFromParcel(Parcel in) {
            return new VoteMessage(in.createByteArray());
        }

        @Override
        public VoteMessage[] newArray(int size) {
            return new VoteMessage[size];
        }
    };
}
