/*
 * Not an assertion test: one Robolectric run launches the app on a TV-sized screen and prints what
 * each screen shows. System properties choose the launch. link becomes a VIEW intent's data, url
 * becomes EXTRA_URL, and screen=browse picks the grid instead of the WebView activity. click then
 * opens the chosen card's page and prints that as well.
 */
package com.belvilia.tv

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.view.ViewWalker
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.request.RequestOptions
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Démarre l'app sous Robolectric, son hôte ici, et affiche ce que l'écran contient (hors des tests habituels) :
 * mvn -B test -Dtest=Start [-Dscreen=browse] [-Durl=https://catalog.example//tv/movie/3] [-Dlink=moodiemovies://play?url=...] [-Dscreen=browse -Dclick=3]
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class Start {
    @Test
    fun start() {
        // Les posters ne sont lus que du cache : rien ne sort de la machine
        Glide.init(RuntimeEnvironment.getApplication(), GlideBuilder().setDefaultRequestOptions(RequestOptions().onlyRetrieveFromCache(true)))
        val intent = Intent()
        System.getProperty("link")?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        System.getProperty("url")?.let { intent.putExtra("com.belvilia.tv.EXTRA_URL", it) }
        // Any value of screen other than browse, or none at all, starts MainActivity.
        val activity: Activity = if (System.getProperty("screen") == "browse") {
            Robolectric.buildActivity(BrowseActivity::class.java, intent).setup().get()
        } else {
            Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        }
        show(activity)
        // -Dclick=3 : clic sur la troisième carte, puis l'activité qu'il lance
        System.getProperty("click")?.let {
            // click counts from 1 over the cards currently laid out, so 3 clicks the child at
            // index 2.
            activity.findViewById<RecyclerView>(R.id.recycler).getChildAt(it.toInt() - 1).performClick()
            // The intent the click started is replayed into a new MainActivity, as the system
            // would launch it.
            show(Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get())
        }
        Glide.tearDown()
    }

    private fun show(activity: Activity) {
        // Idling first runs the work posted during setup, so views and WebView state are settled
        // before printing.
        shadowOf(activity.mainLooper).idle()
        println("== " + activity.javaClass.simpleName)
        // ViewWalker yields the root and every descendant. Every TextView is printed as a card,
        // and the WebView line shows its loaded URL and bridge object.
        for (view in ViewWalker(activity.window.decorView)) {
            if (view is WebView) {
                println("WebView: " + shadowOf(view).lastLoadedUrl + ", AndroidTV: " + shadowOf(view).getJavascriptInterface("AndroidTV"))
            } else if (view is TextView) {
                println("Carte: " + view.text)
            }
        }
        // peek leaves the started intent queued, so the click branch can still take it with
        // nextStartedActivity.
        println("Activité lancée: " + shadowOf(activity).peekNextStartedActivity())
    }
}
