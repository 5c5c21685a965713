/*
 * Pairs a user with an int top status for a one-to-one chat session and moves both through a
 * Parcel, the user first and the status second.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.imlib.module.User;

public class SingleChatSessionTopResult implements Parcelable {
    public User user;
    /**
     * Kept as a plain int with no range enforced here, so any value written is read back
     * unchanged.
     */
    public int topStatus;

    public SingleChatSessionTopResult(User user, int topStatus) {
        this.user = user;
        this.topStatus = topStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.topStatus);
    }


    /**
     * Protected so that outside code goes through CREATOR; it fills both public fields via
     * readFromParcel.
     */
    protected SingleChatSessionTopResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.topStatus = in.readInt();
    }

    public static final Parcelable.Creator<SingleChatSessionTopResult> CREATOR = new Parcelable.Creator<SingleChatSessionTopResult>() {
        @Override
        public SingleChatSessionTopResult createFromParcel(Parcel source) {
            return new SingleChatSessionTopResult(source);
        }

        @Override
        public SingleChatSessionTopResult[] newArray(int size) {
            return new SingleChatSessionTopResult[size];
        }
    };
}
