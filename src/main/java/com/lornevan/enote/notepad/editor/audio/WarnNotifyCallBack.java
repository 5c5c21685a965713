package com.lornevan.enote.notepad.editor.audio;

/**
 * Told of a problem while recording or playing, with the message to show.
 */
public interface WarnNotifyCallBack {
	void warnNotify(AudioError.AudioWarn audioWarn, String msg);
}
