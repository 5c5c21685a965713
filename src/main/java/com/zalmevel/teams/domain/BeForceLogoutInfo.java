/*
 * Holds device and session details taken from a BeForceLogoutObject: a numeric device type, model
 * fields, app version, ip and login time. transformBeForceLogoutObject builds an instance, and
 * getDeviceTypeName turns the type code into a label. writeToParcel and readFromParcel move the
 * fields through a Parcel in one shared order.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.callback.result.BeForceLogoutObject;

public class BeForceLogoutInfo implements Parcelable {
    public int deviceType;

    public String model;

    public String modelName;

    public String modelVersion;

    public long ip;

    public long loginTime;

    public String appVersion;

    /**
     * Codes 1 to 3 and 5 to 9 map to fixed labels. Any other code, such as 0 or 4, yields
     * "unknown", so the result is never the empty string it starts as.
     */
    public String getDeviceTypeName() {
        String name = "";
        switch (deviceType) {
            case 1: {
                name = "android";
                break;
            }
            case 2: {
                name = "iphone";
                break;
            }
            case 3: {
                name = "ipad";
                break;
            }
            case 5: {
                name = "web";
                break;
            }
            case 6: {
                name = "mob_web";
                break;
            }
            case 7: {
                name = "mac";
                break;
            }
            case 8:{
                name = "mc_mobile";
                break;
            }

            case 9:
                name = "new_pc";
                break;
            default:
                name = "unknown";
                break;
        }
        return name;
    }

    /**
     * When deviceInfo is null, the three model fields stay null. login_time is multiplied by the
     * long literal 1000l, so the product is computed as a long; for example, 1500 becomes 1500000.
     */
    public static BeForceLogoutInfo transformBeForceLogoutObject(BeForceLogoutObject obj) {
        BeForceLogoutInfo info = new BeForceLogoutInfo();
        info.deviceType = obj.dev;
        if (obj.deviceInfo != null) {
            info.model = obj.deviceInfo.m;
            info.modelName = obj.deviceInfo.n;
            info.modelVersion = obj.deviceInfo.v;
        }
        info.appVersion = obj.cli_version;
        info.ip = obj.ip;
        info.loginTime = obj.login_time * 1000l;
        return info;
    }

    /**
     * Public no-argument constructor used by transformBeForceLogoutObject; every field keeps its
     * default until set.
     */
    public BeForceLogoutInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.deviceType);
        dest.writeString(this.model);
        dest.writeString(this.modelName);
        dest.writeString(this.modelVersion);
        dest.writeLong(this.ip);
        dest.writeLong(this.loginTime);
        dest.writeString(this.appVersion);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one method without
     * the other shifts every later value.
     */
    public void readFromParcel(Parcel source) {
        this.deviceType = source.readInt();
        this.model = source.readString();
        this.modelName = source.readString();
        this.modelVersion = source.readString();
        this.ip = source.readLong();
        this.loginTime = source.readLong();
        this.appVersion = source.readString();
    }

    protected BeForceLogoutInfo(Parcel in) {
        this.readFromParcel(in);
    }

    public static final Creator<BeForceLogoutInfo> CREATOR = new Creator<BeForceLogoutInfo>() {
        @Override
        public BeForceLogoutInfo createFromParcel(Parcel source) {
            return new BeForceLogoutInfo(source);
        }

        @Override
        public BeForceLogoutInfo[] newArray(int size) {
            return new BeForceLogoutInfo[size];
        }
    };
}
