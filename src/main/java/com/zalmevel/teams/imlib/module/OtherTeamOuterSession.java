/*
 * Holds an outer session summary and moves it through an Android Parcel. A new instance has null
 * strings, a zero count and time, and a false flag until setters or readFromParcel fill them.
 * writeToParcel emits five strings, an int, one byte for the boolean and a long. readFromParcel
 * mirrors that sequence, and CREATOR routes through the protected Parcel constructor.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 他团队外部session
 */

public class OtherTeamOuterSession implements Parcelable {
    // 团队id
    private String cid;
    // 企业名称
    private String corp_name;
    // 最新消息id
    private String last_msgid;
    /**
     * 会话id
     */
    private String session_id;
    private String title;
    private int unread_count;
    private boolean unread_flag;
    private long update_tm;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCorp_name() {
        return corp_name;
    }

    public void setCorp_name(String corp_name) {
        this.corp_name = corp_name;
    }

    public String getLast_msgid() {
        return last_msgid;
    }

    public void setLast_msgid(String last_msgid) {
        this.last_msgid = last_msgid;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUnread_count() {
        return unread_count;
    }

    /**
     * unread_count and unread_flag are stored independently; neither setter changes the other, so
     * callers keep them consistent.
     */
    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public boolean isUnread_flag() {
        return unread_flag;
    }

    public void setUnread_flag(boolean unread_flag) {
        this.unread_flag = unread_flag;
    }

    public long getUpdate_tm() {
        return update_tm;
    }

    public void setUpdate_tm(long update_tm) {
        this.update_tm = update_tm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(corp_name);
        dest.writeString(last_msgid);
        dest.writeString(session_id);
        dest.writeString(title);
        dest.writeInt(unread_count);
        // The flag travels as a single byte: true becomes 1 and false becomes 0.
        dest.writeByte((byte) (unread_flag ? 1 : 0));
        dest.writeLong(update_tm);
    }

    public OtherTeamOuterSession() {
    }

    protected OtherTeamOuterSession(Parcel pra) {
        readFromParcel(pra);
    }

    public void readFromParcel(Parcel pra) {
        this.cid = pra.readString();
        this.corp_name = pra.readString();
        this.last_msgid = pra.readString();
        this.session_id = pra.readString();
        this.title = pra.readString();
        this.unread_count = pra.readInt();
        // Any nonzero byte reads as true, so the 1 written for true comes back true and 0 comes
        // back false.
        this.unread_flag = pra.readByte() != 0;
        this.update_tm = pra.readLong();
    }

    public static final Creator<OtherTeamOuterSession> CREATOR = new Creator<OtherTeamOuterSession>() {
        @Override
        public OtherTeamOuterSession createFromParcel(Parcel pra) {
            return new OtherTeamOuterSession(pra);
        }

        @Override
        public OtherTeamOuterSession[] newArray(int size) {
            return new OtherTeamOuterSession[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
