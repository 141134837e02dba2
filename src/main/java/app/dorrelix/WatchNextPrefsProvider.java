/*
 * Supplies the private SharedPreferences file watch_next_prefs, looked up through
 * WatchNextManager's context on each get call.
 */
package app.dorrelix;

import android.content.Context;

public final class WatchNextPrefsProvider implements java.util.function.Supplier {
    public final WatchNextManager watchNext;

    public WatchNextPrefsProvider(WatchNextManager watchNext) {
        this.watchNext = watchNext;
    }

    @Override
    public Object get() {
        return watchNext.context.getSharedPreferences("watch_next_prefs", Context.MODE_PRIVATE);
    }
}
