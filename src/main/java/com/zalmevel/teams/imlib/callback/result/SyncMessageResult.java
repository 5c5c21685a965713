/*
 * Carries one page of single-chat data from a message sync with last-page and isSequence flags. It
 * writes the two flags as bytes and then the chat list, and reads them back in that order.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.SingleChatData;

import java.util.ArrayList;

public class SyncMessageResult implements Parcelable {
    private boolean isLastPage;
    /**
     * Like isLastPage, it is stored as one byte, 1 for true and 0 for false, and any non-zero byte
     * reads back as true.
     */
    private boolean isSequence;
    private ArrayList<SingleChatData> chats;

    public boolean isLastPage() {
        return isLastPage;
    }

    public void setLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    public boolean isSequence() {
        return isSequence;
    }

    public void setSequence(boolean sequence) {
        isSequence = sequence;
    }

    public ArrayList<SingleChatData> getChats() {
        return chats;
    }

    public void setChats(ArrayList<SingleChatData> chats) {
        this.chats = chats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isLastPage ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSequence ? (byte) 1 : (byte) 0);
        dest.writeList(this.chats);
    }

    public SyncMessageResult() {
    }

    protected SyncMessageResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.isLastPage = in.readByte() != 0;
        this.isSequence = in.readByte() != 0;
        // The list is replaced before readList fills it, so entries left from an earlier read on a
        // reused instance are dropped; the SingleChatData class loader resolves the element
        // classes recorded by writeList.
        this.chats = new ArrayList<SingleChatData>();
        in.readList(this.chats, SingleChatData.class.getClassLoader());
    }

    public static final Parcelable.Creator<SyncMessageResult> CREATOR = new Parcelable.Creator<SyncMessageResult>() {
        @Override
        public SyncMessageResult createFromParcel(Parcel source) {
            return new SyncMessageResult(source);
        }

        @Override
        public SyncMessageResult[] newArray(int size) {
            return new SyncMessageResult[size];
        }
    };
}
