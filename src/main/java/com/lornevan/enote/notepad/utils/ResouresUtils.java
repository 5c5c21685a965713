package com.lornevan.enote.notepad.utils;

import android.content.res.Resources;

/**
 * Reads values kept as strings in the resources.
 */
public class ResouresUtils {

	/** The string resource as a number, or defValue when it is none. */
	public static float getFloat(Resources res, int resId, float defValue) {
		try {
			return Float.parseFloat(res.getString(resId).trim());
		} catch (Resources.NotFoundException e) {
			return defValue;
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}
