package com.lornevan.enote.notepad.service;

import android.os.RemoteException;

/**
 * The service that records and plays the audio of the pages, as the editor's views reach it.
 */
public interface IAudioService {
	/** Ends the recording or playing under way. */
	void stop() throws RemoteException;

	boolean isRecording() throws RemoteException;

	/** Whether the recording under way was started for a page whose intent has key set to value. */
	boolean isValueWithIntent(String key, String value) throws RemoteException;
}
