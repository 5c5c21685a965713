/*
 * Pairs a long group with an int type and moves them through Android parcels as exactly one long
 * followed by one int.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The group and type of a system message.
 */
public class SysMsgType implements Parcelable {

    private long group;
    private int type;

    public SysMsgType() {
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The read order, long then int, must match writeToParcel. Both fields default to 0 when never
     * set, and 0 is written as is.
     */
    protected SysMsgType(Parcel in) {
        this.group = in.readLong();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.group);
        dest.writeInt(this.type);
    }

    /**
     * Parcel creator looked up by name; it calls the protected constructor.
     */
    public static final Creator<SysMsgType> CREATOR = new Creator<SysMsgType>() {
        @Override
        public SysMsgType createFromParcel(Parcel source) {
            return new SysMsgType(source);
        }

        @Override
        public SysMsgType[] newArray(int size) {
            return new SysMsgType[size];
        }
    };
}
