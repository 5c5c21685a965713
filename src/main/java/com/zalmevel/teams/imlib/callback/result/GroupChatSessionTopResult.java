/*
 * Parcelable pairing a Group with an int top status, built through its two-argument constructor or
 * from a Parcel; it has no no-argument constructor.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.Group;

public class GroupChatSessionTopResult implements Parcelable {
    public Group group;
    public int topStatus;

    public GroupChatSessionTopResult(Group group, int topStatus) {
        this.group = group;
        this.topStatus = topStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the Group's class name so readParcelable can find its creator
        // with Group's class loader; a null group comes back as null.
        dest.writeParcelable(this.group, flags);
        dest.writeInt(this.topStatus);
    }

    protected GroupChatSessionTopResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.group = in.readParcelable(Group.class.getClassLoader());
        // topStatus is read after the group, matching the write order.
        this.topStatus = in.readInt();
    }

    public static final Parcelable.Creator<GroupChatSessionTopResult> CREATOR = new Parcelable.Creator<GroupChatSessionTopResult>() {
        @Override
        public GroupChatSessionTopResult createFromParcel(Parcel source) {
            return new GroupChatSessionTopResult(source);
        }

        @Override
        public GroupChatSessionTopResult[] newArray(int size) {
            return new GroupChatSessionTopResult[size];
        }
    };
}
