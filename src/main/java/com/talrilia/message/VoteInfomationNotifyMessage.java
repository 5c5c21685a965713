/*
 * Holds a vote notice's text and extra, tagged ISPERSISTED rather than counted. It has no obtain
 * method, so a sender uses the no-argument constructor and the setters. A received one is filled
 * from the keys "message" and "extra".
 */
package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:VoteInfoNtf"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:VoteInfoNtf", flag = MessageTag.ISPERSISTED)
public class VoteInfomationNotifyMessage extends JsonMessageContent {
    private String message;
    private String extra;

    public VoteInfomationNotifyMessage() {
    }

    public VoteInfomationNotifyMessage(byte[] data) {
        // A missing key leaves that field null.
        MessageJson.decode(this, data);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Parcelling round-trips through encode(), so any JSON keys a received message had beyond its
     * fields are dropped in the copy.
     */
    public static final Creator<VoteInfomationNotifyMessage> CREATOR = new Creator<VoteInfomationNotifyMessage>() {
        @Override
        public VoteInfomationNotifyMessage createFromParcel(Parcel in) {
            return new VoteInfomationNotifyMessage(in.createByteArray());
        }

        @Override
        public VoteInfomationNotifyMessage[] newArray(int size) {
            return new VoteInfomationNotifyMessage[size];
        }
    };
}
