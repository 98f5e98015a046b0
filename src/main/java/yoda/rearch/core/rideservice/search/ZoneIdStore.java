/*
 * Records each zone id in SharedPreferences under "zone_ids", skipping ids already stored.
 */
package yoda.rearch.core.rideservice.search;

import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class ZoneIdStore {

    private final SharedPreferences preferences;

    public ZoneIdStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void addZoneId(String zoneId) {
        Set<String> zoneIds = preferences.getStringSet("zone_ids", new HashSet<>());
        if (!zoneIds.contains(zoneId)) {
            // The set returned by getStringSet must not be modified, so a copy is extended and
            // written back. apply() saves asynchronously.
            HashSet<String> newSet = new HashSet<>(zoneIds);
            newSet.add(zoneId);
            preferences.edit().putStringSet("zone_ids", newSet).apply();
        }
    }
}
