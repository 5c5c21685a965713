/*
 * Every method finds the page's file through getResultFile, so they all agree on one path. Saving
 * writes UTF-8 bytes and returns false on an IOException. Loading sets both the text and the
 * analysis date. A failed or missing load leaves the page as it was.
 */
package com.lornevan.enote.notepad.logic.data;

import android.content.Context;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps a page's analysis text in a file beside the page: "/x/book/p1.enote" keeps it in
 * "/x/book/.analysis/p1.txt".
 */
public class AnalysisResultWriter {

	public static File getResultFile(PageInfo pageInfo) {
		File page = new File(pageInfo.getPagePath());
		String name = page.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name starting with a dot whole: ".enote" gives ".enote.txt".
		// "p1.a.enote" loses only its last extension and gives "p1.a.txt".
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return new File(new File(page.getParentFile(), ".analysis"), name + ".txt");
	}

	public static boolean saveAnalysisResult(Context context, PageInfo pageInfo) {
		File file = getResultFile(pageInfo);
		// The result of mkdirs is not checked; if the folder is missing, FileOutputStream throws
		// and false is returned.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The page must hold a result: a null one throws NullPointerException, which is not an
			// IOException.
			out.write(pageInfo.getAnalysisResult().getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	/** Gives the page the analysis text kept beside it, if any. */
	public static void loadAnalysisResult(PageInfo pageInfo) {
		File file = getResultFile(pageInfo);
		// With no file, the page's text and date stay as they were.
		if (!file.isFile()) {
			return;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// All bytes are gathered in 4096-byte chunks before decoding, so a UTF-8 character
			// split across two chunks still decodes whole.
			while ((len = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, len);
			}
			pageInfo.setAnalysisResult(bytes.toString("UTF-8"));
			// No date is stored in the file: the analysis date is the file's last-modified time.
			pageInfo.setAnalysisDate(new java.util.Date(file.lastModified()));
		} catch (IOException e) {
			e.printStackTrace();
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

	public static void deleteAnalysisResult(PageInfo pageInfo) {
		// The return value of delete is ignored, so a page with no file is not an error.
		getResultFile(pageInfo).delete();
	}
}
