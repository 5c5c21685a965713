/*
 * Holds a remindVal, an entityId and a type, and passes them through Android parcels as int,
 * string, int in that order.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reminder setting of one task's system messages.
 */
public class SysMsgRemindCfg implements Parcelable {

    private int remindVal;
    private String entityId;
    private int type;

    public SysMsgRemindCfg() {
    }

    /**
     * Takes values in the same order they are parcelled. No check is made on remindVal or type, so
     * any int, negatives included, is stored.
     */
    public SysMsgRemindCfg(int remindVal, String entityId, int type) {
        this.remindVal = remindVal;
        this.entityId = entityId;
        this.type = type;
    }

    public int getRemindVal() {
        return remindVal;
    }

    public void setRemindVal(int remindVal) {
        this.remindVal = remindVal;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Mirrors writeToParcel: int, string, int. The two ints sit on either side of the string, so
     * changing the order on only one side misaligns type.
     */
    protected SysMsgRemindCfg(Parcel in) {
        this.remindVal = in.readInt();
        this.entityId = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.remindVal);
        dest.writeString(this.entityId);
        dest.writeInt(this.type);
    }

    /**
     * Static creator the parcel framework uses to rebuild a SysMsgRemindCfg.
     */
    public static final Creator<SysMsgRemindCfg> CREATOR = new Creator<SysMsgRemindCfg>() {
        @Override
        public SysMsgRemindCfg createFromParcel(Parcel source) {
            return new SysMsgRemindCfg(source);
        }

        @Override
        public SysMsgRemindCfg[] newArray(int size) {
            return new SysMsgRemindCfg[size];
        }
    };
}
