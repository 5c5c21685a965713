package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:OfflineMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:OfflineMsg", flag = MessageTag.ISPERSISTED)
public class OfflineMessage extends MessageContent {
    private String objectName;
    private String content;
    private String extra;

    public OfflineMessage() {
    }

    public OfflineMessage(byte[] data) {
        MessageJson.decode(this, data);
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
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

    public static final Creator<OfflineMessage> CREATOR = new Creator<OfflineMessage>() {
        @Override
        public OfflineMessage createFromParcel(Parcel in) {
            return new OfflineMessage(in.createByteArray());
        }

        @Override
        public OfflineMessage[] newArray(int size) {
            return new OfflineMessage[size];
        }
    };
}
