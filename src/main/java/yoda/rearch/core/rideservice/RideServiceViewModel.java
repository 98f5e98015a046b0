/*
 * Holds the shared ride-booking state as LiveData for several screens and works out the pickup
 * point. Device fixes, a user-picked pickup and a snapped point feed a MediatorLiveData, and
 * combineLocations ranks them on each change. Reverse geocoding runs on a thread pool, one task at
 * a time: each query cancels the previous one and records a key, and the callbacks use that key to
 * drop stale answers. Results from the profile repository come back as one-shot events or error
 * values. saveState and restoreState copy the booking state to and from a SavedStateHandle. Many
 * getters create their LiveData on first use, and many others are alternative names for the same
 * object.
 */
package yoda.rearch.core.rideservice;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.ContactsDetails;
import com.lorvinor.customer.model.DriverTipPaymentResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.LocationResetThresholdData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.payments.models.CorpReasons;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.StringUtils;

import daltetia.model.CategoryInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.parceler.Parcels;

import yoda.location.LocationTracker;
import yoda.payment.model.Instrument;
import yoda.rearch.category.outstation.PreBookingData;
import yoda.rearch.category.outstation.repo.OutstationRepository;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.LifecycleViewModel;
import yoda.rearch.core.ServiceAnalytics;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.profile.ProfileRepository;
import yoda.rearch.core.rideservice.discovery.onetap.CategoryAvailabilityFetcher;
import yoda.rearch.core.rideservice.feedback.FeedbackRepository;
import yoda.rearch.core.rideservice.search.RideSearchRepository;
import yoda.rearch.models.BasicResponse2;
import yoda.rearch.models.BookingBlockerSheetData;
import yoda.rearch.models.CouponApplyResponse;
import yoda.rearch.models.ErrorCards;
import yoda.rearch.models.Insets;
import yoda.rearch.models.LiveLocationResponse;
import yoda.rearch.models.LocationPromptModel;
import yoda.rearch.models.PickupCity;
import yoda.rearch.models.Referral2WRequest;
import yoda.rearch.models.Referral2WResponse;
import yoda.rearch.models.UpsellInfo;
import yoda.rearch.models.allocation.AllocationFailureResponse;
import yoda.rearch.models.outstation.OutstationDiscoveryModel;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.tip.UpsellBlockerSheetData;
import yoda.rearch.payment.PaymentOptions;
import yoda.rearch.payment.PaymentsRepository;
import yoda.rearch.payment.factory.InstrumentsFactory;
import yoda.utils.ObjectsUtils;
import quanolor.utils.ThreadPools;

public class RideServiceViewModel extends LifecycleViewModel {

    /**
     * Preference key for the time a blocker sheet was last shown, in epoch milliseconds.
     * saveBlockersShownTime writes it and getBlockersShownTime reads it.
     */
    private static final String LAST_BLOCKERS_SHOWN_TIME = "LAST_BLOCKERS_SHOWN_TIME";

    private MutableLiveData<CategoryInfo> category;
    private MutableLiveData<Boolean> searchReady;
    private boolean autoBooking;
    private MutableLiveData<Map<String, Object>> extraParams;
    private MutableLiveData<Boolean> refreshFlag;
    private MutableLiveData<Event<Bundle>> resultBundle;
    private MutableLiveData<Event<Bundle>> pendingBundle;
    private MutableLiveData<Event<Boolean>> blockedEvent;
    private FeedbackRepository feedbackRepository;
    /**
     * The device fix that combineLocations last accepted as the pickup. A later fix must be more
     * than thresholdMeters from it to replace the pickup. When it is null, the next combine with a
     * device fix takes the device branch, which resetLastDeviceLocation relies on.
     */
    private Location lastDeviceLocation;
    /**
     * Public corporate flag, also read through isCorpRide. getEffectiveRideType reports corporate
     * when it is true, whatever rideType says. saveState and restoreState persist it.
     */
    public boolean corpRide;
    private CorpReasons corpReasons;
    private MutableLiveData<Event<LocationData>> pickupResult;
    private MutableLiveData<Event<ArrayList<LocationData>>> nearbyLocations;
    private MutableLiveData<InstrumentItem> paymentSelection;
    private MutableLiveData<ErrorCards> allocationConfig;
    private BaseAllocationRepository allocationRepo;
    private MutableLiveData<LocationPromptModel> categoryDetails;
    private MutableLiveData<List<String>> tagList;
    private MutableLiveData<Event<UpsellInfo>> upsellInfo;
    public boolean upsellShown;
    // True while the pickup review screen still has to be shown before the booking goes on.
    public boolean pickupReviewPending;
    private MutableLiveData<ArrayList<BookingBlockerSheetData>> bookingBlockers;
    private MutableLiveData<HttpsErrorCodes> contactsError;
    private MutableLiveData<Event<BasicResponse2>> blockerSheet;
    private MutableLiveData<Event<HttpsErrorCodes>> blockerError;
    private MutableLiveData<Event<LiveLocationResponse>> credentialsEvent;
    private MutableLiveData<Event<HttpsErrorCodes>> credentialsErrorEvent;
    private MutableLiveData<Event<Referral2WResponse>> fareEvent;
    private MutableLiveData<Event<HttpsErrorCodes>> fareErrorEvent;
    /**
     * One reverse-geocode task shared by device and pickup lookups. Starting either kind cancels
     * whatever is running, so at most one lookup is pending at a time.
     */
    private Future addressQueryTask;
    private MutableLiveData<Boolean> pendingFlag;
    private MutableLiveData<Boolean> preBookingFlag;
    private Bundle savedArgs;
    private MutableLiveData<Event<Boolean>> consentEvent;
    private MutableLiveData<Boolean> selectionFlag;
    private MutableLiveData<Boolean> cachedFlag;
    private boolean hasDiscount;
    private MutableLiveData<Boolean> pickupReady;
    private boolean paused;
    private MutableLiveData<String> savedAddress;
    private MutableLiveData<Bundle> bundleState;
    private boolean locationDirty;
    private MutableLiveData<Resource<OutstationDiscoveryModel, HttpsErrorCodes>> outstationDiscovery;
    private boolean tripReady;
    private MutableLiveData<Long> waitTimeLive;
    private boolean cancelled;
    private MutableLiveData<PreBookingData> preBookingData;
    private boolean preBookingMode;
    private MutableLiveData<Event<CouponApplyResponse>> upsellEvent;
    private int categoryIndex;
    private MutableLiveData<String> promoCode;
    private MutableLiveData<DriverTipPaymentResponse> serviceConfigLive;
    private MutableLiveData<Event<String>> stringEvent;
    private MutableLiveData<String> selectedService;
    private MutableLiveData<Event<PricingResponseData>> pricingEvent;
    private MutableLiveData<Boolean> statusFlag;
    private LocationData currentLocationData = null;
    /**
     * The latest resolver's hashCode as a string. Both callbacks ignore any result whose type
     * differs from it, so answers from replaced queries are dropped. It is empty until the first
     * query.
     */
    private String queryKey = "";
    /**
     * The profile used for the ride. It starts as personal and is overwritten by setRideType,
     * setProfile and restoreState; getEffectiveRideType combines it with corpRide.
     */
    private String rideType = "personal";
    private int contactIndex = 0;
    /**
     * Contacts for booking for someone else, starting as an empty list. contactIndex points into
     * it, but nothing here checks that the index is within range.
     */
    private List<ContactsDetails> contacts = new ArrayList<>();
    private boolean pickupEnabled = true;
    /**
     * The LocationData built from the device fix combineLocations last accepted. It is the answer
     * when there is no picked pickup, no moved device fix and no snap, and it comes before the
     * fallback.
     */
    private LocationData lastLocation = null;
    /**
     * Changed only by setSnapAddress, which ignores null and empty strings, so it keeps its last
     * non-empty value.
     */
    private String snapLocationType = "";
    private boolean scheduled = false;
    private boolean blockerShown = false;
    private UpsellBlockerSheetData upsellBlocker = null;
    private MutableLiveData<RideServiceType> rideStatusLive = new MutableLiveData<>();
    /**
     * Starts holding null, not false; isBookable turns that null into false.
     */
    private final MutableLiveData<Boolean> bookableFlag = new MutableLiveData<>(null);
    private MutableLiveData<Boolean> bookingEnabledLive;
    private SavedStateHandle savedState;

    // Searching Repository
    private final RideSearchRepository searchRepo;
    private final LiveData<Insets> discoveryLive;
    // Payment Repository
    private final PaymentsRepository paymentsRepo;
    private final DiscoveryRepository configProvider;
    private final RentalsRepository fareRepo;
    private final ProfileRepository profileTracker;
    private final OutstationRepository outstationRepo;
    //Address Query
    private Geocoder geocoder;
    private final CategoryAvailabilityFetcher oneTapRepo;
    /**
     * Text read once from resources and handed to every AddressResolver, both for device lookups
     * and for pickup lookups.
     */
    private final String pickupSubstitute;
    /**
     * One listener reused for every pickup query; setTarget points it at the LiveData of the
     * newest query. It is a field because resolvers hold it only through a WeakReference.
     */
    private PickupAddressCallback pickupCallback;
    // Device Location
    private final MutableLiveData<Location> deviceLocation;
    private final MutableLiveData<Boolean> deviceLocationLive = new MutableLiveData<>();
    // Pickup | Drop + Location info
    private final MutableLiveData<LocationData> pickupLocation;
    private MutableLiveData<LocationData> dropLocation;
    private MutableLiveData<ArrayList<LocationData>> waypoints;
    private final MutableLiveData<LocationData> snapLocation;
    private MutableLiveData<CorpReasons> corpReasonsLive;
    private MutableLiveData<Event<PaymentOptions>> paymentResultLive;
    private MutableLiveData<Map<String, String>> preferredPaymentModes;
    private MutableLiveData<AllocationFailureResponse> allocationFailure;
    /**
     * The resolved pickup. combineLocations recomputes it whenever the device, picked or snapped
     * location changes, and restoreState also sets it directly.
     */
    private final MediatorLiveData<LocationData> pickupMediator;
    private final MutableLiveData<String> addressText;
    /**
     * Kept as a field because each resolver gets only a WeakReference to it. Without a strong
     * reference here, the listener could be garbage-collected before the answer arrives.
     */
    private DeviceAddressCallback deviceCallback;
    private LiveData<ConfigurationResponse> configResponseLiveData;
    /**
     * The minimum move, in meters, before a new device fix replaces the pickup in
     * combineLocations. It is read once in the constructor.
     */
    private double thresholdMeters;

    /**
     * First wires the repositories, then builds the pickup pipeline. The mediator gets its
     * observer before its three sources are added, and the device location is seeded before
     * tracker updates are followed. After that the constructor publishes session values to
     * BookingRepository, reads the distance threshold and subscribes to four profile repository
     * results.
     */
    public RideServiceViewModel(
            Application application,
            Geocoder geocoder, LiveData<Insets> discoveryLive,
            RideSearchRepository searchRepo, PaymentsRepository paymentsRepo, DiscoveryRepository configRepo,
            RentalsRepository fareRepo, OutstationRepository outstationRepository, ProfileRepository profileTracker,
            CategoryAvailabilityFetcher oneTapRepo, SavedStateHandle mSavedState) {
        super(application);
        savedState = mSavedState;

        //Queries Hub
        this.searchRepo = searchRepo;
        //Usual initialisation
        this.discoveryLive = discoveryLive;
        this.paymentsRepo = paymentsRepo;
        this.configProvider = configRepo;
        this.fareRepo = fareRepo;
        this.profileTracker = profileTracker;

        this.outstationRepo = outstationRepository;

        //Address Handler
        this.geocoder = geocoder;
        this.oneTapRepo = oneTapRepo;
        pickupSubstitute = application.getString(R.string.pickup_address_substitute);
        pickupCallback = new PickupAddressCallback();

        //Device location
        deviceLocation = new MutableLiveData<>();
        pickupLocation = new MutableLiveData<>();
        dropLocation = new MutableLiveData<>();
        waypoints = new MutableLiveData<>();
        snapLocation = new MutableLiveData<>();
        corpReasonsLive = new MutableLiveData<>();
        paymentResultLive = new MutableLiveData<>();
        preferredPaymentModes = new MutableLiveData<>();
        allocationFailure = new MutableLiveData<>();

        pickupMediator = new MediatorLiveData<>();
        // A MediatorLiveData listens to its sources only while it has an active observer. This
        // empty observer, bound to the view model as lifecycle owner, gives it one, so
        // combineLocations can run even when no screen observes the pickup.
        pickupMediator.observe(this, RideServiceViewModel::onPickupChanged);
        pickupMediator.addSource(deviceLocation, this::onDeviceChanged);
        pickupMediator.addSource(pickupLocation, this::onPickupLocationChanged);
        pickupMediator.addSource(snapLocation, this::onSnapChanged);

        addressText = new MutableLiveData<>();

        deviceCallback = new DeviceAddressCallback();
        // Seeded after the sources are added, so the device source has a value for the first
        // combine. The value is the tracker's fix, else the stored fix, else a synthetic point at
        // 0,0.
        deviceLocation.setValue(currentOrDefaultLocation());
        // Later fixes go through onDeviceLocationChanged. It ignores an unchanged position and
        // starts an address lookup for a new one.
        LocationTracker.INSTANCE.currentLocation().observe(this, this::onDeviceLocationChanged);

        OlaApp app = (OlaApp) getApplication().getApplicationContext();
        // Writes the stored access token and user id into the shared BookingRepository values. The
        // application context is cast to OlaApp, so the application must be that class.
        BookingRepository.getInstance().getBookingIdLive().setValue(app.getAuthManager().getStore().getAccessToken());
        BookingRepository.getInstance().getContactLive().setValue(app.getDataManager2().getUserInfo().getUserId());
        configResponseLiveData = BookingRepository.getInstance().getConfigurationLive();
        // Uses the configuration only if BookingRepository already holds it at this point.
        // Otherwise 50 m stays for the whole life of the view model.
        thresholdMeters = getThresholdMeters();

        // Each profile repository result is turned into this view model's own LiveData by one of
        // the four handlers below.
        profileTracker.getConsentsMetadata().observe(this, this::onBlockerListResult);
        profileTracker.getConsentUpdate().observe(this, this::onBlockerResult);
        profileTracker.getCredentials().observe(this, this::onCredentialsResult);
        profileTracker.getReferralMapping().observe(this, this::onFareResult);
    }

    /**
     * Example: a configuration with gpsLocationDistanceThreshold 100 gives 100 m. No configuration
     * yet, or no threshold block in it, gives 50 m.
     */
    private double getThresholdMeters() {
        double thresholdMeters = 50;
        if (configResponseLiveData.getValue() != null) {
            LocationResetThresholdData locationResetThresholdData = configResponseLiveData.getValue().locationResetThresholdData;
            if (locationResetThresholdData != null) {
                thresholdMeters = locationResetThresholdData.gpsLocationDistanceThreshold;
            }
        }
        return thresholdMeters;
    }

    /**
     * Tries three sources in order. First is the tracker's current fix. Second is the last stored
     * fix, used only while GPS is enabled. Last is a synthetic fix at latitude 0, longitude 0 with
     * 100 m accuracy, stamped now. The stored and synthetic paths report to LocationApiTracker,
     * and the synthetic path resets it first.
     */
    private Location currentOrDefaultLocation() {
        // First try current location
        Location loc = LocationTracker.INSTANCE.currentLocation().getValue();
        if (loc != null) {
            OLog.debug("LOCATION ***** default CURRENT LOC first time");
            return loc;
        } else {
            // Second try gpsCache or CELL LOCATION
            loc = new yoda.rearch.core.location.LastLocationStore(OlaApp.appContext).getLastLocation();
            // A stored fix is skipped when GPS is off, even if one exists, and the code goes on to
            // the synthetic point.
            if (loc != null && StringUtils.isGpsEnabled(OlaApp.appContext)) {
                yoda.rearch.core.location.LocationApiTracker.INSTANCE.onCachedLocationUsed(loc.getLatitude(),
                        loc.getLongitude(), loc.getAccuracy(), loc.getTime());
                OLog.debug("LOCATION **** CACHE location device-" + loc);
                return loc;
            } else {
                OLog.debug("LOCATION ***** default 0,0 first time");
                // default reset
                yoda.rearch.core.location.LocationApiTracker cache = yoda.rearch.core.location.LocationApiTracker.INSTANCE;
                cache.reset();
                // Both wall time and elapsed-realtime nanos are set, so the synthetic fix has
                // every timestamp field filled.
                loc = new Location("?");
                loc.setAccuracy(100);
                loc.setTime(System.currentTimeMillis());
                loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                loc.setLatitude(0);
                loc.setLongitude(0);
                cache.onDefaultLocationUsed();
                return loc;
            }
        }
    }

    /**
     * Uses the same three sources as currentOrDefaultLocation but returns LocationData with an
     * empty address. The 0,0 result carries no accuracy or time. Only combineLocations calls it,
     * as its last resort.
     */
    private LocationData fallbackLocationData() {
        Location loc = LocationTracker.INSTANCE.currentLocation().getValue();
        if (loc != null) {
            OLog.debug("LOCATION combine sources-- CURRENT");
            return new LocationData("",
                    new LatLng(loc.getLatitude(), loc.getLongitude()),
                    loc.getAccuracy(), loc.getTime());
        } else {
            // Second try gpsCache or CELL LOCATION
            loc = new yoda.rearch.core.location.LastLocationStore(OlaApp.appContext).getLastLocation();
            if (loc != null && StringUtils.isGpsEnabled(OlaApp.appContext)) {
                OLog.debug("LOCATION combine sources-- CACHE");
                yoda.rearch.core.location.LocationApiTracker.INSTANCE.onCachedLocationUsed(loc.getLatitude(),
                        loc.getLongitude(), loc.getAccuracy(), loc.getTime());
                return new LocationData("",
                        new LatLng(loc.getLatitude(), loc.getLongitude()),
                        loc.getAccuracy(), loc.getTime());
            } else {
                OLog.debug("LOCATION combine sources-- 0,0");
                // default reset
                yoda.rearch.core.location.LocationApiTracker cache = yoda.rearch.core.location.LocationApiTracker.INSTANCE;
                cache.reset();
                // Reports the LocationData form of the default, unlike currentOrDefaultLocation,
                // which reports onDefaultLocationUsed.
                cache.onDefaultLocationDataUsed();
                return new LocationData("",
                        new LatLng(0, 0));
            }
        }
    }

    /**
     * Null fixes are ignored. With a threshold of 0, any fix at different coordinates, however
     * close, replaces deviceLocation and starts a lookup; only the very same coordinates are
     * dropped.
     */
    private void onDeviceLocationChanged(final Location location) {
        if (location == null) {
            return;
        }
        final Location oldLocation = deviceLocation.getValue();
        double threshold = 0;
        // Compares against the value in deviceLocation, which the seed or a restore may have set,
        // not against the fix the pickup last used.
        if (isLocationChanged(oldLocation, location, threshold)) {
            OLog.debug("LOCATION  set Current location to " + "deviceLive");
            // combineLocations measures the move from the last fix it took as the pickup. For
            // example, with a 50 m threshold, fixes 30 m and then 60 m away replace the pickup
            // only at the second.
            deviceLocation.setValue(location);
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // The address comes back in DeviceAddressCallback, which stores it in the fix's
            // extras.
            queryDeviceAddress(latLng);
        }
    }

    /**
     * Returns true when either fix is missing or the two are more than threshold meters apart. A
     * distance of exactly the threshold counts as unchanged.
     */
    private boolean isLocationChanged(Location oldLocation, Location location, double threshold) {
        LatLng newRide = null;
        if (oldLocation != null) {
            newRide = new LatLng(oldLocation.getLatitude(), oldLocation.getLongitude());
        }
        LatLng dropFinal2 = null;
        if (location != null) {
            dropFinal2 = new LatLng(location.getLatitude(), location.getLongitude());
        }
        // Example with a threshold of 50: a distance of 50 m gives false, 50.1 m gives true, and a
        // null old fix gives true.
        return newRide == null || dropFinal2 == null || GeoUtils.distance(newRide, dropFinal2) > threshold;
    }

    // No-op observer on the pickup mediator
    private static void onPickupChanged(LocationData data) {
    }

    /**
     * All three source handlers ignore the value they receive and rebuild from the three LiveData,
     * so the result is the same whichever source fired.
     */
    private void onDeviceChanged(Location location) {
        pickupMediator.setValue(combineLocations(deviceLocation, pickupLocation, snapLocation));
    }

    private void onPickupLocationChanged(LocationData data) {
        pickupMediator.setValue(combineLocations(deviceLocation, pickupLocation, snapLocation));
    }

    private void onSnapChanged(LocationData data) {
        pickupMediator.setValue(combineLocations(deviceLocation, pickupLocation, snapLocation));
    }

    /**
     * Turns the live-location credentials result into the credentials event or the credentials
     * error event.
     */
    private void onCredentialsResult(Resource<LiveLocationResponse, HttpsErrorCodes> r) {
        if (r != null) {
            switch (r.state) {
                case "SUCCESS":
                    // The state value is cast to UserProfile. If a profile is present, it is given
                    // the credentials before the event is published.
                    UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
                    if (userProfile != null) {
                        userProfile.setLiveLocationCredentialsData(r.getData());
                    }
                    getCredentialsEvent().setValue(new Event<>(r.getData()));
                    break;
                // CACHED and LOADING publish nothing, so observers see only final outcomes.
                case "CACHED":
                    break;
                case "LOADING":
                    break;
                case "FAILURE":
                    HttpsErrorCodes errorCodes = r.getError();
                    // A failure without an error body still publishes, using an empty
                    // HttpsErrorCodes, so observers never get a null error.
                    if (errorCodes == null) {
                        errorCodes = new HttpsErrorCodes();
                    }
                    getCredentialsErrorEvent().setValue(new Event<>(errorCodes));
                    break;
            }
        }
    }

    /**
     * Only SUCCESS and FAILURE publish here; any other state is ignored.
     */
    private void onFareResult(Resource<Referral2WResponse, HttpsErrorCodes> r) {
        if (r != null) {
            switch (r.state) {
                case "SUCCESS":
                    getFareEvent().setValue(new Event<>(r.getData()));
                    break;
                case "FAILURE":
                    HttpsErrorCodes errorCodes = r.getError();
                    if (errorCodes == null) {
                        errorCodes = new HttpsErrorCodes();
                    }
                    getFareErrorEvent().setValue(new Event<>(errorCodes));
                    break;
            }
        }
    }

    /**
     * Same pattern as onFareResult, routed to the blocker sheet event and the blocker error event.
     */
    private void onBlockerResult(Resource<BasicResponse2, HttpsErrorCodes> r) {
        if (r != null) {
            switch (r.state) {
                case "SUCCESS":
                    getBlockerSheetEvent().setValue(new Event<>(r.getData()));
                    break;
                case "FAILURE":
                    HttpsErrorCodes errorCodes = r.getError();
                    if (errorCodes == null) {
                        errorCodes = new HttpsErrorCodes();
                    }
                    getBlockerErrorEvent().setValue(new Event<>(errorCodes));
                    break;
            }
        }
    }

    /**
     * Success publishes the blocker list as a plain value, not an event, so the last list stays
     * for observers that attach later.
     */
    private void onBlockerListResult(Resource<ArrayList<BookingBlockerSheetData>, HttpsErrorCodes> r) {
        if (r != null) {
            switch (r.state) {
                case "SUCCESS":
                    getBookingBlockers().setValue(r.getData());
                    break;
                case "FAILURE":
                    HttpsErrorCodes errorCodes = r.getError();
                    if (errorCodes == null) {
                        errorCodes = new HttpsErrorCodes();
                    }
                    // Failures of the blocker list go to getContactsError, not to the blocker
                    // error event that onBlockerResult uses.
                    getContactsError().setValue(errorCodes);
                    break;
            }
        }
    }

    /**
     * Starts a device address lookup on the shared thread pool. The listener is passed weakly, and
     * deviceCallback stays reachable as a field.
     */
    private void queryDeviceAddress(LatLng location) {
        AddressResolver resolver =
                new AddressResolver(geocoder, location, pickupSubstitute,
                        new WeakReference<AddressResolver.LocationResultListener>(deviceCallback));
        // The task being cancelled may be a pickup lookup, so a device move abandons a pending
        // pickup lookup, and the reverse is also true.
        if (addressQueryTask != null) {
            addressQueryTask.cancel(true);
        }
        // The task is stored so that the next query can cancel it and PickupAddressCallback can
        // check whether it was cancelled.
        addressQueryTask = ThreadPools.INSTANCE.postAndGet("deviceQueryAddress", resolver);
        // Must be set to this resolver's hash; otherwise the callback would ignore its answer or
        // accept an older one.
        queryKey = String.valueOf(resolver.hashCode());
        OLog.debug("QueryCurrentAddress device : " + queryKey);
    }

    // Priority: picked location, changed device location, snapped location, last location, fallback
    private LocationData combineLocations(LiveData<Location> deviceLive, LiveData<LocationData> pickupLive, LiveData<LocationData> snapToLive) {
        // A picked pickup wins outright and leaves lastDeviceLocation and lastLocation untouched.
        LocationData pickupLocationData = pickupLive.getValue();
        if (pickupLocationData != null) {
            OLog.debug("LOCATION **** combine sources-- PICKUP");
            return pickupLocationData;
        } else {
            Location deviceLocation = deviceLive.getValue();
            // Taken when the fix is more than thresholdMeters from lastDeviceLocation, or
            // lastDeviceLocation is null. Because this ranks above the snap, a move past the
            // threshold replaces a snapped pickup, while smaller moves leave the snap in place.
            // The first combine after construction, and the first after resetLastDeviceLocation,
            // always takes this branch.
            if (deviceLocation != null && isLocationChanged(lastDeviceLocation, this.deviceLocation.getValue(), thresholdMeters)) {
                // Both are updated only here and always together. lastLocation therefore matches
                // the last accepted device fix, including any key_address extra the fix had at
                // that moment.
                lastDeviceLocation = deviceLocation;
                lastLocation = toLocationData(deviceLocation);
                OLog.debug("LOCATION **** combine sources-- DEVICE");
                return lastLocation;
            } else {
                // A snap is used only while no device move has been accepted in this recompute.
                LocationData snapLocationData = snapToLive.getValue();
                if (snapLocationData != null) {
                    OLog.debug("LOCATION **** combine sources-- SNAPPED");
                    return snapLocationData;
                } else {
                    // lastLocation can only be null if no device fix was ever accepted, which is
                    // also when lastDeviceLocation is null.
                    if (lastLocation != null) {
                        OLog.debug("LOCATION **** combine sources-- LOCATION");
                        return lastLocation;
                    } else {
                        // Reached only when deviceLocation holds null, there is no snap and no
                        // device fix was accepted before.
                        return fallbackLocationData();
                    }
                }
            }
        }
    }

    /**
     * Marks the result as CURRENT and keeps the fix's accuracy and time.
     */
    private LocationData toLocationData(Location mDeviceLocation) {
        final Bundle extras = mDeviceLocation.getExtras();
        // The address is the key_address extra that DeviceAddressCallback adds. It is empty before
        // that answer arrives or when the fix has no extras.
        String address = extras != null ? extras.getString("key_address", "") : "";
        return new LocationData(
                address,
                new LatLng(mDeviceLocation.getLatitude(), mDeviceLocation.getLongitude()),
                SearchLocationType.CURRENT,
                mDeviceLocation.getAccuracy(),
                mDeviceLocation.getTime());
    }

    public LiveData<Boolean> getBookableFlag() {
        return bookableFlag;
    }

    public MutableLiveData<LocationData> getSnapLocation() {
        return snapLocation;
    }

    public void setBookableFlag(Boolean flag) {
        bookableFlag.setValue(flag);
    }

    /**
     * Never returns null: a flag that is unset or null reads as false.
     */
    public @NonNull
    Boolean isBookable() {
        return bookableFlag.getValue() != null ? bookableFlag.getValue() : false;
    }

    public MutableLiveData<Event<UpsellInfo>> getUpsellInfoLive() {
        // Created on first use; later calls return the same instance, so observers and setters
        // attached through different calls share it.
        if (upsellInfo == null) {
            upsellInfo = new MutableLiveData<>();
        }
        return upsellInfo;
    }

    public void setBlockerShown(boolean blockerShown) {
        this.blockerShown = blockerShown;
    }

    public CorpReasons getCorpReasons() {
        return corpReasons;
    }

    public MutableLiveData<CorpReasons> getCorpReasonsLive() {
        return corpReasonsLive;
    }

    /**
     * The drop is the last waypoint. A new drop replaces it, or is appended to an empty list: [A,
     * B] becomes [A, C] and [] becomes [C]. The existing list is edited in place and then set
     * again to notify observers. Null clears every waypoint and the drop. A non-null drop does not
     * update dropLocation; getDropLocationLive copies it from the list.
     */
    public void setDropLocation(LocationData location) {
        if (location != null) {
            if (location.getLatLng() != null && ObjectsUtils.isEmpty(location.getDisplayAddress())) {
                // A drop with coordinates but no display address gets placeholder text. This
                // changes the object passed in.
                location.mAddress = "Loading Drop Address...";
            }
            // Removes the last entry before appending, so the list length stays the same unless
            // the list was empty.
            ArrayList<LocationData> mList = waypoints.getValue();
            if (mList != null && mList.size() > 0) {
                mList.remove(mList.size() - 1);
            }
            if (mList != null) {
                mList.add(location);
                waypoints.setValue(mList);
            } else {
                ArrayList<LocationData> mArrayList = new ArrayList<LocationData>();
                mArrayList.add(location);
                waypoints.setValue(mArrayList);
            }
        } else {
            // A fresh empty list replaces the old one rather than clearing it.
            ArrayList<LocationData> mArrayList = new ArrayList<LocationData>();
            waypoints.setValue(mArrayList);
            dropLocation.setValue(null);
        }
    }

    public MutableLiveData<List<String>> getTagList() {
        if (tagList == null) {
            tagList = new MutableLiveData<>();
        }
        return tagList;
    }

    public void setPickupEnabled(boolean pickupEnabled) {
        this.pickupEnabled = pickupEnabled;
    }

    public MutableLiveData<Event<CouponApplyResponse>> getUpsellEvent() {
        if (upsellEvent == null) {
            upsellEvent = new MutableLiveData<>();
        }
        return upsellEvent;
    }

    public UpsellBlockerSheetData getUpsellBlocker() {
        return upsellBlocker;
    }

    public void setSavedArgs(Bundle savedArgs) {
        this.savedArgs = savedArgs;
    }

    public MutableLiveData<String> getPromoCodeLive() {
        if (promoCode == null) {
            promoCode = new MutableLiveData<>();
        }
        return promoCode;
    }

    public MutableLiveData<Event<HttpsErrorCodes>> getFareErrorEvent() {
        if (fareErrorEvent == null) {
            fareErrorEvent = new MutableLiveData<>();
        }
        return fareErrorEvent;
    }

    public void setPreBookingMode(boolean preBookingMode) {
        this.preBookingMode = preBookingMode;
    }

    public MutableLiveData<AllocationFailureResponse> getAllocationFailureLive() {
        return allocationFailure;
    }

    public MutableLiveData<Event<Referral2WResponse>> getFareEvent() {
        if (fareEvent == null) {
            fareEvent = new MutableLiveData<>();
        }
        return fareEvent;
    }

    /**
     * A null activity stores nothing.
     */
    public void saveBlockersShownTime(Activity ctx) {
        if (ctx != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = preferences.edit();
            // Stores the current time in epoch milliseconds; apply saves it in the background.
            editor.putLong(LAST_BLOCKERS_SHOWN_TIME, System.currentTimeMillis());
            editor.apply();
        }
    }

    public MutableLiveData<Event<HttpsErrorCodes>> getCredentialsErrorEvent() {
        if (credentialsErrorEvent == null) {
            credentialsErrorEvent = new MutableLiveData<>();
        }
        return credentialsErrorEvent;
    }

    public MutableLiveData<Event<HttpsErrorCodes>> getBlockerErrorEvent() {
        if (blockerError == null) {
            blockerError = new MutableLiveData<>();
        }
        return blockerError;
    }

    public void setCurrentLocationData(LocationData locationData) {
        this.currentLocationData = locationData;
    }

    public MutableLiveData<Event<LiveLocationResponse>> getCredentialsEvent() {
        if (credentialsEvent == null) {
            credentialsEvent = new MutableLiveData<>();
        }
        return credentialsEvent;
    }

    public MutableLiveData<Event<BasicResponse2>> getBlockerSheetEvent() {
        if (blockerSheet == null) {
            blockerSheet = new MutableLiveData<>();
        }
        return blockerSheet;
    }

    public void setRideType(String rideType) {
        this.rideType = rideType;
    }

    public MutableLiveData<String> getPickupAddressTextLive() {
        return addressText;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setAutoBooking(boolean autoBooking) {
        this.autoBooking = autoBooking;
    }

    public MutableLiveData<HttpsErrorCodes> getContactsError() {
        if (contactsError == null) {
            contactsError = new MutableLiveData<>();
        }
        return contactsError;
    }

    public void setUpsellBlocker(UpsellBlockerSheetData upsellBlocker) {
        this.upsellBlocker = upsellBlocker;
    }

    /**
     * Reports how the user left a booking blocker sheet: its type, whether it was accepted, and
     * the flow it was shown from.
     */
    public void logBookingBlocker(String type, boolean accepted, String source) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("type", type);
        attributes.put("accepted", String.valueOf(accepted));
        attributes.put("source", source);
        // accepted is sent as the string true or false.
        yoda.analytics.Analytics.trackEvent("booking_blocker_response", attributes);
    }

    public MutableLiveData<ArrayList<BookingBlockerSheetData>> getBookingBlockers() {
        if (bookingBlockers == null) {
            bookingBlockers = new MutableLiveData<>();
        }
        return bookingBlockers;
    }

    public void setHasDiscount(boolean hasDiscount) {
        this.hasDiscount = hasDiscount;
    }

    public LiveData<Location> getDeviceLocation() {
        return deviceLocation;
    }

    public MutableLiveData<Boolean> getDeviceLocationLive() {
        return deviceLocationLive;
    }

    // A corporate profile or a corporate ride both count as corporate
    public String getEffectiveRideType() {
        // rideType CORPORATE with corpRide false gives corporate, because case is ignored.
        // personal with corpRide true also gives corporate. Only a non-corporate or null rideType
        // with corpRide false gives personal.
        return !"corporate".equalsIgnoreCase(rideType) && !corpRide ? "personal" : "corporate";
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public DiscoveryRepository getConfigProvider() {
        return configProvider;
    }

    public MutableLiveData<ArrayList<LocationData>> getWaypoints() {
        return waypoints;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public MutableLiveData<DriverTipPaymentResponse> getServiceConfig() {
        if (serviceConfigLive == null) {
            serviceConfigLive = new MutableLiveData<>();
        }
        return serviceConfigLive;
    }

    public boolean isBlockerShown() {
        return blockerShown;
    }

    public void setTripReady(boolean tripReady) {
        this.tripReady = tripReady;
    }

    public MutableLiveData<Event<String>> getPickupQueryEvent() {
        if (stringEvent == null) {
            stringEvent = new MutableLiveData<>();
        }
        return stringEvent;
    }

    public boolean isPickupEnabled() {
        return pickupEnabled;
    }

    public void setLocationDirty(boolean locationDirty) {
        this.locationDirty = locationDirty;
    }

    /**
     * Copies the last waypoint into dropLocation on every call. With no waypoints it leaves the
     * previous value, which setDropLocation(null) sets to null.
     */
    public LiveData<LocationData> getDropLocationLive() {
        ArrayList<LocationData> mList = waypoints.getValue();
        if (mList != null && mList.size() > 0) {
            dropLocation.setValue(mList.get(mList.size() - 1));
        }
        return dropLocation;
    }

    public MutableLiveData<Boolean> getCachedFlag() {
        if (cachedFlag == null) {
            cachedFlag = new MutableLiveData<>();
        }
        return cachedFlag;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public MutableLiveData<Boolean> getSearchReady() {
        if (searchReady == null) {
            // Created as a MediatorLiveData, though the return type is MutableLiveData.
            searchReady = new MediatorLiveData<>();
        }
        return searchReady;
    }

    public boolean isPreBookingMode() {
        return preBookingMode;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public MutableLiveData<Bundle> getBundleState() {
        if (bundleState == null) {
            bundleState = new MutableLiveData<>();
        }
        return bundleState;
    }

    public MutableLiveData<Boolean> getStatusFlag() {
        if (statusFlag == null) {
            statusFlag = new MutableLiveData<>();
        }
        return statusFlag;
    }

    public void setSnapAddress(String intent) {
        // A null or empty value keeps the current snap type.
        if (!TextUtils.isEmpty(intent)) {
            snapLocationType = intent;
        }
    }

    public FeedbackRepository getFeedbackRepository() {
        // Built on first use; after clearFeedbackRepository the next call builds a new one.
        if (feedbackRepository == null) {
            feedbackRepository = new FeedbackRepository();
        }
        return feedbackRepository;
    }

    public boolean isAutoBooking() {
        return autoBooking;
    }

    public void reportCancellation(String bookingId, String type, String reason, String reasonText) {
        HashMap<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("type", type);
        params.put("reason", reason);
        // reason_text is sent only when non-empty. The other three keys are always put, even when
        // null.
        if (ObjectsUtils.isNotEmpty(reasonText)) {
            params.put("reason_text", reasonText);
        }
        // The request goes through the profile repository; this view model observes no result for
        // it.
        profileTracker.submitCustomerFeedback(params);
    }

    public LiveData<RideServiceType> getRideStatusLive() {
        return rideStatusLive;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public Bundle getSavedArgs() {
        return savedArgs;
    }

    public MutableLiveData<Event<PricingResponseData>> getPricingEvent() {
        if (pricingEvent == null) {
            pricingEvent = new MutableLiveData<>();
        }
        return pricingEvent;
    }

    public MutableLiveData<String> getSavedAddress() {
        if (savedAddress == null) {
            savedAddress = new MutableLiveData<String>();
        }
        return savedAddress;
    }

    public MutableLiveData<Event<Boolean>> getBlockedEvent() {
        if (blockedEvent == null) {
            blockedEvent = new MutableLiveData<>();
        }
        return blockedEvent;
    }

    public LiveData<Insets> getDiscoveryLive() {
        return discoveryLive;
    }

    public boolean hasDiscount() {
        return hasDiscount;
    }

    public MutableLiveData<Boolean> getPickupReadyLive() {
        if (pickupReady == null) {
            pickupReady = new MutableLiveData<>();
        }
        return pickupReady;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isLocationDirty() {
        return locationDirty;
    }

    public boolean isTripReady() {
        return tripReady;
    }

    public boolean getTripReady() {
        return tripReady;
    }

    /**
     * Returns 0 when no time was ever saved.
     */
    public long getBlockersShownTime(Activity ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        return preferences.getLong(LAST_BLOCKERS_SHOWN_TIME, 0);
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public RideSearchRepository getSearchRepo() {
        return searchRepo;
    }

    public MutableLiveData<ErrorCards> getAllocationConfigLive() {
        if (allocationConfig == null) {
            allocationConfig = new MutableLiveData<>();
        }
        return allocationConfig;
    }

    public MutableLiveData<Boolean> getPreBookingFlagLive() {
        if (preBookingFlag == null) {
            preBookingFlag = new MutableLiveData<>();
        }
        return preBookingFlag;
    }

    public MutableLiveData<LocationPromptModel> getCategoryDetailsLive() {
        if (categoryDetails == null) {
            categoryDetails = new MutableLiveData<>();
        }
        return categoryDetails;
    }

    public MutableLiveData<Event<Bundle>> getPendingBundleLive() {
        if (pendingBundle == null) {
            pendingBundle = new MutableLiveData<>();
        }
        return pendingBundle;
    }

    /**
     * Reads back the keys saveState writes. The contact index and corp flag are unboxed, so a null
     * stored under either key fails; this needs a saveState that wrote them. pickupMediator is set
     * directly first. Setting pickupLocation, deviceLocation and the snap afterwards can run
     * combineLocations again, which then decides the pickup.
     */
    public void restoreState(String s) {
        dropLocation.setValue(Parcels.unwrap((Parcelable) savedState.getLiveData("drop_live").getValue()));
        waypoints.setValue(Parcels.unwrap((Parcelable) savedState.getLiveData("waypoint").getValue()));
        pickupMediator.setValue(Parcels.unwrap((Parcelable) savedState.getLiveData("pickup_mediator_live").getValue()));
        pickupLocation.setValue(Parcels.unwrap((Parcelable) savedState.getLiveData("pickup_location_live").getValue()));
        deviceLocation.setValue(Parcels.unwrap((Parcelable) savedState.getLiveData("device_location_live").getValue()));
        getSnapLocation().setValue(Parcels.unwrap((Parcelable) savedState.getLiveData("snap_location_live").getValue()));
        getPreferredPaymentModesLive().setValue(Parcels.unwrap((Parcelable) savedState.getLiveData("prefered_payment_mode_live").getValue()));
        Instrument instrument = Parcels.unwrap((Parcelable) savedState.getLiveData("selected_payment_mode_live").getValue());
        // The selected payment is restored only when one was saved. The stored Instrument is
        // turned back into an InstrumentItem by InstrumentsFactory.
        if (instrument != null) {
            getPaymentSelectionLive().setValue(InstrumentsFactory.createInstrument(instrument));
        }
        getSelectedServiceLive().setValue((String) savedState.getLiveData("service_id_live").getValue());
        // A null or empty saved snap type leaves the current one in place.
        setSnapAddress((String) savedState.getLiveData("snap_location_type_live").getValue());
        setRideType((String) savedState.getLiveData("selected_profile_live").getValue());
        // The contacts are replaced by whatever was saved, including null.
        setContacts(Parcels.unwrap((Parcelable) savedState.getLiveData("bfse_contact_list_live").getValue()));
        setContactIndex((Integer) savedState.getLiveData("bfse_selected_contact_index_live").getValue());
        // Restored straight into the public field rather than through setCorpRide.
        corpRide = (Boolean) savedState.getLiveData("is_corp_ride_live").getValue();
        corpReasons = Parcels.unwrap((Parcelable) savedState.getLiveData("corp_reasons_live").getValue());
        Object tempReasons = savedState.getLiveData("temp_corp_reasons_live").getValue();
        if (tempReasons != null) {
            getCorpReasonsLive().setValue(Parcels.unwrap((Parcelable) tempReasons));
        }
        // Logs the restore with the caller's label.
        ServiceAnalytics.trackRestoreSavedInstanceData(s);
    }

    public CategoryAvailabilityFetcher getOneTapRepo() {
        return oneTapRepo;
    }

    /** Asks the observers of the refresh flag to reload the ride service data. */
    public void refresh() {
        getRefreshFlag().setValue(true);
    }

    public MutableLiveData<Boolean> getRefreshFlag() {
        if (refreshFlag == null) {
            refreshFlag = new MutableLiveData<>();
        }
        return refreshFlag;
    }

    public MutableLiveData<Resource<OutstationDiscoveryModel, HttpsErrorCodes>> getOutstationDiscoveryLive() {
        // Negated isNotNull, used for the same lazy creation as the other getters.
        if (!ObjectsUtils.isNotNull(outstationDiscovery)) {
            outstationDiscovery = new MutableLiveData<>();
        }
        return outstationDiscovery;
    }

    /**
     * Sends type and city as request parameters.
     */
    public void fetchConsentsMetadata(String type, String tag, String city) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("city", city);
        getProfileRepository().fetchConsentsMetadata(params);
    }

    public MutableLiveData<PreBookingData> getPreBookingDataLive() {
        if (preBookingData == null) {
            preBookingData = new MutableLiveData<>();
        }
        return preBookingData;
    }

    /**
     * Each coordinate pair is sent as strings, and only when it is given. With both null, the
     * request carries only the device id from DeviceInfo.
     */
    public void fetchCredentials(LatLng pickup, LatLng user) {
        HashMap<String, Object> params = new HashMap<>();
        // Coordinates go into the map as decimal strings from String.valueOf.
        if (pickup != null) {
            params.put("pickup_lat", String.valueOf(pickup.latitude));
            params.put("pickup_lng", String.valueOf(pickup.longitude));
        }
        if (user != null) {
            params.put("user_lat", String.valueOf(user.latitude));
            params.put("user_lng", String.valueOf(user.longitude));
        }
        getProfileRepository().fetchCredentials(params, DeviceInfo.getDeviceId());
    }

    public OutstationRepository getOutstationRepo() {
        return outstationRepo;
    }

    public void requestReferralMapping(Referral2WRequest request, String tag) {
        getProfileRepository().updateReferralMapping(request, tag);
    }

    public PaymentsRepository getPaymentsRepo() {
        return paymentsRepo;
    }

    public void updateConsent(String type, boolean consent, String flow) {
        updateConsent(type, consent, flow, null);
    }

    public MutableLiveData<Event<PaymentOptions>> getPaymentResultLive() {
        return paymentResultLive;
    }

    /**
     * booking_id is always a key. The three-argument overload passes null, so the map holds a null
     * value for it, which HashMap allows.
     */
    public void updateConsent(String type, boolean consent, String flow, String bookingId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("consent", consent);
        params.put("flow", flow);
        // consent goes in as a Boolean object, unlike the string values in the other request maps.
        params.put("booking_id", bookingId);
        getProfileRepository().updateUserConsent(params);
    }

    public MutableLiveData<LocationData> getPickupLocationLive() {
        return pickupLocation;
    }

    public LiveData<LocationData> getPickupMediatorLive() {
        return pickupMediator;
    }

    public MutableLiveData<Long> getWaitTimeLive() {
        if (waitTimeLive == null) {
            waitTimeLive = new MutableLiveData<>();
        }
        return waitTimeLive;
    }

    public MutableLiveData<Map<String, Object>> getExtraParamsLive() {
        if (extraParams == null) {
            extraParams = new MutableLiveData<>();
        }
        return extraParams;
    }

    public MutableLiveData<Map<String, String>> getPreferredPaymentModesLive() {
        return preferredPaymentModes;
    }

    public void clearFeedbackRepository() {
        feedbackRepository = null;
    }

    public LocationData getCurrentLocationData() {
        return currentLocationData;
    }

    public String getRideType() {
        return rideType;
    }

    /**
     * Each call returns a new LiveData and points the shared pickupCallback at it. A LiveData from
     * an earlier call stops getting answers once a newer pickup query starts. The previous task is
     * cancelled, whether it was a device or a pickup lookup.
     */
    public MutableLiveData<LocationData> queryPickupAddress(LatLng latLng) {
        MutableLiveData<LocationData> result = new MutableLiveData<>();
        // Retargeted before the task starts, so the answer cannot reach the previous LiveData.
        pickupCallback.setTarget(result);
        AddressResolver resolver =
                new AddressResolver(geocoder, latLng, pickupSubstitute,
                        new WeakReference<AddressResolver.LocationResultListener>(pickupCallback));
        // Same cancellation as in queryDeviceAddress, since both kinds of lookup share this task.
        if (addressQueryTask != null) {
            addressQueryTask.cancel(true);
        }
        addressQueryTask = ThreadPools.INSTANCE.postAndGet("pickupQueryAddress", resolver);
        // Only this resolver's answer passes the key check in PickupAddressCallback.
        queryKey = String.valueOf(resolver.hashCode());
        OLog.debug("QueryCurrentAddress pickup : " + queryKey);
        return result;
    }

    /**
     * The address of a suggested pickup point, looked up as queryPickupAddress does.
     */
    public MutableLiveData<LocationData> querySuggestedAddress(LatLng latLng) {
        // Shares the task, the key and the callback with pickup queries, so it replaces a pending
        // pickup or device lookup.
        return queryPickupAddress(latLng);
    }

    // The names the category, allocation and booking screens call; each is the member above of
    // the same role.

    public MutableLiveData<LocationData> getPickupLocation() {
        return getPickupLocationLive();
    }

    private boolean categoryScreenVisible;
    private long pickupTime;

    /**
     * Whether the category screen shows its category list now; the category screen sets it.
     */
    public boolean isCategoryScreenVisible() {
        return categoryScreenVisible;
    }

    public void setCategoryScreenVisible(boolean categoryScreenVisible) {
        this.categoryScreenVisible = categoryScreenVisible;
    }

    /**
     * The pickup time the category view model holds (0 for an immediate ride).
     */
    public long getPickupTime() {
        return pickupTime;
    }

    public void setPickupTime(long pickupTime) {
        this.pickupTime = pickupTime;
    }

    /**
     * "LATER" for a scheduled ride, else "NOW" (the ride modes the category screen sends).
     */
    public String getBookingMode() {
        return isScheduled() ? "LATER" : "NOW";
    }

    public MutableLiveData<ArrayList<LocationData>> getWayPointsLive() {
        return getWaypoints();
    }

    public MutableLiveData<Boolean> getPendingFlagLive() {
        return getPendingFlag();
    }

    public MutableLiveData<Event<LocationData>> getPickupResultLive() {
        return getPickupResultEvent();
    }

    public MutableLiveData<CategoryInfo> getSelectedCategoryLive() {
        return getCategoryLive();
    }

    public void onSaveState(String s) {
        saveState(s);
    }

    public void onStateRestored(String s) {
        restoreState(s);
    }

    public MutableLiveData<String> getServiceTypeLive() {
        return getSelectedServiceLive();
    }

    public MutableLiveData<String> getSelectedServiceType() {
        return getSelectedServiceLive();
    }

    public MutableLiveData<String> getServiceType() {
        return getSelectedServiceLive();
    }

    public MutableLiveData<String> getSelectedServiceName() {
        return getSelectedServiceLive();
    }

    public MutableLiveData<InstrumentItem> getSelectedInstrument() {
        return getPaymentSelectionLive();
    }

    public BaseAllocationRepository getAllocationRepo(String type) {
        return getAllocationRepository(type);
    }

    public void setAllocationRepo(String type) {
        createAllocationRepository(type);
    }

    public CorpReasons getCorpReason() {
        return getCorpReasons();
    }

    /**
     * The id of the selected payment instrument; null when none is selected.
     */
    public String getInstrumentId() {
        // Goes through getPaymentSelectionLive, so a pending payment reset is applied first and
        // then yields null.
        InstrumentItem item = getPaymentSelectionLive().getValue();
        return item != null && item.mInstrument != null ? item.mInstrument.instrumentId : null;
    }

    public RideSearchRepository getRideSearchRepository() {
        return getSearchRepo();
    }

    private MutableLiveData<ArrayList<LocationData>> zonesLive;

    /**
     * The pickup zone points shown around the pickup; empty until a zone answer fills it.
     */
    public MutableLiveData<ArrayList<LocationData>> getZonesLive() {
        // Created on first use and shared by every later caller.
        if (zonesLive == null) {
            zonesLive = new MutableLiveData<>();
        }
        return zonesLive;
    }

    private MutableLiveData<Event<Boolean>> discoveryEventLive;

    /**
     * A one-time event for the discovery screens; a screen that opens clears it.
     */
    public MutableLiveData<Event<Boolean>> getDiscoveryEventLive() {
        if (discoveryEventLive == null) {
            discoveryEventLive = new MutableLiveData<>();
        }
        return discoveryEventLive;
    }

    private MutableLiveData<Boolean> searchBarVisibility;

    /**
     * Whether the daily rides tab shows its drop search bar.
     */
    public MutableLiveData<Boolean> getSearchBarVisibility() {
        if (searchBarVisibility == null) {
            searchBarVisibility = new MutableLiveData<>();
        }
        return searchBarVisibility;
    }

    private MutableLiveData<Boolean> loadingLive;

    /**
     * Whether the pickup zone serves outstation rides now; the discovery screen sets it from the
     * zone and the booking screens read it.
     */
    public MutableLiveData<Boolean> getLoadingLive() {
        if (loadingLive == null) {
            loadingLive = new MutableLiveData<>();
        }
        return loadingLive;
    }

    public ProfileRepository getProfileRepository() {
        return profileTracker;
    }

    public MutableLiveData<Event<Boolean>> getConsentEvent() {
        if (consentEvent == null) {
            consentEvent = new MutableLiveData<>();
        }
        return consentEvent;
    }

    /**
     * Creates the repository only when none exists. After that the type is ignored, so asking with
     * another type returns the first repository. createAllocationRepository always replaces it.
     */
    public BaseAllocationRepository getAllocationRepository(String type) {
        if (allocationRepo == null) {
            allocationRepo = AllocationRepoFactory.create(type);
        }
        return allocationRepo;
    }

    public RentalsRepository getFareRepo() {
        return fareRepo;
    }

    /**
     * The next combine with a device fix then takes the device branch even if the fix has not
     * moved, while lastLocation keeps its value.
     */
    public void resetLastDeviceLocation() {
        lastDeviceLocation = null;
    }

    public MutableLiveData<Boolean> getSelectionFlag() {
        if (selectionFlag == null) {
            selectionFlag = new MutableLiveData<>();
        }
        return selectionFlag;
    }

    public MutableLiveData<Event<ArrayList<LocationData>>> getNearbyLocationsEvent() {
        if (nearbyLocations == null) {
            nearbyLocations = new MutableLiveData<>();
        }
        return nearbyLocations;
    }

    public void setCorpReasons(CorpReasons reasons) {
        corpReasons = reasons;
    }

    public MutableLiveData<Boolean> getPendingFlag() {
        if (pendingFlag == null) {
            pendingFlag = new MutableLiveData<>();
        }
        return pendingFlag;
    }

    public MutableLiveData<Event<LocationData>> getPickupResultEvent() {
        if (pickupResult == null) {
            pickupResult = new MutableLiveData<>();
        }
        return pickupResult;
    }

    /**
     * Writes each value under the key restoreState reads. Locations, lists and payment data are
     * wrapped with Parceler, while strings, the index and the flag are stored as they are. The
     * label argument is not used when saving.
     */
    public void saveState(String s) {
        savedState.set("waypoint", Parcels.wrap(waypoints.getValue()));
        savedState.set("pickup_mediator_live", Parcels.wrap(getPickupMediatorLive().getValue()));
        savedState.set("pickup_location_live", Parcels.wrap(pickupLocation.getValue()));
        savedState.set("drop_live", Parcels.wrap(dropLocation.getValue()));
        savedState.set("device_location_live", Parcels.wrap(getDeviceLocation().getValue()));
        savedState.set("snap_location_live", Parcels.wrap(getSnapLocation().getValue()));
        savedState.set("prefered_payment_mode_live", Parcels.wrap(getPreferredPaymentModesLive().getValue()));
        // Only the selection's Instrument is stored. With no selection, nothing is written and any
        // entry from an earlier save stays.
        if (getPaymentSelectionLive().getValue() != null) {
            savedState.set("selected_payment_mode_live", Parcels.wrap(getPaymentSelectionLive().getValue().mInstrument));
        }
        savedState.set("service_id_live", getSelectedServiceLive().getValue());
        savedState.set("snap_location_type_live", getSnapLocationType());
        savedState.set("selected_profile_live", rideType);
        savedState.set("bfse_contact_list_live", Parcels.wrap(contacts));
        savedState.set("bfse_selected_contact_index_live", contactIndex);
        savedState.set("is_corp_ride_live", corpRide);
        savedState.set("corp_reasons_live", Parcels.wrap(getCorpReasons()));
        // Written only when present, like the payment selection above.
        if (getCorpReasonsLive().getValue() != null) {
            savedState.set("temp_corp_reasons_live", Parcels.wrap(getCorpReasonsLive().getValue()));
        }
    }

    public List<ContactsDetails> getContacts() {
        return contacts;
    }

    public MutableLiveData<CategoryInfo> getCategoryLive() {
        if (category == null) {
            category = new MutableLiveData<>();
        }
        return category;
    }

    public void setWaypoints(ArrayList<LocationData> list) {
        waypoints.setValue(list);
    }

    public int getContactIndex() {
        return contactIndex;
    }

    /**
     * Created on first use. If BookingRepository marks a payment reset as pending, the selection
     * is cleared and the mark is consumed.
     */
    public MutableLiveData<InstrumentItem> getPaymentSelectionLive() {
        if (paymentSelection == null) {
            paymentSelection = new MutableLiveData<>();
        }
        // The check runs on every call, so the reset happens at the first access after the mark is
        // set, through any caller, including saveState and getInstrumentId.
        if (BookingRepository.getInstance().isPaymentResetPending()) {
            paymentSelection.setValue(null);
            BookingRepository.getInstance().setPaymentResetPending(false);
        }
        return paymentSelection;
    }

    public void createAllocationRepository(String type) {
        // Always replaces the repository, unlike getAllocationRepository, which creates one only
        // if none exists.
        allocationRepo = AllocationRepoFactory.create(type);
    }

    /**
     * Null before any allocation repository has been created.
     */
    public Bundle getAllocationBundle() {
        BaseAllocationRepository repository = allocationRepo;
        if (repository != null) {
            return repository.getBundle();
        }
        return null;
    }

    public MutableLiveData<String> getSelectedServiceLive() {
        if (selectedService == null) {
            selectedService = new MutableLiveData<>();
        }
        return selectedService;
    }

    public void setContacts(List<ContactsDetails> contacts) {
        this.contacts = contacts;
    }

    public MutableLiveData<Event<Bundle>> getResultBundleLive() {
        if (resultBundle == null) {
            resultBundle = new MutableLiveData<>();
        }
        return resultBundle;
    }

    public String getSnapLocationType() {
        return snapLocationType;
    }

    public void setContactIndex(int contactIndex) {
        this.contactIndex = contactIndex;
    }

    // The names the ride screens use for the profile, the corporate flag and the BFSE contacts.
    public String getProfile() {
        return rideType;
    }

    public void setProfile(String profile) {
        setRideType(profile);
    }

    // The ride's category as "personal" or "corporate", as the fare and booking requests send it.
    public String getRideCategory() {
        return getEffectiveRideType();
    }

    public boolean isCorpRide() {
        return corpRide;
    }

    public void setCorpRide(boolean corpRide) {
        this.corpRide = corpRide;
    }

    public List<ContactsDetails> getBfseContactList() {
        return contacts;
    }

    public void setBfseContactList(List<ContactsDetails> contacts) {
        setContacts(contacts);
    }

    public int getBfseSelectedContactIndex() {
        return contactIndex;
    }

    public void setBfseSelectedContactIndex(int contactIndex) {
        setContactIndex(contactIndex);
    }

    public int getSelectedContactIndex() {
        return contactIndex;
    }

    public void setSelectedContactIndex(int contactIndex) {
        setContactIndex(contactIndex);
    }

    /**
     * Set by the category screen once the corporate ride reasons are chosen.
     */
    public boolean corpReasonsSelected;

    /**
     * A category booking waiting on a blocker; the rental screen clears it.
     */
    public boolean pendingCategoryBooking;

    private boolean pricingLoading;
    private MutableLiveData<Long> blockersShownTimeLive;
    private MutableLiveData<ArrayList<CategoryInfo>> categoriesLive;
    private MutableLiveData<Map<String, Object>> consentResult;
    private MutableLiveData<Boolean> corpRefreshLive;
    private MutableLiveData<Boolean> dateChanged;
    private MutableLiveData<ErrorCards> errorCardsLive;
    private MutableLiveData<Boolean> errorStateLive;
    private MutableLiveData<String> fareLabelLive;
    private MutableLiveData<Boolean> isRideNow;
    private MutableLiveData<Long> leaveTime;
    private MutableLiveData<Map<String, String>> paymentAnalytics;
    private MutableLiveData<Map<String, String>> paymentAttributesLive;
    private MutableLiveData<PickupCity> pickupCity;
    private MutableLiveData<Event<String>> tippingStatus;
    private MutableLiveData<Boolean> toggleLive;
    private MutableLiveData<String> tripDuration;

    /**
     * The allocation bundle handed to the allocation screen, once per booking: the result bundle the
     * categories screen books with.
     */
    public MutableLiveData<Event<Bundle>> getAllocationEventLive() {
        return getResultBundleLive();
    }

    /**
     * The allocation bundle the outstation booking screen waits for: the booking view model's
     * result bundle.
     */
    public MutableLiveData<Event<Bundle>> getAllocationRequest() {
        return getResultBundleLive();
    }

    public MutableLiveData<Long> getBlockersShownTimeLive() {
        if (blockersShownTimeLive == null) {
            blockersShownTimeLive = new MutableLiveData<>();
        }
        return blockersShownTimeLive;
    }

    /**
     * Set true when a retried booking needs the fares again (the category screen then refreshes
     * them); unset until then.
     */
    public MutableLiveData<Boolean> getBookingEnabledLive() {
        if (bookingEnabledLive == null) {
            bookingEnabledLive = new MutableLiveData<>();
        }
        return bookingEnabledLive;
    }

    /**
     * Payment options, payment status and booking events all come as the payment result.
     */
    public MutableLiveData<Event<PaymentOptions>> getBookingEventLive() {
        return getPaymentResultLive();
    }

    public MutableLiveData<Event<PaymentOptions>> getPaymentStatusLive() {
        return getPaymentResultLive();
    }

    public MutableLiveData<Event<PaymentOptions>> getPaymentOptions() {
        return getPaymentResultLive();
    }

    public MutableLiveData<ArrayList<CategoryInfo>> getCategoriesLive() {
        if (categoriesLive == null) {
            categoriesLive = new MutableLiveData<>();
        }
        return categoriesLive;
    }

    public OutstationRepository getCategoryRepository() {
        return outstationRepo;
    }

    /**
     * The city tag of the app configuration, or null before it arrives.
     */
    public String getCityTag() {
        // Reads the configuration when called, unlike thresholdMeters, which is fixed at
        // construction.
        ConfigurationResponse config = configResponseLiveData != null ? configResponseLiveData.getValue() : null;
        return config != null ? config.getCityTag() : null;
    }

    public MutableLiveData<Map<String, Object>> getConsentResult() {
        if (consentResult == null) {
            consentResult = new MutableLiveData<>();
        }
        return consentResult;
    }

    public MutableLiveData<Boolean> getCorpRefreshLive() {
        if (corpRefreshLive == null) {
            corpRefreshLive = new MutableLiveData<>();
        }
        return corpRefreshLive;
    }

    /**
     * The session's currency symbol; empty without a session.
     */
    public String getCurrencySymbol() {
        // Reads the session from BookingRepository on each call.
        CustomerSession session = BookingRepository.getInstance().getDetailsLive().getValue();
        return session != null ? session.getCurrencySymbol() : "";
    }

    public MutableLiveData<Boolean> getDateChanged() {
        if (dateChanged == null) {
            dateChanged = new MutableLiveData<>();
        }
        return dateChanged;
    }

    public MutableLiveData<ErrorCards> getErrorCardsLive() {
        if (errorCardsLive == null) {
            errorCardsLive = new MutableLiveData<>();
        }
        return errorCardsLive;
    }

    public MutableLiveData<Boolean> getErrorStateLive() {
        if (errorStateLive == null) {
            errorStateLive = new MutableLiveData<>();
        }
        return errorStateLive;
    }

    public MutableLiveData<String> getFareLabelLive() {
        if (fareLabelLive == null) {
            fareLabelLive = new MutableLiveData<>();
        }
        return fareLabelLive;
    }

    /**
     * The map insets the discovery screen publishes.
     */
    public LiveData<Insets> getInsets() {
        return discoveryLive;
    }

    public MutableLiveData<Boolean> getIsRideNow() {
        if (isRideNow == null) {
            isRideNow = new MutableLiveData<>();
        }
        return isRideNow;
    }

    public MutableLiveData<Long> getLeaveTime() {
        if (leaveTime == null) {
            leaveTime = new MutableLiveData<>();
        }
        return leaveTime;
    }

    public LiveData<LocationData> getLocationDataLive() {
        return pickupMediator;
    }

    public MutableLiveData<Location> getLocationLive() {
        return deviceLocation;
    }

    public MutableLiveData<LocationPromptModel> getLocationPrompt() {
        return getCategoryDetailsLive();
    }

    public MutableLiveData<Map<String, String>> getPaymentAnalytics() {
        if (paymentAnalytics == null) {
            paymentAnalytics = new MutableLiveData<>();
        }
        return paymentAnalytics;
    }

    public MutableLiveData<Map<String, String>> getPaymentAttributesLive() {
        if (paymentAttributesLive == null) {
            paymentAttributesLive = new MutableLiveData<>();
        }
        return paymentAttributesLive;
    }

    public MutableLiveData<PickupCity> getPickupCity() {
        if (pickupCity == null) {
            pickupCity = new MutableLiveData<>();
        }
        return pickupCity;
    }

    public MutableLiveData<PreBookingData> getPreBookingData() {
        return getPreBookingDataLive();
    }

    public MutableLiveData<Boolean> getPreBookingLoaded() {
        return getPreBookingFlagLive();
    }

    public String getSelectedProfile() {
        return getProfile();
    }

    public MutableLiveData<Event<String>> getTippingStatus() {
        if (tippingStatus == null) {
            tippingStatus = new MutableLiveData<>();
        }
        return tippingStatus;
    }

    public MutableLiveData<Boolean> getToggleLive() {
        if (toggleLive == null) {
            toggleLive = new MutableLiveData<>();
        }
        return toggleLive;
    }

    public MutableLiveData<String> getTripDuration() {
        if (tripDuration == null) {
            tripDuration = new MutableLiveData<>();
        }
        return tripDuration;
    }

    /**
     * Sends the user's consent answer, as updateConsent does.
     */
    public void sendConsent(String type, boolean consent, String flow, String bookingId) {
        updateConsent(type, consent, flow, bookingId);
    }

    /**
     * Requests the live location credentials for the ride type; the answer comes as the
     * credentials event.
     */
    public void trackRideType(String type, String deviceId, String city) {
        // Sends type and city instead of coordinates, and uses the caller's device id instead of
        // DeviceInfo's. The answer reaches onCredentialsResult only if the repository publishes it
        // on the credentials LiveData this view model observes.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("city", city);
        getProfileRepository().fetchCredentials(params, deviceId);
    }

    private MutableLiveData<String> bookingStatusLive;
    private MutableLiveData<HttpsErrorCodes> bookingErrorLive;
    private MutableLiveData<Map<String, String>> postBookingDetails;

    /**
     * The allocation screen's name for the live location credentials request (trackRideType).
     */
    public void sendLocationConsent(String type, String deviceId, String city) {
        trackRideType(type, deviceId, city);
    }

    /**
     * The live location credentials, as the credentials event.
     */
    public MutableLiveData<Event<LiveLocationResponse>> getLiveLocationEvent() {
        return getCredentialsEvent();
    }

    /**
     * The failure of the live location credentials request, as the credentials error event.
     */
    public MutableLiveData<Event<HttpsErrorCodes>> getHttpsErrorEvent() {
        return getCredentialsErrorEvent();
    }

    public UpsellBlockerSheetData getUpsellBlockerSheetData() {
        return getUpsellBlocker();
    }

    public void setUpsellBlockerData(UpsellBlockerSheetData upsellBlocker) {
        setUpsellBlocker(upsellBlocker);
    }

    public void setAllocationEvent(Event<Bundle> event) {
        // This is the result bundle LiveData, so observers of getResultBundleLive and
        // getAllocationRequest also receive the event.
        getAllocationEventLive().setValue(event);
    }

    /**
     * The status of the booking the allocation screen waits on.
     */
    public MutableLiveData<String> getBookingStatusLiveData() {
        if (bookingStatusLive == null) {
            bookingStatusLive = new MutableLiveData<>();
        }
        return bookingStatusLive;
    }

    public MutableLiveData<String> getBookingStatus() {
        return getBookingStatusLiveData();
    }

    public MutableLiveData<HttpsErrorCodes> getBookingErrorLiveData() {
        if (bookingErrorLive == null) {
            bookingErrorLive = new MutableLiveData<>();
        }
        return bookingErrorLive;
    }

    public MutableLiveData<Map<String, String>> getPostBookingDetails() {
        if (postBookingDetails == null) {
            postBookingDetails = new MutableLiveData<>();
        }
        return postBookingDetails;
    }

    /**
     * Booking for someone else is on for the user and its first-use intro has been shown fewer
     * times than the profile's display count.
     */
    public boolean isBfseFtuxEnabled() {
        UserProfile profile = BookingRepository.getInstance().getStateLive().getValue();
        // Example: a counter of 2 with a display count of 3 gives true, and a counter of 3 gives
        // false. A missing profile gives false.
        return profile != null && profile.isBFSEEnabled()
                && profile.getBfseFtuxCounter() < profile.getBookForSomeoneElse().ftuxDisplayCount;
    }

    /**
     * The payment instruments come from the payments repository.
     */
    public PaymentsRepository getInstrumentsRepository() {
        return paymentsRepo;
    }

    public void setPricingLoading(boolean pricingLoading) {
        this.pricingLoading = pricingLoading;
    }

    /**
     * Delivers pickup answers into the LiveData of the latest queryPickupAddress call. Its
     * starting target is a private LiveData that nothing observes until setTarget runs.
     */
    private class PickupAddressCallback implements AddressResolver.LocationResultListener {
        private MutableLiveData<LocationData> target = new MutableLiveData<>();

        @Override
        public void onLocationResult(String type, LocationData address) {
            // Only the latest, still running query may deliver its address
            if (queryKey.equals(type) && addressQueryTask != null && !addressQueryTask.isCancelled()) {
                // When the current pickup is a snapped point, the resolved address takes the
                // snap's label and type, so the snap keeps its name instead of the geocoded one.
                LocationData pickup = pickupMediator.getValue();
                if (pickup != null && pickup.isSnappedLocation) {
                    address.addressLabel = pickup.addressLabel;
                    address.type = pickup.type;
                }
                // setValue is the main-thread setter of LiveData, so the resolver must call back
                // on the main thread.
                target.setValue(address);
            }
        }

        /**
         * Replaced by each queryPickupAddress call before its task starts.
         */
        public void setTarget(MutableLiveData<LocationData> target) {
            this.target = target;
        }
    }

    /**
     * Stores the device address as the key_address extra on the current fix, where toLocationData
     * reads it.
     */
    private class DeviceAddressCallback implements AddressResolver.LocationResultListener {

        @Override
        public void onLocationResult(String type, LocationData address) {
            // Checks only the key, not whether the task was cancelled.
            if (queryKey.equals(type)) {
                Location location = deviceLocation.getValue();
                if (location != null) {
                    final Bundle extra = new Bundle();
                    extra.putString("key_address", address.getDisplayAddress());
                    // setExtras replaces any extras the fix already had with this single-entry
                    // Bundle.
                    location.setExtras(extra);
                    // Sets the same object again so that observers and the mediator run with the
                    // address attached.
                    deviceLocation.setValue(location);
                }
            }
        }
    }

    public enum RequirementLevel {
        MANDATORY,
        OPTIONAL,
        NONE
    }

    public enum SkipPolicy {
        OPTIONAL,
        MANDATORY,
        MANDATORYSKIP,
        SKIP,
        NA
    }
}
