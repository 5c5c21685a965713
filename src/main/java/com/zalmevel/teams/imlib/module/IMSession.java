/*
 * Describes one conversation entry: titles, session id and type, sender and receiver ids, group
 * ids, reminder and unread state, the last message id, update time, and display values such as
 * url, img and avatar. All 25 fields are flat ints, longs and strings with plain getters and
 * setters. writeToParcel and readFromParcel list them in one fixed order. CREATOR builds new
 * instances through the Parcel constructor, which simply calls readFromParcel.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class IMSession implements Parcelable {
    private int top_status;
    private String title;
    private String name;
    private String session_title;
    private String session_subTitle;
    private int session_type;
    private String session_id;
    private String from_cid;
    private String from_uid;
    private String to_cid;
    private String to_uid;
    /**
     * Two separate group values are kept here: the string group_id and the long group. Setting one
     * does not touch the other.
     */
    private String group_id;
    private long group;
    private String remind_msgid;
    private int remind_flag;
    private String last_msgid;
    private long unread_count;
    private long update_tm;
    private int tpl;
    private String url;
    private int mcType;
    private String img;
    private String avatar;
    /**
     * Defaults to 0 for objects built with the no-argument constructor; readFromParcel overwrites
     * it with whatever value was parcelled.
     */
    private int reminder = 0;
    /**
     * group_mask is declared last and is also the last value in the parcel, read and written after
     * reminder.
     */
    private int group_mask;

    public IMSession() {
    }

    /**
     * Delegates to readFromParcel, so the reading order is defined in one place.
     */
    protected IMSession(Parcel in) {
        readFromParcel(in);
    }

    public int getTop_status() {
        return top_status;
    }

    public void setTop_status(int top_status) {
        this.top_status = top_status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSession_title() {
        return session_title;
    }

    public void setSession_title(String session_title) {
        this.session_title = session_title;
    }

    public String getSession_subTitle() {
        return session_subTitle;
    }

    public void setSession_subTitle(String session_subTitle) {
        this.session_subTitle = session_subTitle;
    }

    public int getSession_type() {
        return session_type;
    }

    public void setSession_type(int session_type) {
        this.session_type = session_type;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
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

    public String getTo_cid() {
        return to_cid;
    }

    public void setTo_cid(String to_cid) {
        this.to_cid = to_cid;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(String to_uid) {
        this.to_uid = to_uid;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getGroup_mask() {
        return group_mask;
    }

    public void setGroup_mask(int group_mask) {
        this.group_mask = group_mask;
    }

    public long getGroup() {
        return group;
    }

    public void setGroup(long group) {
        this.group = group;
    }

    public String getRemind_msgid() {
        return remind_msgid;
    }

    public void setRemind_msgid(String remind_msgid) {
        this.remind_msgid = remind_msgid;
    }

    public int getRemind_flag() {
        return remind_flag;
    }

    public void setRemind_flag(int remind_flag) {
        this.remind_flag = remind_flag;
    }

    public String getLast_msgid() {
        return last_msgid;
    }

    public void setLast_msgid(String last_msgid) {
        this.last_msgid = last_msgid;

    }

    public long getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(long unread_count) {
        this.unread_count = unread_count;
    }

    public long getUpdate_tm() {
        return update_tm;
    }

    public void setUpdate_tm(long update_tm) {
        this.update_tm = update_tm;
    }

    public int getTpl() {
        return tpl;
    }

    public void setTpl(int tpl) {
        this.tpl = tpl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMcType() {
        return mcType;
    }

    public void setMcType(int mcType) {
        this.mcType = mcType;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getReminder() {
        return reminder;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }

    /**
     * This method is public, so it can also refill an existing instance in place; every field is
     * overwritten and none is kept. Parcel values carry no names, so inserting, removing or
     * reordering one read without the same change in writeToParcel shifts every later field. For
     * example, moving the read of group would make remind_msgid read from the bytes of the wrong
     * value.
     */
    public void readFromParcel(Parcel in) {
        this.top_status = in.readInt();
        this.title = in.readString();
        this.name = in.readString();
        this.session_title = in.readString();
        this.session_subTitle = in.readString();
        this.session_type = in.readInt();
        this.session_id = in.readString();
        this.from_cid = in.readString();
        this.from_uid = in.readString();

        this.to_cid = in.readString();
        this.to_uid = in.readString();
        this.group_id = in.readString();
        // group is read with readLong to match writeLong; mixing int and long widths here would
        // misalign every field after it.
        this.group = in.readLong();
        this.remind_msgid = in.readString();

        this.remind_flag = in.readInt();
        this.last_msgid = in.readString();
        // unread_count and update_tm are longs on both sides, so each takes a full long slot in
        // the parcel.
        this.unread_count = in.readLong();
        this.update_tm = in.readLong();
        this.tpl = in.readInt();

        this.url = in.readString();
        this.mcType = in.readInt();
        this.img = in.readString();
        this.avatar = in.readString();
        this.reminder = in.readInt();

        // Read last because writeToParcel writes it last. Any new field has to be appended at the
        // same position in both methods.
        this.group_mask = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here pairs with the read at the same position in readFromParcel, block by
        // block.
        dest.writeInt(this.top_status);
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeString(this.session_title);
        dest.writeString(this.session_subTitle);
        dest.writeInt(this.session_type);
        dest.writeString(this.session_id);
        dest.writeString(this.from_cid);
        dest.writeString(this.from_uid);

        dest.writeString(this.to_cid);
        dest.writeString(this.to_uid);
        dest.writeString(this.group_id);
        dest.writeLong(this.group);
        dest.writeString(this.remind_msgid);

        dest.writeInt(this.remind_flag);
        dest.writeString(this.last_msgid);
        dest.writeLong(this.unread_count);
        dest.writeLong(this.update_tm);
        dest.writeInt(this.tpl);

        dest.writeString(this.url);
        dest.writeInt(this.mcType);
        dest.writeString(this.img);
        dest.writeString(this.avatar);
        dest.writeInt(this.reminder);

        dest.writeInt(this.group_mask);
    }

    /**
     * Framework entry point for unparcelling. newArray only allocates, leaving every slot null.
     */
    public static final Creator<IMSession> CREATOR = new Creator<IMSession>() {
        @Override
        public IMSession createFromParcel(Parcel source) {
            return new IMSession(source);
        }

        @Override
        public IMSession[] newArray(int size) {
            return new IMSession[size];
        }
    };
}
