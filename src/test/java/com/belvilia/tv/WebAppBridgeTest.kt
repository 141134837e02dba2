/*
 * Robolectric tests of the AndroidTV bridge outside voice search. They cover the device info JSON,
 * launches of the player, video viewer and store with and without those apps, toasts and exit.
 * They also cover the Watch Next add, update and remove path, checked on the shadow content
 * resolver and the watch_next_prefs map. The last test pins ViewWalker's traversal order.
 */
package com.belvilia.tv

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.media.tv.TvContract
import android.net.Uri
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import app.dorrelix.WebAppBridge
import app.view.ViewWalker
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebAppBridgeTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val bridge = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("AndroidTV") as WebAppBridge
    /**
     * Web store page for the player, used when nothing handles the market: link.
     */
    private val store = "https://play.google.com/store/apps/details?id=org.videolan.vlc"

    private fun installVlc() = shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "org.videolan.vlc" })

    /**
     * With checkActivities(true), startActivity succeeds only for an intent that resolves, so only
     * VIEW intents for these URLs can launch.
     */
    private fun noActivityBut(vararg urls: String) {
        shadowOf(activity.application).checkActivities(true)
        for (url in urls) shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), ResolveInfo())
    }

    private fun toast(): String {
        shadowOf(activity.mainLooper).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun deviceInfoIsTrimmedJsonTellingWhetherVlcIsInstalled() {
        val info = bridge.getDeviceInfo()
        // The JSON is indented, has platform as its first key and ends right at the closing brace.
        // The assertion message prints the text if the check fails.
        assertTrue(info, info.startsWith("{\n    \"platform\": \"android-tv\",\n") && info.endsWith("\n}"))
        assertFalse(JSONObject(info).getBoolean("vlcInstalled"))
        // vlcInstalled follows the installed packages on every call.
        assertEquals(35, JSONObject(info).getInt("sdkVersion"))
        installVlc()
        assertTrue(JSONObject(bridge.getDeviceInfo()).getBoolean("vlcInstalled"))
        // getPlatform returns a different string from the platform key in the device info.
        assertEquals("android-tv-app", bridge.getPlatform())
    }

    @Test
    fun externalPlayersWithVlcAndAViewer() {
        installVlc()
        assertTrue(bridge.isVLCInstalled())
        // The player intent names the player package explicitly and carries the title as an extra.
        assertTrue(bridge.openInVLC("http://127.0.0.1/v.mp4", "Film"))
        val vlc = shadowOf(activity).nextStartedActivity
        assertEquals("org.videolan.vlc", vlc.`package`)
        assertEquals("Film", vlc.getStringExtra("title"))
        assertTrue(bridge.openVideoExternal("http://127.0.0.1/v.mp4"))
        assertEquals("video/*", shadowOf(activity).nextStartedActivity.type)
        assertTrue(bridge.openPlayStoreForVLC())
        assertEquals("market://details?id=org.videolan.vlc", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun withoutVlcTheToastAndTheWebStore() {
        noActivityBut(store)
        assertFalse(bridge.isVLCInstalled())
        // Without the player, openInVLC returns false, shows a toast and opens the web store, the
        // only URL that resolves.
        assertFalse(bridge.openInVLC("http://127.0.0.1/v.mp4", "Film"))
        assertEquals("VLC n'est pas installé. Installation requise.", toast())
        assertEquals(store, shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(bridge.openVideoExternal("http://127.0.0.1/v.mp4"))
        // Nothing handles the video intent, so openVideoExternal returns false and shows a toast.
        assertEquals("Aucun lecteur vidéo disponible", toast())
    }

    @Test
    fun showToastAndExit() {
        bridge.showToast("Bonjour")
        assertEquals("Bonjour", toast())
        bridge.exitApp()
        shadowOf(activity.mainLooper).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun watchNextAddThenRemove() {
        val resolver = shadowOf(activity.contentResolver)
        // A first add inserts one row. The 5_400_000 ms duration and 60_000 ms position are stored
        // as given, and the launch intent decodes to movie 3's page.
        assertTrue(bridge.addToWatchNext("3", "Echoes", "http://127.0.0.1/3.jpg", "Un film", 5_400_000, 60_000))
        val values = resolver.insertStatements.single().contentValues
        assertEquals("Echoes", values.getAsString(TvContract.WatchNextPrograms.COLUMN_TITLE))
        assertEquals(60_000, values.getAsInteger(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS))
        val open = Intent.parseUri(values.getAsString(TvContract.WatchNextPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME)
        assertEquals("https://catalog.example//tv/movie/3", open.getStringExtra("com.belvilia.tv.EXTRA_URL"))
        val prefs = activity.getSharedPreferences("watch_next_prefs", 0)
        // The program URI is rebuilt from the id saved under the movie id; remove must delete that
        // exact URI and drop the key.
        val program = TvContract.buildWatchNextProgramUri(prefs.getLong("3", -1))
        assertTrue(bridge.removeFromWatchNext("3"))
        assertEquals(program, resolver.deleteStatements.single().uri)
        assertFalse(prefs.contains("3"))
    }

    @Test
    fun watchNextUpdatesAMovieAddedAgainAndIgnoresUnknownIds() {
        val resolver = shadowOf(activity.contentResolver)
        assertTrue(bridge.addToWatchNext("1", "Aurora", "http://127.0.0.1/1.jpg", "A", 1000, 10))
        assertTrue(bridge.addToWatchNext("2", "Afterglow", "http://127.0.0.1/2.jpg", "B", 2000, 20))
        // Adding movie 1 again updates its row instead of inserting. That gives two inserts and
        // one update, which carries the new 500 position and targets the id stored for 1.
        assertTrue(bridge.addToWatchNext("1", "Aurora", "http://127.0.0.1/1.jpg", "A", 1000, 500))
        assertEquals(2, resolver.insertStatements.size)
        val update = resolver.updateStatements.single()
        assertEquals(500, update.contentValues.getAsInteger(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS))
        val first = activity.getSharedPreferences("watch_next_prefs", 0).getLong("1", -1)
        assertEquals(TvContract.buildWatchNextProgramUri(first), update.uri)
        // An id never added returns false without any delete.
        assertFalse(bridge.removeFromWatchNext("9"))
        assertTrue(resolver.deleteStatements.isEmpty())
    }

    @Test
    fun viewWalkerYieldsTheViewAndAllItsDescendants() {
        val inner = FrameLayout(activity).apply { addView(TextView(activity)) }
        val root = FrameLayout(activity).apply { addView(inner); addView(TextView(activity)) }
        // The order is depth first, parent before children: root, inner, inner's TextView, then
        // root's second child.
        assertEquals(listOf(root, inner, inner.getChildAt(0), root.getChildAt(1)), ViewWalker(root).toList())
    }
}
