package com.lornevan.enote.notepad.logic.data;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The page files of the open book: "1.enote", "2.enote", ... in its folder, each with its
 * recording folder and analysis text beside it.
 */
public class BookFilesManager {

	/** The number of pages in the open book's folder. */
	public static int calcPageCount() {
		File book = GDef.getBookPath();
		File[] files = book == null ? null : book.listFiles();
		int count = 0;
		if (files != null) {
			for (File file : files) {
				if (PathDef.isPage(file)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Gives the pages, in the order given, the numbers 1, 2, ...: their files (and recordings and
	 * analysis texts) are renamed to match, through temporary names so that none is overwritten.
	 */
	public static void reorderPages(List<PageInfo> order) {
		List<File[]> moved = new ArrayList<File[]>();
		for (int i = 0; i < order.size(); i++) {
			PageInfo page = order.get(i);
			File[] related = relatedFiles(page);
			File[] temp = new File[related.length];
			for (int j = 0; j < related.length; j++) {
				temp[j] = new File(related[j].getParentFile(), ".move" + i + "_" + related[j].getName());
				if (related[j].exists()) {
					related[j].renameTo(temp[j]);
				}
			}
			moved.add(temp);
		}
		for (int i = 0; i < order.size(); i++) {
			PageInfo page = order.get(i);
			File pageFile = new File(page.getPagePath());
			page.moveTo(new File(pageFile.getParentFile(), (i + 1) + PathDef.PAGE_EXT_NAME).getPath(), i + 1);
			File[] target = relatedFiles(page);
			File[] temp = moved.get(i);
			for (int j = 0; j < target.length; j++) {
				if (temp[j].exists()) {
					target[j].getParentFile().mkdirs();
					temp[j].renameTo(target[j]);
				}
			}
		}
	}

	private static File[] relatedFiles(PageInfo page) {
		return new File[] { new File(page.getPagePath()),
				SafeRecordWriter.getRecordFile(page.getPagePath()).getParentFile(),
				AnalysisResultWriter.getResultFile(page) };
	}
}
