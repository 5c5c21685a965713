/*
 * Records microphone audio as AMR-NB into a new timestamped file under the temp folder, timing the
 * recording itself so paused time is not counted. recordedMs holds the time of finished stretches,
 * and startedAt marks the start of the current stretch while running is true. release folds any
 * running stretch in before stopping. Start, pause, resume and stop notify observers; destroy and
 * setStoppedRecordPath stop silently.
 */
package com.lornevan.enote.notepad.editor.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.View;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.PathDef;

import java.io.File;

/**
 * Records a page's audio into a temporary AMR file: start, pause, go on and stop, telling its
 * observers each change.
 */
public class RecordAudioContorller extends AudioStatusNotifier {
	/** Recording needs at least this much free space. */
	private static final long MIN_FREE_SPACE = 1024 * 1024;

	private MediaRecorder recorder;
	private String recordPath;
	private long recordedMs;
	private long startedAt;
	private boolean running;

	public RecordAudioContorller(Context context, View audioRootView) {
		super(context);
	}

	public void startRecord() {
		File folder = new File(PathDef.TEMP_PATH);
		folder.mkdirs();
		// The space check comes before any previous recorder is released, so a lack of space
		// leaves a recording already under way still running.
		if (folder.getUsableSpace() < MIN_FREE_SPACE) {
			warn(AudioError.AudioWarn.LACKSPACE, R.string.record_lack_space);
			return;
		}
		release();
		File file = new File(folder, "record_" + System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			file.createNewFile();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			warn(AudioError.AudioWarn.RECORDING, R.string.record_failed);
			return;
		}
		recordPath = file.getPath();
		recordedMs = 0;
		startedAt = SystemClock.elapsedRealtime();
		running = true;
		notifyStatus(AudioController.AudioStatus.START_RECORD);
	}

	public void pauseRecord() {
		if (recorder == null || !running) {
			return;
		}
		// MediaRecorder pause and resume exist only from API level 24 on.
		recorder.pause();
		// Adds the stretch just ended. For example, a stretch started at 10000 ms and paused at
		// 13500 adds 3500 ms.
		recordedMs += SystemClock.elapsedRealtime() - startedAt;
		running = false;
		notifyStatus(AudioController.AudioStatus.PAUSE_RECORD);
	}

	public void reStartRecord() {
		if (recorder == null || running) {
			return;
		}
		recorder.resume();
		startedAt = SystemClock.elapsedRealtime();
		running = true;
		notifyStatus(AudioController.AudioStatus.RESTART_RECORD);
	}

	public void stopRecord() {
		if (recorder == null) {
			return;
		}
		release();
		notifyStatus(AudioController.AudioStatus.STOP_RECORD);
	}

	/** Ends the recording under way, keeping what was recorded, without telling anyone. */
	public void destroy() {
		release();
	}

	private void release() {
		if (recorder == null) {
			return;
		}
		if (running) {
			recordedMs += SystemClock.elapsedRealtime() - startedAt;
			running = false;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any audio came in
		}
		recorder.release();
		recorder = null;
	}

	/** The recording's length in seconds. */
	public int getRecordFileLenght() {
		// Counts the stretch in progress too. For example, 3500 ms saved plus 2000 ms running
		// gives 5 seconds. With no timed audio, as after setStoppedRecordPath, the length is read
		// from the file instead.
		long ms = recordedMs + (running ? SystemClock.elapsedRealtime() - startedAt : 0);
		if (ms > 0) {
			return (int) (ms / 1000);
		}
		return AudioUtil.getFileDuration(recordPath);
	}

	/** Takes an existing recording as the one recorded. */
	public void setStoppedRecordPath(String path) {
		// Any recorder under way is stopped first. recordedMs is reset so that the length is taken
		// from the file at path.
		release();
		recordPath = path;
		recordedMs = 0;
	}

	public String getRecordPath() {
		return recordPath;
	}
}
