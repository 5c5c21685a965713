/*
 * Holds a device type code and a login status code, both plain ints behind getters and setters.
 * Its Parcelable form is just those two ints, deviceType first, and the Parcel constructor reads
 * them in the same order. Swapping the order on either side would silently exchange the two
 * values, because both have the same size.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class UiDeviceInfo implements Parcelable {
    private int deviceType;
    private int loginStatus;

    public UiDeviceInfo() {
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.deviceType);
        dest.writeInt(this.loginStatus);
    }

    protected UiDeviceInfo(Parcel in) {
        this.deviceType = in.readInt();
        this.loginStatus = in.readInt();
    }

    public static final Creator<UiDeviceInfo> CREATOR = new Creator<UiDeviceInfo>() {
        @Override
        public UiDeviceInfo createFromParcel(Parcel source) {
            return new UiDeviceInfo(source);
        }

        @Override
        public UiDeviceInfo[] newArray(int size) {
            return new UiDeviceInfo[size];
        }
    };
}
