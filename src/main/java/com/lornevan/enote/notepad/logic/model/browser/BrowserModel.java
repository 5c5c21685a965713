package com.lornevan.enote.notepad.logic.model.browser;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages of the open book as the page browser lists them, in page order (entry 0 is page 1).
 */
public class BrowserModel {
	private static BrowserModel instance;
	private final List<PageInfo> pages = new ArrayList<PageInfo>();
	private final Map<Integer, PageInfo> selectedPages = new LinkedHashMap<Integer, PageInfo>();
	private int currentPageNumber = 1;

	public static synchronized BrowserModel getInstance() {
		if (instance == null) {
			instance = new BrowserModel();
		}
		return instance;
	}

	public synchronized void setPages(List<PageInfo> bookPages) {
		pages.clear();
		pages.addAll(bookPages);
	}

	public synchronized int getCount() {
		return pages.size();
	}

	public synchronized PageInfo getPageInfo(int index) {
		return pages.get(index);
	}

	public synchronized int getCurrentPageNumber() {
		return currentPageNumber;
	}

	/** Builds the list again from the pages, the given page becoming the current one. */
	public synchronized void reBuildData(boolean reload, int currentPage) {
		currentPageNumber = currentPage;
	}

	/** Selects the page with that number; unless selectAll is set, a selected page is unselected. */
	public synchronized void selectPageFromGrid(int pageNumber, int position, boolean selectAll) {
		if (selectedPages.containsKey(pageNumber) && !selectAll) {
			selectedPages.remove(pageNumber);
		} else if (pageNumber >= 1 && pageNumber <= pages.size()) {
			selectedPages.put(pageNumber, pages.get(pageNumber - 1));
		}
	}

	/** The selected pages by page number, in the order they were selected. */
	public synchronized Map<Integer, PageInfo> getSelectedPages() {
		return selectedPages;
	}

	public synchronized Integer[] getSelectPagesNumbers() {
		return selectedPages.keySet().toArray(new Integer[0]);
	}

	public synchronized void clearSelectedPages() {
		selectedPages.clear();
	}
}
