package com.lornevan.enote.notepad.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Tells encrypted pages: their file starts with the encrypted-page header.
 */
public class EncryptHelper {
	static final byte[] HEADER = { 'E', 'N', 'C', '1' };

	public static boolean isEncrypted(String pagePath) {
		if (pagePath == null || !new File(pagePath).isFile()) {
			return false;
		}
		byte[] head = new byte[HEADER.length];
		InputStream in = null;
		try {
			in = new FileInputStream(pagePath);
			return in.read(head) == head.length && Arrays.equals(head, HEADER);
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}
}
