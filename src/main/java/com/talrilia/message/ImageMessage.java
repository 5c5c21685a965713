/*
 * Carries an image message with getters and setters for five fields: three Uri fields for the
 * thumbnail, local and remote copies, a base64 string and an extra. The byte[] constructor fills
 * them through MessageJson.decode. CREATOR restores a message by reading one byte array from a
 * Parcel and passing it to that constructor.
 */
package com.talrilia.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "RC:ImgMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends JsonMessageContent {
    /**
     * Each Uri field can be null on its own; nothing here derives one from another.
     */
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private String base64;
    private String extra;

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        MessageJson.decode(this, data);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            // Expects the parcel to hold the encoded message as one byte array.
            return new ImageMessage(in.createByteArray());
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
