/*
 * Tracks the device position with the fused location client and publishes each result, or a
 * fallback, to three LiveData holders and to a listener, all passed to the constructor. The
 * constructor registers the object with the process lifecycle. onStart then starts watching
 * location permission and onStop stops watching it. A granted permission starts updates and a
 * revoked one removes them. Updates begin at high accuracy, and the first result switches them to
 * balanced power. A result that is too old or too inaccurate switches back to high accuracy, up to
 * a configured number of times. When no fused fix arrives, publishLocation falls back to the
 * platform providers' last known fixes, then to the stored location.
 */
package yoda.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import yoda.rearch.core.location.LastLocationStore;
import yoda.rearch.core.location.LocationApiTracker;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.utils.StringUtils;

import yoda.rearch.core.BookingRepository;
import yoda.utils.ObjectsUtils;

/**
 * The object is its own fused callback, so removeLocationUpdates(this) cancels exactly the
 * requests started here.
 */
public class LocationUpdater extends LocationCallback implements DefaultLifecycleObserver {

    /**
     * Records which source produced the last published location; it is only reported to analytics
     * as a string.
     */
    enum LocationSource {
        FUSED_LOCATION,
        GPS_LOCATION,
        NETWORK_LOCATION,
        CACHED_LOCATION
    }

    /**
     * Guards against duplicate requests: a non-forced startLocationUpdates call is skipped while
     * this is true, and stopLocationUpdates and a permission loss clear it.
     */
    private boolean requestingUpdates = false;
    /**
     * Holds the latest availability flag received in onLocationAvailability.
     */
    private boolean locationAvailable = false;
    private MutableLiveData<Location> locationLiveData;
    private MutableLiveData<Boolean> availabilityLiveData;
    private MutableLiveData<Boolean> cachedStateLiveData;
    private FusedLocationProviderClient fusedClient;
    /**
     * True while the next request should use high accuracy; cleared by the first result and set
     * again before each forced request.
     */
    private boolean isFirstHighAccuracyRequest = true;
    private LocationSource locationSource = LocationSource.FUSED_LOCATION;
    private PermissionObserver permissionObserver;
    private LocationUpdateListener listener;
    /**
     * Counts forced high-accuracy requests against config.getRequestCount(); it is only ever
     * incremented here.
     */
    private int forceRequestCount = 0;
    /**
     * Starts as a default config; setConfig replaces it and turns a null argument into a new
     * default.
     */
    private LocationRequestConfig config = new LocationRequestConfig();

    /**
     * Gets the fused client from the application context and registers for process lifecycle
     * events, so the permission observer attaches on the next onStart. If permission is already
     * granted, it publishes the fused last location at once.
     */
    LocationUpdater(MutableLiveData<Location> location, MutableLiveData<Boolean> availabilityLiveData, MutableLiveData<Boolean> cachedState, LocationUpdateListener listener) {
        OLog.debug("LOCATION LocationUpdater");
        this.locationLiveData = location;
        this.availabilityLiveData = availabilityLiveData;
        this.cachedStateLiveData = cachedState;
        this.listener = listener;
        fusedClient = LocationServices.getFusedLocationProviderClient(OlaApp.appContext);
        permissionObserver = new PermissionObserver();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        if (PermissionController.checkAppAllLocationPermission()) {
            requestLastLocation();
        }
    }

    /**
     * Treats a null Boolean as false, so an unset permission value counts as denied.
     */
    private boolean isTrue(Boolean value) {
        return value != null && value;
    }

    /**
     * High accuracy for the first request, balanced power for later ones.
     */
    private LocationRequest createDefaultRequest() {
        int priority = isFirstHighAccuracyRequest ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        return createRequest(priority);
    }

    /**
     * Asks for an update every 5000 ms, accepts them as often as every 2500 ms, and only after the
     * device moves at least 50 m.
     */
    private LocationRequest createRequest(int priority) {
        LocationRequest request = new LocationRequest();
        request.setInterval(5 * 1000);
        request.setFastestInterval((5 * 1000) / 2);
        request.setPriority(priority);
        request.setSmallestDisplacement(50f);
        return request;
    }

    /**
     * Returns whichever provider fix, GPS or network, has the later timestamp, and sets
     * locationSource to match. A missing fix counts as time 0 and ties go to GPS. For example, GPS
     * at 1000 and network at 2000 picks network, and both missing returns null with source
     * GPS_LOCATION. Without permission it returns null and leaves the source unchanged.
     */
    private Location getLastKnownLocation() {
        Location locationGPS = null;
        Location locationNetwork = null;

        if (PermissionController.checkAppAllLocationPermission()) {
            long gpsLocationTime = 0;
            long networkLocationTime = 0;
            LocationManager locationManager = (LocationManager) OlaApp.appContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (locationGPS != null) {
                gpsLocationTime = locationGPS.getTime();
            }

            if (locationNetwork != null) {
                networkLocationTime = locationNetwork.getTime();
            }

            Location bestLocation = null;
            if (gpsLocationTime >= networkLocationTime) {
                OLog.debug(" LOCATION locationGPS--" + locationGPS);
                locationSource = LocationSource.GPS_LOCATION;
                bestLocation = locationGPS;
            } else {
                OLog.debug("LOCATION locationNetwork--" + locationNetwork);
                locationSource = LocationSource.NETWORK_LOCATION;
                bestLocation = locationNetwork;
            }

            return bestLocation;
        }
        return null;
    }

    /**
     * True once 300000 ms (five minutes) have passed, so a timestamp six minutes old is stale.
     */
    private boolean isStale(long timestamp) {
        return System.currentTimeMillis() - timestamp >= 5 * 60 * 1000;
    }

    /**
     * Same age test, but against the configured threshold, compared directly with a millisecond
     * difference.
     */
    private boolean isOlderThanConfig(long timestamp) {
        return System.currentTimeMillis() - timestamp >= config.getTimeThreshold();
    }

    /**
     * Compares exact coordinates only; a null second argument counts as different, and the first
     * must be non-null.
     */
    private boolean isSameLocation(Location one, Location two) {
        return two != null && one.getLongitude() == two.getLongitude() && one.getLatitude() == two.getLatitude();
    }

    /**
     * An accuracy radius above 50 is rejected; exactly 50 passes.
     */
    private boolean isInaccurate(float accuracy) {
        return accuracy > 50;
    }

    /**
     * A configured count of 0 disables forced requests entirely.
     */
    private boolean canForceRequest() {
        return forceRequestCount < config.getRequestCount();
    }

    /**
     * Handles getLastLocation completion after availability is lost. getResult throws a
     * RuntimeException for a failed or cancelled task; that case is logged with the task state
     * and, like a null result, published as null so the fallback chain runs.
     */
    private void handleLastLocationTask(Task<Location> task) {
        LocationAnalyticsHelper.trackLastLocationCallback();
        try {
            if(task.getResult()== null) {
                publishLocation(null);
            } else {
                Location lastKnownLocation = (Location) task.getResult();
                publishLocation(lastKnownLocation);
            }


        } catch (RuntimeException e){
            OLog.e(getClass().getName(), "task.getResult() RuntimeException");
            LocationAnalytics.INSTANCE.logLocationException(task.isCanceled(), task.isComplete(), task.isSuccessful());
            publishLocation(null);
        }
    }

    /**
     * observeForever keeps the observer attached until unobservePermission removes it in onStop.
     */
    private void observePermission() {
        PermissionController.INSTANCE.getLocationPermissionLiveData().observeForever(permissionObserver);
    }

    /**
     * Only success is handled, so a failed task publishes nothing, but a null success result still
     * reaches the fallback.
     */
    private void requestLastLocation() {
        if (PermissionController.checkAppAllLocationPermission()) {
            fusedClient.getLastLocation().addOnSuccessListener(this::publishLocation);
        }
    }

    /**
     * A non-null location is saved as the last location and marked as not cached. A null one is
     * replaced by the newest provider fix and then, if caching is allowed, by the stored location,
     * which marks the state as cached. The listener hears only non-null results, but the LiveData
     * also receives null. LiveData.setValue needs the main thread, which is where the fused
     * callbacks and task listeners here are delivered.
     */
    private void publishLocation(Location location) {
        if (location != null) {
            LastLocationStore cachedLocationReader = new LastLocationStore(OlaApp.appContext);
            cachedLocationReader.saveLastLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
            cachedStateLiveData.setValue(false);
            // Every non-null argument is attributed to the fused client, even when it came from
            // getLastLocation.
            locationSource = LocationSource.FUSED_LOCATION;
            OLog.debug("LOCATION publishLocation Lat--" + location.getLatitude() + "--Lng-" + location.getLongitude() + "--Accuracy-" + location.getAccuracy() + "--Time--" + location.getTime());
        } else {
            // getLastKnownLocation also sets locationSource to GPS or network.
            location = getLastKnownLocation();
            if (location == null && StringUtils.isCacheAllowed(OlaApp.appContext)) {
                LastLocationStore cachedLocationReader = new LastLocationStore(OlaApp.appContext);
                location = cachedLocationReader.getLastLocation();
                if (location != null) {
                    LocationApiTracker.INSTANCE.onCachedLocationUsed(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
                    cachedStateLiveData.setValue(true);
                    OLog.debug("LOCATION Cached Location--" + location);
                    locationSource = LocationSource.CACHED_LOCATION;
                } else {
                    cachedStateLiveData.setValue(false);
                }
            } else {
                cachedStateLiveData.setValue(false);
            }
        }
        if (ObjectsUtils.isNonNull(location)) {
            listener.onLocationUpdate(location);
        }
        locationLiveData.setValue(location);
        LocationAnalytics.INSTANCE.logPublishLocation(location, locationSource.toString());
    }

    /**
     * When location is available, it ensures updates run (a no-op if already requesting) and
     * republishes the fused last location. When it is not, it uses a completion listener so that
     * failures also end in a fallback publish.
     */
    @Override
    public void onLocationAvailability(LocationAvailability availability) {
        OLog.debug("Location onLocationAvailability--" + availability.isLocationAvailable());
        availabilityLiveData.setValue(availability.isLocationAvailable());
        if (availability.isLocationAvailable()) {
            requestUpdates(false);
            requestLastLocation();
        } else {
            if (PermissionController.checkAppAllLocationPermission()) {
                fusedClient.getLastLocation().addOnCompleteListener(this::handleLastLocationTask);
            }
        }
        locationAvailable = availability.isLocationAvailable();
    }

    @Override
    public void onLocationResult(LocationResult result) {
        OLog.debug("LOCATION onLocationResult--" + result);
        // The first result after a high-accuracy request ends that request; stopLocationUpdates
        // restarts at once at balanced power.
        if (isFirstHighAccuracyRequest) {
            isFirstHighAccuracyRequest = false;
            stopLocationUpdates();
        }

        Location lastLocation = result.getLastLocation();
        if (lastLocation != null) {

            // A result that differs from the published one and is older than the threshold or less
            // accurate than 50 triggers a forced high-accuracy request. With a request count of 2,
            // at most two such requests happen for this object's lifetime.
            if (canForceRequest() && !isSameLocation(lastLocation, locationLiveData.getValue())) {
                if (isOlderThanConfig(lastLocation.getTime()) || isInaccurate(lastLocation.getAccuracy())) {
                    OLog.debug("LOCATION FORCE  REQUEST");
                    LocationAnalytics.INSTANCE.logLastLocationThresholdExceeded(lastLocation);
                    isFirstHighAccuracyRequest = true;
                    startLocationUpdates(true);
                    forceRequestCount++;
                }
            }
        }

        // The result is published even right after a forced request, and a null last location goes
        // through the fallback.
        publishLocation(lastLocation);
    }

    /**
     * Clears the flag so the non-forced restart that follows is not skipped; the restart uses
     * whatever priority isFirstHighAccuracyRequest now selects.
     */
    private void stopLocationUpdates() {
        fusedClient.removeLocationUpdates(this);
        requestingUpdates = false;
        startLocationUpdates(false);
    }

    private void unobservePermission() {
        PermissionController.INSTANCE.getLocationPermissionLiveData().removeObserver(permissionObserver);
    }

    /**
     * Synchronized so the check and the set of requestingUpdates do not interleave. A forced call
     * requests even while updates are running; otherwise it requests only when idle. Without
     * permission nothing is requested and the flag keeps its value.
     */
    private void startLocationUpdates(boolean isForceRequest) {
        synchronized (this) {
            if (isForceRequest || !requestingUpdates) {
                if (PermissionController.checkAppAllLocationPermission()) {
                    if (isFirstHighAccuracyRequest) {
                        LocationAnalytics.INSTANCE.logFusedLocationHighAccuracyRequested();
                    } else {
                        LocationAnalytics.INSTANCE.logFusedLocationRequested();
                    }
                    OLog.debug("LOCATION requestLocationUpdates---isFirstHighAccuracyRequest-" + isFirstHighAccuracyRequest);
                    fusedClient.requestLocationUpdates(createDefaultRequest(), this, Looper.getMainLooper());
                    requestingUpdates = true;
                }
            }
        }
    }

    /**
     * Five minutes after the time stored at the last onStop, marks the current session as needing
     * a location update; if no session is loaded, nothing is marked.
     */
    private void refreshIfStale() {
        if (isStale(OlaApp.startupTimestamp)) {
            CustomerSession customerSession = (CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue();
            if (customerSession != null) {
                LocationAnalytics.INSTANCE.logUpdateLocationRequired();
                ((CustomerSession) BookingRepository.getInstance().getDetailsLive().getValue()).setIsUpdateLocationRequired(true);
            }
        }
    }

    /**
     * Leaves requestingUpdates untouched; the permission observer clears it itself before calling
     * this.
     */
    void removeUpdates() {
        fusedClient.removeLocationUpdates(this);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Staleness is checked before the permission observer attaches, because attaching delivers
        // the current permission value and can start updates.
        refreshIfStale();
        observePermission();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        // Stores the time the app went to the background, for the next refreshIfStale check.
        OlaApp.startupTimestamp = System.currentTimeMillis();
        unobservePermission();
    }

    public void setConfig(LocationRequestConfig config) {
        this.config = config == null ? new LocationRequestConfig() : config;
        OLog.debug("LOCATION CONFIG--" + this.config);
    }

    /**
     * A forced call always issues a new request while permission is granted.
     */
    void requestUpdates(boolean isForceRequest) {
        startLocationUpdates(isForceRequest);
    }

    /**
     * A grant starts non-forced updates; a denial or null value logs, clears the flag and removes
     * updates.
     */
    private class PermissionObserver implements Observer<Boolean> {
        @Override
        public void onChanged(Boolean aBoolean) {
            if (isTrue(aBoolean)) {
                requestUpdates(false);
            } else {
                LocationAnalytics.INSTANCE.logFusedLocationStopped();
                requestingUpdates = false;
                removeUpdates();
            }
        }
    }
}
