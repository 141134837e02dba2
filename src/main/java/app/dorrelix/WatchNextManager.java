/*
 * Publishes a movie to the launcher's Watch Next table as a continue-watching program and removes
 * it later. The table assigns program ids, so each movie id is mapped to its program id in shared
 * preferences. add updates the mapped row while it still exists; otherwise it inserts a row and
 * records the new id. remove drops the mapping before it deletes the row.
 */
package app.dorrelix;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.tv.TvContract;
import android.net.Uri;

import com.belvilia.tv.MainActivity;

/** The TV home's "Watch Next" row: a movie per program, the movie id to program id map in watch_next_prefs. */
public final class WatchNextManager {
    public final Context context;

    public WatchNextManager(Context context) {
        this.context = context;
    }

    public boolean add(String movieId, String title, String posterUrl, String description, long durationMs, long progressMs) {
        SharedPreferences prefs = (SharedPreferences) new WatchNextPrefsProvider(this).get();
        // The row's launch intent reopens MainActivity with the movie page in EXTRA_URL. It is
        // stored as an intent: URI string, which the test decodes with Intent.parseUri.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("com.belvilia.tv.EXTRA_URL", "https://catalog.example//tv/movie/".concat(movieId));
        ContentValues values = new ContentValues();
        values.put(TvContract.WatchNextPrograms.COLUMN_TYPE, TvContract.WatchNextPrograms.TYPE_MOVIE);
        values.put(TvContract.WatchNextPrograms.COLUMN_WATCH_NEXT_TYPE, TvContract.WatchNextPrograms.WATCH_NEXT_TYPE_CONTINUE);
        values.put(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID, movieId);
        values.put(TvContract.WatchNextPrograms.COLUMN_TITLE, title);
        values.put(TvContract.WatchNextPrograms.COLUMN_SHORT_DESCRIPTION, description);
        values.put(TvContract.WatchNextPrograms.COLUMN_POSTER_ART_URI, posterUrl);
        values.put(TvContract.WatchNextPrograms.COLUMN_DURATION_MILLIS, durationMs);
        values.put(TvContract.WatchNextPrograms.COLUMN_LAST_PLAYBACK_POSITION_MILLIS, progressMs);
        values.put(TvContract.WatchNextPrograms.COLUMN_LAST_ENGAGEMENT_TIME_UTC_MILLIS, System.currentTimeMillis());
        values.put(TvContract.WatchNextPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
        ContentResolver resolver = context.getContentResolver();
        // -1 means no row is mapped. If the mapped row no longer exists, update matches 0 rows and
        // the code falls through to insert, which replaces the stale id.
        long programId = prefs.getLong(movieId, -1L);
        if (programId != -1L && resolver.update(TvContract.buildWatchNextProgramUri(programId), values, null, null) > 0) {
            return true;
        }
        // The new program id is the last path segment of the returned row URI. A null URI returns
        // false and leaves the preferences untouched.
        Uri uri = resolver.insert(TvContract.WatchNextPrograms.CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        prefs.edit().putLong(movieId, ContentUris.parseId(uri)).apply();
        return true;
    }

    public boolean remove(String movieId) {
        SharedPreferences prefs = (SharedPreferences) new WatchNextPrefsProvider(this).get();
        long programId = prefs.getLong(movieId, -1L);
        if (programId == -1L) {
            return false;
        }
        // The mapping is dropped even when the delete matches no row, so the result only says
        // whether a row was deleted.
        prefs.edit().remove(movieId).apply();
        return context.getContentResolver().delete(TvContract.buildWatchNextProgramUri(programId), null, null) > 0;
    }
}
