package com.lornevan.enote.notepad.editor.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Small helpers for the pages' recordings.
 */
public class AudioUtil {

	/** Deletes the recordings (.amr) left in a folder. */
	public static void clearAuduiFile(String folder) {
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(".amr")) {
				file.delete();
			}
		}
	}

	/** A length in seconds as minutes and seconds, e.g. 75 gives "01:15". */
	public static String getAudioLength(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** The length of an audio file in seconds; 0 when it cannot be read. */
	public static int getFileDuration(String path) {
		if (path == null || !new File(path).isFile()) {
			return 0;
		}
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	/** Whether a wired headset is in: recording is not allowed through it. */
	public static boolean isUsingHeadset(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return am != null && am.isWiredHeadsetOn();
	}
}
