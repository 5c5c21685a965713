/*
 * Pairs a group with its message list for transfer as one Parcel. The group is written with
 * writeParcelable and the messages as a typed list. readFromParcel reads them back in that order,
 * using the Group class loader and Message.CREATOR.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GroupChat implements Parcelable {
	private Group group;
	private ArrayList<Message> messageList;

	public GroupChat(Group group, ArrayList<Message> messageList) {
		this.group = group;
		this.messageList = messageList;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public ArrayList<Message> getMessageList() {
		return messageList;
	}

	public void setMessageList(ArrayList<Message> messageList) {
		this.messageList = messageList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(group, flags);
		// A null list is written as a -1 count, and createTypedArrayList reads it back as null,
		// not as an empty list.
		dest.writeTypedList(messageList);
	}

	protected GroupChat(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel in) {
		group = in.readParcelable(Group.class.getClassLoader());
		messageList = in.createTypedArrayList(Message.CREATOR);
	}

	public static final Creator<GroupChat> CREATOR = new Creator<GroupChat>() {
		@Override
		public GroupChat createFromParcel(Parcel in) {
			return new GroupChat(in);
		}

		@Override
		public GroupChat[] newArray(int size) {
			return new GroupChat[size];
		}
	};
}
