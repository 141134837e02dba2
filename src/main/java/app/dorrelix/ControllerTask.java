/*
 * Runs one of three main-thread actions for WebAppBridge, chosen by mode: 0 tears down the speech
 * recognizer, 1 closes the app's task stack, and any other value starts listening in fr-FR.
 * WebAppBridge posts instances to the main looper because its JavaScript-facing methods are not
 * called on that thread.
 */
package app.dorrelix;

import android.speech.SpeechRecognizer;

public final class ControllerTask implements Runnable {
    public final int mode;
    public final WebAppBridge owner;

    public ControllerTask(WebAppBridge owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                WebAppBridge owner = this.owner;
                // Any exception skips the resets below, so speechRecognizer and speechListening
                // keep their old values.
                try {
                    SpeechRecognizer r = owner.speechRecognizer;
                    if (r != null) {
                        r.stopListening();
                    }
                    SpeechRecognizer r2 = owner.speechRecognizer;
                    if (r2 != null) {
                        r2.destroy();
                    }
                    owner.speechRecognizer = null;
                    owner.speechListening = false;
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 1:
                this.owner.activity.finishAffinity();
                return;
            default:
                this.owner.startListeningIfConnected("fr-FR");
                return;
        }
    }
}
