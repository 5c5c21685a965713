/*
 * Records a read status (device, status code, time and a nested User) and passes it through a
 * Parcel. The fields are public as well as reachable through getters and setters, so either path
 * changes the same values.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class ReadStatus  implements Parcelable {
    public int dev;
    public int status;
    public long time;
    public User user;

    /**
     * A new record starts with dev 1 and status 0; time stays 0 and user stays null until set.
     */
    public ReadStatus() {
        dev = 1;
        status = 0;
    }
    
    protected ReadStatus(Parcel pra){
        readFromParcel(pra);
    }

    public int getDev() {
        return dev;
    }

    public void setDev(int dev) {
        this.dev = dev;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dev);
        dest.writeInt(status);
        dest.writeLong(time);
        // Records the User's class name before its contents; a null user is written as null and
        // read back as null.
        dest.writeParcelable(user, flags);
    }

    public void readFromParcel(Parcel pra){
        dev = pra.readInt();
        status = pra.readInt();
        time = pra.readLong();
        // User's class loader lets the parcel resolve the class recorded by writeParcelable.
        user = pra.readParcelable(User.class.getClassLoader());
    }
    
    public static final Creator<ReadStatus> CREATOR = new Creator<ReadStatus>() {
        @Override
        public ReadStatus createFromParcel(Parcel source) {
            return new ReadStatus(source);
        }

        @Override
        public ReadStatus[] newArray(int size) {
            return new ReadStatus[size];
        }
    };
}
