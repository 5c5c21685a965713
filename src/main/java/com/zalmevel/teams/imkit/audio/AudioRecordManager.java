package com.zalmevel.teams.imkit.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalmevel.teams.imkit.keyboard.interfaces.RecordListener;

import java.io.File;

/**
 * Records one voice message at a time (AAC in an .m4a file under the save path). A recording
 * ends with stopRecord, or by itself at the longest voice duration; one shorter than a second is
 * thrown away. The listener is told when it starts and gets the kept file with its length.
 */
public class AudioRecordManager {
    private static final long MIN_DURATION = 1000L;
    private static AudioRecordManager sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int maxVoiceDuration = 60;
    private String audioSavePath;
    private MediaRecorder recorder;
    private File recordFile;
    private long startTime;
    private RecordListener listener;

    private final Runnable maxDurationReached = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };

    private AudioRecordManager(Context context) {
        this.context = context;
    }

    public static synchronized AudioRecordManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioRecordManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The longest voice message, in seconds. */
    public void setMaxVoiceDuration(int seconds) {
        this.maxVoiceDuration = seconds;
    }

    public void setAudioSavePath(String path) {
        this.audioSavePath = path;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /** Starts recording; false when the microphone can't be had. */
    public boolean startRecord(RecordListener recordListener) {
        cancelRecord();
        File dir = new File(audioSavePath != null ? audioSavePath : context.getCacheDir().getPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        recordFile = new File(dir, System.currentTimeMillis() + ".m4a");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            recordFile.delete();
            return false;
        }
        listener = recordListener;
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(maxDurationReached, maxVoiceDuration * 1000L);
        if (listener != null) {
            listener.onStartRecord();
        }
        return true;
    }

    /** Ends the recording; keeps it (and tells the listener) when it lasted a second or more. */
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        release();
        RecordListener done = listener;
        listener = null;
        if (!stopped || duration < MIN_DURATION) {
            recordFile.delete();
            return;
        }
        if (done != null) {
            done.onFinishRecord(recordFile.getPath(), Math.min(duration, maxVoiceDuration * 1000L));
        }
    }

    /** Ends the recording and throws it away. */
    public void cancelRecord() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // nothing was recorded
        }
        release();
        listener = null;
        recordFile.delete();
    }

    private void release() {
        handler.removeCallbacks(maxDurationReached);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
