/*
 * Parcelable page of SingleChatData with the current page and the total page count held as longs;
 * fields are written as current, total, list and read back in that order.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.SingleChatData;

import java.util.ArrayList;
import java.util.List;

public class GetLocalChatResult implements Parcelable {
    private long currentPage;
    private long totalPage;
    private List<SingleChatData> data;

    public GetLocalChatResult() {
    }

    public long getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(long currentPage) {
        this.currentPage = currentPage;
    }

    public long getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(long totalPage) {
        this.totalPage = totalPage;
    }

    public List<SingleChatData> getData() {
        return data;
    }

    public void setData(List<SingleChatData> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both page fields are longs on each side; changing either side to int would misalign
        // every later read.
        dest.writeLong(this.currentPage);
        dest.writeLong(this.totalPage);
        // writeList tags each element with its type, so readList can rebuild SingleChatData
        // objects with that class's loader.
        dest.writeList(this.data);
    }

    protected GetLocalChatResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.currentPage = in.readLong();
        this.totalPage = in.readLong();
        // A fresh list is assigned before readList appends to it, so data is never null after
        // reading and a refill replaces the old entries.
        this.data = new ArrayList<>();
        in.readList(this.data, SingleChatData.class.getClassLoader());
    }

    public static final Creator<GetLocalChatResult> CREATOR = new Creator<GetLocalChatResult>() {
        @Override
        public GetLocalChatResult createFromParcel(Parcel source) {
            return new GetLocalChatResult(source);
        }

        @Override
        public GetLocalChatResult[] newArray(int size) {
            return new GetLocalChatResult[size];
        }
    };
}
