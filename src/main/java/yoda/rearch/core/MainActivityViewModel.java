/*
 * Holds state that the main screen and its parts share for the life of the activity's view model.
 * Observable values cover dialog and drawer state, the map permission, map padding and readiness,
 * favourites, frequent drops and track-ride visibility. Plain fields hold the service type,
 * payment context, foreground and track-ride flags. The map presenter and navigation controller
 * arrive through package-private setters. Construction starts a money-config fetch on a coroutine,
 * and tagLocationPermissionType logs the granted location level at most once until the latch is
 * reset.
 */
package yoda.rearch.core;

import android.Manifest;
import android.location.Address;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ProfileDetailsResponse;
import com.lorvinor.customer.om.data.OlaMoneyConfigFetcher;
import com.lorvinor.customer.permission.PermissionController;

import java.util.HashMap;

import kotlin.Unit;

import yoda.analytics.Analytics;
import yoda.extensions.CoroutineExtensions;
import yoda.rearch.core.arch.Event;
import yoda.rearch.map.BaseMapPresenter;
import yoda.rearch.map.MapType;
import yoda.rearch.models.Insets;
import yoda.rearch.navigation.core.NavigationController;

public class MainActivityViewModel extends OlaViewModel {

    private MutableLiveData<ProfileDetailsResponse> profileDetails = new MutableLiveData<>();

    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    /**
     * Created on the first getEventState call, so use that getter rather than the field.
     */
    private MutableLiveData<Event<Boolean>> eventState;

    private NavigationController navigationPresenter;

    private BaseMapPresenter mapPresenter;

    private boolean inForeground;

    private MutableLiveData<Boolean> mapPermissionAllowed = new MutableLiveData<>();

    private MutableLiveData<Boolean> dialogVisible = new MutableLiveData<>();

    private MutableLiveData<Boolean> drawerEnabled = new MutableLiveData<>();
    /**
     * Latch that stays false until one location-permission event has been logged;
     * setLocationTagged can reset it.
     */
    private Boolean locationTagged = false;

    public MainActivityViewModel() {
        // mapPadding is declared further down, but field initializers run before the constructor
        // body, so it already exists here and starts at zero insets.
        mapPadding.setValue(new Insets(0, 0, 0, 0));
        CoroutineExtensions.INSTANCE.runOnCoroutine(MainActivityViewModel::fetchOlaMoneyConfig);
    }

    /**
     * Returns Unit so the method reference fits the function type the coroutine helper takes.
     */
    private static Unit fetchOlaMoneyConfig() {
        OlaMoneyConfigFetcher omConfigFetcher = new OlaMoneyConfigFetcher(OlaApp.appContext);
        omConfigFetcher.fetchUserConfig();
        return Unit.INSTANCE;
    }

    public MutableLiveData<Boolean> getDialogVisible() {
        return dialogVisible;
    }

    public MutableLiveData<Boolean> getDrawerEnabled() {
        return drawerEnabled;
    }

    public MutableLiveData<Event<Boolean>> getEventState() {
        if (eventState == null) {
            eventState = new MutableLiveData<>();
        }
        return eventState;
    }

    public MutableLiveData<Boolean> getMapPermissionAllowed() {
        return mapPermissionAllowed;
    }

    public BaseMapPresenter getMapPresenter() {
        return mapPresenter;
    }

    public NavigationController getNavigationPresenter() {
        return navigationPresenter;
    }

    public final MutableLiveData<Insets> mapPadding = new MutableLiveData<>();

    public final MutableLiveData<Boolean> mapReady = new MutableLiveData<>();

    /** A saved favourite sets it: the same toggle the other favourite dialogs set (mapReady), on which the home
     * reloads its frequent drops. */
    public final MutableLiveData<Boolean> favouritesChanged = mapReady;
    /** Set true to have the discovery tab reload its frequent drops. */
    public final MutableLiveData<Boolean> refreshFrequentDropsData = new MutableLiveData<>();

    /**
     * Whether the track ride screen is shown; set while it is resumed.
     */
    private final MutableLiveData<Boolean> trackRideVisibility = new MutableLiveData<>();

    /**
     * Plain flag that cannot be observed, unlike trackRideVisibility; only its setter changes it.
     */
    private boolean trackRideActive;

    public MutableLiveData<Boolean> getTrackRideVisibility() {
        return trackRideVisibility;
    }

    public boolean isTrackRideActive() {
        return trackRideActive;
    }

    public void setTrackRideActive(boolean trackRideActive) {
        this.trackRideActive = trackRideActive;
    }

    private boolean pendingPaymentSheet;

    private String serviceType;

    /**
     * Whether a payment sheet is waiting to be shown on the main screen.
     */
    public boolean hasPendingPaymentSheet() {
        return pendingPaymentSheet;
    }

    /**
     * The ride service selected on the main screen; NewMainActivity keeps it in step with the
     * ride service view model.
     */
    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    private String paymentContext;

    /**
     * The payment context the payment sheets of the main screen are opened in.
     */
    public String getPaymentContext() {
        return paymentContext;
    }

    public void setPaymentContext(String paymentContext) {
        this.paymentContext = paymentContext;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    // Map helpers
    public boolean isOlaMapActive() {
        // False until a map presenter has been set, and also for any other map type.
        return mapPresenter != null && mapPresenter.getMapType() == MapType.OLA_MAP;
    }

    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    public void setLocationTagged(Boolean locationTagged) {
        this.locationTagged = locationTagged;
    }

    /**
     * Package-private, so only classes in this package can attach the map presenter and navigation
     * controller.
     */
    void setMapPresenter(BaseMapPresenter mapPresenter) {
        this.mapPresenter = mapPresenter;
    }

    void setNavigationPresenter(NavigationController navigationPresenter) {
        this.navigationPresenter = navigationPresenter;
    }

    public void tagLocationPermissionType(DataManager dataManager, LocationData locationData, Address address) {
        try {
            // Once a level has been logged, later calls do nothing until setLocationTagged(false).
            if (!locationTagged) {

                Boolean isLocationWhenInUse = PermissionController.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                Boolean isCoarseLocationWhenInUse = PermissionController.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                Boolean isLocationAllTimePermission = PermissionController.checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                // Raw map because lat and long go in as doubles next to string values.
                HashMap attrs = new HashMap<>();
                if (dataManager != null) {
                    attrs.put("device_id", dataManager.getUserProfile().getHashDeviceId());
                    attrs.put("user_id", dataManager.getCurrentRide().getUserId());
                }
                if (locationData != null) {
                    attrs.put("lat", locationData.getLatLng().latitude);
                    attrs.put("long", locationData.getLatLng().longitude);
                }
                if (address != null) {
                    attrs.put("city_name", address.getLocality());
                    attrs.put("country_name", address.getCountryName());
                }
                // Background permission takes priority. With fine granted and background denied,
                // "location_only_using_the_app" is logged. With none granted, nothing is logged
                // and the latch stays false, so a later call checks again.
                if (isLocationAllTimePermission) {
                    Analytics.logEvent("location_always_on", attrs);
                    locationTagged = true;
                } else if (isLocationWhenInUse || isCoarseLocationWhenInUse) {
                    Analytics.logEvent("location_only_using_the_app", attrs);
                    locationTagged = true;
                }

            }
        } catch (Exception e) {
            // Any exception while the attributes are built is logged here; the latch is left
            // unset, so the next call retries.
            OLog.logException(e, "exception while tagLocationPermissionType");
            e.printStackTrace();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Drops the navigation controller reference; the superclass moves the lifecycle to
        // DESTROYED.
        navigationPresenter = null;
    }
}
