/*
 * Carries one page of group chats from a sync, together with two flags: whether this is the last
 * page, and isSequence. The flags travel as single bytes ahead of the list, and CREATOR rebuilds
 * an instance through readFromParcel in the same order.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.GroupChat;

import java.util.ArrayList;

public class SyncGroupChatResult implements Parcelable {
    private boolean isLastPage;
    private boolean isSequence;
    private ArrayList<GroupChat> groupChatList;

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

    public ArrayList<GroupChat> getGroupChatList() {
        return groupChatList;
    }

    public void setGroupChatList(ArrayList<GroupChat> groupChatList) {
        this.groupChatList = groupChatList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isLastPage ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSequence ? (byte) 1 : (byte) 0);
        // writeList writes each element through writeValue, which tags its type, so every element
        // must be a type Parcel can write.
        dest.writeList(this.groupChatList);
    }

    public SyncGroupChatResult() {
    }

    protected SyncGroupChatResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.isLastPage = in.readByte() != 0;
        this.isSequence = in.readByte() != 0;
        // readList appends into the given list, so a fresh empty list is needed first; a list
        // written as null comes back as an empty list rather than null.
        this.groupChatList = new ArrayList<GroupChat>();
        in.readList(this.groupChatList, GroupChat.class.getClassLoader());
    }

    public static final Parcelable.Creator<SyncGroupChatResult> CREATOR = new Parcelable.Creator<SyncGroupChatResult>() {
        @Override
        public SyncGroupChatResult createFromParcel(Parcel source) {
            return new SyncGroupChatResult(source);
        }

        @Override
        public SyncGroupChatResult[] newArray(int size) {
            return new SyncGroupChatResult[size];
        }
    };
}
