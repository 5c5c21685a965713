// Stand-in for the speech engine's SpeechRecognizer (com.iflytek.cloud): dictation by a cloud engine that can't be
// had here. It keeps its parameters; a dictation starts and then ends with the error "engine not available".
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    /** The engine could not be reached. */
    public static final int ERROR_ENGINE_NOT_AVAILABLE = 21001;

    private final Map<String, String> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) parameters.remove(key);
        else parameters.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public int startListening(final RecognizerListener listener) {
        this.listener = listener;
        // Unlike the real engine, no audio is recorded and onResult never comes. The posted task
        // sends onBeginOfSpeech, then the engine error, and clears the listener first so
        // isListening is false inside onError.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SpeechRecognizer.this.listener != listener) return;
                listener.onBeginOfSpeech();
                SpeechRecognizer.this.listener = null;
                listener.onError(new SpeechError(ERROR_ENGINE_NOT_AVAILABLE, "speech engine not available"));
            }
        });
        return 0;
    }

    public boolean isListening() {
        return listener != null;
    }

    public void stopListening() {
        RecognizerListener l = listener;
        listener = null;
        if (l != null) l.onEndOfSpeech();
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
