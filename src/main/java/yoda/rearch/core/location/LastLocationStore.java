package yoda.rearch.core.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.annotation.Nullable;

/**
 * The app's own store of the last location it used: the raw fix (lat, lng, accuracy, time) and the
 * last pickup as LocationData JSON. Read when neither the fused fix nor the platform's last known
 * location is at hand, and in the no-gps mode.
 */
public class LastLocationStore {

    private static final String PREF_NAME = "last_location_store";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LNG = "lng";
    private static final String KEY_ACCURACY = "accuracy";
    private static final String KEY_TIME = "time";
    private static final String KEY_LOCATION_DATA = "location_data";
    private static final String PROVIDER = "cache";

    private final SharedPreferences preferences;

    public LastLocationStore(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored fix, or null when none was saved.
     */
    @Nullable
    public Location getLastLocation() {
        if (!preferences.contains(KEY_LAT) || !preferences.contains(KEY_LNG)) {
            return null;
        }
        Location location = new Location(PROVIDER);
        location.setLatitude(Double.longBitsToDouble(preferences.getLong(KEY_LAT, 0)));
        location.setLongitude(Double.longBitsToDouble(preferences.getLong(KEY_LNG, 0)));
        location.setAccuracy(preferences.getFloat(KEY_ACCURACY, 0));
        location.setTime(preferences.getLong(KEY_TIME, 0));
        return location;
    }

    /**
     * The stored pickup as LocationData JSON, or an empty string.
     */
    public String getLastLocationJson() {
        return preferences.getString(KEY_LOCATION_DATA, "");
    }

    public void saveLastLocation(double lat, double lng, float accuracy, long time) {
        preferences.edit()
                .putLong(KEY_LAT, Double.doubleToRawLongBits(lat))
                .putLong(KEY_LNG, Double.doubleToRawLongBits(lng))
                .putFloat(KEY_ACCURACY, accuracy)
                .putLong(KEY_TIME, time)
                .apply();
    }

    public void saveLastLocationJson(String json) {
        preferences.edit().putString(KEY_LOCATION_DATA, json).apply();
    }
}
