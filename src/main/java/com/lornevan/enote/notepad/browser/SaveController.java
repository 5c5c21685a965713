package com.lornevan.enote.notepad.browser;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.utils.FileUtils;

import java.io.File;

/**
 * Saves the note being edited where the program that carries the editor wants it: the current
 * page is saved, and the book's pages are copied to the note's folder when that is another one.
 */
public class SaveController {
	/** Sent to the handler once the note is saved; obj is the note's folder. */
	public static final int MSG_NOTE_SAVED = 2001;
	private final Context context;

	public SaveController(Context context) {
		this.context = context;
	}

	public void saveNote(String notePath, String noteName, EditController editController, Handler handler, Dialog dialog) {
		editController.syncSavePage(false);
		File book = GDef.getBookPath();
		File note = new File(notePath);
		if (noteName != null && noteName.length() > 0 && book != null
				&& !note.getAbsoluteFile().equals(book.getAbsoluteFile())) {
			note.mkdirs();
			File[] files = book.listFiles();
			if (files != null) {
				for (File file : files) {
					if (PathDef.isPage(file)) {
						FileUtils.copyFile(file, new File(note, file.getName()));
					}
				}
			}
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		if (handler != null) {
			handler.obtainMessage(MSG_NOTE_SAVED, note.getPath()).sendToTarget();
		}
	}
}
