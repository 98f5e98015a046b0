/*
 * Process-wide singleton that owns the location, GPS state and cache-state LiveData and hands them
 * to a LocationUpdater along with itself as listener. Location updates reaching onLocationUpdate
 * are forwarded to up to two registered callbacks, one general and one for discovery. init starts
 * updates only when all location permissions are granted.
 */
package yoda.location;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.permission.PermissionController;

public enum LocationTracker implements LocationUpdateListener {

    INSTANCE;

    private LocationUpdater locationUpdater;
    /**
     * Each slot holds one listener; a later getLocation or getLocationForDiscovery call replaces
     * the earlier listener rather than adding to it.
     */
    private LocationUpdateListener locationCallback;
    private LocationUpdateListener discoveryLocationCallback;

    private MutableLiveData<Location> location;
    private MutableLiveData<Boolean> gpsState;
    private MutableLiveData<Boolean> cacheLocation;

    LocationTracker() {
        location = new MutableLiveData<>();
        // GpsLiveData skips a value equal to the current one, so gpsStatus observers only see
        // changes, and it must never be given null.
        gpsState = new GpsLiveData();
        cacheLocation = new MutableLiveData<>();

        locationUpdater = new LocationUpdater(location, gpsState, cacheLocation, this);
    }

    @NonNull
    public MutableLiveData<Location> currentLocation() {
        return location;
    }

    @NonNull
    public MutableLiveData<Boolean> getCacheLocationState() {
        return cacheLocation;
    }

    public void getLocation(LocationUpdateListener callback) {
        this.locationCallback = callback;
    }

    public void getLocationForDiscovery(LocationUpdateListener callback) {
        this.discoveryLocationCallback = callback;
    }

    @NonNull
    public MutableLiveData<Boolean> gpsStatus() {
        return gpsState;
    }

    public void init() {
        if (PermissionController.checkAppAllLocationPermission()) {
            locationUpdater.requestUpdates(true);
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        if (locationCallback != null) {
            locationCallback.onLocationUpdate(location);
        }
        if (discoveryLocationCallback != null) {
            discoveryLocationCallback.onLocationUpdate(location);
        }
    }

    public void setCacheLocationState(Boolean isCache) {
        cacheLocation.setValue(isCache);
    }

    public void setLocationRequestConfig(LocationRequestConfig config) {
        locationUpdater.setConfig(config);
    }
}
