/*
 * Holds a message record (ids, sender details, time, an rcon string and an Aus list) and copies it
 * through an Android Parcel. writeToParcel and the protected Parcel constructor handle the same
 * eight fields in the same order, and CREATOR is the only route from a parcel to an instance.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * @Expose id 消息id
 * @Expose f 发送方id
 * @Expose t 接收方id
 * @Expose time 消息发送的时间戳
 * @Expose fname 发送方名称
 * @Expose fuser 发送方用户信息
 */
public class Rmsg  implements Parcelable {
	private String id;
	private String f;
    private String t;
    private long time;
    private String fname;
    private User fuser;
    private String rcon;
    private ArrayList<Aus> aus;

    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getF() {
		return f;
	}

	public void setF(String f) {
		this.f = f;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}


	public User getFuser() {
		return fuser;
	}

	public void setFuser(User fuser) {
		this.fuser = fuser;
	}

	public String getRcon() {
		return rcon;
	}

	public void setRcon(String rcon) {
		this.rcon = rcon;
	}

	public ArrayList<Aus> getAus() {
		return aus;
	}

	public void setAus(ArrayList<Aus> aus) {
		this.aus = aus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(f);
		dest.writeString(t);
		dest.writeLong(time);
		dest.writeString(fname);
		// writeParcelable records the User's class name so the reader can find its CREATOR; a null
		// fuser is written and read as null.
		dest.writeParcelable(fuser, flags);
		dest.writeString(rcon);
		// A null list is written as a count of -1 and comes back null; an empty list comes back
		// empty.
		dest.writeTypedList(aus);
	}

	public Rmsg() {
	}
	
	/**
	 * Reads fields inline, with no separate readFromParcel, so unparcelling always creates a new
	 * object. The read order must stay in step with writeToParcel.
	 */
	protected Rmsg(Parcel pra){
		id = pra.readString();
		f = pra.readString();
		t = pra.readString();
		time = pra.readLong();
		fname = pra.readString();
		fuser = pra.readParcelable(User.class.getClassLoader());
		rcon = pra.readString();
	    aus = pra.createTypedArrayList(Aus.CREATOR);
	}

	public static final Creator<Rmsg> CREATOR = new Creator<Rmsg>() {
		@Override
		public Rmsg createFromParcel(Parcel source) {
			return new Rmsg(source);
		}

		@Override
		public Rmsg[] newArray(int size) {
			return new Rmsg[size];
		}
	};
}
