/*
 * Counts a page's images and audio notes from its ink data, giving zero when there is no data.
 */
package com.lornevan.enote.notepad.utils;

import com.lornevan.enote.notepad.widget.InkBrowser;

/**
 * Counts what a page holds.
 */
public class InkframeworkUtils {

	public static int countImages(InkBrowser.InkData inkData) {
		return inkData == null ? 0 : inkData.images.size();
	}

	public static int countAudios(InkBrowser.InkData inkData) {
		return inkData == null ? 0 : inkData.audios.size();
	}
}
