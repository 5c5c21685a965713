package com.zalmevel.teams.imkit.keyboard.interfaces;

/**
 * Told by the keyboard's hold-to-talk button when a voice recording starts and when it has been
 * kept (the audio file and its length in milliseconds).
 */
public interface RecordListener {
    void onStartRecord();

    void onFinishRecord(String audioPath, long duration);
}
