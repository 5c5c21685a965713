package com.talrilia.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

/**
 * A message whose own fields travel, are stored and are parcelled as the JSON object that
 * encode() writes (see MessageJson).
 */
public abstract class JsonMessageContent extends MessageContent {

    @Override
    public byte[] encode() {
        return MessageJson.encode(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }
}
