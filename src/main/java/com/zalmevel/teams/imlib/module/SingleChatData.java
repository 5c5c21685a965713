/*
 * Groups the message list of one single chat with from_cid and from_uid, and passes all three
 * across Android parcels: the two strings first, then the messages as a typed list.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one single chat, with the chat partner's ids.
 */
public class SingleChatData implements Parcelable {

    private String from_cid;
    private String from_uid;
    private List<Message> datas;

    public SingleChatData() {
    }

    public String getFrom_cid() {
        return from_cid;
    }

    public void setFrom_cid(String from_cid) {
        this.from_cid = from_cid;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public List<Message> getDatas() {
        return datas;
    }

    public void setDatas(List<Message> datas) {
        this.datas = datas;
    }

    protected SingleChatData(Parcel in) {
        this.from_cid = in.readString();
        this.from_uid = in.readString();
        // createTypedArrayList rebuilds each element through Message.CREATOR. A null list written
        // by writeTypedList reads back as null, and an empty one as an empty ArrayList.
        this.datas = in.createTypedArrayList(Message.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.from_cid);
        dest.writeString(this.from_uid);
        // writeTypedList stores no class name for each element, which is why the reading side must
        // name Message.CREATOR explicitly.
        dest.writeTypedList(this.datas);
    }

    public static final Creator<SingleChatData> CREATOR = new Creator<SingleChatData>() {
        @Override
        public SingleChatData createFromParcel(Parcel source) {
            return new SingleChatData(source);
        }

        @Override
        public SingleChatData[] newArray(int size) {
            return new SingleChatData[size];
        }
    };
}
