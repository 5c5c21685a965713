/*
 * Parcelable holder with no fields. Writing and reading it move no data, so every rebuilt Skv is
 * just a fresh empty instance.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A structured value inside a text message.
 */
public class Skv implements Parcelable {


    public Skv() {
    }

    protected Skv(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Rebuilds through the empty parcel constructor; newArray supports typed array reads.
     */
    public static final Creator<Skv> CREATOR = new Creator<Skv>() {
        @Override
        public Skv createFromParcel(Parcel source) {
            return new Skv(source);
        }

        @Override
        public Skv[] newArray(int size) {
            return new Skv[size];
        }
    };
}
