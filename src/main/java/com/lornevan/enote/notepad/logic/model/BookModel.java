package com.lornevan.enote.notepad.logic.model;

import com.lornevan.enote.notepad.logic.model.been.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The note books on the device and the one open.
 */
public class BookModel {
	private static final List<BookInfo> books = new ArrayList<BookInfo>();
	private static BookInfo current;

	/** Sets the books known and the open one. */
	public static synchronized void setBooks(List<BookInfo> bookInfos, BookInfo open) {
		books.clear();
		books.addAll(bookInfos);
		current = open;
	}

	public static synchronized BookInfo current() {
		return current;
	}

	public static synchronized List<BookInfo> loadBookInfos() {
		return new ArrayList<BookInfo>(books);
	}
}
