/*
 * Drives one SpeechRecognizer per search screen. showIatInvisble creates it lazily, starts the
 * animation and begins listening, and the recognizer calls back onResults or onError. Both
 * callbacks go through hide, which stops the animation, hides the layout and destroys the
 * recognizer, so the next start builds a fresh one. Only the first candidate of the results is
 * used.
 */
package com.zalmevel.platform.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.platform.Interface.SpeechFinishListener;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Voice input of the search screens: while the voice layout shows, the phone's speech recognizer
 * listens; what it heard goes into the search box, the layout hides and the screen is told
 * (speechFinish). Nothing heard, or no recognizer on the phone, just hides the layout.
 */
public class VoiceSearchHelper implements RecognitionListener {

    /**
     * Every view and the listener are null-checked before use, so a screen may pass null for any
     * of them; context is used directly.
     */
    private final Context context;
    private final View voiceLayout;
    private final TextView conditionText;
    private final View animationView;
    private final SpeechFinishListener listener;
    /**
     * Exists only while a listening session is open: created on the first start and destroyed and
     * nulled by hide.
     */
    private SpeechRecognizer recognizer;

    public VoiceSearchHelper(Context context, View voiceLayout, TextView conditionText, View animationView, SpeechFinishListener listener) {
        this.context = context;
        this.voiceLayout = voiceLayout;
        this.conditionText = conditionText;
        this.animationView = animationView;
        this.listener = listener;
    }

    /** Starts listening (the recognizer shows no window of its own). */
    public void showIatInvisble() {
        // Without a recognition service nothing would ever call back, so the layout is closed at
        // once instead of staying open.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            hide();
            return;
        }
        // A still-open recognizer is reused, so calling this twice before a result does not create
        // a second one.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Locale.toString gives the form "en_US", so recognition follows the phone's language
        // setting.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toString());
        // Started before listening so it runs for the whole session; hide is the only place that
        // stops it.
        startAnimation();
        recognizer.startListening(intent);
    }

    private void startAnimation() {
        if (animationView instanceof ImageView && ((ImageView) animationView).getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) ((ImageView) animationView).getDrawable()).start();
        }
    }

    private void hide() {
        if (animationView instanceof ImageView && ((ImageView) animationView).getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) ((ImageView) animationView).getDrawable()).stop();
        }
        if (voiceLayout != null) {
            voiceLayout.setVisibility(View.GONE);
        }
        // Destroying releases the recognition service; nulling makes the next start create a new
        // recognizer.
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void onResults(Bundle results) {
        // A null bundle or a missing key both give a null list, handled below.
        ArrayList<String> texts = results == null ? null : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Runs before the empty check so the layout closes even when nothing was heard.
        hide();
        if (texts == null || texts.isEmpty()) {
            return;
        }
        // Strips one trailing punctuation mark, full-width or ASCII: "weather today。" becomes
        // "weather today", while "ok?!" becomes "ok?" because only the last character matches.
        String text = texts.get(0).replaceAll("[。，,.？?！!]$", "");
        if (conditionText != null) {
            conditionText.setText(text);
        }
        // Called after the text is set, so the screen can read the new search condition.
        if (listener != null) {
            listener.speechFinish();
        }
    }

    @Override
    public void onError(int error) {
        // Every error code, such as no match or timeout, only closes the voice layout; the
        // listener is not told.
        hide();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    /**
     * Partial results are ignored; only the final onResults fills the search box.
     */
    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
