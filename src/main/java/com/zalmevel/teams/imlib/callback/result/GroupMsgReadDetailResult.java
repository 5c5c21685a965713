/*
 * Describes per-reader status for one message in a group: the group, the message id and a list of
 * read-status entries. It moves through a Parcel in the fixed order group, message id, status
 * list, and CREATOR rebuilds it by calling readFromParcel on a fresh instance.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.Group;
import com.zalmevel.teams.imlib.module.ReadStatus;

import java.util.List;

public class GroupMsgReadDetailResult implements Parcelable {

    private Group group;
    private String msgId;
    /**
     * Declared as List, but readFromParcel always stores an ArrayList created from
     * ReadStatus.CREATOR, or null when null was written.
     */
    private List<ReadStatus> readStatusList;

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public List<ReadStatus> getReadStatusList() {
        return readStatusList;
    }

    public void setReadStatusList(List<ReadStatus> readStatusList) {
        this.readStatusList = readStatusList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.group, flags);
        dest.writeString(this.msgId);
        dest.writeTypedList(this.readStatusList);
    }

    public GroupMsgReadDetailResult() {
    }

    protected GroupMsgReadDetailResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        // The group is read with its own class loader so its stored class name resolves; reading
        // in a different order than writeToParcel would shift every later field.
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.msgId = in.readString();
        this.readStatusList = in.createTypedArrayList(ReadStatus.CREATOR);
    }

    public static final Parcelable.Creator<GroupMsgReadDetailResult> CREATOR = new Parcelable.Creator<GroupMsgReadDetailResult>() {
        @Override
        public GroupMsgReadDetailResult createFromParcel(Parcel source) {
            return new GroupMsgReadDetailResult(source);
        }

        @Override
        public GroupMsgReadDetailResult[] newArray(int size) {
            return new GroupMsgReadDetailResult[size];
        }
    };
}
