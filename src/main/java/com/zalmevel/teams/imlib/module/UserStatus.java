/*
 * Pairs a User with the list of DevInfo entries for that user and passes both through Android
 * parcels: the user as a nested Parcelable, then the list as a typed list.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's online status with the devices logged in.
 */
public class UserStatus implements Parcelable {

    private User user;
    private List<DevInfo> dev_infos;

    public UserStatus() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<DevInfo> getDev_infos() {
        return dev_infos;
    }

    public void setDev_infos(List<DevInfo> dev_infos) {
        this.dev_infos = dev_infos;
    }

    protected UserStatus(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        // Each entry is rebuilt by DevInfo.CREATOR because writeTypedList stores no class name per
        // element. A null list reads back as null, not as an empty list.
        this.dev_infos = in.createTypedArrayList(DevInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The user is written before the list, and the constructor must read them in that same
        // order.
        dest.writeParcelable(this.user, flags);
        dest.writeTypedList(this.dev_infos);
    }

    /**
     * Creator the parcel framework finds by name.
     */
    public static final Creator<UserStatus> CREATOR = new Creator<UserStatus>() {
        @Override
        public UserStatus createFromParcel(Parcel source) {
            return new UserStatus(source);
        }

        @Override
        public UserStatus[] newArray(int size) {
            return new UserStatus[size];
        }
    };
}
