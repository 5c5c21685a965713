package com.megvii.livenesslib.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Helpers of the liveness screen: session names and the detection model. */
public class ConUtil {
	public static String getFormatterTime(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
	}

	/** The detection model shipped as the raw resource "livenessmodel", Base64; null when it is not shipped. */
	public static String readModel(Context context) {
		int id = context.getResources().getIdentifier("livenessmodel", "raw", context.getPackageName());
		if (id == 0) {
			return null;
		}
		try {
			InputStream in = context.getResources().openRawResource(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}
}
