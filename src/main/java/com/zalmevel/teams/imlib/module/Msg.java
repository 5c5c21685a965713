/*
 * Holds the parts of a message and moves them through an Android Parcel: its type strings, sender
 * ids and name, a list of MsgDataValue parts, two Rmsg references, a SysDataValue and a local
 * Status. writeToParcel and the Parcel constructor handle the thirteen fields in one fixed order,
 * and CREATOR calls that constructor. senderIsMe compares the sender ids with the login values
 * read from SharedPreferencesUtil.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.teams.imlib.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a message as JSON: its type, sender, parts and references.
 */
public class Msg implements Parcelable {

    private String type;
    private String typeBak;
    private String scid;
    private String suid;
    private String sname;
    private String display;
    private List<MsgDataValue> dt;
    private String ext;
    private String localPath;
    private Rmsg ref;
    private Rmsg rmsg;
    private SysDataValue sys;
    private Status status;

    public Msg() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeBak() {
        return typeBak;
    }

    public void setTypeBak(String typeBak) {
        this.typeBak = typeBak;
    }

    public String getScid() {
        return scid;
    }

    public void setScid(String scid) {
        this.scid = scid;
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public List<MsgDataValue> getDt() {
        return dt;
    }

    public void setDt(List<MsgDataValue> dt) {
        this.dt = dt;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Rmsg getRef() {
        return ref;
    }

    public void setRef(Rmsg ref) {
        this.ref = ref;
    }

    public Rmsg getRmsg() {
        return rmsg;
    }

    public void setRmsg(Rmsg rmsg) {
        this.rmsg = rmsg;
    }

    public SysDataValue getSys() {
        return sys;
    }

    public void setSys(SysDataValue sys) {
        this.sys = sys;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * State of a message on this device while it is being sent.
     */
    public enum Status {
        SENDING
    }

    /**
     * True when the login user sent this message.
     */
    public boolean senderIsMe() {
        // Both the cid and the uid must match the stored login values. TextUtils.equals counts two
        // nulls as equal, so a message with null scid and suid returns true when both stored login
        // values are null too. A message whose scid equals the login cid but whose suid differs
        // returns false.
        return TextUtils.equals(scid, SharedPreferencesUtil.getLoginCid())
                && TextUtils.equals(suid, SharedPreferencesUtil.getLoginUid());
    }

    /**
     * Reads fields in the same order writeToParcel writes them, so adding or moving a field needs
     * the same change on both sides.
     */
    protected Msg(Parcel in) {
        this.type = in.readString();
        this.typeBak = in.readString();
        this.scid = in.readString();
        this.suid = in.readString();
        this.sname = in.readString();
        this.display = in.readString();
        // createTypedArrayList pairs with writeTypedList: a null dt list is written as a negative
        // length and read back as null, not as an empty list.
        this.dt = in.createTypedArrayList(MsgDataValue.CREATOR);
        this.ext = in.readString();
        this.localPath = in.readString();
        this.ref = in.readParcelable(Rmsg.class.getClassLoader());
        this.rmsg = in.readParcelable(Rmsg.class.getClassLoader());
        this.sys = in.readParcelable(SysDataValue.class.getClassLoader());
        // Status travels as its constant name and null is kept as null. Status.valueOf throws
        // IllegalArgumentException if the name is not a constant of this enum, for example one
        // written by a Status that has more constants.
        String statusName = in.readString();
        this.status = statusName == null ? null : Status.valueOf(statusName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.typeBak);
        dest.writeString(this.scid);
        dest.writeString(this.suid);
        dest.writeString(this.sname);
        dest.writeString(this.display);
        dest.writeTypedList(this.dt);
        dest.writeString(this.ext);
        dest.writeString(this.localPath);
        dest.writeParcelable(this.ref, flags);
        dest.writeParcelable(this.rmsg, flags);
        dest.writeParcelable(this.sys, flags);
        // Writes the enum name rather than the ordinal, so the constructor's valueOf lookup
        // depends on the name staying the same.
        dest.writeString(this.status == null ? null : this.status.name());
    }

    public static final Creator<Msg> CREATOR = new Creator<Msg>() {
        @Override
        public Msg createFromParcel(Parcel source) {
            return new Msg(source);
        }

        @Override
        public Msg[] newArray(int size) {
            return new Msg[size];
        }
    };
}
