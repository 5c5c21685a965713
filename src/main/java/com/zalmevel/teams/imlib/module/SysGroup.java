/*
 * Describes one system message group by a long group, an int gtype, avatar and i18nName, and
 * carries them through Android parcels as long, int, string, string.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A system message group.
 */
public class SysGroup implements Parcelable {

    private long group;
    private int gtype;
    private String avatar;
    private String i18nName;

    public SysGroup() {
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public int getGtype() {
        return gtype;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getI18nName() {
        return i18nName;
    }

    public void setI18nName(String i18nName) {
        this.i18nName = i18nName;
    }

    /**
     * Reads the long before the int, exactly as writeToParcel writes them. Swapping the two reads
     * would not be caught here but would scramble every value.
     */
    protected SysGroup(Parcel in) {
        this.group = in.readLong();
        this.gtype = in.readInt();
        this.avatar = in.readString();
        this.i18nName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unset numbers go out as 0 and unset strings as null, and both survive the round trip
        // unchanged.
        dest.writeLong(this.group);
        dest.writeInt(this.gtype);
        dest.writeString(this.avatar);
        dest.writeString(this.i18nName);
    }

    /**
     * Creator the parcel framework looks up by name; it passes the parcel to the protected
     * constructor.
     */
    public static final Creator<SysGroup> CREATOR = new Creator<SysGroup>() {
        @Override
        public SysGroup createFromParcel(Parcel source) {
            return new SysGroup(source);
        }

        @Override
        public SysGroup[] newArray(int size) {
            return new SysGroup[size];
        }
    };
}
