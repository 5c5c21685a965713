/*
 * Read-only record of nine device and login values received over a Parcel. There are no setters,
 * so fields are set only by the Parcel constructor or readFromParcel. A default-constructed
 * instance holds zeros and a null token.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class DevInfo implements Parcelable {

	private int dev;
	private int status;
	private int condid;
	private int active_time;
	private int loginseq;
	private int logintime;
	private int client_version;
	private long client_ip;
	private String token;

	public DevInfo() {

	}

	/**
	 * Repeats readFromParcel's reads instead of calling it, so a field added to writeToParcel must
	 * be read in both places at the same position.
	 */
	protected DevInfo(Parcel in) {
		dev = in.readInt();
		status = in.readInt();
		condid = in.readInt();
		active_time = in.readInt();
		loginseq = in.readInt();
		logintime = in.readInt();
		client_version = in.readInt();
		// client_ip is the only long among the numbers and sits between client_version and token
		// in every pass.
		client_ip = in.readLong();
		token = in.readString();
	}

	public void readFromParcel(Parcel in) {
		dev = in.readInt();
		status = in.readInt();
		condid = in.readInt();
		active_time = in.readInt();
		loginseq = in.readInt();
		logintime = in.readInt();
		client_version = in.readInt();
		client_ip = in.readLong();
		token = in.readString();
	}

	/**
	 * Parcel readers use this to rebuild a DevInfo through the Parcel constructor.
	 */
	public static final Creator<DevInfo> CREATOR = new Creator<DevInfo>() {
		@Override
		public DevInfo createFromParcel(Parcel in) {
			return new DevInfo(in);
		}

		@Override
		public DevInfo[] newArray(int size) {
			return new DevInfo[size];
		}
	};

	public int getDev() {
		return dev;
	}

	public int getStatus() {
		return status;
	}

	public int getCondid() {
		return condid;
	}

	public int getActive_time() {
		return active_time;
	}

	public int getLoginseq() {
		return loginseq;
	}

	public int getLogintime() {
		return logintime;
	}

	public int getClient_version() {
		return client_version;
	}

	public long getClient_ip() {
		return client_ip;
	}

	public String getToken() {
		return token;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dev);
		dest.writeInt(status);
		dest.writeInt(condid);
		dest.writeInt(active_time);
		dest.writeInt(loginseq);
		dest.writeInt(logintime);
		dest.writeInt(client_version);
		dest.writeLong(client_ip);
		dest.writeString(token);
	}

}
