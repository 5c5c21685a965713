package com.lornevan.enote.notepad.editor.audio;

/**
 * Asked to end the recording or playing under way, e.g. before the page is left or shared.
 */
public interface IStopAudioNotify {
	void stopAudio();
}
