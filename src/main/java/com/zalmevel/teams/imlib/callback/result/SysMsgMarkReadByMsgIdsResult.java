/*
 * Carries the result of marking system messages read by message id: one group count plus the
 * affected messages. It crosses process boundaries as a Parcelable, so writeToParcel and
 * readFromParcel must keep the same field order: group count first, then the typed message list.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.ModuleMsg;

import java.util.List;

public class SysMsgMarkReadByMsgIdsResult implements Parcelable{
    /**
     * Written and read as a nested Parcelable, so its class loader is needed on the reading side.
     */
    private GroupCount groupCount;

    /**
     * Written as a typed list and rebuilt through ModuleMsg.CREATOR.
     */
    private List<ModuleMsg> msgid;

    public SysMsgMarkReadByMsgIdsResult(GroupCount groupCount, List<ModuleMsg> msgid){
        this.groupCount = groupCount;
        this.msgid = msgid;
    }

    public GroupCount getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(GroupCount group_count) {
        this.groupCount = group_count;
    }

    public List<ModuleMsg> getMsgIds() {
        return msgid;
    }

    public void setMsgIds(List<ModuleMsg> msgid) {
        this.msgid = msgid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(groupCount, flags);
        dest.writeTypedList(msgid);
    }

    public static final Parcelable.Creator<SysMsgMarkReadByMsgIdsResult> CREATOR = new Parcelable.Creator<SysMsgMarkReadByMsgIdsResult>() {
        public SysMsgMarkReadByMsgIdsResult createFromParcel(Parcel in) {
            return new SysMsgMarkReadByMsgIdsResult(in);
        }

        @Override
        public SysMsgMarkReadByMsgIdsResult[] newArray(int size) {
            return new SysMsgMarkReadByMsgIdsResult[size];
        }
    };

    /**
     * Used only by CREATOR; the unmarshalling work is delegated to readFromParcel.
     */
    protected SysMsgMarkReadByMsgIdsResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in){
        // Reads must follow the order used in writeToParcel, or the message list would be read
        // from the group count's bytes.
        this.groupCount = in.readParcelable(GroupCount.class.getClassLoader());
        this.msgid = in.createTypedArrayList(ModuleMsg.CREATOR);
    }
}
