/*
 * Collects the system part of a message (tpl, mod, ot, et, group and ups) and moves it across
 * Android parcels. Two values are nested Parcelables (ModDataValue and MsgEntity) and ups is a
 * string-to-string map, so the parcel order mixes ints, nested objects, strings, a long and a map.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The system part of a message: template, module data, entity and url parameters.
 */
public class SysDataValue implements Parcelable {

    private int tpl;
    private ModDataValue mod;
    private String ot;
    private MsgEntity et;
    private long group;
    private Map<String, String> ups;

    public SysDataValue() {
    }

    public int getTpl() {
        return tpl;
    }

    public void setTpl(int tpl) {
        this.tpl = tpl;
    }

    public ModDataValue getMod() {
        return mod;
    }

    public void setMod(ModDataValue mod) {
        this.mod = mod;
    }

    public String getOt() {
        return ot;
    }

    public void setOt(String ot) {
        this.ot = ot;
    }

    public MsgEntity getEt() {
        return et;
    }

    public void setEt(MsgEntity et) {
        this.et = et;
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public Map<String, String> getUps() {
        return ups;
    }

    public void setUps(Map<String, String> ups) {
        this.ups = ups;
    }

    protected SysDataValue(Parcel in) {
        this.tpl = in.readInt();
        // Each nested object is read with its own class's loader, so that the class name stored by
        // writeParcelable can be resolved; either object may come back null.
        this.mod = in.readParcelable(ModDataValue.class.getClassLoader());
        this.ot = in.readString();
        this.et = in.readParcelable(MsgEntity.class.getClassLoader());
        this.group = in.readLong();
        // A fresh HashMap is always created before readMap fills it, so a null ups written by
        // writeMap reads back as an empty map, not null.
        this.ups = new HashMap<>();
        in.readMap(this.ups, getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.tpl);
        dest.writeParcelable(this.mod, flags);
        dest.writeString(this.ot);
        dest.writeParcelable(this.et, flags);
        dest.writeLong(this.group);
        // writeMap writes each key and value with writeValue, and readMap matches that on the
        // other side.
        dest.writeMap(this.ups);
    }

    public static final Creator<SysDataValue> CREATOR = new Creator<SysDataValue>() {
        @Override
        public SysDataValue createFromParcel(Parcel source) {
            return new SysDataValue(source);
        }

        @Override
        public SysDataValue[] newArray(int size) {
            return new SysDataValue[size];
        }
    };
}
