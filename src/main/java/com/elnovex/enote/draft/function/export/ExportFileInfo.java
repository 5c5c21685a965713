package com.elnovex.enote.draft.function.export;

import java.io.File;

/**
 * Where and how a draft is exported: folder, name, a suffix that tells it apart from an existing
 * file ("(1)"), the format and the content (1 text, 2 handwriting, 3 handwriting with text).
 */
public class ExportFileInfo {
	private String mParentPath;
	private String mName;
	private String mSuffix;
	private Media.ExportFormat mExportFormat = Media.ExportFormat.Text;
	private int mExportType = 1;

	public String getParentPath() {
		return mParentPath;
	}

	public void setParentPath(String parentPath) {
		mParentPath = parentPath;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setSuffix(String suffix) {
		mSuffix = suffix;
	}

	public Media.ExportFormat getExportFormat() {
		return mExportFormat;
	}

	public void setExportFormat(Media.ExportFormat format) {
		mExportFormat = format;
	}

	public int getExportType() {
		return mExportType;
	}

	public void setExportType(int type) {
		mExportType = type;
	}

	/** The name without the suffix, e.g. "note.txt". */
	public String getOriginFullName() {
		return mName + mExportFormat.getExtension();
	}

	/** The name with the suffix, e.g. "note(1).txt". */
	public String getFullName() {
		return mName + (mSuffix == null ? "" : mSuffix) + mExportFormat.getExtension();
	}

	/** The path of the file to write; null until a folder and name are set. */
	public String getFullPath() {
		if (mParentPath == null || mName == null) {
			return null;
		}
		return new File(mParentPath, getFullName()).getPath();
	}
}
