/*
 * Describes whom a mention points to. It is either one user, given by cid, uid and a display name,
 * or everyone, marked by type TYPE_AT_ALL. The constructor is private, so instances come only from
 * the two factories or from a Parcel. The four string fields go through the Parcel in a fixed
 * order.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.R;
import com.zalmevel.teams.utils.ResourcesUtils;

/**
 *
 * @说明 at的对象信息
 */
public class AtTarget implements Parcelable {

    public static final String TYPE_AT_USER = "1";

    public static final String TYPE_AT_ALL = "2";

    public String cid;

    public String uid;

    public String name;

    public String type;

    /**
     * The type is always TYPE_AT_USER. The arguments are stored unchecked.
     */
    public static AtTarget getAtUserTarget(String cid , String uid , String name){
        AtTarget at = new AtTarget();
        at.cid = cid;
        at.uid = uid;
        at.name = name;
        at.type = TYPE_AT_USER;
        return at;
    }

    /**
     * The name is read from a string resource each time this is called, and cid and uid are set to
     * the fixed values "10000" and "88".
     */
    public static AtTarget getAtAllTarget(){
        AtTarget at = new AtTarget();
        at.name = ResourcesUtils.getString(R.string.et_all_member);
        at.cid = "10000";
        at.uid = "88";
        at.type = TYPE_AT_ALL;
        return at;
    }

    private AtTarget(){}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is cid, uid, name, type, and the Parcel constructor reads the strings back in
     * exactly that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.type);
    }

    protected AtTarget(Parcel in) {
        this.cid = in.readString();
        this.uid = in.readString();
        this.name = in.readString();
        this.type = in.readString();
    }

    public static final Creator<AtTarget> CREATOR = new Creator<AtTarget>() {
        @Override
        public AtTarget createFromParcel(Parcel source) {
            return new AtTarget(source);
        }

        @Override
        public AtTarget[] newArray(int size) {
            return new AtTarget[size];
        }
    };
}
