/*
 * Holds one session summary (ids, title, unread count, update time and corp name) and passes it
 * through an Android Parcel. A new instance has null strings and zero numbers until setters or
 * readFromParcel fill them. writeToParcel writes five strings, an int, a long and a final string.
 * readFromParcel reads the same types in the same order, and CREATOR builds instances through the
 * protected Parcel constructor.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 他团队内部session
 */

public class OtherTeamInnerSession implements Parcelable {
    private String last_msgid;
    /**
     * 会话类型
     */
    private String session_type;
    private String tcid;
    // 标题
    private String title;
    private String tuid;
    private int unread_count;
    private long update_tm;
    private String corp_name;

    public String getLast_msgid() {
        return last_msgid;
    }

    public void setLast_msgid(String last_msgid) {
        this.last_msgid = last_msgid;
    }

    public String getSession_type() {
        return session_type;
    }

    public void setSession_type(String session_type) {
        this.session_type = session_type;
    }

    public String getTcid() {
        return tcid;
    }

    public void setTcid(String tcid) {
        this.tcid = tcid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public long getUpdate_tm() {
        return update_tm;
    }

    public void setUpdate_tm(long update_tm) {
        this.update_tm = update_tm;
    }

    public String getCorp_name() {
        return corp_name;
    }

    public void setCorp_name(String corp_name) {
        this.corp_name = corp_name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(last_msgid);
        dest.writeString(session_type);
        dest.writeString(tcid);
        dest.writeString(title);
        dest.writeString(tuid);
        // The int and long sit between strings. Any type or order mismatch between writer and
        // reader shifts every later read, so both methods must change together.
        dest.writeInt(unread_count);
        dest.writeLong(update_tm);
        dest.writeString(corp_name);
    }

    public OtherTeamInnerSession() {
    }

    protected OtherTeamInnerSession(Parcel pra) {
        readFromParcel(pra);
    }

    /**
     * Public so an existing instance can be refilled from a parcel; it overwrites all eight
     * fields, including ones set earlier by setters.
     */
    public void readFromParcel(Parcel pra) {
        this.last_msgid = pra.readString();
        this.session_type = pra.readString();
        this.tcid = pra.readString();
        this.title = pra.readString();
        this.tuid = pra.readString();
        this.unread_count = pra.readInt();
        this.update_tm = pra.readLong();
        this.corp_name = pra.readString();
    }

    public static final Creator<OtherTeamInnerSession> CREATOR = new Creator<OtherTeamInnerSession>() {
        @Override
        public OtherTeamInnerSession createFromParcel(Parcel pra) {
            return new OtherTeamInnerSession(pra);
        }

        @Override
        public OtherTeamInnerSession[] newArray(int size) {
            return new OtherTeamInnerSession[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
