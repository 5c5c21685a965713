/*
 * A lazily created singleton holds one MediaPlayer with its Uri and listener. startPlay first
 * stops whatever is playing, so the old listener gets onStop before the new one starts. Completion
 * and stopPlay both end in release, which clears all three fields, so getPlayingUri is null while
 * idle.
 */
package com.zalmevel.teams.imkit.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one voice message at a time: starting another stops the one playing.
 */
public class AudioPlayManager {
    private static AudioPlayManager sInstance;

    private MediaPlayer mediaPlayer;
    private Uri playingUri;
    private IAudioPlayListener listener;

    public static synchronized AudioPlayManager getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPlayManager();
        }
        return sInstance;
    }

    public Uri getPlayingUri() {
        return playingUri;
    }

    public void startPlay(Context context, final Uri uri, IAudioPlayListener playListener) {
        stopPlay();
        listener = playListener;
        playingUri = uri;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Copied first because release clears the listener.
                    IAudioPlayListener done = listener;
                    release();
                    if (done != null) {
                        done.onComplete(uri);
                    }
                }
            });
            // prepare is synchronous, so startPlay blocks the calling thread until the source is
            // ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (listener != null) {
                listener.onStart(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the new listener gets onStop for a uri that never started, since both
            // were set before the try.
            stopPlay();
        }
    }

    public void stopPlay() {
        Uri uri = playingUri;
        IAudioPlayListener stopped = listener;
        if (mediaPlayer != null) {
            try {
                // stop throws when the player's state doesn't allow stopping; release follows
                // regardless.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
        }
        release();
        // Nothing was playing, so no one is told.
        if (uri != null && stopped != null) {
            stopped.onStop(uri);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingUri = null;
        listener = null;
    }
}
