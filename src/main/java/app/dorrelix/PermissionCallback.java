/*
 * Continues a speech request after the microphone permission prompt. On grant it resumes the
 * connectivity check and listening with the saved language; on denial it sends
 * onAndroidSpeechError to the page.
 */
package app.dorrelix;

public final class PermissionCallback implements kotlin.jvm.functions.Function1 {
    public final String language;
    public final WebAppBridge owner;

    public PermissionCallback(WebAppBridge owner, String language) {
        this.owner = owner;
        this.language = language;
    }

    @Override
    public Object invoke(Object granted) {
        if (((Boolean) granted).booleanValue()) {
            this.owner.startListeningIfConnected(this.language);
        } else {
            // The payload is a single-quoted string whose apostrophe is escaped with a backslash,
            // the same form as the other error events.
            this.owner.sendEventToWeb("onAndroidSpeechError", "'Permission microphone refusée. Veuillez autoriser l\\'accès au microphone dans les paramètres.'");
        }
        return kotlin.Unit.INSTANCE;
    }
}
