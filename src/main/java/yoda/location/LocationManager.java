package yoda.location;

import android.location.Location;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.permission.PermissionController;

/**
 * Single shared holder for the current location and GPS state. Updates go to at most one general
 * callback and one discovery callback.
 */
public enum  LocationManager implements LocationCallback {

    INSTANCE;

    private MutableLiveData<Location> location;
    private MutableLiveData<Boolean> gpsState;
    private LocationUpdater locationUpdater;
    private LocationCallback locationCallback;
    private LocationCallback discoveryLocationCallback;

    LocationManager(){
        location = new MutableLiveData<>();
        gpsState = new GpsStatusLiveData();
        locationUpdater = new LocationUpdater(location, gpsState, this);
    }

    public MutableLiveData<Location> currentLocation() {
        return location;
    }

    /**
     * Only registers cb, replacing any earlier one. Locations arrive later through
     * onLocationUpdate.
     */
    public void getLocation(LocationCallback cb){
        locationCallback = cb;
    }

    /**
     * Replaces any earlier discovery callback.
     */
    public void getLocationForDiscovery(LocationCallback cb){
        discoveryLocationCallback = cb;
    }

    public MutableLiveData<Boolean> gpsStatus(){
        return gpsState;
    }


    public void init() {
        // Updates start only when all location permissions are granted; otherwise this call does
        // nothing.
        if(PermissionController.checkAppAllLocationPermission()){
            locationUpdater.startLocationUpdates();
        }
    }

    @Override
    public void onLocationUpdate(Location location) {
        if(locationCallback != null){
            locationCallback.onLocationUpdate(location);
        }
        if(discoveryLocationCallback != null){
            discoveryLocationCallback.onLocationUpdate(location);
        }
    }
}
