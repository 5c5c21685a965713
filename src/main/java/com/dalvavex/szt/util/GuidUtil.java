/*
 * Each call gives a new random UUID as 36-character hyphenated text.
 */
package com.dalvavex.szt.util;

import java.util.UUID;

/** Task ids. */
public class GuidUtil {
	public static String CreateGuid() {
		return UUID.randomUUID().toString();
	}
}
