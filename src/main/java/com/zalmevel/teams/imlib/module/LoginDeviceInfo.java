/*
 * Wraps three strings, passed in as device name, model and version, and parcels them in the order
 * n, m, v.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginDeviceInfo implements Parcelable {
    public String n;
    public String m;
    public String v;

    /**
     * Stores deviceName in n, deviceModel in m and deviceVersion in v without checking them. Null
     * arguments are kept as they are and parcel as null strings.
     */
    public LoginDeviceInfo(String deviceName, String deviceModel, String deviceVersion) {
        this.n = deviceName;
        this.m = deviceModel;
        this.v = deviceVersion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.n);
        dest.writeString(this.m);
        dest.writeString(this.v);
    }

    protected LoginDeviceInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the values back in the same n, m, v order that writeToParcel uses.
     */
    public void readFromParcel(Parcel in) {
        this.n = in.readString();
        this.m = in.readString();
        this.v = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginDeviceInfo> CREATOR = new Creator<LoginDeviceInfo>() {
        @Override
        public LoginDeviceInfo createFromParcel(Parcel source) {
            return new LoginDeviceInfo(source);
        }

        @Override
        public LoginDeviceInfo[] newArray(int size) {
            return new LoginDeviceInfo[size];
        }
    };
}
