// Stand-in for the alvotia device-risk SDK (not in the tree nor served): location tracking: while started, the device's
// location updates (network provider, when the app holds the location permission) are kept as
// the last location.
package com.alvotia.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public final class LocationTracking {

    private static volatile Location lastLocation;

    private LocationTracking() {
    }

    static Location lastLocation() {
        return lastLocation;
    }

    static void setLastLocation(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    static boolean canTrack(Context ctx) {
        return ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static final class Controller {

        private static final LocationListener LISTENER = LocationTracking::setLastLocation;

        private Controller() {
        }

        @SuppressWarnings("MissingPermission")
        public static void start(Context ctx) {
            LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null || !canTrack(ctx) || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return;
            }
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 50f, LISTENER, Looper.getMainLooper());
        }

        public static void stop(Context ctx) {
            LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                manager.removeUpdates(LISTENER);
            }
        }
    }
}
