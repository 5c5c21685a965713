/*
 * Runs NoteAnalyzer on PageModel's current page in a new thread named "note-analysis", then posts
 * back to the main looper. There it clears running and calls the CallBack, unless cancel was
 * called first. While one run is under way, startAnalysis returns at once, so runs never overlap.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lornevan.enote.notepad.editor.strokes_analysis.analyzer.NoteAnalyzer;
import com.lornevan.enote.notepad.logic.model.PageModel;

/**
 * Analyzes the current page off the main thread and tells the screen on the main thread when done.
 */
public class AnalysisTask {

	public interface CallBack {
		void completeAnalysis();
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CallBack callBack;
	/**
	 * Both flags are volatile because the analysis thread, the main thread and callers of cancel
	 * read and write them.
	 */
	private volatile boolean running;
	private volatile boolean cancelled;

	public AnalysisTask(Context context) {
		this.context = context;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public boolean isRunning() {
		return running;
	}

	public void startAnalysis() {
		if (running) {
			return;
		}
		running = true;
		// Cleared at each start so that a cancel aimed at an earlier run does not silence this
		// one.
		cancelled = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				NoteAnalyzer.getInstance().analyze(PageModel.curentPageInfo());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// running turns false on the main thread before the callback runs, so the
						// callback may start a new analysis.
						running = false;
						if (!cancelled && callBack != null) {
							callBack.completeAnalysis();
						}
					}
				});
			}
		}, "note-analysis").start();
	}

	public void cancel() {
		// Only stops the callback; the analysis thread still runs to its end.
		cancelled = true;
	}
}
