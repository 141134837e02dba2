package app.dorrelix;

import android.content.SharedPreferences;

import com.belvilia.tv.MainActivity;

public final class WatchNextPrefsProvider implements java.util.function.Supplier {
    public final WatchNextManager watchNext;

    public WatchNextPrefsProvider(WatchNextManager watchNext) {
        this.watchNext = watchNext;
    }

    @Override
    public Object get() {
        SharedPreferences prefs = ((MainActivity) watchNext.context).getSharedPreferences("watch_next_prefs", 0);
        return prefs;
    }
}
