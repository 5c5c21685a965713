package com.lornevan.enote.notepad.logic.model;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the open book and the one being edited.
 */
public class PageModel {
	private static final List<PageInfo> pages = new ArrayList<PageInfo>();
	private static PageInfo currentPage;

	/** Opens a book's pages, the given one becoming the current page. */
	public static void open(List<PageInfo> bookPages, PageInfo current) {
		pages.clear();
		pages.addAll(bookPages);
		currentPage = current;
	}

	public static PageInfo curentPageInfo() {
		return currentPage;
	}

	/** The title of the page with that number, or null when the book has no such page. */
	public static String loadTitle(int pageNumber) {
		for (PageInfo info : pages) {
			if (info.getPageNumber() == pageNumber) {
				return info.getPageTitle();
			}
		}
		return null;
	}
}
