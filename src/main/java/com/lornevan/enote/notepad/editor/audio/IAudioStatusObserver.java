package com.lornevan.enote.notepad.editor.audio;

/**
 * Told when recording or playing a page's audio changes state.
 */
public interface IAudioStatusObserver {
	void audioStatusChanged(AudioController.AudioStatus audioStatus);
}
