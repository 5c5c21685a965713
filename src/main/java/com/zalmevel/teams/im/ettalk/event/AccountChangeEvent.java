/*
 * Carries one account's session and IM login values as an immutable Parcelable, so it can travel
 * in an Intent or Bundle between components. writeToParcel and the Parcel constructor handle the
 * seven strings in one fixed order, and CREATOR is what Android calls to rebuild an instance.
 */
package com.zalmevel.teams.im.ettalk.event;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountChangeEvent implements Parcelable {
    public final String jsessionid;
    public final String cid;
    public final String uid;
    public final String imGid;
    public final String imAppKey;
    public final String imTicketStr;
    public final String tenantKey;

    public AccountChangeEvent(String jsessionid, String cid, String uid, String imGid, String imAppKey, String imTicketStr, String tenantKey) {
        this.jsessionid = jsessionid;
        this.cid = cid;
        this.uid = uid;
        this.imGid = imGid;
        this.imAppKey = imAppKey;
        this.imTicketStr = imTicketStr;
        this.tenantKey = tenantKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel stores no field names, so this order must match the reads in the Parcel
        // constructor exactly. Adding or reordering a field on only one side shifts every later
        // value.
        dest.writeString(this.jsessionid);
        dest.writeString(this.cid);
        dest.writeString(this.uid);
        dest.writeString(this.imGid);
        dest.writeString(this.imAppKey);
        dest.writeString(this.imTicketStr);
        dest.writeString(this.tenantKey);
    }

    protected AccountChangeEvent(Parcel in) {
        this.jsessionid = in.readString();
        this.cid = in.readString();
        this.uid = in.readString();
        this.imGid = in.readString();
        this.imAppKey = in.readString();
        this.imTicketStr = in.readString();
        this.tenantKey = in.readString();
    }

    public static final Creator<AccountChangeEvent> CREATOR = new Creator<AccountChangeEvent>() {
        @Override
        public AccountChangeEvent createFromParcel(Parcel source) {
            return new AccountChangeEvent(source);
        }

        @Override
        public AccountChangeEvent[] newArray(int size) {
            return new AccountChangeEvent[size];
        }
    };
}
