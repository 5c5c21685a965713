/*
 * Parcelable record passed with an ErrorMsg to IpcLoginCallback.onFail, holding device info, ip,
 * dev, login time and client version in public fields that are written and read in one fixed
 * order.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.LoginDeviceInfo;

public class BeForceLogoutObject implements Parcelable {

    /**
     * deviceInfo : {"sn":"0006","version":"XXXX0","system":"IOS","model":"mobile","fpos":"south","longitude":"12345.556","latitude":"456.12","note":""}
     * ip : 1234
     * dev : 25
     * login_time : 1233
     * cli_version :
     */
    public LoginDeviceInfo deviceInfo;
    public long ip;
    public int dev;
    public long login_time;
    public String cli_version;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // readFromParcel must read the same five fields in this order and with these types; a long
        // read as an int, or a swap, shifts every later field.
        dest.writeParcelable(this.deviceInfo, flags);
        dest.writeLong(this.ip);
        dest.writeInt(this.dev);
        dest.writeLong(this.login_time);
        dest.writeString(this.cli_version);
    }

    public BeForceLogoutObject() {
    }

    protected BeForceLogoutObject(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public so an existing instance can be refilled in place, as in-out Binder calls do.
     */
    public void readFromParcel(Parcel in) {
        // readParcelable finds the nested creator from the class name that writeParcelable stored,
        // using LoginDeviceInfo's class loader; a null deviceInfo comes back as null.
        this.deviceInfo = in.readParcelable(LoginDeviceInfo.class.getClassLoader());
        this.ip = in.readLong();
        this.dev = in.readInt();
        this.login_time = in.readLong();
        this.cli_version = in.readString();
    }

    public static final Parcelable.Creator<BeForceLogoutObject> CREATOR = new Parcelable.Creator<BeForceLogoutObject>() {
        @Override
        public BeForceLogoutObject createFromParcel(Parcel source) {
            return new BeForceLogoutObject(source);
        }

        @Override
        public BeForceLogoutObject[] newArray(int size) {
            return new BeForceLogoutObject[size];
        }
    };
}
