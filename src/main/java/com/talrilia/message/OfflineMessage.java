/*
 * Holds objectName on top of what ContentExtraMessage holds, and is tagged ISPERSISTED rather than
 * ISCOUNTED. Parcelling passes the encoded bytes back through the byte[] constructor, so
 * objectName survives a parcel only as far as that encoding carries it.
 */
package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

/**
 * A message of type "FW:OfflineMsg"; its fields travel and are stored as the JSON object that encode() writes.
 */
@MessageTag(value = "FW:OfflineMsg", flag = MessageTag.ISPERSISTED)
public class OfflineMessage extends ContentExtraMessage {
    private String objectName;

    public OfflineMessage() {
    }

    public OfflineMessage(byte[] data) {
        super(data);
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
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
