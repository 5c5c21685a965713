/*
 * Parcelable read-status result for a group: a group id, an int type, a list of ReadStatus entries
 * that pair a message id with an unread count, and a list of message id strings. Each class writes
 * its fields in a fixed order and reads them back through readFromParcel in that same order. The
 * ReadStatus list goes through writeList, so each element carries its class name.
 */
package com.zalmevel.teams.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GetGroupMsgReadStatusResult implements Parcelable {

    /**
     * 群组id
     */
    private String group_id;

    private int type;

    /**
     * 阅读计数器 len(datas) 阅读计数器的大小
     */
    private List<ReadStatus> datas;

    /**
     * 返回筛选的ids
     */
    private List<String> recv_msgids;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ReadStatus> getDatas() {
        return datas;
    }

    public void setDatas(List<ReadStatus> datas) {
        this.datas = datas;
    }

    public List<String> getRecv_msgids() {
        return recv_msgids;
    }

    public void setRecv_msgids(List<String> recv_msgids) {
        this.recv_msgids = recv_msgids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.group_id);
        dest.writeInt(this.type);
        // writeList tags each element with its type, so readList can rebuild ReadStatus objects
        // through the class loader passed to it.
        dest.writeList(this.datas);
        // writeStringList accepts a null list, and createStringArrayList then returns null, so
        // recv_msgids can be null after reading.
        dest.writeStringList(this.recv_msgids);
    }

    public GetGroupMsgReadStatusResult() {
    }

    protected GetGroupMsgReadStatusResult(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        this.group_id = in.readString();
        this.type = in.readInt();
        // A fresh list is assigned before readList appends to it, so datas is never null after
        // reading, and refilling an existing instance drops its old entries instead of adding to
        // them.
        this.datas = new ArrayList<>();
        in.readList(this.datas, ReadStatus.class.getClassLoader());
        this.recv_msgids = in.createStringArrayList();
    }

    public static final Parcelable.Creator<GetGroupMsgReadStatusResult> CREATOR = new Parcelable.Creator<GetGroupMsgReadStatusResult>() {
        @Override
        public GetGroupMsgReadStatusResult createFromParcel(Parcel source) {
            return new GetGroupMsgReadStatusResult(source);
        }

        @Override
        public GetGroupMsgReadStatusResult[] newArray(int size) {
            return new GetGroupMsgReadStatusResult[size];
        }
    };

    /**
     * Entry in datas; msgid and unread_count are written and read in that order.
     */
    public static class ReadStatus implements Parcelable {
        private String msgid;
        private int unread_count;

        public String getMsgid() {
            return msgid;
        }

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }

        public int getUnread_count() {
            return unread_count;
        }

        public void setUnread_count(int unread_count) {
            this.unread_count = unread_count;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.msgid);
            dest.writeInt(this.unread_count);
        }

        public ReadStatus() {
        }

        protected ReadStatus(Parcel in) {
            readFromParcel(in);
        }

        /**
         * Public so the creator and in-place refills share one read path.
         */
        public void readFromParcel(Parcel in) {
            this.msgid = in.readString();
            this.unread_count = in.readInt();
        }

        public static final Parcelable.Creator<ReadStatus> CREATOR = new Parcelable.Creator<ReadStatus>() {
            @Override
            public ReadStatus createFromParcel(Parcel source) {
                return new ReadStatus(source);
            }

            @Override
            public ReadStatus[] newArray(int size) {
                return new ReadStatus[size];
            }
        };
    }
}
