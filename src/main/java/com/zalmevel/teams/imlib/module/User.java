/*
 * Identifies one IM account by a cid and uid pair and carries that pair through Android parcels.
 * It can check the pair against a fixed helper identity and against the login ids returned by
 * SharedPreferencesUtil. The fields are protected and parcel reading sits in a public method, so
 * subclasses and existing instances can reuse it.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.teams.imlib.SharedPreferencesUtil;

/**
 * One IM account: its company id (cid) and user id (uid).
 */
public class User implements Parcelable {

    protected String cid;
    protected String uid;

    public User() {
    }

    public User(String cid, String uid) {
        this.cid = cid;
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * True for the IM helper account, whose ids are both "10000".
     */
    public boolean isHelper() {
        return "10000".equals(cid) && "10000".equals(uid);
    }

    /**
     * True when this is the account logged in on this device.
     */
    public boolean isLoginUser() {
        // TextUtils.equals treats two nulls as equal, so a User with null ids matches when the
        // stored login ids are also null. The login ids are fetched on every call and are not
        // cached here.
        return TextUtils.equals(cid, SharedPreferencesUtil.getLoginCid())
                && TextUtils.equals(uid, SharedPreferencesUtil.getLoginUid());
    }

    protected User(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Overwrites cid and then uid from the parcel, in the same order writeToParcel writes them.
     */
    public void readFromParcel(Parcel in) {
        this.cid = in.readString();
        this.uid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.uid);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
