/*
 * Holds one page's state with no locking. The constructor sets the path and number, stamps
 * modifyDate with the current time and sets version "1.0". Other fields stay null, 0 or false
 * until set. Only moveTo changes path and number, and always the two together. The browser model
 * overwrites groupSubject and groupNumberSpace each time it regroups pages.
 */
package com.lornevan.enote.notepad.logic.model.been;

import java.util.Date;

/**
 * One page of a note book: its file, number, title, dates, audio length and the text that the
 * handwriting analysis gave for it.
 */
public class PageInfo {
	private String pagePath;
	private int pageNumber;
	private String pageTitle;
	private Date modifyDate;
	private Date pickDate;
	/**
	 * Stays null until a result is loaded or set.
	 */
	private Date analysisDate;
	private String analysisResult;
	private int audioDuration;
	private String pageVersion;
	/**
	 * The browser model counts a page as marked only when this is above 0; the default 0 leaves it
	 * unmarked.
	 */
	private int specialMark;
	/**
	 * Set true by the browser model for every page in a run of two or more pages in a row with the
	 * same non-empty title.
	 */
	private boolean groupSubject;
	/**
	 * The run's first and last page numbers, such as "3-5" for pages 3, 4 and 5, or null for a
	 * page outside a run.
	 */
	private String groupNumberSpace;

	public PageInfo(String pagePath, int pageNumber) {
		this.pagePath = pagePath;
		this.pageNumber = pageNumber;
		// A new page reads as changed at the moment it was built until setModifyDate replaces
		// this.
		this.modifyDate = new Date();
		this.pageVersion = "1.0";
	}

	public String getPagePath() {
		return pagePath;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/** The page's file and number after the book's pages were put in another order. */
	public void moveTo(String pagePath, int pageNumber) {
		// Only the fields change; renaming the page's file on disk is left to the caller.
		this.pagePath = pagePath;
		this.pageNumber = pageNumber;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	/**
	 * Pages in a row with an equal non-empty title are grouped by the browser model; a null or
	 * empty title never joins a group.
	 */
	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public Date getPickDate() {
		return pickDate;
	}

	public void setPickDate(Date pickDate) {
		this.pickDate = pickDate;
	}

	public Date getAnalysisDate() {
		return analysisDate;
	}

	public void setAnalysisDate(Date analysisDate) {
		this.analysisDate = analysisDate;
	}

	public String getAnalysisResult() {
		return analysisResult;
	}

	public void setAnalysisResult(String analysisResult) {
		this.analysisResult = analysisResult;
	}

	public int getAudioDuration() {
		return audioDuration;
	}

	public void setAudioDuration(int audioDuration) {
		this.audioDuration = audioDuration;
	}

	public String getPageVersion() {
		return pageVersion;
	}

	public void setPageVersion(String pageVersion) {
		this.pageVersion = pageVersion;
	}

	public int getSpecialMark() {
		return specialMark;
	}

	public void setSpecialMark(int specialMark) {
		this.specialMark = specialMark;
	}

	public boolean isGroupSubject() {
		return groupSubject;
	}

	public void setGroupSubject(boolean groupSubject) {
		this.groupSubject = groupSubject;
	}

	public String getGroupNumberSpace() {
		return groupNumberSpace;
	}

	public void setGroupNumberSpace(String groupNumberSpace) {
		this.groupNumberSpace = groupNumberSpace;
	}
}
