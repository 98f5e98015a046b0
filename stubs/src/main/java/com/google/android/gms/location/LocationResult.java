// Stand-in for LocationResult of Google Play services location: the fixes of one delivery, oldest
// first.
package com.google.android.gms.location;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    @NonNull
    public static LocationResult create(@Nullable List<Location> locations) {
        return new LocationResult(locations == null ? Collections.emptyList()
                : Collections.unmodifiableList(new ArrayList<>(locations)));
    }

    @Nullable
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    @NonNull
    public List<Location> getLocations() {
        return locations;
    }

    @NonNull
    @Override
    public String toString() {
        return "LocationResult" + locations;
    }
}
