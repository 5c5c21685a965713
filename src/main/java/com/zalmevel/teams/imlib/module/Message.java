/*
 * Models one chat message: client and server ids, sender and receiver, body text and time, kind
 * and reminder values, group and task ids, read and deal state, and three nested parcelable
 * objects. Apart from plain accessors, its only logic is the Parcelable pair. writeToParcel and
 * readFromParcel move all 23 fields in a fixed order that differs from the order in which the
 * fields are declared, starting with the four sender and receiver ids.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable{

    private String cli_msgid;

    private String ser_msgid;
    private String next_id;

    private String from_cid;
    private String from_uid;
    private String to_cid;
    private String to_uid;

    private long cli_msg_status = 0;
    private String msg;
    private long msgtime;

    private int kind; // 消息大类型
    private int reminder = 0; // 推送提醒
    /**
     * group_id starts as an empty string, not null, for a new Message. A null can still arrive
     * through setGroup_id or from a parcel.
     */
    private String group_id = "";

    /**
     * timereminder, msgO and msg_type are nested objects parcelled with writeParcelable, so each
     * of their types must be Parcelable. A null value reads back as null.
     */
    private TimeReminder timereminder;
    private Msg msgO;

    private SysMsgType msg_type;
    private boolean read_status;

    private String task_id;

    private int groupType;

    /**
     * unread_num starts at -1 rather than 0 for objects made with the no-argument constructor;
     * readFromParcel overwrites it.
     */
    private int unread_num = -1;

    private int version;

    private boolean isAssistant = false;
    private long deal_status;

    public String getCli_msgid() {
        return cli_msgid;
    }

    public void setCli_msgid(String cli_msgid) {
        this.cli_msgid = cli_msgid;
    }

    public String getSer_msgid() {
        return ser_msgid;
    }

    public void setSer_msgid(String ser_msgid) {
        this.ser_msgid = ser_msgid;
    }

    public String getNext_id() {
        return next_id;
    }

    public void setNext_id(String next_id) {
        this.next_id = next_id;
    }

    public long getCli_msg_status() {
        return cli_msg_status;
    }

    public void setCli_msg_status(long cli_msg_status) {
        this.cli_msg_status = cli_msg_status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getMsgtime() {
        return msgtime;
    }

    public void setMsgtime(long msgtime) {
        this.msgtime = msgtime;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getReminder() {
        return reminder;
    }

    public void setReminder(int reminder) {
        this.reminder = reminder;
    }

    public TimeReminder getTimereminder() {
        return timereminder;
    }

    public void setTimereminder(TimeReminder timereminder) {
        this.timereminder = timereminder;
    }

    public Msg getMsgO() {
        return msgO;
    }

    public void setMsgO(Msg msgO) {
        this.msgO = msgO;
    }

    public SysMsgType getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(SysMsgType msg_type) {
        this.msg_type = msg_type;
    }

    public boolean isRead_status() {
        return read_status;
    }

    public void setRead_status(boolean read_status) {
        this.read_status = read_status;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public Message() {
    }

    /**
     * Delegates to readFromParcel so the reading order is defined once.
     */
    protected Message(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The read order must mirror writeToParcel exactly. Parcel stores values without names, so any
     * mismatch shifts every later field; for example, swapping kind and reminder would silently
     * exchange their values.
     */
    public void readFromParcel(Parcel in) {
        this.from_cid = in.readString();
        this.from_uid = in.readString();
        this.to_cid = in.readString();
        this.to_uid = in.readString();
        this.cli_msgid = in.readString();

        this.ser_msgid = in.readString();
        this.next_id = in.readString();
        this.cli_msg_status = in.readLong();
        this.msg = in.readString();
        this.msgtime = in.readLong();

        this.kind = in.readInt();
        this.reminder = in.readInt();
        // Each nested read passes its own class loader so readParcelable can find that class's
        // CREATOR.
        this.timereminder = in.readParcelable(TimeReminder.class.getClassLoader());
        this.msgO = in.readParcelable(Msg.class.getClassLoader());
        this.msg_type = in.readParcelable(SysMsgType.class.getClassLoader());

        // Booleans travel as one byte, 1 for true and 0 for false; on reading, any nonzero byte
        // counts as true.
        this.read_status = in.readByte() != 0;
        this.task_id = in.readString();
        this.group_id = in.readString();
        this.groupType = in.readInt();
        this.unread_num = in.readInt();
        this.version = in.readInt();

       this.isAssistant = in.readByte() != 0;
        // deal_status is the last value, so any new field must be appended after it in both
        // methods.
        this.deal_status = in.readLong();;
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

    public int getUnread_num() {
        return unread_num;
    }

    public void setUnread_num(int unread_num) {
        this.unread_num = unread_num;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isAssistant() {
        return isAssistant;
    }

    public void setAssistant(boolean assistant) {
        isAssistant = assistant;
    }


    public long getDeal_status() {
        return deal_status;
    }

    public void setDeal_status(long deal_status) {
        this.deal_status = deal_status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing starts with the sender and receiver ids, not cli_msgid, so the parcel layout
        // does not follow the order in which the fields are declared.
        dest.writeString(this.from_cid);
        dest.writeString(this.from_uid);
        dest.writeString(this.to_cid);
        dest.writeString(this.to_uid);
        dest.writeString(this.cli_msgid);

        dest.writeString(this.ser_msgid);
        dest.writeString(this.next_id);
        dest.writeLong(this.cli_msg_status);
        dest.writeString(this.msg);
        dest.writeLong(this.msgtime);

        dest.writeInt(this.kind);
        dest.writeInt(this.reminder);
        dest.writeParcelable(this.timereminder, flags);
        dest.writeParcelable(this.msgO, flags);
        dest.writeParcelable(this.msg_type, flags);

        // Produces the one-byte encoding that readFromParcel decodes.
        dest.writeByte((byte) (this.read_status ? 1 : 0));
        dest.writeString(this.task_id);
        dest.writeString(this.group_id);
        dest.writeInt(this.groupType);
        dest.writeInt(this.unread_num);
        dest.writeInt(this.version);
        dest.writeByte((byte) (this.isAssistant ? 1 : 0));
        dest.writeLong(this.deal_status);
    }

    /**
     * Parcelable requires this object; it rebuilds Message instances from a parcel and allocates
     * empty arrays of them.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
