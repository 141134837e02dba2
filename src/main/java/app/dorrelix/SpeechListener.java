/*
 * Turns the platform recognizer's callbacks into page events sent through the owner bridge, and
 * keeps the bridge's speechListening flag and retries counter in step with them. Readiness sets
 * listening. A final result clears the flag and the counter and sends the top hypothesis, while
 * partial results send text without touching state. Every error first runs a ControllerTask with
 * 0. After that, a passing failure still under the limit posts a ControllerTask with 2; any other
 * error resets the counter and sends a French message.
 */
package app.dorrelix;

import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/** Hands what the recogniser hears to the page; a passing failure restarts listening a few times. */
public final class SpeechListener implements RecognitionListener {
    /**
     * Passing failures are retried twice: with retries at 0 and then 1 a retry is posted, and the
     * third failure in a row, seen at 2, is reported.
     */
    public static final int MAX_RETRIES = 2;
    public final WebAppBridge owner;

    public SpeechListener(WebAppBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        owner.speechListening = true;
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

    @Override
    public void onError(int error) {
        new ControllerTask(owner, 0).run();
        boolean passing = error == SpeechRecognizer.ERROR_NETWORK || error == SpeechRecognizer.ERROR_NETWORK_TIMEOUT
                || error == SpeechRecognizer.ERROR_SERVER || error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY;
        if (passing && owner.retries < MAX_RETRIES) {
            owner.retries++;
            // The retry is posted to the main looper rather than run inside this callback, so it
            // runs only after this callback has returned.
            new Handler(owner.activity.getMainLooper()).post(new ControllerTask(owner, 2));
            return;
        }
        owner.retries = 0;
        String message;
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                // The backslash stays in the Java text because the message lands inside a
                // single-quoted JavaScript string, where it escapes the apostrophe.
                message = "Erreur d\\'enregistrement audio";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "Permission microphone refusée";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "Erreur réseau";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "Aucun résultat, veuillez réessayer";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "Reconnaissance vocale occupée";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = "Erreur du serveur";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "Aucune parole détectée";
                break;
            default:
                message = "Erreur de reconnaissance vocale (" + error + ")";
                break;
        }
        owner.sendEventToWeb("onAndroidSpeechError", "'" + message + "'");
    }

    @Override
    public void onResults(Bundle results) {
        owner.speechListening = false;
        owner.retries = 0;
        send("onAndroidSpeechResult", results);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        send("onAndroidSpeechPartialResult", partialResults);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    /**
     * Only the first hypothesis is sent, and a null bundle, missing list or empty list sends
     * nothing. Single quotes are escaped for the quoted JavaScript argument, so l'été reaches the
     * page as 'l\'été'.
     */
    private void send(String event, Bundle results) {
        ArrayList texts = results != null ? results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) : null;
        if (texts != null && !texts.isEmpty()) {
            owner.sendEventToWeb(event, "'" + ((String) texts.get(0)).replace("'", "\\'") + "'");
        }
    }
}
