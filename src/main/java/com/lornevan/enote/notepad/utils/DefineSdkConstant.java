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
	 * none), what may be inserted into it, and the dialog that confirms saving it.
	 */
	public static class NoteConfiguration {
		private String notePath = PathDef.MYDOC_STORAGE;
		private String noteName = "";
		private boolean insertPic = true;
		private boolean insertCamera = true;
		private boolean insertTextBox = true;
		private boolean commit = true;
		private String message = "保存笔记并退出？";
		private String positive = "保存";
		private String negative = "取消";
		private String positiveBnColor = "#FF1E6FB8";
		private String negativeBnColor = "#FF646464";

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
