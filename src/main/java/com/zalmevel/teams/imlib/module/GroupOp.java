/*
 * Represents one group operation record: an id, a time, the acting User, the raw content string
 * and its parsed GroupOpContent, all parcelable. writeToParcel and readFromParcel move the five
 * fields in the same order and nest contentObj and user as their own parcelables.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupOp implements Parcelable {
    public GroupOp() {
    }

    public GroupOpContent contentObj;
    public String content;
    public long id;
    public long time;
    public User user;

    public GroupOpContent getContentObj() {
        return contentObj;
    }

    public void setContentObj(GroupOpContent contentObj) {
        this.contentObj = contentObj;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the concrete class with each nested object. A null contentObj or
        // user is written as a null marker and reads back as null.
        dest.writeParcelable(this.contentObj, flags);
        dest.writeString(this.content);
        dest.writeLong(this.id);
        dest.writeLong(this.time);
        dest.writeParcelable(this.user, flags);
    }

    protected GroupOp(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        // The class loaders passed here let readParcelable find the nested classes' CREATORs. The
        // order of reads must match writeToParcel.
        this.contentObj = in.readParcelable(GroupOpContent.class.getClassLoader());
        this.content = in.readString();
        this.id = in.readLong();
        this.time = in.readLong();
        this.user = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupOp> CREATOR = new Creator<GroupOp>() {
        @Override
        public GroupOp createFromParcel(Parcel source) {
            return new GroupOp(source);
        }

        @Override
        public GroupOp[] newArray(int size) {
            return new GroupOp[size];
        }
    };
}
