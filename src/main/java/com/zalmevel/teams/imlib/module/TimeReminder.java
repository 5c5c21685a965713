/*
 * Parcelable class with no fields: its parcel constructor reads nothing and writeToParcel writes
 * nothing, so it adds no bytes of its own to a parcel.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A timed reminder attached to a message.
 */
public class TimeReminder implements Parcelable {


    public TimeReminder() {
    }

    protected TimeReminder(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Every createFromParcel call returns a fresh empty TimeReminder.
     */
    public static final Creator<TimeReminder> CREATOR = new Creator<TimeReminder>() {
        @Override
        public TimeReminder createFromParcel(Parcel source) {
            return new TimeReminder(source);
        }

        @Override
        public TimeReminder[] newArray(int size) {
            return new TimeReminder[size];
        }
    };
}
