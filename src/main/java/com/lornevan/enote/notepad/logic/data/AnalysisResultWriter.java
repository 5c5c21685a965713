package com.lornevan.enote.notepad.logic.data;

import android.content.Context;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return new File(new File(page.getParentFile(), ".analysis"), name + ".txt");
	}

	public static boolean saveAnalysisResult(Context context, PageInfo pageInfo) {
		File file = getResultFile(pageInfo);
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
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

	public static void deleteAnalysisResult(PageInfo pageInfo) {
		getResultFile(pageInfo).delete();
	}
}
