/*
 * Carries a group id, a count and a list of Integer types through a Parcel in that order; CREATOR
 * rebuilds it via readFromParcel.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SysMsgMarkReadByGroupAndTypeResult implements Parcelable {
    public long groupId;
    public int count;
    public List<Integer> typeList;

    public SysMsgMarkReadByGroupAndTypeResult(long groupId, int count, List<Integer> typeList) {
        this.groupId = groupId;
        this.count = count;
        this.typeList = typeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeInt(this.count);
        // writeList stores each Integer with a type tag, so the reader gets Integer objects back
        // without a creator; a null element is written as a null value.
        dest.writeList(this.typeList);
    }

    protected SysMsgMarkReadByGroupAndTypeResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.groupId = in.readLong();
        this.count = in.readInt();
        // A fresh list receives the entries, and if null was written it stays empty rather than
        // null. For example, a type list of [3, 5] reads back as [3, 5], and a null list reads
        // back as [].
        this.typeList = new ArrayList<Integer>();
        in.readList(this.typeList, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<SysMsgMarkReadByGroupAndTypeResult> CREATOR = new Parcelable.Creator<SysMsgMarkReadByGroupAndTypeResult>() {
        @Override
        public SysMsgMarkReadByGroupAndTypeResult createFromParcel(Parcel source) {
            return new SysMsgMarkReadByGroupAndTypeResult(source);
        }

        @Override
        public SysMsgMarkReadByGroupAndTypeResult[] newArray(int size) {
            return new SysMsgMarkReadByGroupAndTypeResult[size];
        }
    };
}
