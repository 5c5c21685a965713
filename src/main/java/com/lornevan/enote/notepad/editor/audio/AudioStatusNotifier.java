/*
 * Base for the record and play controllers. Subclasses report each state change through
 * notifyStatus to every registered observer. They report problems through warn, which turns a
 * string resource id into the message text for the callback.
 */
package com.lornevan.enote.notepad.editor.audio;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * What recording and playing share: the observers told of each change of state and the callback
 * told of problems.
 */
abstract class AudioStatusNotifier {
	protected final Context context;
	private final List<IAudioStatusObserver> observers = new ArrayList<IAudioStatusObserver>();
	private WarnNotifyCallBack warnNotifyCallBack;

	protected AudioStatusNotifier(Context context) {
		this.context = context;
	}

	public void setWarnNotifyCallBack(WarnNotifyCallBack callBack) {
		warnNotifyCallBack = callBack;
	}

	public void addObserver(IAudioStatusObserver observer) {
		observers.add(observer);
	}

	public void deleteObserver() {
		observers.clear();
	}

	protected void notifyStatus(AudioController.AudioStatus status) {
		// Iterates over a copy, so an observer may add observers or clear the list from inside its
		// callback without a ConcurrentModificationException.
		for (IAudioStatusObserver observer : new ArrayList<IAudioStatusObserver>(observers)) {
			observer.audioStatusChanged(status);
		}
	}

	protected void warn(AudioError.AudioWarn warn, int msgId) {
		if (warnNotifyCallBack != null) {
			warnNotifyCallBack.warnNotify(warn, context.getString(msgId));
		}
	}
}
