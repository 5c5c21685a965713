/*
 * Describes a revoked message: its id, the text and at-links it carried, and the time of the
 * revoke. It is parceled as four fields that are read back in write order. content starts as an
 * empty string for instances built with the no-argument constructor, but after unparceling it
 * holds whatever was written, null included.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 撤回的消息
 */
public class UIRevokedMessage implements Parcelable {
    public String id;
    public String content = "";
    public List<AtLink> atLinkList;
    public long revokeTime;

    public UIRevokedMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.content);
        dest.writeTypedList(this.atLinkList);
        dest.writeLong(this.revokeTime);
    }

    protected UIRevokedMessage(Parcel in) {
        this.id = in.readString();
        this.content = in.readString();
        this.atLinkList = in.createTypedArrayList(AtLink.CREATOR);
        this.revokeTime = in.readLong();
    }

    public static final Creator<UIRevokedMessage> CREATOR = new Creator<UIRevokedMessage>() {
        @Override
        public UIRevokedMessage createFromParcel(Parcel source) {
            return new UIRevokedMessage(source);
        }

        @Override
        public UIRevokedMessage[] newArray(int size) {
            return new UIRevokedMessage[size];
        }
    };
}
