/*
 * Holds one group member's profile fields on top of User and lets them travel inside an Android
 * Parcel. The MASK_ constants give each member field its own bit, and MASK_GROUP_MEM_INFO_FIELD
 * ORs all ten of them together. writeToParcel lets the superclass write first and then appends
 * this class's nine fields. readFromParcel, which the Parcel constructor and CREATOR use, reads
 * cid and uid and then the same nine fields in the same order, so the two methods must change
 * together.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupMemberData extends User implements Parcelable {
    /**
     * Each mask is a single bit from 1 << 0 to 1 << 9. No two overlap, so any subset can be
     * combined with | and tested with &.
     */
    public static final long MASK_GROUP_MEM_CID = 1 << 1;
    public static final long MASK_GROUP_MEM_UID = 1 << 2;
    public static final long MASK_GROUP_MEM_INVITE_CID = 1 << 4;
    public static final long MASK_GROUP_MEM_INVITE_UID = 1 << 5;
    public static final long MASK_GROUP_MEM_NAME = 1 << 0;
    public static final long MASK_GROUP_MEM_ROLE = 1 << 3;
    public static final long MASK_GROUP_MEM_INVITE_TIME = 1 << 6;
    public static final long MASK_GROUP_MEM_ADD_TIME = 1 << 7;
    public static final long MASK_GROUP_MEM_CREATE_TIME = 1 << 8;
    public static final long MASK_GROUP_MSG_SETTING = 1 << 9;

    /**
     * Union of all ten member bits: bits 0 through 9 are set, which is 0x3FF or 1023.
     */
    public static final long MASK_GROUP_MEM_INFO_FIELD = MASK_GROUP_MEM_NAME
            | MASK_GROUP_MEM_CID | MASK_GROUP_MEM_UID | MASK_GROUP_MEM_ROLE
            | MASK_GROUP_MEM_INVITE_CID | MASK_GROUP_MEM_INVITE_UID
            | MASK_GROUP_MEM_INVITE_TIME | MASK_GROUP_MEM_ADD_TIME
            | MASK_GROUP_MEM_CREATE_TIME | MASK_GROUP_MSG_SETTING;

    private int add_time;
    private String invite_cid;
    private String invite_uid;
    private int invite_time;
    private int msg_setting;
    private String name;
    private int role_type;
    private int time;
    private String avatarUrl;

    public GroupMemberData() {
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getAdd_time() {
        return add_time;
    }

    public void setAdd_time(int add_time) {
        this.add_time = add_time;
    }

    public String getInvite_cid() {
        return invite_cid;
    }

    public void setInvite_cid(String invite_cid) {
        this.invite_cid = invite_cid;
    }

    public String getInvite_uid() {
        return invite_uid;
    }

    public void setInvite_uid(String invite_uid) {
        this.invite_uid = invite_uid;
    }

    public int getInvite_time() {
        return invite_time;
    }

    public void setInvite_time(int invite_time) {
        this.invite_time = invite_time;
    }

    public int getMsg_setting() {
        return msg_setting;
    }

    public void setMsg_setting(int msg_setting) {
        this.msg_setting = msg_setting;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole_type() {
        return role_type;
    }

    public void setRole_type(int role_type) {
        this.role_type = role_type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data goes into the parcel first, so a reader has to consume it before
        // reaching add_time.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.add_time);
        dest.writeString(this.invite_cid);
        dest.writeString(this.invite_uid);
        dest.writeInt(this.invite_time);
        dest.writeInt(this.msg_setting);
        dest.writeString(this.name);
        dest.writeInt(this.role_type);
        dest.writeInt(this.time);
        dest.writeString(this.avatarUrl);
    }

    /**
     * Only CREATOR uses this constructor; it rebuilds the object field by field through
     * readFromParcel.
     */
    protected GroupMemberData(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void readFromParcel(Parcel in) {
        // cid and uid are assigned directly here, not through the superclass. Everything from
        // add_time on must follow writeToParcel's order exactly, because Parcel values carry no
        // field names and a swap would silently shift every later value.
        this.cid = in.readString();
        this.uid = in.readString();
        this.add_time = in.readInt();
        this.invite_cid = in.readString();
        this.invite_uid = in.readString();
        this.invite_time = in.readInt();
        this.msg_setting = in.readInt();
        this.name = in.readString();
        this.role_type = in.readInt();
        this.time = in.readInt();
        this.avatarUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this object so the framework can rebuild GroupMemberData instances and
     * arrays from a parcel.
     */
    public static final Creator<GroupMemberData> CREATOR = new Creator<GroupMemberData>() {
        @Override
        public GroupMemberData createFromParcel(Parcel source) {
            return new GroupMemberData(source);
        }

        @Override
        public GroupMemberData[] newArray(int size) {
            return new GroupMemberData[size];
        }
    };
}
