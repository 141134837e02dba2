/*
 * Main-thread work posted by WebAppBridge, chosen by mode. Mode 0 shows text as a short toast. Any
 * other value creates a new SpeechRecognizer, attaches a SpeechListener bound to the bridge and
 * starts listening in the language passed as text. The recognizer is stored on the bridge so that
 * ControllerTask can later stop and destroy it.
 */
package app.dorrelix;

import android.content.Context;
import android.content.Intent;
import android.speech.SpeechRecognizer;
import android.widget.Toast;

public final class SpeechTask implements Runnable {
    public final int mode;
    public final WebAppBridge owner;
    /**
     * The toast message in mode 0, otherwise a language tag such as fr-FR.
     */
    public final String text;

    public SpeechTask(WebAppBridge owner, String text, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                Toast.makeText(this.owner.activity, this.text, Toast.LENGTH_SHORT).show();
                return;
            default:
                Context context = owner.activity;
                try {
                    // Replaces the field without destroying any earlier recognizer;
                    // startSpeechRecognition posts a stop first when speechListening is set.
                    owner.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
                    if (owner.speechRecognizer != null) {
                        owner.speechRecognizer.setRecognitionListener(new SpeechListener(owner));
                    }

                    Intent intent = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE, text);
                    intent.putExtra(android.speech.RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
                    // Requests partial results and at most 3 hypotheses. Input lasts at least 1500
                    // ms, 3000 ms of silence ends it, and 2000 ms of silence may end it.
                    intent.putExtra(android.speech.RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                    intent.putExtra(android.speech.RecognizerIntent.EXTRA_MAX_RESULTS, 3);
                    intent.putExtra(android.speech.RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 1500L);
                    intent.putExtra(android.speech.RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 3000L);
                    intent.putExtra(android.speech.RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 2000L);
                    intent.putExtra(android.speech.RecognizerIntent.EXTRA_PREFER_OFFLINE, false);

                    // If createSpeechRecognizer returned null, no listening starts and no error
                    // event is sent.
                    if (owner.speechRecognizer != null) {
                        owner.speechRecognizer.startListening(intent);
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    // Apostrophes are escaped so the message fits inside the single-quoted
                    // payload; if there is no message, the word null appears in its place.
                    String escapedMsg = msg != null ? msg.replace("'", "\\'") : null;
                    owner.sendEventToWeb("onAndroidSpeechError", "'Erreur: " + escapedMsg + "'");
                }
                return;
        }
    }
}
