package yoda.waypoints;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Whether the way point screen's first-time introduction has been shown, kept in the app's default
 * preferences.
 */
public class WayPointFtue {

    private static final String WAY_POINT_FTUE_SHOWN = "way_point_ftue_shown";

    private final SharedPreferences preferences;

    public WayPointFtue(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean isWayPointFTUEShown() {
        return preferences.getBoolean(WAY_POINT_FTUE_SHOWN, false);
    }

    /** Marks the introduction as shown. */
    public void updateWayPointFTUEPreference() {
        preferences.edit().putBoolean(WAY_POINT_FTUE_SHOWN, true).apply();
    }
}
