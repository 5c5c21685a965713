/*
 * Carries the result of marking system messages read by task id: the task id and the group counts
 * it touched. It is sent as a Parcelable, so writeToParcel and readFromParcel must agree on order:
 * the task id string first, then the list. The list is written untyped, so each GroupCount is
 * stored with its class name and needs a class loader when read.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SysMsgMarkReadByTaskIdResult implements Parcelable {
    private String taskId;

    private List<GroupCount> groupCountList;

    public SysMsgMarkReadByTaskIdResult(String taskId, List<GroupCount> groupCountList){
        this.taskId = taskId;
        this.groupCountList = groupCountList;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public List<GroupCount> getGroupCountList() {
        return groupCountList;
    }

    public void setGroupCountList(List<GroupCount> groupCountList) {
        this.groupCountList = groupCountList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        // writeList records each element's type, unlike writeTypedList, which is why readList
        // later takes the GroupCount class loader.
        dest.writeList(groupCountList);
    }

    public static final Parcelable.Creator<SysMsgMarkReadByTaskIdResult> CREATOR = new Parcelable.Creator<SysMsgMarkReadByTaskIdResult>() {
        public SysMsgMarkReadByTaskIdResult createFromParcel(Parcel in) {
            return new SysMsgMarkReadByTaskIdResult(in);
        }

        @Override
        public SysMsgMarkReadByTaskIdResult[] newArray(int size) {
            return new SysMsgMarkReadByTaskIdResult[size];
        }
    };

    /**
     * Used only by CREATOR; the fields are filled by readFromParcel.
     */
    protected SysMsgMarkReadByTaskIdResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in){
        this.taskId = in.readString();
        // readList adds into an existing list rather than creating one, so a fresh ArrayList is
        // assigned first; this also means the field is never null after reading.
        this.groupCountList = new ArrayList<>();
        in.readList(groupCountList, GroupCount.class.getClassLoader());
    }
}
