/*
 * Describes one kind of system message: an id, localized names held in I18NKeyValues, and a url.
 * It is parceled as the id, the nested key values and the url. The Parcel constructor reads them
 * back in that order, passing the I18NKeyValues class loader so readParcelable can rebuild the
 * nested object.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class UISysMsgType implements Parcelable {
    public long id;
    public I18NKeyValues keyValues;
    public String url;

    public UISysMsgType() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeParcelable(this.keyValues, flags);
        dest.writeString(this.url);
    }

    protected UISysMsgType(Parcel in) {
        this.id = in.readLong();
        this.keyValues = in.readParcelable(I18NKeyValues.class.getClassLoader());
        this.url = in.readString();
    }

    public static final Creator<UISysMsgType> CREATOR = new Creator<UISysMsgType>() {
        @Override
        public UISysMsgType createFromParcel(Parcel source) {
            return new UISysMsgType(source);
        }

        @Override
        public UISysMsgType[] newArray(int size) {
            return new UISysMsgType[size];
        }
    };
}
