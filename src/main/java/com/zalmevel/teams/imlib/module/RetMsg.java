/*
 * Holds a result pair, an int ret and a string ret_msg, and passes it through an Android Parcel.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class RetMsg implements Parcelable {
	private int ret;
	private String ret_msg;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getRet_msg() {
		return ret_msg;
	}

	public void setRet_msg(String ret_msg) {
		this.ret_msg = ret_msg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// ret is written before ret_msg and readFromParcel reads them in that order. A new
		// instance has ret 0 and ret_msg null.
		dest.writeInt(ret);
		dest.writeString(ret_msg);
	}

	public RetMsg() {
	}
	
	protected RetMsg(Parcel pra){
	    readFromParcel(pra);
	}
	
	public void readFromParcel(Parcel pra){
	    ret = pra.readInt();
	    ret_msg = pra.readString();
	}

	public static final Creator<RetMsg> CREATOR = new Creator<RetMsg>() {
		@Override
		public RetMsg createFromParcel(Parcel source) {
			return new RetMsg(source);
		}

		@Override
		public RetMsg[] newArray(int size) {
			return new RetMsg[size];
		}
	};
}
