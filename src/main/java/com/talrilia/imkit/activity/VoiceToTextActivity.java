/*
 * Builds a centred loading text in code, then sets the speech recognizer to read the recorded file
 * and starts it. Each result is passed with iatResults to VoiceUtils, and the text it returns
 * replaces the shown text. An error replaces the text with the error's description. A tap closes
 * the page, and onDestroy cancels and destroys the recognizer.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.talrilia.voice.VoiceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import weaver.fw.com.util.LanguageUtil;

/**
 * The text of a voice message (opened from the message's long-press menu with "voice_uri", the
 * recording, and "msg_id"): the recording is given to the speech engine and the text it hears is
 * shown; an engine error is shown in its place.
 */
public class VoiceToTextActivity extends Activity {
    /**
     * Kept across onResult calls in insertion order and handed to VoiceUtils with every result.
     */
    private final HashMap<String, String> iatResults = new LinkedHashMap<>();
    private SpeechRecognizer recognizer;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(18);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(LanguageUtil.getText(this, "data_loading"));
        textView.setOnClickListener(v -> finish());
        setContentView(textView);

        Uri uri = getIntent().getParcelableExtra("voice_uri");
        // The recognizer is created before the recording is checked, so onDestroy has one to
        // release even when the page closes at once.
        recognizer = VoiceUtils.initIflytekVoice(this, recognizer);
        // A missing extra, an address without a path, or a path that is not a regular file closes
        // the page without showing anything.
        if (uri == null || uri.getPath() == null || !new File(uri.getPath()).isFile()) {
            finish();
            return;
        }
        // The engine reads the recording instead of the microphone.
        recognizer.setParameter("audio_source", "-2");
        recognizer.setParameter("asr_source_path", uri.getPath());
        recognizer.startListening(new RecognizerListener() {
            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                // Every result, whether or not it is the last, replaces the whole text.
                textView.setText(VoiceUtils.setIflytekRecognizerResult(result, iatResults).toString());
            }

            @Override
            public void onError(SpeechError error) {
                textView.setText(error.getPlainDescription(true));
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
        super.onDestroy();
    }
}
