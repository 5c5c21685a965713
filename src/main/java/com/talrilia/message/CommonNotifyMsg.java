package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:CMDMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:CMDMsg", flag = MessageTag.ISPERSISTED)
public class CommonNotifyMsg extends MessageContent {
    private String content;
    private String extra;

    public CommonNotifyMsg() {
    }

    public CommonNotifyMsg(byte[] data) {
        MessageJson.decode(this, data);
    }

    public CommonNotifyMsg(String content) {
        this.content = content;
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
