package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:ShareUserInfoCardMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:ShareUserInfoCardMsg", flag = MessageTag.ISCOUNTED)
public class ShareUserInfoCardMsg extends ContentExtraMessage {
    public ShareUserInfoCardMsg() {
    }

    public ShareUserInfoCardMsg(byte[] data) {
        super(data);
    }

    public static final Creator<ShareUserInfoCardMsg> CREATOR = new Creator<ShareUserInfoCardMsg>() {
        @Override
        public ShareUserInfoCardMsg createFromParcel(Parcel in) {
            return new ShareUserInfoCardMsg(in.createByteArray());
        }

        @Override
        public ShareUserInfoCardMsg[] newArray(int size) {
            return new ShareUserInfoCardMsg[size];
        }
    };
}
