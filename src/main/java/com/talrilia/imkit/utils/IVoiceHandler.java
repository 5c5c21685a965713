package com.talrilia.imkit.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays a voice clip and tells its listener when it starts, stops and ends. While a clip plays,
 * covering the proximity sensor (the phone at the ear) is told to the listener, which may play
 * the clip again through the earpiece (mode 2; mode 0 is the speaker).
 */
public interface IVoiceHandler {
    int MODE_SPEAKER = 0;
    int MODE_EARPIECE = 2;

    interface OnPlayListener {
        void onPlay(Context context, boolean playFromSpeaker, int mode);

        void onCover(boolean cover);

        void onStop();

        void onFinish();
    }

    void setPlayListener(OnPlayListener listener);

    void play(Context context, Uri uri, int mode);

    void stop();

    Uri getCurrentPlayUri();

    class VoiceHandler implements IVoiceHandler, SensorEventListener {
        private final Context context;
        private MediaPlayer player;
        private Uri currentUri;
        private OnPlayListener listener;
        private SensorManager sensorManager;

        public VoiceHandler(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void setPlayListener(OnPlayListener listener) {
            this.listener = listener;
        }

        @Override
        public void play(Context context, Uri uri, int mode) {
            release();
            boolean speaker = mode != MODE_EARPIECE;
            AudioManager audio = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) {
                audio.setMode(speaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
                audio.setSpeakerphoneOn(speaker);
            }
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(speaker ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
                mp.setDataSource(this.context, uri);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer m) {
                        release();
                        if (listener != null) listener.onFinish();
                    }
                });
                mp.prepare();
                mp.start();
            } catch (Exception e) {
                mp.release();
                if (listener != null) listener.onStop();
                return;
            }
            player = mp;
            currentUri = uri;
            watchProximity(speaker);
            if (listener != null) listener.onPlay(context, speaker, mode);
        }

        private void watchProximity(boolean speaker) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor proximity = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (proximity != null && speaker) {
                sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        @Override
        public void stop() {
            boolean wasPlaying = player != null;
            release();
            if (wasPlaying && listener != null) listener.onStop();
        }

        private void release() {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
                sensorManager = null;
            }
            if (player != null) {
                try {
                    player.stop();
                } catch (IllegalStateException e) {
                    // not started
                }
                player.release();
                player = null;
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audio != null) {
                    audio.setMode(AudioManager.MODE_NORMAL);
                }
            }
            currentUri = null;
        }

        @Override
        public Uri getCurrentPlayUri() {
            return currentUri;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            boolean covered = event.values.length > 0 && event.values[0] < event.sensor.getMaximumRange();
            if (covered && listener != null) {
                listener.onCover(true);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
