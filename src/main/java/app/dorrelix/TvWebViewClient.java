/*
 * Keeps navigation inside the WebView and marks each loaded page with window flags for the TV app.
 */
package app.dorrelix;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class TvWebViewClient extends WebViewClient {
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Garder la navigation dans le WebView
        return false;
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Injecter un flag indiquant l'app Android TV
        if (view != null) {
            // Runs on every finished load, since each new page starts with a fresh window object;
            // the null callback ignores the result.
            view.evaluateJavascript(
                    "window.BELVILIA_TV_APP = true; window.BELVILIA_TV_VERSION = '1.0';",
                    null
            );
        }
    }
}
