/*
 * Lists the numeric message type codes used in message bodies and maps a code to a localized label
 * taken from the client context. Codes without a label branch, such as 9, 10 and 14, fall through
 * to the default string.
 */
package com.zalmevel.teams.imlib.common;

import android.content.Context;

import com.zalmevel.teams.imlib.R;
import com.zalmevel.teams.imlib.TalriLiaClient;

class MsgTypeS {

	public static int txt = 1;
	public static int img = 2;
	public static int txt_img = 6;
	public static int voice = 3;
	public static int file = 4;
	public static int location = 5;
	public static int media = 7;
	public static int entity = 8;
	public static int shake = 11;
	public static int internation = 9;
	public static int revoke = 10;
	public static int notification = 14;

	/**
	 * Compares the code against the current field values one by one, in order, and falls back to
	 * the default label when none match.
	 */
	public static String getTypeString(int type) {

		Context context = TalriLiaClient.getContext();

		if (type == txt) {
			return context.getString(R.string.et_msg_type_txt);
		} else if (type == img) {
			return context.getString(R.string.et_msg_type_pic);
		} else if (type == txt_img) {
			return context.getString(R.string.et_msg_type_pic_text);
		} else if (type == voice) {
			return context.getString(R.string.et_msg_type_voice);
		} else if (type == file) {
			return context.getString(R.string.et_msg_type_file);
		} else if (type == location) {
			return context.getString(R.string.et_msg_type_location);
		} else if (type == media) {
			return context.getString(R.string.et_msg_type_media);
		} else if (type == entity) {
			return context.getString(R.string.et_msg_type_entity);
		} else if (type == shake) {
			return context.getString(R.string.et_msg_type_shake);
		}
		return context.getString(R.string.et_msg_default);
	}

}
