package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:ShareUserInfoCardMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:ShareUserInfoCardMsg", flag = MessageTag.ISCOUNTED)
public class ShareUserInfoCardMsg extends MessageContent {
    private String content;
    private String extra;

    public ShareUserInfoCardMsg() {
    }

    public ShareUserInfoCardMsg(byte[] data) {
        MessageJson.decode(this, data);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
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
