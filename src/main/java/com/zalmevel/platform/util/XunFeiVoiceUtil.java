/*
 * Each playVoice call shuts down the engine of any earlier call, then builds a new one on the
 * application context. Speaking happens only in onInit, once the engine reports ready.
 */
package com.zalmevel.platform.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Reads a text aloud with the phone's text-to-speech engine; the callback tells whether the
 * engine could start.
 */
public class XunFeiVoiceUtil {

    public interface InitCallBack {
        void onSuccess();

        void fail();
    }

    private static TextToSpeech textToSpeech;

    public void playVoice(final String text, Context context, final InitCallBack callBack) {
        if (textToSpeech != null) {
            // Shutting down the old engine also stops anything it is still saying.
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    if (callBack != null) {
                        callBack.fail();
                    }
                    return;
                }
                textToSpeech.setLanguage(Locale.getDefault());
                // QUEUE_FLUSH drops queued speech; onSuccess below means speaking was requested,
                // not finished.
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "weaver_tts");
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }
}
