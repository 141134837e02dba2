/*
 * Robolectric tests of voice search through the AndroidTV bridge. Each test switches on the pieces
 * recognition needs: a recognition service, a validated internet connection and the microphone
 * permission. It then drives the shadow recognizer's callbacks and reads the script the page last
 * received. Together they check the normal path, the permission round trip, the error messages,
 * the retry counter, and that stopping or destroying the activity destroys the recognizer.
 */
package com.belvilia.tv

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.webkit.WebView
import app.dorrelix.WebAppBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class VoiceSearchTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own activity, WebView and
     * bridge.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val web = shadowOf(activity.findViewById<WebView>(R.id.webView))
    private val bridge = web.getJavascriptInterface("AndroidTV") as WebAppBridge

    /**
     * A service registered for the recognition interface is what lets a start find a recognizer;
     * without it the page gets the unavailable message.
     */
    private fun service() = shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE),
        ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = "com.example.voice"; name = "Voice" } })

    /**
     * The active network gets internet and validated capabilities; without them a start reports no
     * connection.
     */
    private fun network() {
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun ready() {
        service()
        network()
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    /**
     * Bridge events are posted to the main looper, so idling runs them. Only the last evaluated
     * script is returned, and earlier ones are lost.
     */
    private fun page(): String? {
        shadowOf(activity.mainLooper).idle()
        return web.lastEvaluatedJavascript
    }

    private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    private fun said(text: String) = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }

    @Test
    fun voiceSearchSendsWhatIsHeardToThePage() {
        ready()
        assertTrue(bridge.isSpeechRecognitionAvailable())
        assertTrue(bridge.startSpeechRecognition("fr-FR"))
        // The recognizer is created on the main looper, so this idle must come before reading it.
        // The language tag passes into EXTRA_LANGUAGE.
        page()
        assertEquals("fr-FR", recognizer().lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        recognizer().triggerOnReadyForSpeech(Bundle())
        // Listening becomes true only once the recognizer reports it is ready.
        assertTrue(bridge.isSpeechListening())
        recognizer().triggerOnPartialResults(said("bon"))
        assertEquals("if(window.onAndroidSpeechPartialResult) window.onAndroidSpeechPartialResult('bon');", page())
        recognizer().triggerOnResults(said("l'été"))
        // The expected text holds one backslash before the apostrophe, the escape the listener
        // adds.
        assertEquals("if(window.onAndroidSpeechResult) window.onAndroidSpeechResult('l\\'été');", page())
        bridge.stopSpeechRecognition()
        page()
        assertFalse(bridge.isSpeechListening())
        assertTrue(recognizer().isDestroyed)
    }

    @Test
    fun microphonePermissionAnswerReachesThePage() {
        assertFalse(bridge.hasMicrophonePermission())
        bridge.requestMicrophonePermission()
        page()
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        // The test grants the permission itself, then delivers the dialog's answer by hand as the
        // system would.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(200, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("if(window.onAndroidMicrophonePermissionGranted) window.onAndroidMicrophonePermissionGranted();", page())
        assertTrue(bridge.hasMicrophonePermission())
    }

    @Test
    fun voiceSearchWaitsForThePermission() {
        service()
        network()
        // Without the permission a start still returns true. It asks for the microphone and starts
        // the recognizer with fr-FR only once the grant arrives.
        assertTrue(bridge.startSpeechRecognition("fr-FR"))
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        activity.onRequestPermissionsResult(200, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        page()
        assertEquals("fr-FR", recognizer().lastRecognizerIntent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))

        bridge.startSpeechRecognition("en-US")
        activity.onRequestPermissionsResult(200, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        // The denial reaches the page before any idling, while the speech error explaining it
        // shows up only after the looper is idled.
        assertEquals("if(window.onAndroidMicrophonePermissionDenied) window.onAndroidMicrophonePermissionDenied();", web.lastEvaluatedJavascript)
        assertTrue(page()!!.contains("onAndroidSpeechError('Permission microphone refusée."))
    }

    @Test
    fun voiceSearchErrors() {
        // With no recognition service a start returns false and the page gets the unavailable
        // message.
        assertFalse(bridge.startSpeechRecognition("fr-FR"))
        assertEquals("if(window.onAndroidSpeechError) window.onAndroidSpeechError('Reconnaissance vocale non disponible sur cet appareil');", page())
        service()
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        bridge.startSpeechRecognition("fr-FR")
        // The service and permission are present but no validated network, so the page gets the
        // no-connection error.
        assertTrue(page()!!.contains("'Pas de connexion internet."))

        network()
        bridge.startSpeechRecognition("fr-FR")
        page()
        val first = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        assertTrue(page()!!.contains("onAndroidSpeechError('Aucun résultat"))
        // A no-match error is reported at once, and the recognizer that failed is destroyed.
        assertTrue(shadowOf(first).isDestroyed)

        bridge.startSpeechRecognition("fr-FR")
        page()
        // ERROR_NETWORK is a passing failure: the first two raise retries to 1 and then 2 and
        // restart listening. The third reports Erreur réseau and resets the counter to 0.
        for (retry in 1..2) {
            recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK)
            page()
            assertEquals(retry, bridge.retries)
        }
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        assertEquals("if(window.onAndroidSpeechError) window.onAndroidSpeechError('Erreur réseau');", page())
        assertEquals(0, bridge.retries)
    }

    @Test
    fun destroyingTheActivityStopsVoiceSearch() {
        ready()
        bridge.startSpeechRecognition("fr-FR")
        page()
        recognizer().triggerOnReadyForSpeech(Bundle())
        // Destroying the activity while it listens destroys the recognizer and clears the
        // listening flag.
        controller.pause().stop().destroy()
        assertTrue(recognizer().isDestroyed)
        assertFalse(bridge.isSpeechListening())
    }
}
