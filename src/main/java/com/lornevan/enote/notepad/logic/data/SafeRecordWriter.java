package com.lornevan.enote.notepad.logic.data;

import android.content.Context;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.FileUtils;

import java.io.File;

/**
 * Keeps a page's recording beside the page: "/x/book/p1.enote" keeps it in
 * "/x/book/.recorder/p1/record.amr".
 */
public class SafeRecordWriter {

	public static File getRecordFile(String pagePath) {
		File page = new File(pagePath);
		String name = page.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return new File(new File(new File(page.getParentFile(), ".recorder"), name), "record.amr");
	}

	/** Copies the recording to the page's record file; false when it could not. */
	public static boolean saveRecord(Context context, PageInfo pageInfo, String recordPath) {
		File from = new File(recordPath);
		File to = getRecordFile(pageInfo.getPagePath());
		if (!from.isFile()) {
			return false;
		}
		if (from.getAbsoluteFile().equals(to.getAbsoluteFile())) {
			return true;
		}
		to.getParentFile().mkdirs();
		return FileUtils.copyFile(from, to);
	}

	/** Deletes the page's recording; true when the page has none left. */
	public static boolean deleteRecord(PageInfo pageInfo) {
		File file = getRecordFile(pageInfo.getPagePath());
		return !file.exists() || file.delete();
	}
}
