package com.belvilia.tv

import android.webkit.WebView
import app.dorrelix.TvWebViewClient
import app.dorrelix.WebAppBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startLoadsHomePageWithBridge() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        val shadow = shadowOf(webView)
        assertEquals("https://catalog.example//tv", shadow.lastLoadedUrl)
        assertTrue(shadow.getJavascriptInterface("AndroidTV") is WebAppBridge)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.userAgentString.endsWith(" BelviLiaTV-App/1.0"))
        assertTrue(shadow.webViewClient is TvWebViewClient)
    }
}
