/*
 * Click handler for one movie card: passes its Movie to the stored callback, a MovieOpener typed
 * as a Kotlin Function1.
 */
package app.dorrelix;

import android.view.View;

public final class MovieClickListener implements View.OnClickListener {
    public final kotlin.jvm.functions.Function1 callback;
    public final Movie movie;

    public MovieClickListener(MovieOpener movieOpener, Movie movie) {
        this.callback = movieOpener;
        this.movie = movie;
    }

    @Override
    public void onClick(View view) {
        callback.invoke(movie);
    }
}
