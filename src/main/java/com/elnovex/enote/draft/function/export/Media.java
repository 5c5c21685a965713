package com.elnovex.enote.draft.function.export;

/**
 * The kinds of files a draft can be exported to.
 */
public class Media {

	public enum ExportFormat {
		Text(".txt"), Word(".docx");

		private final String mExtension;

		ExportFormat(String extension) {
			mExtension = extension;
		}

		public String getExtension() {
			return mExtension;
		}
	}
}
