/*
 * Carries a discussion notification as four plain fields with getters and setters: the operator,
 * an int type, an extension string and an extra. The byte[] constructor fills the fields through
 * MessageJson.decode. CREATOR restores a message from a Parcel by reading one byte array and
 * passing it to that constructor.
 */
package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "RC:DizNtf"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "RC:DizNtf", flag = MessageTag.ISPERSISTED)
public class DiscussionNotificationMessage extends JsonMessageContent {
    private String operator;
    /**
     * A primitive int, so it reads 0 when never set, while the String fields read null.
     */
    private int type;
    private String extension;
    private String extra;

    public DiscussionNotificationMessage() {
    }

    public DiscussionNotificationMessage(byte[] data) {
        MessageJson.decode(this, data);
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public static final Creator<DiscussionNotificationMessage> CREATOR = new Creator<DiscussionNotificationMessage>() {
        @Override
        public DiscussionNotificationMessage createFromParcel(Parcel in) {
            // Reads the parcel's byte array and decodes it through the byte[] constructor.
            return new DiscussionNotificationMessage(in.createByteArray());
        }

        @Override
        public DiscussionNotificationMessage[] newArray(int size) {
            return new DiscussionNotificationMessage[size];
        }
    };
}
