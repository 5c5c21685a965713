/*
 * Holds a group together with its member list and flattens both into a Parcel: the group as a
 * self-describing parcelable, the members as a typed list rebuilt through the member type's
 * creator. The no-argument constructor plus setters build an instance for sending, and CREATOR
 * rebuilds one on the receiving side through readFromParcel.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.GroupMemberData;

import java.util.ArrayList;

public class GroupMemberListResult implements Parcelable {
    private Group group;
    private ArrayList<GroupMemberData> memberArrayList;

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public ArrayList<GroupMemberData> getMemberArrayList() {
        return memberArrayList;
    }

    public void setMemberArrayList(ArrayList<GroupMemberData> memberArrayList) {
        this.memberArrayList = memberArrayList;
    }

    public GroupMemberListResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class name, so a null group round-trips as null;
        // writeTypedList marks a null list with -1, which createTypedArrayList turns back into
        // null.
        dest.writeParcelable(this.group, flags);
        dest.writeTypedList(this.memberArrayList);
    }

    protected GroupMemberListResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.memberArrayList = in.createTypedArrayList(GroupMemberData.CREATOR);
    }

    public static final Parcelable.Creator<GroupMemberListResult> CREATOR = new Parcelable.Creator<GroupMemberListResult>() {
        @Override
        public GroupMemberListResult createFromParcel(Parcel source) {
            return new GroupMemberListResult(source);
        }

        @Override
        public GroupMemberListResult[] newArray(int size) {
            return new GroupMemberListResult[size];
        }
    };
}
