/*
 * Robolectric test of the browse grid. It launches the activity and checks the cards, the poster
 * request Glide builds for one card, the focus effect, and that a click opens MainActivity on that
 * movie's page. Each test sets Glide up to read only its cache and tears it down afterwards.
 */
package com.belvilia.tv

import android.graphics.Bitmap
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.SingleRequest
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowseActivityTest {
    // Glide ne lit que son cache : aucun poster n'est demandé au réseau pendant les tests
    @Before
    fun glideFromCacheOnly() = Glide.init(RuntimeEnvironment.getApplication(),
        GlideBuilder().setDefaultRequestOptions(RequestOptions().onlyRetrieveFromCache(true)))

    /**
     * Tearing Glide down resets its singleton, so the cache-only setup does not carry into other
     * test classes.
     */
    @After
    fun tearDownGlide() = Glide.tearDown()

    @Test
    fun gridShowsMoviesAndClickOpensMoviePage() {
        val activity = Robolectric.buildActivity(BrowseActivity::class.java).setup().get()
        shadowOf(activity.mainLooper).idle()
        val rv = activity.findViewById<RecyclerView>(R.id.recycler)
        // The grid holds ten movies and takes focus by itself on launch.
        assertEquals(10, rv.adapter!!.itemCount)
        assertTrue(rv.hasFocus())
        val card = rv.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("Echoes", card.findViewById<TextView>(R.id.title).text)
        // Glide keeps its request on the ImageView under this tag, and the request's text includes
        // its model. Card position 2 shows movie 3's poster; the trailing comma keeps random=30
        // from matching.
        val request = card.findViewById<ImageView>(R.id.poster).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        assertTrue(request.toString().contains("model=https://picsum.photos/400/600?random=3,"))
        // requestOptions is private in SingleRequest, hence the reflection used to check that the
        // bitmap transformation is a center crop.
        val options = SingleRequest::class.java.getDeclaredField("requestOptions").apply { isAccessible = true }.get(request)
        assertTrue((options as BaseRequestOptions<*>).transformations[Bitmap::class.java] is CenterCrop)

        card.requestFocus()
        // 200 ms of looper time lets the focus change settle; the scale must then be exactly 1.08.
        shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(200))
        assertTrue(card.isSelected)
        assertEquals(1.08f, card.scaleX, 0f)

        card.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // Replaying the started intent into a real MainActivity checks the whole path: the card at
        // position 2 loads movie 3's page.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals("https://catalog.example//tv/movie/3", shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
