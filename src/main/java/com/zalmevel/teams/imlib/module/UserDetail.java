/*
 * Holds a user's profile, a nested User plus name, pinyin and head_pic strings, and moves it
 * through Android parcels with the User first and the three strings after it.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's profile as the server sends it.
 */
public class UserDetail implements Parcelable {

    private User user;
    private String name;
    private String pinyin;
    private String head_pic;

    public UserDetail() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    protected UserDetail(Parcel in) {
        // The nested User is read with User's class loader to resolve the class name that
        // writeParcelable stored; a null user round trips as null.
        this.user = in.readParcelable(User.class.getClassLoader());
        this.name = in.readString();
        this.pinyin = in.readString();
        this.head_pic = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the User's class name before its fields, which is what lets
        // readParcelable pick the right creator.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.name);
        dest.writeString(this.pinyin);
        dest.writeString(this.head_pic);
    }

    /**
     * Creator the parcel framework uses to rebuild profiles through the protected constructor.
     */
    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel source) {
            return new UserDetail(source);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };
}
