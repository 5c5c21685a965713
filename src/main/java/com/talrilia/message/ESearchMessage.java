/*
 * Carries an ESearch message's content and extra text. A message can be built empty, by obtain
 * with only the content, or from encoded bytes that MessageJson.decode turns into fields. CREATOR
 * takes those bytes from a Parcel.
 */
package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:ESearchMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:ESearchMsg", flag = MessageTag.ISPERSISTED)
public class ESearchMessage extends JsonMessageContent {
    private String content;
    private String extra;

    public ESearchMessage() {
    }

    /**
     * A factory that sets only content; extra stays null until setExtra is called.
     */
    public static ESearchMessage obtain(String content) {
        ESearchMessage m = new ESearchMessage();
        m.content = content;
        return m;
    }

    public ESearchMessage(byte[] data) {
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

    public static final Creator<ESearchMessage> CREATOR = new Creator<ESearchMessage>() {
        @Override
        public ESearchMessage createFromParcel(Parcel in) {
            // Rebuilds the message from the parcel's byte array through the byte[] constructor.
            return new ESearchMessage(in.createByteArray());
        }

        @Override
        public ESearchMessage[] newArray(int size) {
            return new ESearchMessage[size];
        }
    };
}
