/*
 * Holds one MediaPlayer at a time. startPlay releases any previous player, prepares the file
 * synchronously and starts it. Pause, resume and stop act only while a player exists, and each
 * reports its new state to observers. destroy releases without notifying, while stopPlay also
 * sends STOP_PLAY.
 */
package com.lornevan.enote.notepad.editor.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.lornevan.enote.notepad.R;

/**
 * Plays a page's recording: start, pause, go on and stop, telling its observers each change.
 */
public class PlayAudioConroller extends AudioStatusNotifier {
	private MediaPlayer player;

	public PlayAudioConroller(Context context, View audioRootView) {
		super(context);
	}

	public void startPlay(String path) {
		destroy();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			// A player that failed to prepare is released before the PLAYFAIL warning, so player
			// is null and later pause, resume or stop calls do nothing.
			destroy();
			warn(AudioError.AudioWarn.PLAYFAIL, R.string.play_record_failed);
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reaching the end of the file goes through stopPlay, so observers get STOP_PLAY
				// just as for a manual stop.
				stopPlay();
			}
		});
		player.start();
		notifyStatus(AudioController.AudioStatus.START_PLAY);
	}

	public void pausePlay() {
		if (player != null && player.isPlaying()) {
			player.pause();
			notifyStatus(AudioController.AudioStatus.PAUSE_PLAY);
		}
	}

	public void reStartPlay() {
		if (player != null && !player.isPlaying()) {
			player.start();
			notifyStatus(AudioController.AudioStatus.RESTART_PLAY);
		}
	}

	public void stopPlay() {
		if (player == null) {
			return;
		}
		destroy();
		notifyStatus(AudioController.AudioStatus.STOP_PLAY);
	}

	/** Stops playing without telling anyone. */
	public void destroy() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// never started
			}
			player.release();
			player = null;
		}
	}
}
