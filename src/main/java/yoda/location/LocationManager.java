/*
 * Single-instance enum that owns the location LiveData and GPS-state LiveData, hands both to a
 * LocationUpdater, and registers itself as that updater's listener. Callers observe
 * currentLocation and gpsStatus, or register one general and one discovery callback, where each
 * new registration replaces the previous one. init starts updates only when the app holds all
 * location permissions, and onLocationUpdate forwards each fix to whichever callbacks are set.
 */
package yoda.location;

import android.location.Location;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.permission.PermissionController;

public enum  LocationManager implements LocationUpdateListener {

    INSTANCE;

    private MutableLiveData<Location> location;
    private MutableLiveData<Boolean> gpsState;
    private LocationUpdater locationUpdater;
    private LocationUpdateListener locationCallback;
    private LocationUpdateListener discoveryLocationCallback;

    LocationManager(){
        location = new MutableLiveData<>();
        gpsState = new GpsLiveData();
        locationUpdater = new LocationUpdater(location, gpsState, new MutableLiveData<>(), this);
    }

    public MutableLiveData<Location> currentLocation() {
        return location;
    }

    public void getLocation(LocationUpdateListener cb){
        locationCallback = cb;
    }

    public void getLocationForDiscovery(LocationUpdateListener cb){
        discoveryLocationCallback = cb;
    }

    public MutableLiveData<Boolean> gpsStatus(){
        return gpsState;
    }


    public void init() {
        if(PermissionController.checkAppAllLocationPermission()){
            locationUpdater.requestUpdates(true);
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
