package com.lornevan.enote.notepad.logic.model.browser;

import android.content.Context;

import com.lornevan.enote.notepad.logic.data.BookFilesManager;

/**
 * Keeps what the page browser's drags changed: the pages are moved in the browser's model as they
 * are dragged, and adjustData writes the new page order to the book's files.
 */
public class DragMode {
	private static DragMode instance;
	private boolean dragged;

	public static synchronized DragMode getInstance() {
		if (instance == null) {
			instance = new DragMode();
		}
		return instance;
	}

	/** A grid cell was dropped at that position. */
	public synchronized void draggedChangeGridData(Context context, int position) {
		dragged = true;
	}

	/** A list row was dropped at that position. */
	public synchronized void draggedChangeListData(Context context, int position) {
		dragged = true;
	}

	/** Writes the order the pages were dragged into to the book's files. */
	public synchronized void adjustData() {
		if (!dragged) {
			return;
		}
		BrowserModel model = BrowserModel.getInstance();
		BookFilesManager.reorderPages(model.getPages());
		model.setPages(model.getPages());
		cleaerDragData();
	}

	public synchronized void cleaerDragData() {
		dragged = false;
	}
}
