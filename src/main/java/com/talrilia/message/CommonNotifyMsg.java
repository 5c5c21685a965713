package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:CMDMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:CMDMsg", flag = MessageTag.ISPERSISTED)
public class CommonNotifyMsg extends ContentExtraMessage {
    public CommonNotifyMsg() {
    }

    public CommonNotifyMsg(byte[] data) {
        super(data);
    }

    public CommonNotifyMsg(String content) {
        setContent(content);
    }

    public static final Creator<CommonNotifyMsg> CREATOR = new Creator<CommonNotifyMsg>() {
        @Override
        public CommonNotifyMsg createFromParcel(Parcel in) {
            return new CommonNotifyMsg(in.createByteArray());
        }

        @Override
        public CommonNotifyMsg[] newArray(int size) {
            return new CommonNotifyMsg[size];
        }
    };
}
