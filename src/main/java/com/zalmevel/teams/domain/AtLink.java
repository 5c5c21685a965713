/*
 * Parcelable record that ties an AtTarget to a start and end integer pair, so these links, like
 * the list AtContent holds, can be written to and restored from a Parcel.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class AtLink implements Parcelable {

    public int start;

    public int end;

    public AtTarget atTarget;

    public AtLink(AtTarget atTarget , int start,int end){
        this.atTarget = atTarget;
        this.start = start;
        this.end = end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is target, then start, then end, and the Parcel constructor below must read
     * in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.atTarget, flags);
        dest.writeInt(this.start);
        dest.writeInt(this.end);
    }

    protected AtLink(Parcel in) {
        // AtTarget's class loader is passed so the nested Parcelable can be resolved when the
        // Parcel is read.
        this.atTarget = in.readParcelable(AtTarget.class.getClassLoader());
        this.start = in.readInt();
        this.end = in.readInt();
    }

    public static final Creator<AtLink> CREATOR = new Creator<AtLink>() {
        @Override
        public AtLink createFromParcel(Parcel source) {
            return new AtLink(source);
        }

        @Override
        public AtLink[] newArray(int size) {
            return new AtLink[size];
        }
    };
}
