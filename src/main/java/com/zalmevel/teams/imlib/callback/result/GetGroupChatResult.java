/*
 * Parcelable page of GroupChat entries with the current page index and the total page count.
 * Fields are written in the order index, total, list, and readFromParcel reads them back in that
 * order.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.GroupChat;

import java.util.ArrayList;

public class GetGroupChatResult implements Parcelable {
    private int currentPageIndex;
    private int totalPage;
    private ArrayList<GroupChat> groupChatList;

    public GetGroupChatResult() {
    }

    public long getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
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
        dest.writeInt(this.currentPageIndex);
        dest.writeInt(this.totalPage);
        // writeTypedList stores a count and then each element without its class name, so the
        // reader must supply GroupChat.CREATOR; a null list is written as -1 and comes back as
        // null.
        dest.writeTypedList(this.groupChatList);
    }

    /**
     * Delegates to readFromParcel so the creator and in-place refills share one read path.
     */
    protected GetGroupChatResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.currentPageIndex = in.readInt();
        this.totalPage = in.readInt();
        this.groupChatList = in.createTypedArrayList(GroupChat.CREATOR);
    }

    /**
     * Used by Parcel readers to rebuild instances and arrays of this type.
     */
    public static final Parcelable.Creator<GetGroupChatResult> CREATOR = new Parcelable.Creator<GetGroupChatResult>() {
        @Override
        public GetGroupChatResult createFromParcel(Parcel source) {
            return new GetGroupChatResult(source);
        }

        @Override
        public GetGroupChatResult[] newArray(int size) {
            return new GetGroupChatResult[size];
        }
    };
}
