/*
 * Parcelable class with no fields, so its parcel form carries no data and a round trip yields a
 * fresh empty instance.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's online status change.
 */
public class Status implements Parcelable {


    public Status() {
    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing. The two must stay in step if
     * fields are added.
     */
    protected Status(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
