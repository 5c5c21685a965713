package com.lornevan.enote.notepad.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static String dateToString(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** The date the text gives in that pattern, or null when it does not parse. */
	public static Date stringToDate(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
