/*
 * Exposes native features to the page's JavaScript through @JavascriptInterface methods: speech
 * recognition, toasts, device info, external video playback, Watch Next entries and exit. Those
 * methods are not called on the main thread, so work that touches the recognizer, the UI or the
 * activity is posted to the main looper as a SpeechTask, ControllerTask, WebEventTask or
 * MicrophonePermissionTask. The speechRecognizer and speechListening fields are shared between
 * those tasks and the JavaScript calls. Speech errors reach the page as onAndroidSpeechError
 * events whose payload is single-quoted text.
 */
package app.dorrelix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.webkit.JavascriptInterface;

import androidx.core.content.ContextCompat;

import com.belvilia.tv.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class WebAppBridge {
    public final MainActivity activity;
    /**
     * Set by SpeechTask and cleared by ControllerTask mode 0; null when no recognizer exists.
     */
    public SpeechRecognizer speechRecognizer;
    /**
     * Read by startSpeechRecognition and isSpeechListening; ControllerTask mode 0 resets it to
     * false.
     */
    public boolean speechListening = false;
    public int retries = 0;

    public WebAppBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Requires the active network to offer internet access and to be validated before recognition
     * starts. With no ConnectivityManager, no active network or missing capabilities, it sends a
     * no-connection error instead.
     */
    public void startListeningIfConnected(String language) {
        Context context = activity;
        Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager cm = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
        boolean hasInternet = false;
        if (cm != null) {
            Network activeNetwork = cm.getActiveNetwork();
            if (activeNetwork != null) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
                // VALIDATED means the system confirmed the network really reaches the internet, so
                // a captive portal or a dead Wi-Fi link counts as offline.
                if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    hasInternet = true;
                }
            }
        }
        if (!hasInternet) {
            sendEventToWeb("onAndroidSpeechError", "'Pas de connexion internet. La reconnaissance vocale nécessite une connexion réseau.'");
            return;
        }
        // Mode 1 makes SpeechTask create the recognizer and listen on the main thread, as
        // SpeechRecognizer requires.
        new Handler(this.activity.getMainLooper()).post(new SpeechTask(this, language, 1));
    }

    /**
     * Always posts, so any thread may call it; the event runs after any tasks already queued on
     * the main looper.
     */
    public void sendEventToWeb(String event, String data) {
        new Handler(activity.getMainLooper()).post(new WebEventTask(this, data, event));
    }

    @JavascriptInterface
    public void requestMicrophonePermission() {
        new Handler(activity.getMainLooper()).post(new MicrophonePermissionTask(activity));
    }

    @JavascriptInterface
    public boolean hasMicrophonePermission() {
        return ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    @JavascriptInterface
    public boolean isSpeechRecognitionAvailable() {
        return SpeechRecognizer.isRecognitionAvailable(activity);
    }

    @JavascriptInterface
    public boolean startSpeechRecognition(String language) {
        // Throws NullPointerException when JavaScript passes null.
        language.getClass();
        // Queues a stop before the new start. Both tasks are posted to the main looper in order,
        // so the old recognizer is stopped and destroyed before SpeechTask replaces it.
        if (this.speechListening) {
            stopSpeechRecognition();
        }
        MainActivity activity = this.activity;
        if (!SpeechRecognizer.isRecognitionAvailable(activity)) {
            sendEventToWeb("onAndroidSpeechError", "'Reconnaissance vocale non disponible sur cet appareil'");
            return false;
        }
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Returns true while the prompt is pending; PermissionCallback later either starts
            // listening or sends the refusal error.
            activity.requestMicrophonePermission(new PermissionCallback(this, language));
            return true;
        }
        // true only means the request was accepted; a missing network is reported later as an
        // event, not through this result.
        startListeningIfConnected(language);
        return true;
    }

    @JavascriptInterface
    public void stopSpeechRecognition() {
        // Mode 0 stops and destroys the recognizer on the main thread; isSpeechListening keeps its
        // old value until that task runs.
        new Handler(this.activity.getMainLooper()).post(new ControllerTask(this, 0));
    }

    @JavascriptInterface
    public boolean isSpeechListening() {
        return this.speechListening;
    }

    @JavascriptInterface
    public void showToast(String message) {
        message.getClass();
        // Mode 0 shows the message as a short toast on the main thread.
        new Handler(this.activity.getMainLooper()).post(new SpeechTask(this, message, 0));
    }

    @JavascriptInterface
    public String getDeviceInfo() throws IOException {
        // The JSON template is written with indentation inside the source, and the code below
        // removes that indentation line by line.
        String json = "\n            {\n                \"platform\": \"android-tv\",\n                \"appVersion\": \"1.0\",\n                \"manufacturer\": \"" + Build.MANUFACTURER + "\",\n                \"model\": \"" + Build.MODEL + "\",\n                \"sdkVersion\": " + Build.VERSION.SDK_INT + ",\n                \"vlcInstalled\": " + isVLCInstalled() + "\n            }\n        ";

        // Split into lines
        Iterator lineIterator = kotlin.text.StringsKt.lineSequence(json).iterator();
        List lines;
        if (!lineIterator.hasNext()) {
            lines = Collections.emptyList();
        } else {
            Object first = lineIterator.next();
            if (!lineIterator.hasNext()) {
                lines = Collections.singletonList(first);
            } else {
                ArrayList collected = new ArrayList<>();
                collected.add(first);
                while (lineIterator.hasNext()) {
                    collected.add(lineIterator.next());
                }
                lines = collected;
            }
        }

        // Keep the lines that hold something besides whitespace
        ArrayList nonBlankLines = new ArrayList<>();
        Iterator lineIter = lines.iterator();
        while (lineIter.hasNext()) {
            String line = (String) lineIter.next();
            for (int i = 0; i < line.length(); i++) {
                char ch = line.charAt(i);
                if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                    nonBlankLines.add(line);
                    break;
                }
            }
        }

        // Leading whitespace width of each of those lines
        ArrayList indents = new ArrayList<>(nonBlankLines.size());
        // For this template, the non-blank lines are the two brace lines with 12 leading spaces
        // and the field lines with 16, so minIndent becomes 12.
        int size = nonBlankLines.size();
        int index = 0;
        while (index < size) {
            String line = (String) nonBlankLines.get(index);
            index++;
            int lineLength = line.length();
            int indent = 0;
            while (true) {
                if (indent >= lineLength) {
                    // A line made only of whitespace would count its full length as indent; every
                    // line kept above has a non-space character.
                    indent = -1;
                    break;
                }
                char ch = line.charAt(indent);
                if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                    break;
                }
                indent++;
            }
            if (indent == -1) {
                indent = line.length();
            }
            indents.add(Integer.valueOf(indent));
        }

        // Smallest common indentation
        Iterator indentIter = indents.iterator();
        Comparable smallest;
        if (!indentIter.hasNext()) {
            smallest = null;
        } else {
            smallest = (Comparable) indentIter.next();
            while (indentIter.hasNext()) {
                Comparable next = (Comparable) indentIter.next();
                if (smallest.compareTo(next) > 0) {
                    smallest = next;
                }
            }
        }
        Integer smallestIndent = (Integer) smallest;
        // With no non-blank lines, minIndent is 0 and nothing is stripped.
        int minIndent = smallestIndent != null ? smallestIndent : 0;

        // Strip the indentation; blank first and last lines are dropped
        int jsonLength = json.length();
        // Only the first and last lines are dropped when blank; blank lines in between are kept,
        // with the indent cut away.
        int lastIndex = lines.size() - 1;
        ArrayList trimmedLines = new ArrayList<>();
        Iterator trimIter = lines.iterator();
        int lineIndex = 0;
        while (trimIter.hasNext()) {
            String line = (String) trimIter.next();
            int nextIndex = lineIndex + 1;
            // Guards the int counter against overflow past Integer.MAX_VALUE lines.
            if (lineIndex < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            String trimmed;
            strip: {
                // For this template, the first line is the empty text before the opening newline
                // and the last is the 8 spaces before the end, so both are dropped.
                if (lineIndex == 0 || lineIndex == lastIndex) {
                    int i = 0;
                    while (true) {
                        if (i >= line.length()) {
                            trimmed = null;
                            break strip;
                        }
                        char ch = line.charAt(i);
                        if (!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                            break;
                        }
                        i++;
                    }
                }
                if (minIndent < 0) {
                    throw new IllegalArgumentException("Requested character count " + minIndent + " is less than zero.");
                }
                // Cuts min(minIndent, length) characters, so a line shorter than the indent loses
                // all its content without an index error.
                int cut = line.length();
                if (minIndent <= cut) {
                    cut = minIndent;
                }
                // Example: a field line with 16 leading spaces keeps 4, and the brace lines lose
                // all 12.
                trimmed = line.substring(cut);
            }
            if (trimmed != null) {
                trimmedLines.add(trimmed);
            }
            lineIndex = nextIndex;
        }

        // Join with line breaks
        StringBuilder builder = new StringBuilder(jsonLength);
        Appendable out = builder;
        out.append("");
        Iterator partIter = trimmedLines.iterator();
        int count = 0;
        while (partIter.hasNext()) {
            Object part = partIter.next();
            // A newline goes before every part except the first, so the result has no leading or
            // trailing line break.
            if (++count > 1) {
                out.append("\n");
            }
            boolean isText = part == null || part instanceof CharSequence;
            if (isText) {
                out.append((CharSequence) part);
            } else if (part instanceof Character) {
                out.append(((Character) part).charValue());
            } else {
                out.append(part.toString());
            }
        }
        out.append("");
        // The result starts with { and ends with }, with each field indented by 4 spaces.
        return builder.toString();
    }

    @JavascriptInterface
    public boolean openVideoExternal(String url) {
        // Throws NullPointerException for a null url before any intent is built.
        url.getClass();
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            showToast("Aucun lecteur vidéo disponible");
            return false;
        }
    }

    @JavascriptInterface
    public boolean isVLCInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // becomes false.
            this.activity.getPackageManager().getPackageInfo("org.videolan.vlc", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public boolean openInVLC(String url, String title) {
        url.getClass();
        title.getClass();
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            // setPackage limits resolution to that one package, so if it is absent
            // ActivityNotFoundException is raised and the store page is opened.
            intent.setPackage("org.videolan.vlc");
            intent.setDataAndType(Uri.parse(url), "video/*");
            intent.putExtra("title", title);
            intent.putExtra("from_start", false);
            intent.putExtra("position", 0L);
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            showToast("VLC n'est pas installé. Installation requise.");
            openPlayStoreForVLC();
            return false;
        } catch (Exception e) {
            showToast("Erreur lors du lancement de VLC: " + e.getMessage());
            return false;
        }
    }

    @JavascriptInterface
    public boolean openPlayStoreForVLC() {
        MainActivity context = this.activity;
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            // Tries the market: scheme first, then the web store page if no app handles it.
            // Returns false only if the second attempt fails; other exceptions from the first
            // attempt reach the caller.
            intent.setData(Uri.parse("market://details?id=org.videolan.vlc"));
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=org.videolan.vlc"));
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }

    @JavascriptInterface
    public boolean addToWatchNext(String movieId, String title, String posterUrl, String description, long durationMs, long progressMs) {
        movieId.getClass();
        title.getClass();
        posterUrl.getClass();
        description.getClass();
        try {
            // Builds a new WatchNextManager for each call; any exception is printed and reported
            // to JavaScript as false.
            return new WatchNextManager(this.activity).add(movieId, title, posterUrl, description, durationMs, progressMs);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @JavascriptInterface
    public boolean removeFromWatchNext(String movieId) {
        movieId.getClass();
        try {
            // Unlike addToWatchNext, a failure here returns false without printing the stack
            // trace.
            return new WatchNextManager(this.activity).remove(movieId);
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public String getPlatform() {
        // A fixed string, different from the android-tv platform value in getDeviceInfo.
        return "android-tv-app";
    }

    @JavascriptInterface
    public void exitApp() {
        // Mode 1 calls finishAffinity on the main thread, finishing this activity and those below
        // it in the task that share its affinity.
        new Handler(this.activity.getMainLooper()).post(new ControllerTask(this, 1));
    }
}
