/*
 * Unpacks a zip archive into a folder and packs a folder tree back into a zip file, for example a
 * Word document's parts. unZip streams each entry to disk after checking, through getExtractBase
 * and isInsideDir, that its resolved path stays under the extraction base. zipFile gathers every
 * regular file under the source folder with getSubFiles and names each entry by its relative path
 * from getAbsFileName. Both methods report failure as false rather than throwing, and print the
 * stack trace of any IOException they catch.
 */
package com.elnovex.enote.docx;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipOption {
	
	/**
	 * @return 解压文件
	 */
	public static boolean unZip(String zipFileName, String extPlace){
		return unZip(zipFileName, extPlace, true);
	}
	
	/**
	 * Targets are built by plain string concatenation, so extPlace needs a trailing separator to
	 * act as a folder. Extraction stops at the first entry outside the base and returns false,
	 * leaving earlier entries on disk. When isUnZipImg is false, media entries are skipped after
	 * their empty file has already been created, so they remain as zero-length files.
	 */
	public static boolean unZip(String zipFileName, String extPlace, boolean isUnZipImg) {
		byte[] buffer = new byte[4096];
		InputStream in = null;
		ZipInputStream zipIn = null;
		try {
			in = new BufferedInputStream(new FileInputStream(zipFileName));
			zipIn = new ZipInputStream(in);
			File baseDir = getExtractBase(extPlace);
			ZipEntry entry = null;
			while ((entry = zipIn.getNextEntry()) != null) {
				// Example: extPlace "/sd/out/" and entry "word/document.xml" give
				// "/sd/out/word/document.xml".
				File file = new File(extPlace + entry.getName());
				if (!isInsideDir(baseDir, file)) {
					return false;
				}
				if (entry.isDirectory()) {
					// mkdirs returns false when the folder already exists, so isDirectory is
					// checked too before failing.
					if (!file.mkdirs() && !file.isDirectory()) {
						return false;
					}
				} else {
					File parent = file.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}
					if (!file.exists()) {
						file.createNewFile();
					}
					if (!isUnZipImg) {
						if (isMediaFile(file)) {
							continue;
						}
					}
					OutputStream out = new FileOutputStream(file);
					try {
						int len = 0;
						while ((len = zipIn.read(buffer)) > 0) {
							out.write(buffer, 0, len);
						}
					} finally {
						out.close();
					}
				}
				zipIn.closeEntry();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zipIn != null) {
				try {
					zipIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * @param zipSourcePath 解压文件路径
	 * @param exWordFileName 输出的word文件路径
	 * @return 压缩是否成功
	 */
	public static boolean zipFile(String zipSourcePath, String exWordFileName){
		// Only regular files become entries; folders get no entry of their own, so empty folders
		// are not kept in the archive.
		List<File> fileList = getSubFiles(new File(zipSourcePath));
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(exWordFileName));
			byte[] buf = new byte[1024];
			for (int i = 0; i < fileList.size(); i++) {
				File file = fileList.get(i);
				// Entry names use "/" as the separator whatever the platform.
				String absFileName = getAbsFileName(zipSourcePath, file);
				ZipEntry ze = new ZipEntry(absFileName);
				ze.setSize(file.length());
				ze.setTime(file.lastModified());
				zos.putNextEntry(ze);
				InputStream is = new BufferedInputStream(new FileInputStream(file));
				try {
					int readLen = 0;
					while ((readLen = is.read(buf)) != -1) {
						zos.write(buf, 0, readLen);
					}
				} finally {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed close returns false from finally, which overrides the true return
					// below.
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * 获取file相对于zipSourcePath的相对路径
	 */
	private static String getAbsFileName(String zipSourcePath, File file) {
		// Walks up parent by parent until it reaches the source folder, prefixing each folder
		// name. Example: source "/tmp/doc" and file "/tmp/doc/word/media/a.png" give
		// "word/media/a.png".
		File zipDir = new File(zipSourcePath);
		String absFile = file.getName();
		while (true) {
			file = file.getParentFile();
			if (file != null && !file.equals(zipDir)) {
				absFile = file.getName() + "/" + absFile;
			} else {
				break;
			}
		}
		return absFile;
	}
	
	/**
	 * @param dir 文件目录
	 */
	private static List<File> getSubFiles(File dir) {
		List<File> fileList = new ArrayList<File>();
		File[] file = dir.listFiles();
		for (int n = 0; n < file.length; n++) {
			if (file[n].isFile()) {
				fileList.add(file[n]);
			}
			if (file[n].isDirectory()) {
				fileList.addAll(getSubFiles(file[n]));
			}
		}
		return fileList;
	}
	
	/**
	 * A trailing separator means extPlace itself is the base; otherwise its last segment acts as a
	 * name prefix and the parent folder is the base. Example: "/sd/out/x_" gives base "/sd/out",
	 * so entry "word/a.xml" lands in "/sd/out/x_word/a.xml" and still passes the check.
	 */
	private static File getExtractBase(String extPlace) {
		File base = new File(extPlace).getAbsoluteFile();
		if (extPlace.length() > 0 && !extPlace.endsWith("/") && !extPlace.endsWith(File.separator)) {
			File parent = base.getParentFile();
			if (parent != null) {
				base = parent;
			}
		}
		return base;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended
	 * to the prefix so that "/sd/outer" is not treated as inside "/sd/out".
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getAbsoluteFile().getCanonicalPath();
		if (filePath.equals(basePath)) {
			return true;
		}
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	private static boolean isMediaFile(File file) {
		if (file == null) {
			return false;
		}
		String name = file.getName();
		// The match is case-sensitive, so names such as "A.PNG" are not treated as media.
		if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif") 
				|| name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".avi")) {
			return true;
		}
		return false;
	}
	
	
}
