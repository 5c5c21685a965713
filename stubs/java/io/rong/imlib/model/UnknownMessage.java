// Stand-in for the IM client library's UnknownMessage (io.rong.imlib.model): content of a type nobody registered.
package io.rong.imlib.model;

import android.os.Parcel;

/**
 * Holds the given bytes, or an empty array for null, and encodes and parcels them unchanged.
 */
public class UnknownMessage extends MessageContent {
    private final byte[] data;

    public UnknownMessage() {
        this(null);
    }

    public UnknownMessage(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    @Override
    public byte[] encode() {
        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }

    public static final Creator<UnknownMessage> CREATOR = new Creator<UnknownMessage>() {
        @Override
        public UnknownMessage createFromParcel(Parcel in) {
            return new UnknownMessage(in.createByteArray());
        }

        @Override
        public UnknownMessage[] newArray(int size) {
            return new UnknownMessage[size];
        }
    };
}
