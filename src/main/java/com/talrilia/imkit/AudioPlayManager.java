/*
 * Keeps one shared MediaPlayer for voice clips behind a single instance. startPlay tears down any
 * current player before it prepares a new one. stopPlay, called directly or when a clip finishes,
 * releases the player and clears the playing Uri. All three instance methods lock the instance, so
 * a start, a stop and a query never interleave.
 */
package com.talrilia.imkit;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one voice message at a time: starting another stops the one playing. getPlayingUri is
 * the message playing now, or null.
 */
public class AudioPlayManager {
    private static final AudioPlayManager sInstance = new AudioPlayManager();

    private MediaPlayer mPlayer;
    private Uri mPlayingUri;

    public static AudioPlayManager getInstance() {
        return sInstance;
    }

    public synchronized void startPlay(Context context, final Uri uri) {
        // Stopping first keeps at most one player alive, and it clears mPlayingUri so that a
        // failed start leaves nothing marked as playing.
        stopPlay();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            player.setDataSource(context, uri);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
            player.prepare();
            player.start();
            // The fields are set only after prepare and start have both succeeded.
            mPlayer = player;
            mPlayingUri = uri;
        } catch (Exception e) {
            // A player that failed to set up or start is released here and never stored, so the
            // manager stays idle.
            player.release();
            com.talrilia.common.RLog.e("AudioPlayManager", String.valueOf(e));
        }
    }

    public synchronized Uri getPlayingUri() {
        return mPlayingUri;
    }

    public synchronized void stopPlay() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            mPlayer.release();
        }
        mPlayer = null;
        mPlayingUri = null;
    }
}
