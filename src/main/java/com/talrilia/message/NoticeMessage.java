package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "RC:PublicNoticeMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "RC:PublicNoticeMsg", flag = MessageTag.ISCOUNTED)
public class NoticeMessage extends ContentExtraMessage {
    public NoticeMessage() {
    }

    public NoticeMessage(byte[] data) {
        super(data);
    }

    public static final Creator<NoticeMessage> CREATOR = new Creator<NoticeMessage>() {
        @Override
        public NoticeMessage createFromParcel(Parcel in) {
            return new NoticeMessage(in.createByteArray());
        }

        @Override
        public NoticeMessage[] newArray(int size) {
            return new NoticeMessage[size];
        }
    };
}
