package com.zalmevel.teams.imkit.audio;

import android.net.Uri;

/**
 * Playback events of a voice message.
 */
public interface IAudioPlayListener {
    void onStart(Uri uri);

    void onStop(Uri uri);

    void onComplete(Uri uri);
}
