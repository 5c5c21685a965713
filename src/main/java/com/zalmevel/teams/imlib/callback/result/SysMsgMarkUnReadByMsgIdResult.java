/*
 * Carries the result of marking one system message unread: its group, its type, its id and a
 * count. The fields are public and are marshalled in a fixed order that readFromParcel must
 * mirror.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class SysMsgMarkUnReadByMsgIdResult implements Parcelable {

    public long groupId;

    public long type;

    public String msgId;

    public int count;

    public SysMsgMarkUnReadByMsgIdResult(long groupId, long type, String msgId, int count) {
        this.groupId = groupId;
        this.type = type;
        this.msgId = msgId;
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is groupId, type, msgId, count; readFromParcel reads the same four in the same
        // order, so reordering either side corrupts every later field.
        dest.writeLong(groupId);
        dest.writeLong(type);
        dest.writeString(msgId);
        dest.writeInt(count);
    }

    protected SysMsgMarkUnReadByMsgIdResult(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Two longs, a string and an int, in the order written; a null msgId is written and read back
     * as null.
     */
    public void readFromParcel(Parcel in){
        groupId = in.readLong();
        type = in.readLong();
        msgId = in.readString();
        count = in.readInt();
    }

    public static final Creator<SysMsgMarkUnReadByMsgIdResult> CREATOR = new Creator<SysMsgMarkUnReadByMsgIdResult>() {
        @Override
        public SysMsgMarkUnReadByMsgIdResult createFromParcel(Parcel in) {
            return new SysMsgMarkUnReadByMsgIdResult(in);
        }

        @Override
        public SysMsgMarkUnReadByMsgIdResult[] newArray(int size) {
            return new SysMsgMarkUnReadByMsgIdResult[size];
        }
    };
}
