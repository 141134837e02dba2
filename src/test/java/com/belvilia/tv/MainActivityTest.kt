/*
 * Robolectric tests of the WebView activity. They cover its start page, bridge and settings, and
 * which incoming URLs it loads. They also cover play links sent to the external player at launch
 * and while running, the voice keys, and how the WebView follows pause, resume, state saving and
 * destroy. No page really loads, so the tests read the shadow WebView's last loaded URL and last
 * evaluated script.
 */
package com.belvilia.tv

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebSettings
import android.webkit.WebView
import app.dorrelix.WebAppBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val link = "moodiemovies://play?url=http%3A%2F%2F127.0.0.1%2Fv.mp4&title=Film"

    private fun webOf(activity: MainActivity): ShadowWebView = shadowOf(activity.findViewById<WebView>(R.id.webView))

    private fun loadedWithUrl(url: String) = webOf(Robolectric.buildActivity(MainActivity::class.java,
        Intent().putExtra("com.belvilia.tv.EXTRA_URL", url)).setup().get()).lastLoadedUrl

    @Test
    fun startLoadsHomePageWithBridge() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        val shadow = shadowOf(webView)
        assertEquals("https://catalog.example//tv", shadow.lastLoadedUrl)
        assertTrue(shadow.getJavascriptInterface("AndroidTV") is WebAppBridge)
        assertTrue(webView.settings.javaScriptEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        assertTrue(webView.settings.userAgentString.endsWith(" BelviLiaTV-App/1.0"))
        // Robolectric finishes no real page, so the client's onPageFinished is called by hand; it
        // must inject the script that sets the app flag.
        shadow.webViewClient.onPageFinished(webView, shadow.lastLoadedUrl)
        assertTrue(shadow.lastEvaluatedJavascript.contains("window.BELVILIA_TV_APP = true;"))
        assertTrue(webView.isFocusable && webView.isFocusableInTouchMode)
    }

    @Test
    fun extraUrlLoadsOnlyPagesOfTheAppOrigin() {
        assertEquals("https://catalog.example//tv/movie/3", loadedWithUrl("https://catalog.example//tv/movie/3"))
        // Any change of host, scheme or port falls back to the home page; only the exact https
        // origin of the catalog is loaded.
        assertEquals("https://catalog.example//tv", loadedWithUrl("https://other.example//tv/movie/3"))
        assertEquals("https://catalog.example//tv", loadedWithUrl("http://catalog.example//tv/movie/3"))
        assertEquals("https://catalog.example//tv", loadedWithUrl("https://catalog.example:8443//tv"))
    }

    @Test
    fun playLinkGoesToVlcAtStartAndWhileRunning() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        val started = shadowOf(controller.get()).nextStartedActivity
        assertEquals("org.videolan.vlc", started.`package`)
        assertEquals("http://127.0.0.1/v.mp4", started.dataString)
        assertEquals("Film", started.getStringExtra("title"))
        // A play link does not replace the page: the activity still loads home and installs the
        // bridge.
        assertEquals("https://catalog.example//tv", webOf(controller.get()).lastLoadedUrl)
        assertTrue(webOf(controller.get()).getJavascriptInterface("AndroidTV") is WebAppBridge)

        // newIntent reaches the running activity, which must hand the new link to the player too.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link.replace("Film", "Autre"))))
        assertEquals("Autre", shadowOf(controller.get()).nextStartedActivity.getStringExtra("title"))
    }

    @Test
    fun playLinkWithoutVlcShowsHomePage() {
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // player launch fails here and the activity must still show home.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        assertEquals("https://catalog.example//tv", webOf(activity).lastLoadedUrl)
    }

    @Test
    fun voiceKeysRunThePageVoiceHandler() {
        for (key in intArrayOf(KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_VOICE_ASSIST)) {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Both keys are consumed and forwarded to the page's voice handler.
            assertTrue(activity.onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key)))
            assertTrue(webOf(activity).lastEvaluatedJavascript.contains("window.onAndroidVoiceButtonPressed();"))
        }
    }

    @Test
    fun webViewFollowsTheActivityLifecycle() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val web = webOf(controller.get())
        // This history entry stands for a page reached later, and the restored activity must show
        // it instead of home.
        web.pushEntryToHistory("https://catalog.example//tv/movie/7")
        controller.pause()
        assertTrue(web.wasOnPauseCalled())
        controller.resume()
        assertTrue(web.wasOnResumeCalled())
        val state = Bundle()
        controller.saveInstanceState(state)
        // setup(state) hands the saved bundle to the new activity, which restores the WebView's
        // history from it.
        val restored = Robolectric.buildActivity(MainActivity::class.java).setup(state).get()
        assertEquals("https://catalog.example//tv/movie/7", restored.findViewById<WebView>(R.id.webView).url)
        controller.pause().stop().destroy()
        assertTrue(web.wasDestroyCalled())
    }
}
