// Stand-in for LocationSettingsStates of Google Play services location: which location providers
// are present and switched on, as Android's LocationManager reports them.
package com.google.android.gms.location;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LocationSettingsStates {

    static final String EXTRA_KEY = "com.google.android.gms.location.LOCATION_SETTINGS_STATES";

    private final boolean gpsUsable;
    private final boolean networkLocationUsable;
    private final boolean bleUsable;
    private final boolean gpsPresent;
    private final boolean networkLocationPresent;
    private final boolean blePresent;

    public LocationSettingsStates(boolean gpsUsable, boolean networkLocationUsable, boolean bleUsable,
                                  boolean gpsPresent, boolean networkLocationPresent, boolean blePresent) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
        this.bleUsable = bleUsable;
        this.gpsPresent = gpsPresent;
        this.networkLocationPresent = networkLocationPresent;
        this.blePresent = blePresent;
    }

    /** The states put in a resolution result, or null when the intent carries none. */
    @Nullable
    public static LocationSettingsStates fromIntent(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        boolean[] flags = intent.getBooleanArrayExtra(EXTRA_KEY);
        if (flags == null || flags.length != 6) {
            return null;
        }
        return new LocationSettingsStates(flags[0], flags[1], flags[2], flags[3], flags[4], flags[5]);
    }

    @NonNull
    boolean[] toFlags() {
        return new boolean[]{gpsUsable, networkLocationUsable, bleUsable, gpsPresent,
                networkLocationPresent, blePresent};
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }

    public boolean isLocationUsable() {
        return gpsUsable || networkLocationUsable;
    }

    public boolean isBleUsable() {
        return bleUsable;
    }

    public boolean isGpsPresent() {
        return gpsPresent;
    }

    public boolean isNetworkLocationPresent() {
        return networkLocationPresent;
    }

    public boolean isLocationPresent() {
        return gpsPresent || networkLocationPresent;
    }

    public boolean isBlePresent() {
        return blePresent;
    }
}
