/*
 * Carries a group id paired with a count so the pair can cross process or component boundaries
 * through an Android Parcel; writeToParcel and readFromParcel must move the long and then the int
 * in the same order.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupCount implements Parcelable {
    /**
     * group	int64	群组id	是
     * count	int	群组消息数	是
     */

    public long group;
    public int count;

    public GroupCount(long group, int count) {
        this.group = group;
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The long goes first and readFromParcel reads it first; swapping either side would
        // misread both values.
        dest.writeLong(this.group);
        dest.writeInt(this.count);
    }

    public static final Parcelable.Creator<GroupCount> CREATOR = new Parcelable.Creator<GroupCount>() {
        @Override
        public GroupCount createFromParcel(Parcel source) {
            return new GroupCount(source);
        }

        @Override
        public GroupCount[] newArray(int size) {
            return new GroupCount[size];
        }
    };

    protected GroupCount(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.group = in.readLong();
        this.count = in.readInt();
    }
}
