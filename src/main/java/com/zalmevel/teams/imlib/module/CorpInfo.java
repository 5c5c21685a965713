/*
 * Mutable bean for a corporation record that crosses process boundaries as a Parcel. Every field
 * has a getter and setter. writeToParcel and readFromParcel move all eight fields in one fixed
 * order that mixes strings with a long (create_tm) and an int (state), so the two methods must
 * change together or every later read misaligns.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class CorpInfo implements Parcelable {

	private String account;
	private String cid;
	private long create_tm;
	private String gcid;
	private String head_pic;
	private String name;
	private int state;
	private String tenant_key;

	public long getCreate_tm() {
		return create_tm;
	}

	public void setCreate_tm(long create_tm) {
		this.create_tm = create_tm;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getGcid() {
		return gcid;
	}

	public void setGcid(String gcid) {
		this.gcid = gcid;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTenant_key() {
		return tenant_key;
	}

	public void setTenant_key(String tenant_key) {
		this.tenant_key = tenant_key;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(account);
		dest.writeString(cid);
		// create_tm is written as a long; reading it with a different width would shift every
		// field after it.
		dest.writeLong(create_tm);
		dest.writeString(gcid);
		dest.writeString(head_pic);
		dest.writeString(name);
		dest.writeInt(state);
		dest.writeString(tenant_key);
	}

	public CorpInfo() {
	}

	/**
	 * Used by CREATOR; it delegates to readFromParcel so both paths share one field order.
	 */
	protected CorpInfo(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {
		account = in.readString();
		cid = in.readString();
		create_tm = in.readLong();
		gcid = in.readString();
		head_pic = in.readString();
		name = in.readString();
		state = in.readInt();
		tenant_key = in.readString();
	}

	/**
	 * Rebuilds instances on the receiving side of a Parcel and sizes arrays for typed-array reads.
	 */
	public static final Creator<CorpInfo> CREATOR = new Creator<CorpInfo>() {
		@Override
		public CorpInfo createFromParcel(Parcel in) {
			return new CorpInfo(in);
		}

		@Override
		public CorpInfo[] newArray(int size) {
			return new CorpInfo[size];
		}
	};
}
