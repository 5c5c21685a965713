/*
 * Parcelable group record with a local membership flag and bit masks that name its fields.
 * Equality and hashing use only group_id, so the id-only constructors build keys that match fully
 * loaded groups in sets and maps, and two groups with null ids are equal. writeToParcel and
 * readFromParcel move all twenty fields in one fixed order that differs from declaration order.
 * The MASK_ constants give eleven items one bit each and OR them into MASK_GROUP_INFO_FIELD.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class Group implements Parcelable {
	private String announce;
	private String name;
	private String group_id;
	private int display;
	private int msg_setting;
	private int role;
	private int destroy_time;
	private int create_time;
	private String host_cid;
	private String host_uid;
	private int last_time;
	private int state;
	private int type;
	private int count;
	private String msgid;
	private String avatar;
	/**
	 * 本地使用，1=有效的
	 */
	private int ret = 1;

	/**
	 * Leaves every field at its default: ret is 1 and group_id is null.
	 */
	public Group() {

	}

	/**
	 * Runs readFromParcel, so a parceled instance takes ret from the sender rather than the field
	 * default.
	 */
	protected Group(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Sets only the id. Because equals and hashCode read only group_id, this is enough to look up
	 * a stored group.
	 */
	public Group(String gid) {
		this.group_id = gid;
	}

	public Group(String gid, int type) {
		this.group_id = gid;
		this.type = type;
	}

	public int getUser_num() {
		return user_num;
	}

	public void setUser_num(int user_num) {
		this.user_num = user_num;
	}

	/**
	 * Declared after the accessors but still parceled, between avatar and module.
	 */
	private int user_num;
	private String module;
	private String task_id;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	/**
	 * @return ret 为 1 时返回 true
	 */
	public boolean isGroupMember() {
		if (this.ret == 1) {
			return true;
		} else {
			return false;
		}
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAnnounce() {
		return announce;
	}

	public String getName() {
		return name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public int getDisplay() {
		return display;
	}

	public int getMsg_setting() {
		return msg_setting;
	}

	public void setMsg_setting(int msg_setting) {
		this.msg_setting = msg_setting;
	}

	public int getRole() {
		return role;
	}

	public int getDestroy_time() {
		return destroy_time;
	}

	public int getCreate_time() {
		return create_time;
	}

	public String getHost_cid() {
		return host_cid;
	}

	public void setHost_cid(String host_cid) {
		this.host_cid = host_cid;
	}

	public String getHost_uid() {
		return host_uid;
	}

	public void setHost_uid(String host_uid) {
		this.host_uid = host_uid;
	}

	public int getLast_time() {
		return last_time;
	}

	public int getState() {
		return state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAnnounce(String announce) {
		this.announce = announce;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getTask_id() {
		return task_id;
	}

	public void setTask_id(String task_id) {
		this.task_id = task_id;
	}

	@Override
	public boolean equals(Object o) {
		if (null == o) {
			return false;
		}

		if (o instanceof Group) {
			String otherId = ((Group) o).getGroup_id();
			// Handles null on both sides: a null id equals only another null id.
			return otherId == null ? getGroup_id() == null : otherId.equals(getGroup_id());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals: 0 for a null id, otherwise the id string's hash.
		return group_id == null ? 0 : group_id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(announce);
		dest.writeString(name);
		dest.writeString(group_id);
		dest.writeInt(display);
		dest.writeInt(msg_setting);
		dest.writeInt(role);
		dest.writeInt(destroy_time);
		dest.writeInt(create_time);
		dest.writeString(host_cid);
		dest.writeString(host_uid);
		dest.writeInt(last_time);
		dest.writeInt(state);
		dest.writeInt(type);
		// msgid comes before count here, the reverse of declaration order; readFromParcel must
		// keep the same sequence.
		dest.writeString(msgid);
		dest.writeInt(count);
		dest.writeInt(ret);
		dest.writeString(avatar);
		dest.writeInt(user_num);
		dest.writeString(module);
		dest.writeString(task_id);
	}

	public void readFromParcel(Parcel in) {
		announce = in.readString();
		name = in.readString();
		group_id = in.readString();
		display = in.readInt();
		msg_setting = in.readInt();
		role = in.readInt();
		destroy_time = in.readInt();
		create_time = in.readInt();
		host_cid = in.readString();
		host_uid = in.readString();
		last_time = in.readInt();
		state = in.readInt();
		type = in.readInt();
		msgid = in.readString();
		count = in.readInt();
		ret = in.readInt();
		avatar = in.readString();
		user_num = in.readInt();
		module = in.readString();
		task_id = in.readString();
	}

	/**
	 * Rebuilds a Group on the receiving side; newArray supports typed-array reads such as
	 * createTypedArrayList.
	 */
	public static final Creator<Group> CREATOR = new Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel in) {
			return new Group(in);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};

	/**
	 * Each mask is a distinct bit, so masks combine with | and are tested with &. Together they
	 * form MASK_GROUP_INFO_FIELD = 0x07FF, the low eleven bits. For example, MASK_GROUP_NAME |
	 * MASK_GROUP_TYPE is 0x0022, and (mask & MASK_GROUP_TYPE) != 0 checks for type.
	 */
	public static final int MASK_GROUP_ID = 0x0001;
	public static final int MASK_GROUP_NAME = 0x0002;
	public static final int MASK_GROUP_ANNOUNCE = 0x0004;
	public static final int MASK_GROUP_CREATE_TIME = 0x0008;
	public static final int MASK_GROUP_DESTROY_TIME = 0x0010;
	public static final int MASK_GROUP_TYPE = 0x0020;
	public static final int MASK_GROUP_STATE = 0x0040;
	public static final int MASK_GROUP_HOST_CID = 0x0080;
	public static final int MASK_GROUP_HOST_UID = 0x0100;
	public static final int MASK_GROUP_LAST_TIME = 0x0200;
	public static final int MASK_GROUP_USER_LIST_UC = 0x0400;

	/** 群组相关信息的掩码 */
	public static final int MASK_GROUP_INFO_FIELD = MASK_GROUP_ID | MASK_GROUP_NAME | MASK_GROUP_ANNOUNCE
			| MASK_GROUP_CREATE_TIME | MASK_GROUP_DESTROY_TIME | MASK_GROUP_TYPE | MASK_GROUP_STATE
			| MASK_GROUP_HOST_CID | MASK_GROUP_HOST_UID | MASK_GROUP_LAST_TIME | MASK_GROUP_USER_LIST_UC;
}
