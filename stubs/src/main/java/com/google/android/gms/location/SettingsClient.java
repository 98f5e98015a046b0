// Stand-in for SettingsClient of Google Play services location. It checks the requests against the
// providers that Android's LocationManager has switched on. When they fall short it fails with a
// ResolvableApiException whose resolution opens the system location settings; when the device has
// no provider that could serve them it fails with SETTINGS_CHANGE_UNAVAILABLE.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public Task<LocationSettingsResponse> checkLocationSettings(@NonNull LocationSettingsRequest request) {
        LocationManager manager = Providers.manager(context);
        LocationSettingsStates states = Providers.states(manager);
        boolean needGps = false;
        boolean needAny = false;
        for (LocationRequest locationRequest : request.getRequests()) {
            int priority = locationRequest.getPriority();
            if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                needGps = true;
            } else if (priority != LocationRequest.PRIORITY_NO_POWER) {
                needAny = true;
            }
        }
        boolean met = (!needGps || states.isGpsUsable()) && (!needAny || states.isLocationUsable());
        if (met) {
            return Tasks.forResult(new LocationSettingsResponse(states));
        }
        boolean canBeMet = (!needGps || states.isGpsPresent()) && (!needAny || states.isLocationPresent());
        if (!canBeMet) {
            return Tasks.forException(new ApiException(new Status(
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "Location settings can't be changed to meet the requirements.")));
        }
        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent resolution = PendingIntent.getActivity(context, 0, settings,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(new Status(
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied.", resolution)));
    }
}
