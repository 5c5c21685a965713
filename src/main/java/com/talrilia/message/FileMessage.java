/*
 * Carries an attachment message: a content text, a file path, an optional video thumbnail Bitmap
 * and an extra. The byte[] constructor fills the fields through MessageJson.decode. CREATOR
 * rebuilds a message by reading one byte array from a Parcel and passing it to that constructor.
 */
package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:attachmentMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:attachmentMsg", flag = MessageTag.ISCOUNTED)
public class FileMessage extends JsonMessageContent {
    private String content;
    private String filepath;
    /**
     * Held as an in-memory Bitmap object, unlike the other fields, which are strings.
     */
    private android.graphics.Bitmap videoThumb;
    private String extra;

    public FileMessage() {
    }

    public FileMessage(byte[] data) {
        MessageJson.decode(this, data);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public android.graphics.Bitmap getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(android.graphics.Bitmap videoThumb) {
        this.videoThumb = videoThumb;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel in) {
            // The parcel is read as a single byte array, the same form the byte[] constructor
            // decodes.
            return new FileMessage(in.createByteArray());
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}
