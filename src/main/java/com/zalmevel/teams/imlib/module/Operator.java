/*
 * Wraps a single string, nm, and passes it through Android parcels as one writeString/readString
 * pair; a null nm comes back as null.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The person who handled a system message.
 */
public class Operator implements Parcelable {

    private String nm;

    public Operator() {
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    /**
     * Reads exactly one string, matching the one string writeToParcel writes.
     */
    protected Operator(Parcel in) {
        this.nm = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nm);
    }

    /**
     * Required by Parcelable; createFromParcel reads the single string through the protected
     * constructor.
     */
    public static final Creator<Operator> CREATOR = new Creator<Operator>() {
        @Override
        public Operator createFromParcel(Parcel source) {
            return new Operator(source);
        }

        @Override
        public Operator[] newArray(int size) {
            return new Operator[size];
        }
    };
}
