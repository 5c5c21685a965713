/*
 * Carries a batch of system messages and an isSequence flag through a Parcel, the flag as a byte
 * followed by the messages as a typed list.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.Message;

import java.util.List;

public class SyncSysMsgResult implements Parcelable {
    public boolean isSequence;
    public List<Message> messageList;

    public SyncSysMsgResult(boolean isSequence, List<Message> messageList) {
        this.isSequence = isSequence;
        this.messageList = messageList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isSequence ? (byte) 1 : (byte) 0);
        // writeTypedList writes no class names, so the reader must rebuild the list with
        // Message.CREATOR; a null list is marked -1 and comes back as null.
        dest.writeTypedList(this.messageList);
    }


    /**
     * Used by CREATOR; the public constructor is the one for building an instance to send.
     */
    protected SyncSysMsgResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.isSequence = in.readByte() != 0;
        this.messageList = in.createTypedArrayList(Message.CREATOR);
    }

    public static final Parcelable.Creator<SyncSysMsgResult> CREATOR = new Parcelable.Creator<SyncSysMsgResult>() {
        @Override
        public SyncSysMsgResult createFromParcel(Parcel source) {
            return new SyncSysMsgResult(source);
        }

        @Override
        public SyncSysMsgResult[] newArray(int size) {
            return new SyncSysMsgResult[size];
        }
    };
}
