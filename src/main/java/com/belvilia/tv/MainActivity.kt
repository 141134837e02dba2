package com.belvilia.tv

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.dorrelix.TvWebViewClient
import app.dorrelix.WebAppBridge
import com.belvilia.tv.databinding.ActivityMainBinding

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var webView: WebView
    private lateinit var webAppInterface: WebAppBridge
    /**
     * Holds the caller of requestMicrophonePermission while the system dialog is open; a second
     * request before the result replaces the first.
     */
    private var pendingPermissionCallback: ((Boolean) -> Unit)? = null

    companion object {
        private const val RC_MICROPHONE_PERMISSION = 200
        private const val DEFAULT_START_URL = "https://catalog.example//tv"
        /**
         * Intent extra naming a page to open; loadStartPage uses it only when isAppOriginUrl
         * accepts it.
         */
        private const val EXTRA_URL = "com.belvilia.tv.EXTRA_URL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
    
        // Initialiser les vues
        webView = binding.webView
        webAppInterface = WebAppBridge(this)

        // Intercepter moodiemovies://play -> lecture dans VLC
        // (sans VLC, la WebView est déjà chargée)
        if (handleIntent(intent)) {
            // handleIntent returns true only when VLC was missing and the WebView is already
            // configured and loaded; after a successful VLC launch it returns false, so the start
            // page still loads behind the player.
            return
        }

        // Configurer la WebView
        configureWebView()
    
        // Charger l'URL demandée (Accueil si non précisée)
        loadStartPage()
    }
    
    // Gestion des appuis de boutons de la télécommande TV
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Boutons voix: KEYCODE_SEARCH / KEYCODE_VOICE_ASSIST
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_VOICE_ASSIST) {
            // The page's own onAndroidVoiceButtonPressed takes priority; otherwise the key toggles
            // recognition through the AndroidTV bridge, stopping it while listening and else
            // starting it in French.
            webView.evaluateJavascript("""
                (function() {
                    if (window.onAndroidVoiceButtonPressed) {
                        window.onAndroidVoiceButtonPressed();
                    } else if (window.AndroidTV && window.AndroidTV.isSpeechListening()) {
                        window.AndroidTV.stopSpeechRecognition();
                    } else if (window.AndroidTV) {
                        window.AndroidTV.startSpeechRecognition('fr-FR');
                    }
                })();
            """.trimIndent(), null)
            // Returning true consumes the key, so super's default handling never sees voice keys.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    
    override fun onPause() {
        super.onPause()
        webView.onPause()
    }
    
    override fun onResume() {
        super.onResume()
        webView.onResume()
    }
    
    override fun onDestroy() {
        // Recognizer teardown errors are swallowed so that webView.destroy and super.onDestroy
        // always run.
        try {
            webAppInterface.speechRecognizer?.stopListening()
            webAppInterface.speechRecognizer?.destroy()
            webAppInterface.speechRecognizer = null
            webAppInterface.speechListening = false
        } catch (_: Exception) {
        }
        webView.destroy()
        super.onDestroy()
    }
    
    // Sauvegarder l'état de la WebView
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView.saveState(outState)
    }
    
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        webView.restoreState(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent is required because loadStartPage reads this.intent, not this parameter.
        setIntent(intent)
        // Reloads only when the VLC fallback did not take the intent and it carries EXTRA_URL; a
        // relaunch without the extra keeps the current page.
        if (intent != null && !handleIntent(intent) && intent.hasExtra(EXTRA_URL)) loadStartPage()
    }

    private fun handleIntent(intent: Intent): Boolean {
        val data: Uri? = intent.data
        // Only play links that carry a url query parameter are handled; a missing title parameter
        // becomes an empty string.
        if (data != null && data.scheme == "moodiemovies" && data.host == "play") {
            val url = data.getQueryParameter("url")
            if (url != null) {
                val title = data.getQueryParameter("title").orEmpty()
                try {
                    val share = Intent(Intent.ACTION_VIEW).apply {
                        setPackage("org.videolan.vlc")
                        setDataAndType(Uri.parse(url), "video/*")
                        putExtra("title", title)
                        putExtra("from_start", false)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(share)
                } catch (_: ActivityNotFoundException) {
                    // Fallback: ouvrir dans la WebView si VLC absent
                    this.configureWebView()
                    // The fallback loads the start page from EXTRA_URL or the default, not the
                    // play link's url.
                    loadStartPage()
                    return true
                }
            }
        }
        return false
    }

    private fun loadStartPage() {
        val requested = this.intent?.getStringExtra(EXTRA_URL)
        // A requested URL outside the app's origin silently falls back to DEFAULT_START_URL.
        val url = if (requested != null && isAppOriginUrl(requested)) requested else DEFAULT_START_URL
        webView.loadUrl(url)
    }

    private fun isAppOriginUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        val base = Uri.parse(DEFAULT_START_URL)
        val host = uri.host ?: return false
        // Scheme and host compare case-insensitively, and getPort gives -1 when no port is
        // written. So a URL on the default host with no explicit port passes, the same host with
        // :8443 fails, and a URL without a host returns false.
        return uri.scheme.equals(base.scheme, ignoreCase = true) &&
            host.equals(base.host, ignoreCase = true) &&
            uri.port == base.port
    }

    fun requestMicrophonePermission(callback: (Boolean) -> Unit) {
        // When the permission is already granted, the callback runs synchronously with true and no
        // dialog is shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            callback(true)
        } else {
            pendingPermissionCallback = callback
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), RC_MICROPHONE_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == RC_MICROPHONE_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            pendingPermissionCallback?.invoke(granted)
            // Cleared so that the callback fires at most once per request.
            pendingPermissionCallback = null
            val cb = if (granted)
                "if(window.onAndroidMicrophonePermissionGranted) window.onAndroidMicrophonePermissionGranted();"
            else
                "if(window.onAndroidMicrophonePermissionDenied) window.onAndroidMicrophonePermissionDenied();"
            // The page also learns the outcome through optional global hooks, each guarded so that
            // a page lacking it is unaffected.
            webView.evaluateJavascript(cb, null)
        }
    }

    private fun configureWebView() {
        val settings = webView.settings
        
        // Paramètres de base
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // HTTPS pages may not load HTTP subresources.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.setSupportZoom(false)
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        
        // Identifier l'application dans le user agent
        settings.userAgentString = settings.userAgentString + " BelviLiaTV-App/1.0"
        
        // Autoriser la lecture des médias sans geste de l'utilisateur
        settings.mediaPlaybackRequiresUserGesture = false
        
        // Configurer le client
        webView.webViewClient = TvWebViewClient()
        // Next, the bridge is registered as window.AndroidTV, the name the onKeyDown script relies
        // on. This happens before any loadUrl, so the first page can already call it.
        webView.webChromeClient = WebChromeClient()
        
        // Ajouter l'interface JavaScript
        webView.addJavascriptInterface(webAppInterface, "AndroidTV")
        
        // Focus pour les contrôles 
        webView.isFocusable = true
        webView.isFocusableInTouchMode = true
        // Taking focus lets D-pad and remote key events reach the WebView.
        webView.requestFocus()
    }
}
