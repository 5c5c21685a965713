/*
 * Pairs a user with a list of UiDeviceInfo entries and carries both through a Parcel. The user
 * goes through writeParcelable and the list through writeList, which tags each element so that
 * readList can rebuild the UiDeviceInfo items with the given class loader.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.User;

import java.util.ArrayList;
import java.util.List;

public class UiUserStatus implements Parcelable {

    private User user;

    private List<UiDeviceInfo> deviceInfoList;

    public UiUserStatus() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<UiDeviceInfo> getDeviceInfoList() {
        return deviceInfoList;
    }

    public void setDeviceInfoList(List<UiDeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeList(this.deviceInfoList);
    }

    protected UiUserStatus(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        // A fresh list is always created for readList to fill, so deviceInfoList is never null
        // after unparceling, even though the setter may store null before parceling.
        this.deviceInfoList = new ArrayList<UiDeviceInfo>();
        in.readList(this.deviceInfoList, UiDeviceInfo.class.getClassLoader());
    }

    public static final Creator<UiUserStatus> CREATOR = new Creator<UiUserStatus>() {
        @Override
        public UiUserStatus createFromParcel(Parcel source) {
            return new UiUserStatus(source);
        }

        @Override
        public UiUserStatus[] newArray(int size) {
            return new UiUserStatus[size];
        }
    };
}
