/*
 * Carries a system message group's id and its top status across process boundaries. The long id is
 * written before the int status, and readFromParcel reads them back in that same order.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class SysMsgSessionTopResult implements Parcelable {

    public long sysGroupId;

    public int topStatus;

    public SysMsgSessionTopResult(long sysGroupId, int topStatus) {
        this.sysGroupId = sysGroupId;
        this.topStatus = topStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sysGroupId);
        dest.writeInt(topStatus);
    }

    /**
     * Used only by CREATOR; the fields are filled by readFromParcel.
     */
    protected SysMsgSessionTopResult(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<SysMsgSessionTopResult> CREATOR = new Creator<SysMsgSessionTopResult>() {
        @Override
        public SysMsgSessionTopResult createFromParcel(Parcel in) {
            return new SysMsgSessionTopResult(in);
        }

        @Override
        public SysMsgSessionTopResult[] newArray(int size) {
            return new SysMsgSessionTopResult[size];
        }
    };

    /**
     * Must read the long before the int, matching writeToParcel, because a Parcel keeps no field
     * names.
     */
    public void readFromParcel(Parcel in){
        sysGroupId = in.readLong();
        topStatus = in.readInt();
    }
}
