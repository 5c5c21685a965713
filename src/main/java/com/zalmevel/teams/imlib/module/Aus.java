/*
 * Parcelable holder of four strings that cross process boundaries. writeToParcel and
 * readFromParcel both use the order id, cid, nm, t, so the two methods must change together.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class Aus implements Parcelable {
	/**
	 * The no-argument constructor keeps this "1"; the Parcel constructor overwrites it with
	 * whatever was written, including null.
	 */
	private String t = "1";
	private String id;
	private String nm;
	private String cid;

	public Aus() {

	}

	public Aus(String id, String cid, String nm, String t) {
		super();
		this.id = id;
		this.cid = cid;
		this.nm = nm;
		this.t = t;
	}

	/**
	 * Leaves cid null and sets t to "1", the same as the field default.
	 */
	public Aus(String id, String nm) {
		super();
		this.id = id;
		this.nm = nm;
		this.t = "1";
	}

	public Aus(String id, String nm, String t) {
		super();
		this.id = id;
		this.nm = nm;
		this.t = t;
	}

	protected Aus(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {
		id = in.readString();
		cid = in.readString();
		nm = in.readString();
		t = in.readString();
	}

	public static final Creator<Aus> CREATOR = new Creator<Aus>() {
		@Override
		public Aus createFromParcel(Parcel in) {
			return new Aus(in);
		}

		@Override
		public Aus[] newArray(int size) {
			return new Aus[size];
		}
	};

	public String getId() {
		return id;
	}

	public String getCid() {
		return cid;
	}

	public String getNm() {
		return nm;
	}

	public String getT() {
		return t;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(cid);
		dest.writeString(nm);
		dest.writeString(t);
	}

}
