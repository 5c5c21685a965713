package com.dalvavex.szt.util;

import android.util.Base64;

/** Photos as Base64 text, the form in which they are sent and received. */
public class Base64ImgUtil {
	public static String GetImageStr(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** The image bytes of a Base64 text; null when there is none. */
	public static byte[] GenerateImageByte(String imgStr) {
		if (imgStr == null) {
			return null;
		}
		return Base64.decode(imgStr, Base64.DEFAULT);
	}
}
