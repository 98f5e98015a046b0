// Part of the Google Play services location stand-in: picks the Android LocationManager provider
// that serves a request priority, and reads which providers are there and switched on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

final class Providers {

    private Providers() {
    }

    @Nullable
    static LocationManager manager(@NonNull Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    static boolean isPresent(@Nullable LocationManager manager, @NonNull String provider) {
        if (manager == null) {
            return false;
        }
        List<String> all = manager.getAllProviders();
        return all != null && all.contains(provider);
    }

    static boolean isEnabled(@Nullable LocationManager manager, @NonNull String provider) {
        if (!isPresent(manager, provider)) {
            return false;
        }
        try {
            return manager.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * High accuracy prefers GPS, balanced and low power prefer the network provider; either falls
     * back to the other when its first choice is off. Passive requests only listen. Null when no
     * provider that fits is switched on.
     */
    @Nullable
    static String forPriority(@Nullable LocationManager manager, int priority) {
        if (priority == LocationRequest.PRIORITY_NO_POWER) {
            return isPresent(manager, LocationManager.PASSIVE_PROVIDER) ? LocationManager.PASSIVE_PROVIDER : null;
        }
        String first = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String second = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (isEnabled(manager, first)) {
            return first;
        }
        if (isEnabled(manager, second)) {
            return second;
        }
        return null;
    }

    /** The newest last-known fix of any provider, or null. */
    @Nullable
    static Location lastKnown(@Nullable LocationManager manager) {
        if (manager == null) {
            return null;
        }
        Location best = null;
        List<String> all = manager.getAllProviders();
        if (all == null) {
            return null;
        }
        for (String provider : all) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    @NonNull
    static LocationSettingsStates states(@Nullable LocationManager manager) {
        return new LocationSettingsStates(
                isEnabled(manager, LocationManager.GPS_PROVIDER),
                isEnabled(manager, LocationManager.NETWORK_PROVIDER),
                false,
                isPresent(manager, LocationManager.GPS_PROVIDER),
                isPresent(manager, LocationManager.NETWORK_PROVIDER),
                false);
    }
}
