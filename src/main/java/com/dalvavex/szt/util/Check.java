package com.dalvavex.szt.util;

/** Value checks. */
public class Check {
	/** true for null, "" and "null". */
	public static boolean IsStringNULL(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}
}
