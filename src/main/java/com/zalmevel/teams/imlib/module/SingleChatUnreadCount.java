/*
 * Parcelable type with no fields: writeToParcel writes nothing and the parcel constructor reads
 * nothing, so an instance takes up no bytes of its own in a parcel.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The unread count of one single chat.
 */
public class SingleChatUnreadCount implements Parcelable {


    public SingleChatUnreadCount() {
    }

    /**
     * Consumes no bytes. Any field given to this class needs a matching read here and a write in
     * writeToParcel.
     */
    protected SingleChatUnreadCount(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<SingleChatUnreadCount> CREATOR = new Creator<SingleChatUnreadCount>() {
        @Override
        public SingleChatUnreadCount createFromParcel(Parcel source) {
            return new SingleChatUnreadCount(source);
        }

        @Override
        public SingleChatUnreadCount[] newArray(int size) {
            return new SingleChatUnreadCount[size];
        }
    };
}
