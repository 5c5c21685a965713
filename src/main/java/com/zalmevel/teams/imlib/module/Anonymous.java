/*
 * Holds one name string and moves it through an Android Parcel: writeToParcel writes name, the
 * Parcel constructor reads it back, and CREATOR builds instances from a Parcel.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The anonymous identity given to the login user in a group.
 */
public class Anonymous implements Parcelable {

    private String name;

    public Anonymous() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Reads the single string that writeToParcel wrote, so a null name round-trips as null.
     */
    protected Anonymous(Parcel in) {
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    public static final Creator<Anonymous> CREATOR = new Creator<Anonymous>() {
        @Override
        public Anonymous createFromParcel(Parcel source) {
            return new Anonymous(source);
        }

        @Override
        public Anonymous[] newArray(int size) {
            return new Anonymous[size];
        }
    };
}
