package com.lornevan.enote.notepad.utils;

import com.lornevan.enote.notepad.app.PathDef;

/**
 * How the program that carries the notes editor configures it.
 */
public class DefineSdkConstant {
	/** The configuration of a plain note. */
	public static NoteConfiguration normalNoteConfiguration = new NoteConfiguration();

	/**
	 * A note's configuration: where it is saved and under which name (empty when the host gave
	 * none), what may be inserted into it, and the dialog that confirms saving it (its texts, and
	 * its button colours as colour resource ids; empty ones leave the dialog's own).
	 */
	public static class NoteConfiguration {
		private final String notePath = PathDef.MYDOC_STORAGE;
		private final String noteName = "";
		private final boolean insertPic = true;
		private final boolean insertCamera = true;
		private final boolean insertTextBox = true;
		private final boolean commit = true;
		private final String message = "";
		private final String positive = "";
		private final String negative = "";
		private final String positiveBnColor = "";
		private final String negativeBnColor = "";

		public String getNotePath() {
			return notePath;
		}

		public String getNoteName() {
			return noteName;
		}

		public boolean isInsertPic() {
			return insertPic;
		}

		public boolean isInsertCamera() {
			return insertCamera;
		}

		public boolean isInsertTextBox() {
			return insertTextBox;
		}

		/** Whether saving asks first. */
		public boolean isCommit() {
			return commit;
		}

		public String getMessage() {
			return message;
		}

		public String getPositive() {
			return positive;
		}

		public String getNegative() {
			return negative;
		}

		public String getPositiveBnColor() {
			return positiveBnColor;
		}

		public String getNegativeBnColor() {
			return negativeBnColor;
		}
	}
}
