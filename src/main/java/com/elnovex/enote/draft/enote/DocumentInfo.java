package com.elnovex.enote.draft.enote;

import java.io.File;

/**
 * The draft document being written: the file it is kept in.
 */
public class DocumentInfo {
	private final File mFile;

	public DocumentInfo(File file) {
		mFile = file;
	}

	public File getFile() {
		return mFile;
	}

	/** The file's name without its extension. */
	public String getFileName() {
		String name = mFile.getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
