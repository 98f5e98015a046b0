// Stand-in for LocationSettingsResponse of Google Play services location: the answer of a
// successful settings check.
package com.google.android.gms.location;

import androidx.annotation.Nullable;

public class LocationSettingsResponse {

    private final LocationSettingsStates states;

    LocationSettingsResponse(LocationSettingsStates states) {
        this.states = states;
    }

    @Nullable
    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
