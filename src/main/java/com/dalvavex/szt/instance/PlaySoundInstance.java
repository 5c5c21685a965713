package com.dalvavex.szt.instance;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the spoken prompts of the liveness check. Prompt n is the raw resource "sound_n"; a
 * prompt whose sound is not shipped is skipped.
 */
public class PlaySoundInstance {
	private static PlaySoundInstance sInstance;

	private final Context mContext;
	private MediaPlayer mMediaPlayer;
	private boolean bInit = false;

	private PlaySoundInstance(Context context) {
		mContext = context;
	}

	/** null until getInstance(Context) has created the shared instance. */
	public static PlaySoundInstance getInstance() {
		return sInstance;
	}

	public static synchronized PlaySoundInstance getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PlaySoundInstance(context);
		}
		return sInstance;
	}

	public boolean IsInit() {
		return bInit;
	}

	public void Init() {
		bInit = true;
	}

	public synchronized void PlaySound(int index) {
		if (!bInit) {
			return;
		}
		int resId = mContext.getResources().getIdentifier("sound_" + index, "raw", mContext.getPackageName());
		if (resId == 0) {
			return;
		}
		stopMediaPlay();
		mMediaPlayer = MediaPlayer.create(mContext, resId);
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	public synchronized boolean IsMediaPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public synchronized void pauseMediaPlay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}

	public synchronized void startMediaPlay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	private void stopMediaPlay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/** Stops the sound and drops the shared instance; the next screen creates it again. */
	public synchronized void Release() {
		stopMediaPlay();
		bInit = false;
		if (sInstance == this) {
			sInstance = null;
		}
	}
}
