package com.lornevan.enote.notepad.browser.task;

/**
 * The page browser's background jobs.
 */
public class TaskManager {

	/** What an export job makes of the chosen pages. */
	public enum TaskMode {
		NOTHING, EXPORT_PDF, EXPORT_IMAGE_TO_WORD, EXPORT_IMAGE
	}
}
