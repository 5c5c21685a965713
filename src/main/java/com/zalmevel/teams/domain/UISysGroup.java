/*
 * Holds a system message group's id, avatar, name and type, and moves them through a Parcel as
 * four fields. The Parcel constructor delegates to readFromParcel, which is public so an existing
 * instance can also be refilled from a Parcel. readFromParcel must read in the order writeToParcel
 * writes.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class UISysGroup implements Parcelable {
    public long id;
    public String avatar;
    public String name;
    public int type;

    public UISysGroup() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.avatar);
        dest.writeString(this.name);
        dest.writeInt(this.type);
    }

    protected UISysGroup(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.avatar = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<UISysGroup> CREATOR = new Creator<UISysGroup>() {
        @Override
        public UISysGroup createFromParcel(Parcel source) {
            return new UISysGroup(source);
        }

        @Override
        public UISysGroup[] newArray(int size) {
            return new UISysGroup[size];
        }
    };
}
