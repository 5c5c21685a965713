/*
 * Error code and message pair passed back across processes. A code of 0 means no error and is the
 * default state; toString then prints only " no error." and ignores any message. The predefined
 * constants all share code -1008, so they can be told apart only by message text or by reference.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorMsg implements Parcelable {

	private int errorCode = 0;
	private String errorMsg = "";

	/**
	 * Each constant is one shared mutable instance, so the public setters would change it for
	 * every holder.
	 */
	public static final ErrorMsg PARAM_ERROR_MSG = new ErrorMsg(-1008,
			"参数错误");
	public static final ErrorMsg NEED_LOGIN = new ErrorMsg(-1008,
			"未登录");
	public static final ErrorMsg IPC_DISCONNECT = new ErrorMsg(-1008,
			"IPC 断开");
	public static final ErrorMsg MSG_SEND_FAIL = new ErrorMsg(-1008,
			"消息发送失败");
	public static final ErrorMsg FILE_UPLOAD_ERROR = new ErrorMsg(-1008,
			"文件上传异常");
	public static final ErrorMsg FILE_UPLOAD_RETURN_ERROR = new ErrorMsg(-1008,
			"文件上传结果异常");
	public static final ErrorMsg JSON_EXCEPTION = new ErrorMsg(-1008,
			"Json 解析异常");
	public static final ErrorMsg NEED_ETEAMS_ID = new ErrorMsg(-1008,
			"需要 eteams 登陆");
	public static final ErrorMsg SYNC_USER_INFO_ERROR = new ErrorMsg(-1008,
			"无法获取用户信息");
	public static final ErrorMsg FILE_NOT_EXISTS = new ErrorMsg(-1008,
			"文件不存在");

	public ErrorMsg() {

	}

	public ErrorMsg(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	/**
	 * The order, code then message, must match writeToParcel. A null message round-trips as null.
	 */
	protected ErrorMsg(Parcel in) {
		errorCode = in.readInt();
		errorMsg = in.readString();
	}

	public void readFromParcel(Parcel in) {
		errorCode = in.readInt();
		errorMsg = in.readString();
	}

	public static final Creator<ErrorMsg> CREATOR = new Creator<ErrorMsg>() {
		@Override
		public ErrorMsg createFromParcel(Parcel in) {
			return new ErrorMsg(in);
		}

		@Override
		public ErrorMsg[] newArray(int size) {
			return new ErrorMsg[size];
		}
	};

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(errorCode);
		dest.writeString(errorMsg);
	}

	@Override
	public String toString() {
		if (errorCode == 0) {
			return " no error.";
		}
		// For example, code -1008 with message "x" prints "error! code: -1008, msg: x".
		return "error! code: " + errorCode + ", msg: " + errorMsg;
	}
}
