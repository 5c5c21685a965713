/*
 * Flat record for one session found by a search. It combines a nested User, person fields
 * (user_name, mobile, corp_name, head_pic), group fields (group, group_id, group_type,
 * group_name), sysgroup fields, type and ext. Which fields are filled is not decided here. Every
 * field is always written, so unused ones travel as null strings or zero numbers. Parcel writing
 * and reading follow one fixed thirteen-value order in which ints, longs, strings and the nested
 * User are interleaved.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One session found by a search.
 */
public class SearchSessionItem implements Parcelable {

    private int type;
    /**
     * Nested account; it may be null, since writeParcelable and readParcelable carry null through.
     */
    private User user;
    private String user_name;
    private String mobile;
    private String corp_name;
    private String head_pic;
    /**
     * group and group_id are separate long fields, written in that order; keep them apart when
     * editing the parcel code.
     */
    private long group;
    private long group_id;
    private int group_type;
    private String group_name;
    private String sysgroup_name;
    private String sysgroup_imgid;
    private String ext;

    public SearchSessionItem() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCorp_name() {
        return corp_name;
    }

    public void setCorp_name(String corp_name) {
        this.corp_name = corp_name;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public int getGroup_type() {
        return group_type;
    }

    public void setGroup_type(int group_type) {
        this.group_type = group_type;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getSysgroup_name() {
        return sysgroup_name;
    }

    public void setSysgroup_name(String sysgroup_name) {
        this.sysgroup_name = sysgroup_name;
    }

    public String getSysgroup_imgid() {
        return sysgroup_imgid;
    }

    public void setSysgroup_imgid(String sysgroup_imgid) {
        this.sysgroup_imgid = sysgroup_imgid;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Must read the thirteen values in the exact order of writeToParcel. Reading a long where an
     * int was written, or the reverse, does not fail at once but corrupts every later field.
     */
    protected SearchSessionItem(Parcel in) {
        this.type = in.readInt();
        // readParcelable needs a class loader that can find User, because writeParcelable stores
        // the class name ahead of the fields.
        this.user = in.readParcelable(User.class.getClassLoader());
        this.user_name = in.readString();
        this.mobile = in.readString();
        this.corp_name = in.readString();
        this.head_pic = in.readString();
        this.group = in.readLong();
        this.group_id = in.readLong();
        this.group_type = in.readInt();
        this.group_name = in.readString();
        this.sysgroup_name = in.readString();
        this.sysgroup_imgid = in.readString();
        this.ext = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.user_name);
        dest.writeString(this.mobile);
        dest.writeString(this.corp_name);
        dest.writeString(this.head_pic);
        dest.writeLong(this.group);
        dest.writeLong(this.group_id);
        dest.writeInt(this.group_type);
        dest.writeString(this.group_name);
        dest.writeString(this.sysgroup_name);
        dest.writeString(this.sysgroup_imgid);
        dest.writeString(this.ext);
    }

    /**
     * Static creator the parcel framework finds by name to rebuild items through the protected
     * constructor.
     */
    public static final Creator<SearchSessionItem> CREATOR = new Creator<SearchSessionItem>() {
        @Override
        public SearchSessionItem createFromParcel(Parcel source) {
            return new SearchSessionItem(source);
        }

        @Override
        public SearchSessionItem[] newArray(int size) {
            return new SearchSessionItem[size];
        }
    };
}
