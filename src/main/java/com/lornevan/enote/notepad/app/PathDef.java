/*
 * Maps the visible note trees under external storage to a parallel data tree under appfiles, where
 * each page's index, XML index and thumbnail live. Pages under SCAN_ROOT_FOLDER map to
 * DATA_FOLDER, and pages under MEETING_FOLDER map to METTING_DATA_FOLDER, by keeping the relative
 * path and swapping the extension. The reverse methods go back from a data file or folder to the
 * page or book folder. The index, XML-index and thumbnail lookups create the target's parent
 * folder as a side effect. Paths outside both roots give null in the methods that test for them.
 */
package com.lornevan.enote.notepad.app;

import com.lornevan.enote.notepad.utils.FileUtils;
import com.elnovex.osenv.Environment;

import java.io.File;

public class PathDef {
	/**
	 * Every path constant below is built from this value when the class loads.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	public static final String MYDOC_STORAGE = SDCARD + "/notes";

	public static final String SDCARD_APPFILES = SDCARD + "/appfiles";

	public static final String BOOK_INFO = ".bookinfo";

	public static final String PAGE_EXT_NAME = ".enote";
	public static final String INDEX_EXT_NAME = ".idx";
	public static final String INDEX_XML_EXT_NAME = ".idxml";


	public static final String THUMB_EXT_NAME = ".thumb";

	public static final String PIC_EXT_NAME = ".pdf";
	public static final String PDF_EXT_NAME = ".pdf";
	/**
	 * Ends with "/", so cutting this prefix leaves a relative path with no leading separator. It
	 * is not final, but constants built from it keep the value they had when the class loaded.
	 */
	public static String SCAN_ROOT_FOLDER = MYDOC_STORAGE + "/记事本/";

	public static final String DATA_FOLDER = SDCARD_APPFILES
			+ "/com.lornevan.enote.notepad/";
	public static final String METTING_DATA_FOLDER = SDCARD_APPFILES
			+ "/com.elnovex.enote.meeting/";
    public static final String BOOK_SORT_FILE = SDCARD_APPFILES + "/com.elnovex.enote.entry/shared_prefsp";
	public static final String SOURCE_FILE_PATH = SDCARD_APPFILES
			+ "/sharedir/";
	public static final String IMAGE_FILE_PATH = SDCARD_APPFILES
			+ "/sharedir/word/media/";
	public static final String RELXML_FILE_PATH1 = SDCARD_APPFILES
			+ "/sharedir/word/_rels/";
	public static final String SOURCE_FILE_PATH1 = SDCARD_APPFILES
			+ "/sharedir/word/";
	public static final String REL_XML_PATH = SDCARD_APPFILES
			+ "/sharedir/word/document.xml";
	public static final String PHOTO_IMAGE_PATH = MYDOC_STORAGE
			+ "/.insert_temp/camera";
	public static final String INSERT_IMAGE_FILE = MYDOC_STORAGE
			+ "/.insert_temp/crop_file";

	public static final String TEMP_PATH = SDCARD_APPFILES + "/.etemp";

	public static final String RECORDING_PATH = SDCARD_APPFILES
			+ "/.record/recording";

	public static final String MEETING_FOLDER = MYDOC_STORAGE + "/会议本";

	/**
	 * Takes SCAN_ROOT_FOLDER's value when the class loads; later changes to that field do not
	 * reach it.
	 */
	public static String STORAGE_PATH = SCAN_ROOT_FOLDER;
	public static String GENERATE_DIR = "/autogenerate";
	public static String GENERATE_PDF = "/pdf";
	public static String GENERATE_PIC = "/pic";

	public static final String SHARE_PATH = MYDOC_STORAGE + File.separator
			+ ".share_temp" + File.separator;

	public static boolean isPage(File file) {
		// Missing files and directories are never pages.
		if (!file.exists() || file.isDirectory())
			return false;
		String name = file.getName();
		return name.endsWith(PAGE_EXT_NAME);
	}

	public static boolean isData(File file) {
		// Unlike isPage, existence is not checked; only the name's ending is tested.
		if (file.isDirectory()) {
			return false;
		}
		String name = file.getName();
		return name.endsWith(INDEX_XML_EXT_NAME)
				|| name.endsWith(INDEX_EXT_NAME)
				|| name.endsWith(THUMB_EXT_NAME);
	}

	/**
	 * Example: SCAN_ROOT_FOLDER + "book/p1.enote" gives relative path "book/p1.idx", then
	 * DATA_FOLDER/book/p1.idx, and creates DATA_FOLDER/book if missing. The roots are matched with
	 * contains, but the prefix is cut by length, so the root must start the path.
	 */
	public static File getRelatedIndexFile(File pageFile) {
		String pageFilePath = pageFile.getAbsolutePath();
		int index = pageFilePath.lastIndexOf(".");
		String relativePath;
		File indexFile;
		if (pageFilePath.contains(SCAN_ROOT_FOLDER)) {

			relativePath = pageFilePath.substring(SCAN_ROOT_FOLDER.length(),
					index) + INDEX_EXT_NAME;
		} else if (pageFilePath.contains(MEETING_FOLDER)) {
			relativePath = pageFilePath.substring(MEETING_FOLDER.length(),
					index) + INDEX_EXT_NAME;
			indexFile = new File(METTING_DATA_FOLDER, relativePath);
			File dirs = indexFile.getParentFile();
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
			return indexFile;
		} else {
			return null;
		}
		indexFile = new File(DATA_FOLDER, relativePath);

		File dirs = indexFile.getParentFile();
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		return indexFile;
	}

	/**
	 * Same mapping as getRelatedIndexFile, but with the ".idxml" extension.
	 */
	public static File getRelatedIndexXmlFile(File pageFile) {
		String pageFilePath = pageFile.getAbsolutePath();
		int index = pageFilePath.lastIndexOf(".");
		String relativePath;
		File indexFile;
		if (pageFilePath.contains(SCAN_ROOT_FOLDER)) {

			relativePath = pageFilePath.substring(SCAN_ROOT_FOLDER.length(),
					index) + INDEX_XML_EXT_NAME;
		} else if (pageFilePath.contains(MEETING_FOLDER)) {
			relativePath = pageFilePath.substring(MEETING_FOLDER.length(),
					index) + INDEX_XML_EXT_NAME;
			indexFile = new File(METTING_DATA_FOLDER, relativePath);
			File dirs = indexFile.getParentFile();
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
			return indexFile;
		} else {
			return null;
		}
		indexFile = new File(DATA_FOLDER, relativePath);

		File dirs = indexFile.getParentFile();
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		return indexFile;
	}

	public static File getRelatedThumbFile(File pageFile) {
		String pageFilePath = pageFile.getAbsolutePath();
		int index = pageFilePath.lastIndexOf(".");
		// Only SCAN_ROOT_FOLDER is handled here; the path's start is cut without checking that it
		// is under that root.
		String relativePath = pageFilePath.substring(SCAN_ROOT_FOLDER.length(),
				index) + THUMB_EXT_NAME;
		File thumbnailFile = new File(DATA_FOLDER, relativePath);

		File dirs = thumbnailFile.getParentFile();
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		return thumbnailFile;
	}

	/**
	 * For src ".../book/p1.enote", files are read from ".../book/.recorder/p1" and each is copied
	 * by name into the matching ".recorder" folder beside desc. The name part keeps its leading
	 * "/".
	 */
	public static void CopyRelatedRecordFile(File src, File desc) {
		String src_str = src.getAbsolutePath();
		int src_index = src_str.lastIndexOf("/");
		String src_path = src_str.substring(0, src_index);
		String src_name = src_str.substring(src_index,
				src_str.lastIndexOf("."));
		String src_duplicate = src_path + "/.recorder" + src_name;
		File from = new File(src_duplicate);
		File[] audioFiles = from.listFiles();
		String dest_str = desc.getAbsolutePath();
		int dest_index = dest_str.lastIndexOf("/");
		String dest_path = dest_str.substring(0, dest_index);
		String dest_name = dest_str.substring(dest_index,
				dest_str.lastIndexOf("."));
		// A missing or unreadable recorder folder makes listFiles return null, so nothing is
		// copied.
		if (audioFiles == null) {
			return;
		}
		for (int j = 0; j < audioFiles.length; j++) {
			String duplicate = audioFiles[j].getAbsolutePath();
			File to_folder = new File(dest_path + "/.recorder" + dest_name +
	                duplicate.substring(duplicate.lastIndexOf("/"), duplicate.length()));
			File dirs = to_folder.getParentFile();
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
			FileUtils.copyFile(audioFiles[j], to_folder);
		}
	}

	/**
	 * Gives the data folder matching a book folder; unlike the file lookups, it creates no
	 * folders.
	 */
	public static File getBookDataFolder(File bookFolder) {
		File dataFolder;
		String bookFolderPath = bookFolder.getAbsolutePath();
		String relativePath;
		if (bookFolderPath.contains(SCAN_ROOT_FOLDER)) {
			relativePath = bookFolderPath.substring(SCAN_ROOT_FOLDER.length());
			dataFolder = new File(DATA_FOLDER, relativePath);
			return dataFolder;
		} else if (bookFolderPath.contains(MEETING_FOLDER)) {
			relativePath = bookFolderPath.substring(MEETING_FOLDER.length());
			dataFolder = new File(METTING_DATA_FOLDER, relativePath);
			return dataFolder;
		} else {
			return null;
		}
	}

	/**
	 * Reverse of getRelatedIndexFile: DATA_FOLDER + "book/p1.idx" gives
	 * SCAN_ROOT_FOLDER/book/p1.enote, and any extension is replaced.
	 */
	public static File getReallyPageFile(File dataFile) {
		File reallyPageFile;
		String dataFilePath = dataFile.getAbsolutePath();
		int index = dataFilePath.lastIndexOf(".");
		String relativePath;
		if (dataFilePath.contains(DATA_FOLDER)) {
			relativePath = dataFilePath.substring(DATA_FOLDER.length(), index)
					+ PAGE_EXT_NAME;
			reallyPageFile = new File(SCAN_ROOT_FOLDER, relativePath);
		} else if (dataFilePath.contains(METTING_DATA_FOLDER)) {
			relativePath = dataFilePath.substring(
					METTING_DATA_FOLDER.length(), index)
					+ PAGE_EXT_NAME;
			reallyPageFile = new File(MEETING_FOLDER, relativePath);
		} else {
			return null;
		}

		return reallyPageFile;
	}

	/**
	 * Reverse of getBookDataFolder for folders; no extension is involved.
	 */
	public static File getReallyBookFolder(File dataFolder) {
		File reallyBookFolder;
		String dataFolderPath = dataFolder.getAbsolutePath();
		String relativePath;
		if (dataFolderPath.contains(DATA_FOLDER)) {
			relativePath = dataFolderPath.substring(DATA_FOLDER.length());
			reallyBookFolder = new File(SCAN_ROOT_FOLDER, relativePath);
		} else if (dataFolderPath.contains(METTING_DATA_FOLDER)) {
			relativePath = dataFolderPath.substring(METTING_DATA_FOLDER
					.length());
			reallyBookFolder = new File(MEETING_FOLDER, relativePath);
		} else {
			return null;
		}

		return reallyBookFolder;
	}

	public static File getRelatedPdfFile(File pdfFile) {
		String pdfFilePath = pdfFile.getAbsolutePath();
		int index = pdfFilePath.lastIndexOf(".");
		pdfFilePath.substring(STORAGE_PATH.length(), index);
		// The returned file is always STORAGE_PATH + "/autogenerate/pdf". Only its parent,
		// "/autogenerate", is created.
		File pdf = new File(STORAGE_PATH + GENERATE_DIR + GENERATE_PDF);
		File dirs = pdf.getParentFile();
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		return pdf;
	}

	public static File getRelatedPicFile(File pdfFile) {
		String pdfFilePath = pdfFile.getAbsolutePath();
		int index = pdfFilePath.lastIndexOf(".");
		pdfFilePath.substring(STORAGE_PATH.length(), index);
		// As in getRelatedPdfFile, the file is STORAGE_PATH + "/autogenerate/pic", and only its
		// parent is created.
		File pdf = new File(STORAGE_PATH + GENERATE_DIR + GENERATE_PIC);
		File dirs = pdf.getParentFile();
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		return pdf;
	}

	/**
	 * The root that exported files are placed under; the reverse lookups below cut its length from
	 * the path.
	 */
	public static String EXPORT_ROOT_FOLDER = SDCARD;

	public static File getPdfReallyFile(File pdfFile) {
		String pdfFilePath = pdfFile.getAbsolutePath();
		int index = pdfFilePath.lastIndexOf(".");
		// Example: SDCARD + "/book/p1.pdf" gives relative path "/book/p1.enote" under
		// SCAN_ROOT_FOLDER.
		String relativePath = pdfFilePath.substring(EXPORT_ROOT_FOLDER.length(),
				index) + PAGE_EXT_NAME;
		return new File(SCAN_ROOT_FOLDER, relativePath);
	}

	public static File getPdfReallyBookFolder(File pdfFolder) {
		String dataFolderPath = pdfFolder.getAbsolutePath();
		// Keeps everything after the export root and re-roots it under SCAN_ROOT_FOLDER.
		String relativePath = dataFolderPath
				.substring(EXPORT_ROOT_FOLDER.length());
		return new File(SCAN_ROOT_FOLDER, relativePath);
	}

	public static boolean isPdfData(File file) {
		// Directories are excluded; any other name ending in ".pdf" counts.
		if (file.isDirectory()) {
			return false;
		}
		String name = file.getName();
		return name.endsWith(PDF_EXT_NAME);
	}
}
