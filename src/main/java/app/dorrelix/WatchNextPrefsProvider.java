package app.dorrelix;

import android.content.SharedPreferences;

import com.belvilia.tv.MainActivity;

public final class WatchNextPrefsProvider implements java.util.function.Supplier {
    public final androidx.activity.result.b_2 activity;

    public WatchNextPrefsProvider(androidx.activity.result.b_2 contextProvider) {
        this.activity = contextProvider;
    }

    @Override
    public Object get() {
        SharedPreferences prefs = ((MainActivity) activity.b).getSharedPreferences("watch_next_prefs", 0);
        return prefs;
    }
}
