/*
 * Describes a system message type by an int type plus imgid, url and i18nName strings, and carries
 * them through Android parcels in that order.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A system message type.
 */
public class SysType implements Parcelable {

    private int type;
    private String imgid;
    private String url;
    private String i18nName;

    public SysType() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getI18nName() {
        return i18nName;
    }

    public void setI18nName(String i18nName) {
        this.i18nName = i18nName;
    }

    /**
     * Reads the int first, then the three strings, mirroring writeToParcel. Reordering the strings
     * on one side would silently swap values such as url and imgid, because all three share a
     * type.
     */
    protected SysType(Parcel in) {
        this.type = in.readInt();
        this.imgid = in.readString();
        this.url = in.readString();
        this.i18nName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.imgid);
        dest.writeString(this.url);
        dest.writeString(this.i18nName);
    }

    /**
     * Creator the parcel framework finds by name; newArray supports typed arrays of SysType.
     */
    public static final Creator<SysType> CREATOR = new Creator<SysType>() {
        @Override
        public SysType createFromParcel(Parcel source) {
            return new SysType(source);
        }

        @Override
        public SysType[] newArray(int size) {
            return new SysType[size];
        }
    };
}
