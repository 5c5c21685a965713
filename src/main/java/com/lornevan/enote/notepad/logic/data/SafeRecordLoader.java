package com.lornevan.enote.notepad.logic.data;

import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.utils.FileUtils;

import java.io.File;

/**
 * Gives a page's recording as a temporary copy, so that recording again does not touch the kept
 * one until it is saved. A load can be cancelled from another thread.
 */
public class SafeRecordLoader {
	private static SafeRecordLoader instance;
	private volatile boolean cancelled;

	public static synchronized SafeRecordLoader getInstance() {
		if (instance == null) {
			instance = new SafeRecordLoader();
		}
		return instance;
	}

	/**
	 * The temporary copy of the page's recording, or null when the page has none. The password
	 * of an encrypted book is not needed for the recording itself.
	 */
	public File loadRecord(String pagePath, String password) {
		cancelled = false;
		File stored = SafeRecordWriter.getRecordFile(pagePath);
		if (!stored.isFile()) {
			return null;
		}
		File copy = new File(PathDef.TEMP_PATH, "record.amr");
		copy.getParentFile().mkdirs();
		if (cancelled || !FileUtils.copyFile(stored, copy)) {
			return null;
		}
		return copy;
	}

	public void cancel(boolean cancel) {
		cancelled = cancel;
	}
}
