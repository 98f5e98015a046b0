/*
 * Each time a coordinate is asked for, reads the newest last-known fix across the enabled location
 * providers; only the singleton is kept between calls. A missing location service, no fix, or a
 * SecurityException before any fix is found all give 0.
 */
package com.syrolin.playsdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Where the phone (and so the cab) last was, for the playback reports: the newest fix the phone's location
 * providers hold, or 0, 0 without one or without the permission.
 */
public final class LocationProvider {

    /**
     * Built once with the first caller's context; contexts passed later are ignored.
     */
    private static LocationProvider instance;
    private final Context context;

    private LocationProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider(context);
        }
        return instance;
    }

    /**
     * The permission is not checked beforehand: a SecurityException is caught and logged, and any
     * fix found before it is returned.
     */
    @SuppressLint("MissingPermission")
    private Location lastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Example: fixes stamped 1000 and 1500 keep the one at 1500.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            Logger.error("LocationProvider", e.getMessage());
        }
        return best;
    }

    public double getLatitude() {
        // Each getter looks the fix up again, so a latitude and a longitude read in turn may come
        // from different fixes.
        Location location = lastLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = lastLocation();
        return location == null ? 0 : location.getLongitude();
    }
}
