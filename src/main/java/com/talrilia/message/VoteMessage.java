package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A message of type "FW:CustomShareMsgVote"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:CustomShareMsgVote", flag = MessageTag.ISCOUNTED)
public class VoteMessage extends MessageContent {
    private String content;
    private String extra;

    public VoteMessage() {
    }

    public VoteMessage(byte[] data) {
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
