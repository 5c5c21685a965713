/*
 * Keeps name, addr, lat, lng and coordtype as plain strings and moves them through Android parcels
 * in one fixed five-field order. Nothing is parsed or range-checked, so a non-numeric lat is
 * stored and passed on unchanged.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location sent in a message.
 */
public class MsgLocation implements Parcelable {

    private String name;
    private String addr;
    private String lat;
    private String lng;
    private String coordtype;

    public MsgLocation() {
    }

    /**
     * Arguments come in the order name, addr, lat, lng, coordtype. lat and lng are neighbouring
     * strings of the same type, so swapping them still compiles without any error.
     */
    public MsgLocation(String name, String addr, String lat, String lng, String coordtype) {
        this.name = name;
        this.addr = addr;
        this.lat = lat;
        this.lng = lng;
        this.coordtype = coordtype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getCoordtype() {
        return coordtype;
    }

    public void setCoordtype(String coordtype) {
        this.coordtype = coordtype;
    }

    /**
     * Must mirror writeToParcel field for field: name, addr, lat, lng, coordtype. A field added to
     * one side but not the other misreads every field after it.
     */
    protected MsgLocation(Parcel in) {
        this.name = in.readString();
        this.addr = in.readString();
        this.lat = in.readString();
        this.lng = in.readString();
        this.coordtype = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.addr);
        dest.writeString(this.lat);
        dest.writeString(this.lng);
        dest.writeString(this.coordtype);
    }

    /**
     * The Parcelable mechanism looks this up to turn parcel bytes back into a MsgLocation through
     * the protected constructor.
     */
    public static final Creator<MsgLocation> CREATOR = new Creator<MsgLocation>() {
        @Override
        public MsgLocation createFromParcel(Parcel source) {
            return new MsgLocation(source);
        }

        @Override
        public MsgLocation[] newArray(int size) {
            return new MsgLocation[size];
        }
    };
}
