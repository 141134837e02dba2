/*
 * Runnable that calls a page handler from Java. It looks up the activity's WebView and evaluates a
 * guarded call, so a page that never defines the handler ignores the event.
 */
package app.dorrelix;

import android.webkit.WebView;

import com.belvilia.tv.R;

/** Runs the page's handler {@code event} with {@code data} (a JavaScript expression) in the app's WebView. */
public final class WebEventTask implements Runnable {
    public final String data;
    public final String event;
    public final WebAppBridge owner;

    public WebEventTask(WebAppBridge owner, String data, String event) {
        this.owner = owner;
        this.data = data;
        this.event = event;
    }

    @Override
    public void run() {
        WebView webView = owner.activity.findViewById(R.id.webView);
        // For event onAndroidSpeechResult and data 'bon' this evaluates
        // if(window.onAndroidSpeechResult) window.onAndroidSpeechResult('bon'); the data is
        // inserted as is.
        webView.evaluateJavascript("if(window." + event + ") window." + event + "(" + data + ");", null);
    }
}
