/*
 * Parcelable record of a session's do-not-disturb settings, whose identity depends on
 * session_type. equals compares two sessions only when their session_type matches, then picks the
 * key by type: user cid and uid for 1, a non-empty group_id for 2 and 7, and the group number for
 * 4. Types 3 and 100 have no key, so any two such sessions match. Any other type compares unequal.
 * hashCode folds in the same keys, so equal objects hash alike.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DisturbSession implements Parcelable {

	public static final Creator<DisturbSession> CREATOR = new Creator<DisturbSession>() {
		@Override
		public DisturbSession createFromParcel(Parcel in) {
			return new DisturbSession(in);
		}

		@Override
		public DisturbSession[] newArray(int size) {
			return new DisturbSession[size];
		}
	};
	private long end_time;
	private long start_time;
	private long group;
	private long type;
	private long update_tm;

	private int session_type;

	private int reminder = 0;

	private User user;
	private String group_id;

	public DisturbSession() {

	}

	protected DisturbSession(Parcel in) {
		readFromParcel(in);
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getGroup() {
		return group;
	}

	public void setGroup(long group) {
		this.group = group;
	}

	public long getType() {
		return type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public long getUpdate_tm() {
		return update_tm;
	}

	public void setUpdate_tm(long update_tm) {
		this.update_tm = update_tm;
	}

	public int getSession_type() {
		return session_type;
	}

	public void setSession_type(int session_type) {
		this.session_type = session_type;
	}

	public int getReminder() {
		return reminder;
	}

	public void setReminder(int reminder) {
		this.reminder = reminder;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (null == o) {
			return false;
		}

		if (o instanceof DisturbSession) {
			DisturbSession session = (DisturbSession) o;
			if (session.getSession_type() == getSession_type()) {
				switch (getSession_type()) {
				case 1:
					// Both users must be non-null. If either is missing, the sessions differ even
					// when every other field matches.
					if (session.getUser() != null && getUser() != null
							&& session.getUser().getCid().equals(getUser().getCid())
							&& session.getUser().getUid().equals(getUser().getUid())) {
						return true;
					} else {
						return false;
					}
				case 2:
				case 7: {
					// A null or empty group_id on either side makes the sessions unequal, so two
					// group sessions without ids never match.
					if (!TextUtils.isEmpty(session.getGroup_id()) && !TextUtils.isEmpty(getGroup_id())
							&& session.getGroup_id().equals(getGroup_id()))
						return true;
					else
						return false;
				}
				case 3:
				case 100:
					return true;
				case 4:
					if (session.getGroup() == getGroup()) {
						return true;
					} else {
						return false;
					}
				default:
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Starts from session_type and folds in each key with multiplier 31. For type 3 or 100 the
		// hash is the type itself, which matches equals treating all such sessions as one.
		int result = session_type;
		switch (session_type) {
		case 1:
			if (user != null) {
				result = 31 * result + hashOf(user.getCid());
				result = 31 * result + hashOf(user.getUid());
			}
			break;
		case 2:
		case 7:
			result = 31 * result + hashOf(group_id);
			break;
		case 4:
			// Folds the 64-bit group into an int the way Long.hashCode does: group 5 gives 5, so
			// type 4 yields 31 * 4 + 5 = 129.
			result = 31 * result + (int) (group ^ (group >>> 32));
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Returns 0 for null, so a user with a missing cid or uid still hashes.
	 */
	private static int hashOf(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(end_time);
		dest.writeLong(start_time);
		dest.writeLong(group);
		dest.writeLong(type);
		dest.writeLong(update_tm);
		dest.writeInt(session_type);
		dest.writeInt(reminder);
		// writeParcelable stores the user's class name before its data, or a null marker;
		// readFromParcel resolves it with User's class loader.
		dest.writeParcelable(user, flags);
		dest.writeString(group_id);
	}

	public void readFromParcel(Parcel in) {
		end_time = in.readLong();
		start_time = in.readLong();
		group = in.readLong();
		type = in.readLong();
		update_tm = in.readLong();
		session_type = in.readInt();
		reminder = in.readInt();
		user = in.readParcelable(User.class.getClassLoader());
		group_id = in.readString();
	}
}
