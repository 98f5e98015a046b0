// Stand-in for LocationAvailability of Google Play services location: whether a location provider
// can deliver fixes now.
package com.google.android.gms.location;

import androidx.annotation.NonNull;

public final class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }

    @NonNull
    @Override
    public String toString() {
        return "LocationAvailability[isLocationAvailable: " + available + "]";
    }
}
