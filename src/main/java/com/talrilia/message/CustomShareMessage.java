/*
 * Holds a custom-share message's content text, file path and extra as plain fields with getters
 * and setters. The byte[] constructor fills the fields through MessageJson.decode. CREATOR
 * rebuilds a message from a Parcel by reading one byte array and handing it to that constructor.
 */
package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:CustomShareMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:CustomShareMsg", flag = MessageTag.ISCOUNTED)
public class CustomShareMessage extends JsonMessageContent {
    private String content;
    /**
     * Kept as a plain path string; nothing here turns it into a Uri or checks that the file
     * exists.
     */
    private String filePath;
    private String extra;

    public CustomShareMessage() {
    }

    public CustomShareMessage(byte[] data) {
        MessageJson.decode(this, data);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public static final Creator<CustomShareMessage> CREATOR = new Creator<CustomShareMessage>() {
        @Override
        public CustomShareMessage createFromParcel(Parcel in) {
            // The parcel must carry the encoded message as a single byte array, the form the
            // byte[] constructor decodes.
            return new CustomShareMessage(in.createByteArray());
        }

        @Override
        public CustomShareMessage[] newArray(int size) {
            return new CustomShareMessage[size];
        }
    };
}
