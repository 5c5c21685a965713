/*
 * Carries the quoted message shown in a reply: its id, sender, text with at-links, type, time and
 * reply type. It is a Parcelable so that UIMessage can embed it through writeParcelable. The
 * Parcel constructor reads the seven fields in the same order writeToParcel writes them.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UIReplyMessage implements Parcelable {
    public String id;
    public UserInfo sender;
    public String content;
    public List<AtLink> atLinkList;
    public int type;
    public long time;
    public int replyType;

    public UIReplyMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeParcelable(this.sender, flags);
        dest.writeString(this.content);
        dest.writeTypedList(this.atLinkList);
        dest.writeInt(this.type);
        dest.writeLong(this.time);
        dest.writeInt(this.replyType);
    }

    protected UIReplyMessage(Parcel in) {
        this.id = in.readString();
        this.sender = in.readParcelable(UserInfo.class.getClassLoader());
        this.content = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        this.atLinkList = in.createTypedArrayList(AtLink.CREATOR);
        this.type = in.readInt();
        this.time = in.readLong();
        this.replyType = in.readInt();
    }

    public static final Creator<UIReplyMessage> CREATOR = new Creator<UIReplyMessage>() {
        @Override
        public UIReplyMessage createFromParcel(Parcel source) {
            return new UIReplyMessage(source);
        }

        @Override
        public UIReplyMessage[] newArray(int size) {
            return new UIReplyMessage[size];
        }
    };
}
