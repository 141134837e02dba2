/*
 * Inflates the main layout, whose root view is itself the WebView, so the root and webView fields
 * hold the same object. The layout is inflated with no parent and is not attached, so the caller
 * has to attach getRoot() itself.
 */
package com.belvilia.tv.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;

import com.belvilia.tv.R;

/** Liaison de vues de res/layout/activity_main.xml, écrite à la main comme le générateur la ferait. */
public final class ActivityMainBinding {
    private final WebView rootView;
    public final WebView webView;

    private ActivityMainBinding(WebView rootView, WebView webView) {
        this.rootView = rootView;
        this.webView = webView;
    }

    public WebView getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        WebView webView = (WebView) inflater.inflate(R.layout.activity_main, null, false);
        return new ActivityMainBinding(webView, webView);
    }
}
