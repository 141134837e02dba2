/*
 * Opens a movie from the browse screen. It appends the movie id to a fixed catalog URL and starts
 * MainActivity with that URL in an EXTRA_URL extra. MovieClickListener invokes it as a Function1,
 * and it always returns Unit.
 */
package app.dorrelix;

import android.content.Context;
import android.content.Intent;

import com.belvilia.tv.BrowseActivity;
import com.belvilia.tv.MainActivity;

import java.util.Objects;

public final class MovieOpener implements kotlin.jvm.functions.Function1 {
    public final BrowseActivity browseActivity;

    public MovieOpener(BrowseActivity browseActivity) {
        this.browseActivity = browseActivity;
    }

    @Override
    public Object invoke(Object obj) {
        Movie m = (Movie) obj;
        Objects.requireNonNull(m);
        String movieUrl = "https://catalog.example//tv/movie/".concat(m.id);
        Intent intent = new Intent(browseActivity, MainActivity.class);
        intent.putExtra("com.belvilia.tv.EXTRA_URL", movieUrl);
        browseActivity.startActivity(intent);
        return kotlin.Unit.INSTANCE;
    }
}
