package com.lornevan.enote.notepad.editor.audio;

/**
 * The problems recording or playing can meet.
 */
public class AudioError {

	public enum AudioWarn {
		/** The recorder could not go on; the recording so far is kept. */
		STOPRECORD,
		/** A message to keep up while recording. */
		RECORDING,
		/** Too little free space to record. */
		LACKSPACE,
		/** The audio could not be played. */
		PLAYFAIL
	}
}
