/*
 * Holds the state of the ride-service screens: pickup, drop, payment, profile and booking flags,
 * and many lazily created LiveData holders. Device location updates flow from the location manager
 * into currentLocationLiveData, which starts a background reverse-geocode and feeds a mediator
 * that resolves one combined pickup location. That mediator prefers the drop location, then a
 * fresh device fix, then the cached pickup. Device and pickup address queries share one Future and
 * one key field, so starting either cancels the other and drops stale results. Blocker-sheet and
 * outstation results from the profile helper are unpacked here into result or error LiveData.
 */
package yoda.rearch.core.rideservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.RideTypeInfo;
import com.lorvinor.customer.model.ServiceInfo;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.location.LocationProvider;
import com.lorvinor.customer.ui.MapHelper;
import com.lorvinor.customer.utils.GeoUtils;

import daltetia.model.CategoryInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import yoda.analytics.AnalyticsTracker;
import yoda.location.LocationManager;
import yoda.rearch.core.rideservice.DiscoveryRepository;
import yoda.rearch.booking.state.ServiceState;
import yoda.rearch.booking.state.helper.PickupHelper;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.LifecycleViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.profile.ProfileHelper;
import yoda.rearch.core.rideservice.feedback.FeedbackHolder;
import yoda.rearch.core.rideservice.api.DiscoveryService;
import yoda.rearch.core.rideservice.api.LocationService;
import yoda.rearch.core.rideservice.api.RideApi;
import yoda.rearch.core.rideservice.search.RideSearchRepository;
import yoda.rearch.core.rideservice.search.ZoneIdStore;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.DriverCancellation;
import yoda.rearch.models.PricingStatus;
import yoda.rearch.models.RideEstimate;
import yoda.rearch.models.RideStatus;
import yoda.rearch.models.ScreenInsets;
import yoda.rearch.models.UpsellRequest;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.outstation.OutstationDiscoveryModel;
import yoda.rearch.models.pricing.FareResult;
import yoda.rearch.payment.PaymentHelper;
import yoda.rearch.payment.ReasonsState;
import yoda.utils.StringUtils;

import quanolor.utils.WorkerThread;

public class ServicesViewModel extends LifecycleViewModel {

    /**
     * Fallback for locationResetThreshold when the configuration gives no GPS distance threshold;
     * compared with GeoUtils.distanceBetween in hasMovedSignificantly.
     */
    private static final double DEFAULT_LOCATION_RESET_DISTANCE = 50;

    private boolean isAutoAllocate;
    private MutableLiveData<ServiceInfo> serviceInfo;
    private MutableLiveData<CategoryInfo> categoryInfo;
    private MutableLiveData<Event<Bundle>> extrasResult;
    private MutableLiveData<Event<Boolean>> dropStatus;
    private MutableLiveData<InstrumentItem> paymentInfo;
    private MutableLiveData<String> rideNote;
    private MutableLiveData<Event<UpsellRequest>> sosResult;
    private MutableLiveData<HttpsErrorCodes> bookingError;
    private MutableLiveData<HttpsErrorCodes> blockerError;
    private int retryCount;
    private MutableLiveData<Long> lastFetchTime;
    private MutableLiveData<Event<String>> noticeMessage;
    private FeedbackHolder feedbackHolder;
    private MutableLiveData<Resource<OutstationDiscoveryModel, HttpsErrorCodes>> outstationResult;
    public boolean isRideConfirmed;
    public boolean isCorporateUser;
    private DeviceAddressListener deviceAddressListener;
    /**
     * Read once in the constructor, so a configuration pushed later does not change it for this
     * view model's lifetime.
     */
    private double locationResetThreshold;
    private MutableLiveData<String> bookingMessage;
    /**
     * Only kept and returned here; nothing in this class changes it apart from setRideCount.
     */
    private int rideCount = 0;
    private MutableLiveData<ServiceState> serviceState;
    private MutableLiveData<Event<RideEstimate>> estimateResult;
    private MutableLiveData<String> errorMessage;
    private MutableLiveData<Event<FareResult>> priceResult;
    private MutableLiveData<Boolean> dropRequiredLiveData;
    private MutableLiveData<Map<String, Object>> trackingParams;
    private MutableLiveData<Boolean> promoApplied;
    private MutableLiveData<Event<Boolean>> boolResult;
    private MutableLiveData<DriverCancellation> outstationPriceResult;
    private MutableLiveData<RideStatus> rideStatus;
    private MutableLiveData<PricingStatus> pricingStatus;

    /**
     * Created on first call and kept after that, so every caller gets the same holder; the other
     * lazy getters below follow the same pattern.
     */
    public MutableLiveData<String> getBookingMessage() {
        if (bookingMessage == null) {
            bookingMessage = new MutableLiveData<>();

        }
        return bookingMessage;
    }

    public enum DropModes {
        MANDATORY,
        OPTIONAL,
        NONE
    }

    public MutableLiveData<Resource<OutstationDiscoveryModel, HttpsErrorCodes>> getOutstationResult() {
        if (!StringUtils.isValid(outstationResult)) {
            outstationResult = new MutableLiveData<>();
        }
        return outstationResult;
    }

    public LiveData<ScreenInsets> getNearbyLiveData() {
        return nearbyLiveData;
    }

    public int getRideCount() {
        return rideCount;
    }

    public void setRideCount(int rideCount) {
        this.rideCount = rideCount;
    }

    private CorpReasons corpReasons;
    private Bundle savedInstanceState;
    private MutableLiveData<ArrayList<BookingBlockerSheetData>> blockerSheetResult;
    private boolean isBookingInProgress;


    public enum SkipMode {
        OPTIONAL,
        MANDATORY,
        MANDATORYSKIP,
        SKIP,
        NA
    }

    private boolean isPaymentRequired;
    private boolean isSessionActive;
    private BookingOptions bookingOptions;
    private MutableLiveData<LocationData> lastSelectedLocation;
    private MutableLiveData<ArrayList<LocationData>> locationListLiveData;
    private MutableLiveData<Event<ArrayList<LocationData>>> locationListResult;
    private MutableLiveData<Event<LocationData>> pickupLocationResult;
    private final MutableLiveData<LocationData> pickupLiveData;
    private final MutableLiveData<LocationData> dropLocationLiveData;
    /**
     * Resolved pickup location, recomputed by resolvePickupLocation whenever the current-location,
     * drop or pickup source emits.
     */
    private final MediatorLiveData<LocationData> combinedLocation;
    /**
     * Background reverse-geocode in flight, shared by queryDeviceAddress and queryPickupAddress;
     * each new query cancels the one stored here.
     */
    private Future addressQuery;
    private final MutableLiveData<Location> currentLocationLiveData;
    /**
     * Hash of the latest AddressResolver query; both listeners drop any result whose key differs,
     * so only the newest query's answer is applied.
     */
    private String currentAddressKey = "";
    private Geocoder geocoder;
    private final String pickupSubstituteText;
    /**
     * A single instance reused for every pickup query; each call to queryPickupAddress points it
     * at a new result LiveData.
     */
    private PickupAddressListener pickupListener;
    private final MutableLiveData<String> addressLiveData;
    private static final String CORPORATE = "corporate";
    private static final String PERSONAL = "personal";
    /**
     * Compared case-insensitively with CORPORATE in getEffectiveUserType.
     */
    private String userType = PERSONAL;
    private final RideSearchRepository searchRepository;
    private final LiveData<ScreenInsets> nearbyLiveData;
    private final PaymentHelper paymentHelper;
    private final MapHelper mapHelper;
    private final ProfileHelper profileHelper;
    private final LocationProvider locationProvider;
    private final AnalyticsTracker analyticsTracker;
    private final DiscoveryRepository discoveryRepository;
    private final PickupHelper ridePricingHelper;
    private MutableLiveData<CorpReasons> corpReasonsLiveData;
    private MutableLiveData<Map<String, String>> mapParamsLiveData;
    private MutableLiveData<Event<ReasonsState>> bookingLiveData;
    private List<RideTypeInfo> rideTypes = new ArrayList<>();
    private MutableLiveData<ServiceTypeEnum> serviceType = new MutableLiveData<>();
    private MutableLiveData<List<String>> suggestionList;
    private MutableLiveData<AllocationFailureResponse> allocationFailureLiveData;
    private MutableLiveData<ArrayList<BookingBlockerSheetData>> unusedPlaceholder;
    private boolean isDropRequired;
    private boolean isRefreshing;
    private boolean isPickupEnabled = true;
    private LiveData<ConfigurationResponse> resetThresholdLiveData;
    /**
     * Location against which hasMovedSignificantly measures; set by onLocationUpdated before each
     * update and moved forward by resolvePickupLocation when a move counts.
     */
    private Location previousLocation;
    private MutableLiveData<Boolean> isDropEnabled;
    /**
     * Last device fix that resolvePickupLocation accepted as a significant move; reused as a
     * fallback when neither drop nor cached pickup is set.
     */
    private LocationData lastDropLocation = null;
    private String dropAddress = "";
    private MutableLiveData<Boolean> isSplitPayment;

    /**
     * Used by the default view model factory (the screens get this view model with
     * ViewModelProvider(activity) alone): the dependencies are built as RideServiceViewModelFactory
     * builds its own. AnalyticsTracker is a static helper, so there is no instance to hold.
     */
    public ServicesViewModel(Application application) {
        this(application, new Geocoder(application, Locale.getDefault()), new MutableLiveData<>(),
                new RideSearchRepository(BookingRepository.getInstance().createService(LocationService.class),
                        CacheManager.getInstance(application),
                        new ZoneIdStore(application.getSharedPreferences("search", Context.MODE_PRIVATE))),
                new PaymentHelper(), new MapHelper(), new LocationProvider(), new PickupHelper(), new ProfileHelper(), null,
                new DiscoveryRepository(BookingRepository.getInstance().createService(DiscoveryService.class),
                        BookingRepository.getInstance().createService(RideApi.class), UserProfile.getInstance(application)));
    }

    public ServicesViewModel(Application application, Geocoder geocoder, LiveData<ScreenInsets> nearbyLiveData, RideSearchRepository searchRepository, PaymentHelper paymentHelper, MapHelper mapHelper, LocationProvider locationProvider, PickupHelper pickupHelper, ProfileHelper profileHelper, AnalyticsTracker analyticsTracker, DiscoveryRepository discoveryRepository) {
        super(application);
        this.searchRepository = searchRepository;
        this.nearbyLiveData = nearbyLiveData;
        this.discoveryRepository = discoveryRepository;
        this.paymentHelper = paymentHelper;
        this.mapHelper = mapHelper;
        this.locationProvider = locationProvider;
        this.ridePricingHelper = pickupHelper;
        this.profileHelper = profileHelper;
        this.analyticsTracker = analyticsTracker;
        this.geocoder = geocoder;
        // Passed to every AddressResolver as the text to use for the address.
        pickupSubstituteText = application.getString(R.string.pickup_address_substitute);
        pickupListener = new PickupAddressListener();
        currentLocationLiveData = new MutableLiveData<>();
        dropLocationLiveData = new MutableLiveData<>();
        lastSelectedLocation = new MutableLiveData<>();
        locationListLiveData = new MutableLiveData<>();
        pickupLiveData = new MutableLiveData<>();
        corpReasonsLiveData = new MutableLiveData<>();
        bookingLiveData = new MutableLiveData<>();
        mapParamsLiveData = new MutableLiveData<>();
        allocationFailureLiveData = new MutableLiveData<>();
        // The combined location must exist before the sources below are added, and the keep-alive
        // observer lets each source's setValue run its callback at once.
        combinedLocation = new MediatorLiveData<>();
        // keeps the combined location active for the lifetime of this view model
        combinedLocation.observe(this, new Observer<LocationData>() {
            @Override
            public void onChanged(LocationData locationData) {
            }
        });
        // All three sources run the same resolver, which reads the current value of every source,
        // so the result does not depend on which one changed.
        combinedLocation.addSource(currentLocationLiveData, location -> combinedLocation.setValue(resolvePickupLocation(currentLocationLiveData, dropLocationLiveData, pickupLiveData)));
        combinedLocation.addSource(dropLocationLiveData, location -> combinedLocation.setValue(resolvePickupLocation(currentLocationLiveData, dropLocationLiveData, pickupLiveData)));
        combinedLocation.addSource(pickupLiveData, location -> combinedLocation.setValue(resolvePickupLocation(currentLocationLiveData, dropLocationLiveData, pickupLiveData)));
        addressLiveData = new MutableLiveData<>();
        deviceAddressListener = new DeviceAddressListener();
        // The first value triggers the current-location source. previousLocation is still null, so
        // hasMovedSignificantly returns true and, with no drop set, the combined location starts
        // as this location.
        currentLocationLiveData.setValue(getCurrentLocationOrDefault());
        ServicesViewModel sViewModel = this;
        // Uses this view model as the lifecycle owner; each new fix goes through
        // onLocationUpdated, which filters nulls and repeats.
        LocationManager.INSTANCE.currentLocation().observe(this, location -> sViewModel.onLocationUpdated(location));
        OlaApp app = ((OlaApp) getApplication().getApplicationContext());
        // The configuration is pushed into the shared repository before resetThresholdLiveData is
        // read below, so getResetThreshold sees the session's values and not an empty holder.
        BookingRepository.getInstance().getConfigurationLive().setValue(app.getDataManager().getSessionInfo().getConfigurationResponse());
        BookingRepository.getInstance().getContactLive().setValue(app.getSessionManager().getUserInfo().getUserId());
        resetThresholdLiveData = BookingRepository.getInstance().getConfigurationLive();
        // Example: a configuration with no locationResetThresholdData gives 50; one whose
        // gpsLocationDistanceThreshold is 120 gives 120.
        locationResetThreshold = getResetThreshold();
        // Both profile-helper streams are observed for the life of this view model and unpacked by
        // the private handlers below.
        profileHelper.getBlockerSheetLiveData().observe(this, result -> sViewModel.onBlockerResult(result));
        profileHelper.getOutstationLiveData().observe(this, result -> sViewModel.onOutstationResult(result));
    }

    /**
     * Returns the location manager's latest fix, or builds a fallback fix at latitude 0, longitude
     * 0 with accuracy 100 and the current wall-clock time.
     */
    private Location getCurrentLocationOrDefault() {
        Location location = LocationManager.INSTANCE.currentLocation().getValue();
        if (location != null) {
            return location;
        } else {
            Location defaultLocation = new Location("?");
            defaultLocation.setAccuracy(100);
            defaultLocation.setTime(System.currentTimeMillis());
            // setElapsedRealtimeNanos exists only from API 17, so older devices get a fallback
            // without the elapsed-realtime stamp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                defaultLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            }
            defaultLocation.setLatitude(0);
            defaultLocation.setLongitude(0);
            return defaultLocation;
        }
    }

    /**
     * Like getCurrentLocationOrDefault but as LocationData with an empty address; used as the last
     * fallback in resolvePickupLocation.
     */
    private LocationData getCurrentLocationData() {
        Location location = LocationManager.INSTANCE.currentLocation().getValue();
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            return new LocationData("", latLng);
        } else {
            return new LocationData("", new LatLng(0, 0));
        }
    }

    /**
     * Reads the configuration holder twice and falls back to the default when the holder or its
     * threshold data is null.
     */
    private double getResetThreshold() {
        if (resetThresholdLiveData.getValue() != null && resetThresholdLiveData.getValue().locationResetThresholdData != null) {
            return resetThresholdLiveData.getValue().locationResetThresholdData.gpsLocationDistanceThreshold;
        } else {
            return DEFAULT_LOCATION_RESET_DISTANCE;
        }
    }

    /**
     * Returns true when either point is missing, so the first fix always counts as a move. Example
     * with threshold 50: a distance of 50 is not a move, because the test is strictly greater,
     * while 50.1 is.
     */
    private boolean hasMovedSignificantly() {
        LatLng latLngOld = previousLocation != null ? new LatLng(previousLocation.getLatitude(), previousLocation.getLongitude()) : null;
        LatLng latLngNew = currentLocationLiveData.getValue() != null ? new LatLng(currentLocationLiveData.getValue().getLatitude(), currentLocationLiveData.getValue().getLongitude()) : null;

        return latLngOld == null || latLngNew == null || GeoUtils.distanceBetween(latLngOld, latLngNew) > locationResetThreshold;
    }

    public MutableLiveData<Boolean> getDropEnabled() {
        if (isDropEnabled == null) {
            isDropEnabled = new MutableLiveData<>();
        }
        return isDropEnabled;
    }

    public boolean isBookingInProgress() {
        return isBookingInProgress;
    }

    public RideSearchRepository getSearchRepository() {
        return searchRepository;
    }

    public MutableLiveData<RideStatus> getRideStatus() {
        if (rideStatus == null) {
            rideStatus = new MutableLiveData<>();
        }
        return rideStatus;
    }

    public MutableLiveData<PricingStatus> getPricingStatus() {
        if (pricingStatus == null) {
            pricingStatus = new MutableLiveData<>();
        }
        return pricingStatus;
    }

    public DiscoveryRepository getDiscoveryRepository() {
        return discoveryRepository;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    public MutableLiveData<ServiceState> getBlockerInfo() {
        if (serviceState == null) {
            serviceState = new MutableLiveData<>();
        }
        return serviceState;
    }

    public PickupHelper getRidePricingHelper() {
        return ridePricingHelper;
    }

    public PaymentHelper getPaymentHelper() {
        return paymentHelper;
    }

    public MutableLiveData<Event<ReasonsState>> getBookingLiveData() {
        return bookingLiveData;
    }

    public MutableLiveData<LocationData> getDropLocationLiveData() {
        return dropLocationLiveData;
    }

    public LiveData<LocationData> getCombinedLocation() {
        return combinedLocation;
    }

    public MutableLiveData<Long> getLastFetchTime() {
        if (lastFetchTime == null) {
            lastFetchTime = new MutableLiveData<>();
        }
        return lastFetchTime;
    }

    public MutableLiveData<Map<String, String>> getMapParamsLiveData() {
        return mapParamsLiveData;
    }

    public String getUserType() {
        return userType;
    }

    public ProfileHelper getProfileHelper() {
        return profileHelper;
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public MutableLiveData<Event<ArrayList<LocationData>>> getLocationListResult() {
        if (locationListResult == null) {
            locationListResult = new MutableLiveData<>();
        }
        return locationListResult;
    }

    public MutableLiveData<Event<LocationData>> getPickupLocationResult() {
        if (pickupLocationResult == null) {
            pickupLocationResult = new MutableLiveData<>();
        }
        return pickupLocationResult;
    }

    public MutableLiveData<CategoryInfo> getCategoryInfo() {
        if (categoryInfo == null) {
            categoryInfo = new MutableLiveData<>();
        }
        return categoryInfo;
    }

    /**
     * A reset flag set on the repository is consumed here: the first read after the flag clears
     * the selected instrument to null and lowers the flag, so later reads keep any new value.
     */
    public MutableLiveData<InstrumentItem> getPaymentInfo() {
        if (paymentInfo == null) {
            paymentInfo = new MutableLiveData<>();
        }
        if (BookingRepository.getInstance().isPaymentResetPending()) {
            paymentInfo.setValue(null);
            BookingRepository.getInstance().setPaymentResetPending(false);
        }
        return paymentInfo;
    }

    public MutableLiveData<String> getRideNote() {
        if (rideNote == null) {
            rideNote = new MutableLiveData<>();
        }
        return rideNote;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public MutableLiveData<LocationData> getPickupLiveData() {
        return pickupLiveData;
    }

    public MutableLiveData<Event<UpsellRequest>> getSosResult() {
        if (sosResult == null) {
            sosResult = new MutableLiveData<>();
        }
        return sosResult;
    }

    public MutableLiveData<CorpReasons> getCorpReasonsLiveData() {
        return corpReasonsLiveData;
    }

    public MutableLiveData<HttpsErrorCodes> getBookingError() {
        if (bookingError == null) {
            bookingError = new MutableLiveData<>();
        }
        return bookingError;
    }

    public MutableLiveData<DriverCancellation> getOutstationPriceResult() {
        if (outstationPriceResult == null) {
            outstationPriceResult = new MutableLiveData<>();
        }
        return outstationPriceResult;
    }

    public void setRefreshing(boolean refreshing) {
        isRefreshing = refreshing;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setBookingInProgress(boolean bookingInProgress) {
        isBookingInProgress = bookingInProgress;
    }

    public MutableLiveData<HttpsErrorCodes> getBlockerError() {
        if (blockerError == null) {
            blockerError = new MutableLiveData<>();
        }
        return blockerError;
    }

    public List<RideTypeInfo> getRideTypes() {
        return rideTypes;
    }

    public MutableLiveData<ArrayList<BookingBlockerSheetData>> getBlockerSheetResult() {
        if (blockerSheetResult == null) {
            blockerSheetResult = new MutableLiveData<>();
        }
        return blockerSheetResult;
    }

    /**
     * Corporate when userType matches "corporate" in any case or the corporate flag is set.
     * Example: "Corporate" with the flag false gives corporate; a null userType with the flag
     * false gives personal.
     */
    public String getEffectiveUserType() {
        return (CORPORATE.equalsIgnoreCase(userType) || isCorporateUser) ? CORPORATE : PERSONAL;
    }

    /**
     * Null until setBookingOptions or loadBookingOptions has built options.
     */
    public Bundle getBookingExtras() {
        return (bookingOptions != null) ? bookingOptions.getExtras() : null;
    }

    public MutableLiveData<ArrayList<LocationData>> getLocationListLiveData() {
        return locationListLiveData;
    }

    public MutableLiveData<Event<Bundle>> getExtrasResult() {
        if (extrasResult == null) {
            extrasResult = new MutableLiveData<>();
        }
        return extrasResult;
    }

    public boolean isPickupEnabled() {
        return isPickupEnabled;
    }

    public CorpReasons getCorpReasons() {
        return corpReasons;
    }

    public boolean isDropRequired() {
        return isDropRequired;
    }

    public MutableLiveData<List<String>> getSuggestionList() {
        if (suggestionList == null) {
            suggestionList = new MutableLiveData<>();
        }
        return suggestionList;
    }

    public MutableLiveData<Boolean> getDropRequiredLiveData() {
        if (dropRequiredLiveData == null) {
            dropRequiredLiveData = new MutableLiveData<>();
        }
        return dropRequiredLiveData;
    }

    public MutableLiveData<Event<RideEstimate>> getEstimateResult() {
        if (estimateResult == null) {
            estimateResult = new MutableLiveData<>();
        }
        return estimateResult;
    }

    public boolean isAutoAllocate() {
        return isAutoAllocate;
    }

    public MutableLiveData<String> getErrorMessage() {
        if (errorMessage == null) {
            errorMessage = new MutableLiveData<>();
        }
        return errorMessage;
    }

    public MutableLiveData<Event<Boolean>> getDropStatus() {
        if (dropStatus == null) {
            dropStatus = new MutableLiveData<>();
        }
        return dropStatus;
    }

    public MutableLiveData<AllocationFailureResponse> getAllocationFailureLiveData() {
        return allocationFailureLiveData;
    }

    public boolean isSessionActive() {
        return isSessionActive;
    }

    public MutableLiveData<String> getAddressLiveData() {
        return addressLiveData;
    }

    public boolean isPaymentRequired() {
        return isPaymentRequired;
    }

    public LiveData<Location> getCurrentLocationLiveData() {
        return currentLocationLiveData;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public MapHelper getMapHelper() {
        return mapHelper;
    }

    /**
     * Extra booking-screen state that only its getters and setters read or write in this class.
     */
    private MutableLiveData<LocationData> zonePickup;
    private MutableLiveData<String> selectedCategory;
    private com.lorvinor.customer.model.SearchResult searchData;
    private List<com.lorvinor.customer.model.ContactsDetails> selectedContacts = new ArrayList<>();
    private int selectedContactIndex;
    private boolean isBfseActive;
    private boolean isBfseIntroShown;
    private boolean isSurgeShown;
    private boolean isUserInformationConfirmed;

    /** The zone pickup point chosen for the pickup, if any. */
    public MutableLiveData<LocationData> getZonePickup() {
        if (zonePickup == null) {
            zonePickup = new MutableLiveData<>();
        }
        return zonePickup;
    }

    public MutableLiveData<String> getSelectedCategory() {
        if (selectedCategory == null) {
            selectedCategory = new MutableLiveData<>();
        }
        return selectedCategory;
    }

    public com.lorvinor.customer.model.SearchResult getSearchData() {
        return searchData;
    }

    public void setSearchData(com.lorvinor.customer.model.SearchResult searchData) {
        this.searchData = searchData;
    }

    public List<com.lorvinor.customer.model.ContactsDetails> getSelectedContacts() {
        return selectedContacts;
    }

    public int getSelectedContactIndex() {
        return selectedContactIndex;
    }

    /** Name of the selected book-for-someone-else contact; "" without one. */
    public String getContactName() {
        // Guards against a null list and an out-of-range index. Example: index 2 on a two-contact
        // list returns "" rather than throwing.
        if (selectedContacts == null || selectedContactIndex < 0 || selectedContactIndex >= selectedContacts.size()) {
            return "";
        }
        String name = selectedContacts.get(selectedContactIndex).contactName;
        return name == null ? "" : name;
    }

    public void setSelectedContactIndex(int selectedContactIndex) {
        this.selectedContactIndex = selectedContactIndex;
    }

    private String selectedContactName;

    /** Name shown for the book-for-someone-else choice, as BfseContainer last set it. */
    public String getSelectedContactName() {
        return selectedContactName;
    }

    public void setSelectedContactName(String selectedContactName) {
        this.selectedContactName = selectedContactName;
    }

    private String selfContactName;
    private boolean checkProfileSelected;
    private String selectedProfile;
    private MutableLiveData<String> selectedProfileHolder;

    /** Name saved for the "myself" entry (index 0) of the book-for-someone-else list. */
    public String getSelfContactName() {
        return selfContactName;
    }

    public void setSelfContactName(String selfContactName) {
        this.selfContactName = selfContactName;
    }

    public boolean getCheckProfileSelected() {
        return checkProfileSelected;
    }

    public void setCheckProfileSelected(boolean checkProfileSelected) {
        this.checkProfileSelected = checkProfileSelected;
    }

    public String getSelectedProfile() {
        return selectedProfile;
    }

    public void setSelectedProfile(String selectedProfile) {
        this.selectedProfile = selectedProfile;
    }

    public MutableLiveData<String> getSelectedProfileHolder() {
        if (selectedProfileHolder == null) {
            selectedProfileHolder = new MutableLiveData<>();
        }
        return selectedProfileHolder;
    }

    /** The profile the user picked; without a pick, the effective user type. */
    public String getProfile() {
        // Example: with no pick and the corporate flag set, this returns "corporate".
        return selectedProfile != null ? selectedProfile : getEffectiveUserType();
    }

    public boolean isBfseActive() {
        return isBfseActive;
    }

    public void setBfseActive(boolean bfseActive) {
        isBfseActive = bfseActive;
    }

    public boolean isBfseIntroShown() {
        return isBfseIntroShown;
    }

    public void setBfseIntroShown(boolean bfseIntroShown) {
        isBfseIntroShown = bfseIntroShown;
    }

    public boolean isSurgeShown() {
        return isSurgeShown;
    }

    public void setSurgeShown(boolean surgeShown) {
        isSurgeShown = surgeShown;
    }

    public boolean isUserInformationConfirmed() {
        return isUserInformationConfirmed;
    }

    public void setUserInformationConfirmed(boolean userInformationConfirmed) {
        isUserInformationConfirmed = userInformationConfirmed;
    }

    /**
     * The consent answer of the upsell sheet, as one event.
     */
    public MutableLiveData<Event<Boolean>> getBoolResult() {
        if (boolResult == null) {
            boolResult = new MutableLiveData<>();
        }
        return boolResult;
    }

    public MutableLiveData<Boolean> getPromoApplied() {
        if (promoApplied == null) {
            promoApplied = new MutableLiveData<>();
        }
        return promoApplied;
    }


    public MutableLiveData<ServiceInfo> getServiceInfo() {
        if (serviceInfo == null) {
            serviceInfo = new MutableLiveData<>();
        }
        return serviceInfo;
    }

    public MutableLiveData<Event<FareResult>> getPriceResult() {
        if (priceResult == null) {
            priceResult = new MutableLiveData<>();
        }
        return priceResult;
    }

    public MutableLiveData<Event<String>> getNoticeMessage() {
        if (noticeMessage == null) {
            noticeMessage = new MutableLiveData<>();
        }
        return noticeMessage;
    }

    /**
     * Syncs lastSelectedLocation to the final entry of the location list on every call, so a
     * caller sees the list's tail even if it was changed through setLocationList. An empty or null
     * list leaves the previous value.
     */
    public LiveData<LocationData> getLastSelectedLocation() {
        ArrayList<LocationData> locationData = locationListLiveData.getValue();
        if (locationData != null && locationData.size() > 0) {
            lastSelectedLocation.setValue(locationData.get(locationData.size() - 1));
        }
        return lastSelectedLocation;
    }


    public FeedbackHolder getFeedbackHolder() {
        if (feedbackHolder == null) {
            feedbackHolder = new FeedbackHolder();
        }
        return feedbackHolder;
    }

    public LiveData<ServiceTypeEnum> getServiceType() {
        return serviceType;
    }

    public Bundle getSavedInstanceState() {
        return savedInstanceState;
    }


    public void setPickupEnabled(boolean pickupEnabled) {
        isPickupEnabled = pickupEnabled;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public void setSessionActive(boolean active) {
        isSessionActive = active;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setDropAddress(String dropAddress) {
        // Null or empty input is ignored, so the last non-empty drop address stays.
        if (!TextUtils.isEmpty(dropAddress)) {
            this.dropAddress = dropAddress;
        }
    }

    public MutableLiveData<Boolean> getSplitPayment() {
        if (isSplitPayment == null) {
            isSplitPayment = new MutableLiveData<>();
        }
        return isSplitPayment;
    }

    public void setAutoAllocate(boolean autoAllocate) {
        isAutoAllocate = autoAllocate;
    }

    public void setDropRequired(boolean dropRequired) {
        isDropRequired = dropRequired;
    }

    /**
     * Always builds new options, unlike loadBookingOptions, which keeps the first ones it builds.
     */
    public void setBookingOptions(String categoryId) {
        bookingOptions = BookingOptionsFactory.create(categoryId);
    }

    public void setPaymentRequired(boolean paymentRequired) {
        isPaymentRequired = paymentRequired;
    }

    /**
     * Replaces the last entry of the location list with the given location,
     * or clears the list and the last selected location when it is null.
     */
    public void updateLastLocation(LocationData data) {
        if (data != null) {
            // A point with no display address gets a loading text, so the list never shows a blank
            // entry while the address resolves.
            if (data.getLatLng() != null && !StringUtils.isValid(data.getDisplayAddress())) {
                data.mAddress = "Loading Drop Address...";
            }
            // The list is changed in place and then set again, so observers are notified of the
            // same instance. Example: [A, B] with C becomes [A, C]; an empty list becomes [C]; a
            // null list is replaced by a new [C].
            ArrayList<LocationData> locationList = locationListLiveData.getValue();
            if (locationList != null && locationList.size() > 0) {
                locationList.remove(locationList.size() - 1);
            }
            if (locationList != null) {
                locationList.add(data);
                locationListLiveData.setValue(locationList);
            } else {
                ArrayList<LocationData> newList = new ArrayList<>();
                newList.add(data);
                locationListLiveData.setValue(newList);
            }
        } else {
            // A null argument clears the whole list, not only its last entry, and empties the last
            // selected location too.
            locationListLiveData.setValue(new ArrayList<>());
            lastSelectedLocation.setValue(null);
        }
    }

    public MutableLiveData<Map<String, Object>> getTrackingParams() {
        if (trackingParams == null) {
            trackingParams = new MutableLiveData<>();
        }
        return trackingParams;
    }

    public void clearFeedbackHolder() {
        // The next getFeedbackHolder call builds a new, empty holder.
        feedbackHolder = null;
    }

    /**
     * Stores the wall-clock time in milliseconds in the default shared preferences;
     * getLastBlockersShownTime reads it back under the same key.
     */
    public void saveBlockersShownTime(Activity activity) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putLong("LAST_BLOCKERS_SHOWN_TIME", System.currentTimeMillis());
        editor.apply();
    }

    public long getLastBlockersShownTime(Activity activity) {
        // Returns 0 when the time was never saved.
        return PreferenceManager.getDefaultSharedPreferences(activity).getLong("LAST_BLOCKERS_SHOWN_TIME", 0L);
    }

    public void setSavedInstanceState(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    /**
     * Only SUCCESS and FAILURE publish; LOADING, CACHED, unknown states and a null result change
     * nothing.
     */
    private void onBlockerResult(Resource<ArrayList<BookingBlockerSheetData>, HttpsErrorCodes> result) {
        if (result != null) {
            switch (result.state) {
                case "LOADING":
                    break;
                case "CACHED":
                    break;
                case "SUCCESS":

                    getBlockerSheetResult().setValue(result.getData());
                    break;
                case "FAILURE":

                    HttpsErrorCodes errorCodes = result.getError();
                    // A failure with no error object still publishes an empty HttpsErrorCodes, so
                    // blocker-error observers always receive a non-null value.
                    if (errorCodes == null) {
                        errorCodes = new HttpsErrorCodes();
                    }
                    getBlockerError().setValue(errorCodes);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mirrors onBlockerResult, but publishes success to the outstation price holder and failure to
     * the booking error holder.
     */
    private void onOutstationResult(Resource<DriverCancellation, HttpsErrorCodes> result) {
        if (result != null) {
            switch (result.state) {
                case "LOADING":
                    break;
                case "CACHED":
                    break;
                case "SUCCESS":
                    getOutstationPriceResult().setValue(result.getData());
                    break;
                case "FAILURE":

                    HttpsErrorCodes errorCodes = result.getError();
                    if (errorCodes == null) {
                        errorCodes = new HttpsErrorCodes();
                    }
                    getBookingError().setValue(errorCodes);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Creates options only on the first call; later calls return the same object and ignore
     * categoryId, so a different category needs setBookingOptions.
     */
    public BookingOptions loadBookingOptions(String categoryId) {
        if (bookingOptions == null) {
            bookingOptions = BookingOptionsFactory.create(categoryId);
        }
        return bookingOptions;
    }


    /**
     * Null fixes and a fix equal to the stored one are dropped, so the geocoder is not run again
     * for the same location.
     */
    private void onLocationUpdated(Location location) {
        if (location == null) {
            return;
        }
        Location result = currentLocationLiveData.getValue();
        if (result != null && result.equals(location)) {
            return;
        }
        // previousLocation must take the old value before setValue, because setValue synchronously
        // runs the combined-location resolver, whose hasMovedSignificantly compares it with the
        // new fix.
        previousLocation = result;
        currentLocationLiveData.setValue(location);
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        queryDeviceAddress(latLng);
    }

    public void setCorpReasons(CorpReasons corpReasons) {
        this.corpReasons = corpReasons;
    }

    /**
     * Picks the pickup in a fixed order: drop value, a significant move of the device fix, cached
     * pickup, the last accepted move, then the manager's current fix. Example with threshold 50:
     * no drop set and a fix 80 away gives that fix with its address; 30 away falls through to the
     * cached pickup.
     */
    private LocationData resolvePickupLocation(LiveData<Location> currentLocation,
                                               LiveData<LocationData> last,
                                               LiveData<LocationData> pickupCache) {

        LocationData lastLoc = last.getValue();
        if (lastLoc != null) {
            return lastLoc;
        }

        Location newLoc = currentLocation.getValue();
        // Advancing previousLocation here means the next fix is measured from this one, so small
        // drifts after an accepted move do not replace the cached pickup.
        if (newLoc != null && hasMovedSignificantly()) {
            previousLocation = newLoc;
            lastDropLocation = locationToData(newLoc);
            return lastDropLocation;
        }

        LocationData cacheLoc = pickupCache.getValue();
        if (cacheLoc != null) {
            return cacheLoc;
        }

        if (lastDropLocation != null) {
            return lastDropLocation;
        }

        return getCurrentLocationData();


    }

    /**
     * Cancels any pending device or pickup query first, and records the new query's hash so
     * DeviceAddressListener ignores answers to older queries.
     */
    private void queryDeviceAddress(LatLng loc) {
        // The listener is held strongly by a field of this view model, so the weak reference stays
        // reachable while the view model lives.
        AddressResolver query = new AddressResolver(geocoder, loc, pickupSubstituteText, new WeakReference<AddressResolver.LocationResultListener>(deviceAddressListener));
        if (addressQuery != null) {
            addressQuery.cancel(true);
        }
        addressQuery = WorkerThread.INSTANCE.postAndGet("deviceQueryAddress", query);
        currentAddressKey = String.valueOf(query.hashCode());
        OLog.log("QueryCurrentAddress device : " + String.valueOf(query.hashCode()));
    }

    /**
     * Address comes from the "key_address" extra that DeviceAddressListener writes, or "" before
     * geocoding has finished; the result is tagged as the current location.
     */
    private LocationData locationToData(Location location) {
        String locAddress = "";
        Bundle extras = location.getExtras();
        if (extras != null) {
            locAddress = extras.getString("key_address", "");
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        return new LocationData(locAddress, latLng, SearchLocationType.CURRENT);
    }

    public void setLocationList(ArrayList<LocationData> locationList) {
        locationListLiveData.setValue(locationList);
    }

    /**
     * Each call returns a new LiveData that receives only this query's answer; a later device or
     * pickup query cancels it, and an earlier caller's LiveData then gets no value.
     */
    public MutableLiveData<LocationData> queryPickupAddress(LatLng loc) {
        MutableLiveData<LocationData> liveData = new MutableLiveData<LocationData>();
        pickupListener.setResultLiveData(liveData);
        AddressResolver query = new AddressResolver(geocoder, loc, pickupSubstituteText, new WeakReference<AddressResolver.LocationResultListener>(pickupListener));
        if (addressQuery != null) {
            addressQuery.cancel(true);
        }
        addressQuery = WorkerThread.INSTANCE.postAndGet("pickupQueryAddress", query);
        currentAddressKey = String.valueOf(query.hashCode());
        OLog.log("QueryCurrentAddress pickup : " + String.valueOf(query.hashCode()));
        return liveData;
    }

    /**
     * Only non-null points are added, so with both null an empty map is still sent to
     * trackLocation.
     */
    public void trackLocationParams(LatLng pickupLatLng, LatLng currentLatlng) {
        HashMap<String, String> params = new HashMap<>();
        if (pickupLatLng != null) {
            params.put("pickup_lat", String.valueOf(pickupLatLng.latitude));
            params.put("pickup_lng", String.valueOf(pickupLatLng.longitude));
        }
        if (currentLatlng != null) {
            params.put("user_lat", String.valueOf(currentLatlng.latitude));
            params.put("user_lng", String.valueOf(currentLatlng.longitude));
        }
        getProfileHelper().trackLocation(params);
    }

    public void trackConsent(String type, boolean isChecked, String flow) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("consent", isChecked);
        params.put("flow", flow);
        getProfileHelper().trackConsent(params);
    }

    private class PickupAddressListener implements AddressResolver.LocationResultListener {
        private MutableLiveData<LocationData> resultLiveData = new MutableLiveData<>();

        public void setResultLiveData(MutableLiveData<LocationData> resultLiveData) {
            this.resultLiveData = resultLiveData;
        }

        @Override
        public void onLocationResult(String key, LocationData data) {
            // Drops the result when a newer query replaced this one or when the stored query was
            // cancelled.
            if ((!currentAddressKey.equals(key)) || (addressQuery == null) || (addressQuery.isCancelled())) {
                return;
            }
            LocationData snappedLocation = combinedLocation.getValue();
            // When the combined pickup is a snapped location, its label and type overwrite those
            // on the geocoded result, so the snapped place keeps its name.
            if (snappedLocation != null && snappedLocation.isSnappedLocation) {
                data.addressLabel = snappedLocation.addressLabel;
                data.type = snappedLocation.type;
            }
            resultLiveData.setValue(data);
        }
    }

    private class DeviceAddressListener implements AddressResolver.LocationResultListener {

        @Override
        public void onLocationResult(String key, LocationData data) {
            if (!currentAddressKey.equals(key)) {
                return;
            }
            // Stores the address on the existing Location's extras and sets the same object again,
            // which re-notifies observers and the combined-location resolver; locationToData reads
            // the address back from that extra.
            Location currentLocation = currentLocationLiveData.getValue();
            if (currentLocation != null) {
                Bundle b = new Bundle();
                b.putString("key_address", data.getDisplayAddress());
                currentLocation.setExtras(b);
                currentLocationLiveData.setValue(currentLocation);
            }
        }
    }

}
