package com.lornevan.enote.notepad.logic.model.been;

/**
 * A note book: its name, cover, page count and size, its last change and whether it is locked.
 */
public class BookInfo {
	private final String name;
	private int coverIndex;
	private int pageCount;
	private float docWidth;
	private float docHeight;
	private String modifyDate;
	private boolean encrypted;

	public BookInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getCoverIndex() {
		return coverIndex;
	}

	public void setCoverIndex(int coverIndex) {
		this.coverIndex = coverIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public float getDocWidth() {
		return docWidth;
	}

	public float getDocHeight() {
		return docHeight;
	}

	public void setDocSize(float width, float height) {
		docWidth = width;
		docHeight = height;
	}

	/** The last change as "yyyy-MM-dd HH:mm:ss", or null when unknown. */
	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
}
