/*
 * Holds an entity's id, nm, me, long etype and imgu, and carries them across an Android Parcel;
 * CREATOR rebuilds it through the Parcel constructor.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A business entity (task, document...) that a message points to.
 */
public class MsgEntity implements Parcelable {

    private String id;
    private String nm;
    private String me;
    private long etype;
    private String imgu;

    /**
     * Leaves etype at 0 and all strings null.
     */
    public MsgEntity() {
    }

    /**
     * Sets four of the five fields, so imgu stays null until setImgu is called.
     */
    public MsgEntity(String id, String nm, String me, long etype) {
        this.id = id;
        this.nm = nm;
        this.me = me;
        this.etype = etype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getMe() {
        return me;
    }

    public void setMe(String me) {
        this.me = me;
    }

    public String getImgu() {
        return imgu;
    }

    public void setImgu(String imgu) {
        this.imgu = imgu;
    }

    public long getEtype() {
        return etype;
    }

    public void setEtype(long etype) {
        this.etype = etype;
    }

    protected MsgEntity(Parcel in) {
        this.id = in.readString();
        this.nm = in.readString();
        this.me = in.readString();
        // etype is the only long, so it is read with readLong between me and imgu, matching
        // writeToParcel; a readString here would misread every later field.
        this.etype = in.readLong();
        this.imgu = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.nm);
        dest.writeString(this.me);
        dest.writeLong(this.etype);
        dest.writeString(this.imgu);
    }

    public static final Creator<MsgEntity> CREATOR = new Creator<MsgEntity>() {
        @Override
        public MsgEntity createFromParcel(Parcel source) {
            return new MsgEntity(source);
        }

        @Override
        public MsgEntity[] newArray(int size) {
            return new MsgEntity[size];
        }
    };
}
