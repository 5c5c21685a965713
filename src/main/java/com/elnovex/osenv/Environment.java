package com.elnovex.osenv;

import java.io.File;

/**
 * The device's storage folders: external storage and the documents folder below it.
 */
public class Environment {
	public static final File MY_DOC = new File(getExternalStorageDirectory(), "mydoc");

	public static File getExternalStorageDirectory() {
		return android.os.Environment.getExternalStorageDirectory();
	}
}
