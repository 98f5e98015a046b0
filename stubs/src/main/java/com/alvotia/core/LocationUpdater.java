// Stand-in for the alvotia device-risk SDK (not in the tree nor served): takes the device's last known location into the
// tracked one.
package com.alvotia.core;

import android.content.Context;
import android.location.LocationManager;

public final class LocationUpdater {

    private LocationUpdater() {
    }

    @SuppressWarnings("MissingPermission")
    public static void update(Context ctx) {
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null && LocationTracking.canTrack(ctx)) {
            LocationTracking.setLastLocation(manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        }
    }
}
