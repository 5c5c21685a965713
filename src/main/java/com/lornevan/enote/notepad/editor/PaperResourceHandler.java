package com.lornevan.enote.notepad.editor;

import com.lornevan.enote.notepad.R;

/**
 * The pictures of the note books' covers.
 */
public class PaperResourceHandler {
	private static final int[] COVERS = { R.drawable.book_cover_0, R.drawable.book_cover_1,
			R.drawable.book_cover_2 };

	/** The cover picture of a cover number; an unknown number gets the first cover. */
	public static int getCoverId(int coverIndex) {
		if (coverIndex < 0 || coverIndex >= COVERS.length) {
			return COVERS[0];
		}
		return COVERS[coverIndex];
	}
}
