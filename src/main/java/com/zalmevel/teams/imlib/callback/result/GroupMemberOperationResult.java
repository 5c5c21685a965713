/*
 * Reports the outcome of an operation on a group's members as a group id string and two user
 * lists, one for users where it succeeded and one for users where it failed. Instances are filled
 * through setters, written field by field into a Parcel, and rebuilt in the same order by
 * readFromParcel via CREATOR.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.User;

import java.util.ArrayList;

public class GroupMemberOperationResult implements Parcelable {

    private String groupId;
    /**
     * Getters hand back these list references as stored, so changes a caller makes to a returned
     * list are seen by this object.
     */
    private ArrayList<User> successUsers;
    private ArrayList<User> failedUsers;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ArrayList<User> getSuccessUsers() {
        return successUsers;
    }

    public void setSuccessUsers(ArrayList<User> successUsers) {
        this.successUsers = successUsers;
    }

    public ArrayList<User> getFailedUsers() {
        return failedUsers;
    }

    public void setFailedUsers(ArrayList<User> failedUsers) {
        this.failedUsers = failedUsers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        // Both lists are typed lists of User; the success list must be written before the failure
        // list because readFromParcel assigns the first list it reads to successUsers.
        dest.writeTypedList(this.successUsers);
        dest.writeTypedList(this.failedUsers);
    }

    public GroupMemberOperationResult() {
    }

    protected GroupMemberOperationResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.groupId = in.readString();
        this.successUsers = in.createTypedArrayList(User.CREATOR);
        this.failedUsers = in.createTypedArrayList(User.CREATOR);
    }

    public static final Parcelable.Creator<GroupMemberOperationResult> CREATOR = new Parcelable.Creator<GroupMemberOperationResult>() {
        @Override
        public GroupMemberOperationResult createFromParcel(Parcel source) {
            return new GroupMemberOperationResult(source);
        }

        @Override
        public GroupMemberOperationResult[] newArray(int size) {
            return new GroupMemberOperationResult[size];
        }
    };
}
