/*
 * Backs the ride-discovery home screen: it asks the discovery repository for data at a location,
 * observes the result and fans it out into LiveData for tabs, ride and order strips, errors,
 * loading flags and the pickup location. When the response lists active bookings it routes to the
 * track-ride or allocation screen instead of showing discovery. The pickup location is kept in
 * step with the ride store's snap and pickup values, from a snapped location or a zone pickup
 * point, and is filled in by a background reverse-geocode whose result is matched by query id. It
 * also loads the campaign feed, logs branding analytics and combines three readiness flags into
 * one ready state.
 */
package yoda.rearch.core.rideservice.discovery;

import android.app.Application;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import com.lorvinor.communicationhub.HubManager;
import com.lorvinor.communicationhub.models.ParsedCampaign;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.BannedUserTemplate;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PaymentPollResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.communication_hub.Campaign;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.StartupTracer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import yoda.extensions.LocationExtensionsKt;
import yoda.extensions.StringUtils;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.appactions.AppActionsTracker;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.LifecycleViewModel;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.DiscoveryRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.analytics.ZoneAnalytics;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalyticsKt;
import yoda.rearch.core.rideservice.discovery.cards.DiscoveryCardRepository;
import yoda.rearch.core.rideservice.search.RideSearchRepository;
import yoda.rearch.core.rideservice.search.ZoneUtils;
import yoda.rearch.core.rideservice.search.model.CategoryChoice;
import yoda.rearch.feed.campaignwrapper.ConnectCampaignDataProvider;
import yoda.rearch.models.ActiveBookingsInfo;
import yoda.rearch.models.CityInfo;
import yoda.rearch.models.CurrentActiveBookings;
import yoda.rearch.models.DiscoveryResponseData;
import yoda.rearch.models.ErrorCards;
import yoda.rearch.models.Insets;
import yoda.rearch.models.OrderStripsData;
import yoda.rearch.models.PickupPoint;
import yoda.rearch.models.SnappedLocation;
import yoda.rearch.models.TabData;
import yoda.rearch.models.TrackRideStripInfo;
import yoda.rearch.models.ZoneConfig;
import yoda.rearch.models.ZoneResponse;
import yoda.rearch.models.allocation.BookingStateEntry;
import yoda.rearch.models.foodwidget.provider.DiscoveryCardResponse;
import yoda.rearch.navigation.core.data.NavDestination;
import yoda.rearch.utils.InboxUtils;
import yoda.utils.ObjectsUtils;
import quanolor.utils.ThreadPools;

public class DiscoveryViewModel extends LifecycleViewModel {
    /**
     * Set to true by applyZone when the zone qualifies for pickup points and a pickup result is
     * emitted; it is never reset to false here, so readers own clearing it.
     */
    public boolean isZoneLocationPending;

    /**
     * Last search position passed to fetchDiscovery; it decides isLocationChanged on the next
     * fetch and is the fallback position when routeAllocation must refetch.
     */
    public LatLng lastLatLng;
    private boolean isLocationChanged;

    private DeepLinkInfo deepLinkInfo;

    /**
     * Id of the newest reverse-geocode query, from the resolver's hashCode; address results
     * carrying any other id are dropped.
     */
    private String pickupQueryId = "";

    public final LiveData<Insets> cityData;
    private final MutableLiveData<DiscoveryResponseData> discoveryData = new MutableLiveData<>();

    private final MutableLiveData<HttpsErrorCodes> errors = new MutableLiveData<>();
    private final MutableLiveData<TrackRideStripInfo> trackRideStrip = new MutableLiveData<>();
    private final MutableLiveData<OrderStripsData> orderStrips = new MutableLiveData<>();
    private final MutableLiveData<Event<LocationData>> pickupResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isFeedReady;
    /**
     * Sent with each discovery fetch; cleared to 0 when the response carries error cards.
     */
    public long refreshTimestamp;
    /**
     * Captured by refreshCampaignFeed and copied into isBucketed when the campaign callback fires.
     */
    private boolean isFeedRefresh;
    private final MutableLiveData<Boolean> loadFinished;
    private final MutableLiveData<Boolean> isLoading;
    private final MutableLiveData<List<TabData>> tabsLive;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private Double searchRadius = null;
    private final MutableLiveData<Boolean> isLocationReady;
    /**
     * isCityReady, isLocationReady, isFeedReady and isBrandingReady start as true, so the combined
     * ready state holds until a caller sets one of them to false.
     */
    private final MutableLiveData<Boolean> isCityReady = new MutableLiveData<>(true);
    private final MutableLiveData<Event<LocationData>> pickupLocationLive;
    /**
     * True only while the city, location and feed flags are all true; recomputed by
     * updateReadyState whenever any of them changes.
     */
    private final MediatorLiveData<Boolean> readyState = new MediatorLiveData<>();
    private final MutableLiveData<Boolean> isBrandingReady = new MutableLiveData<>(true);
    private final MutableLiveData<CampaignFeedModel> campaignFeedLive;

    private final LiveData<ConfigurationResponse> configLive;
    private Geocoder geocoder;
    private final RideSearchRepository zoneRepo;
    private final DiscoveryRepository discoveryRepo;
    private ConnectCampaignDataProvider campaignProvider;
    private PickupAddressCallback addressCallback;
    private Future pendingAddressQuery;
    private boolean hasShownBookingAlert;
    private final String pickupSubstitute;
    private final UserProfile userProfile;
    private final CustomerSession appSession;
    private final RideServiceViewModel rideStore;
    private final MainActivityViewModel mainViewModel;
    /**
     * Offer messages already logged by logBrandingShown; logBrandingImpression clears it.
     */
    private ArrayList<String> sentBrandingOffers = new ArrayList<>();
    private final String suggestedPickupTag;
    /**
     * Mirrors the state string of the last discovery resource processed, starting as LOADING
     * before any result arrives.
     */
    private String loadState = "LOADING";
    /**
     * -1 means no zone id recorded yet; saveZoneId fills it once from the first successful
     * response, and logDiscoveryAnalytics sends it as it stands.
     */
    private int zoneId = -1;
    /**
     * A single Event instance reused for every booking alert emission.
     */
    private final Event<Boolean> bookingAlert = new Event<>(true);
    private final ConnectCampaignDataProvider.ResultCallback campaignCallback = new ConnectCampaignDataProvider.ResultCallback() {
        @Override
        public void onCampaignsLoaded(@NonNull ArrayList<ParsedCampaign<Campaign>> cards) {
            // Cards are reversed in place and then grouped by priority; an empty input list skips
            // both steps and is published unchanged.
            ArrayList<ParsedCampaign<Campaign>> grouped = new ArrayList<>();
            if (ObjectsUtils.isNotEmptyList(cards)) {
                Collections.reverse(cards);
                grouped = InboxUtils.groupByPriority(cards);
            }

            CampaignFeedModel feedModel = new CampaignFeedModel();
            // The bucketed flag comes from the last refreshCampaignFeed call, so overlapping
            // refreshes share whichever value was written last.
            feedModel.isBucketed = isFeedRefresh;

            // If grouping produced nothing, the reversed but ungrouped list is published so the
            // feed is not emptied by grouping.
            if (ObjectsUtils.isNotEmptyList(grouped)) {
                feedModel.cards = grouped;
            } else {
                feedModel.cards = cards;
            }

            // setValue requires the main thread, so the provider must deliver this callback there.
            campaignFeedLive.setValue(feedModel);
        }
    };

    /**
     * Filled only by successful food-card results in handleFoodResult; failures leave the previous
     * value.
     */
    private MutableLiveData<DiscoveryCardResponse> foodWidgetData = new MutableLiveData<>();
    private DiscoveryCardRepository cardRepository = new DiscoveryCardRepository();
    public DiscoveryViewModelKt cardHelper = new DiscoveryViewModelKt();
    private MutableLiveData<Event<Boolean>> bookingAlertLive = new MutableLiveData<>();
    private MutableLiveData<Event<Boolean>> bookingStartedLive = new MutableLiveData<>();

    public DiscoveryViewModel(
            RideServiceViewModel rideStore,
            Application application,
            DiscoveryRepository discoveryRepo,
            RideSearchRepository zoneRepo,
            LiveData<Insets> cityData,
            MainActivityViewModel mainViewModel, UserProfile userProfile, CustomerSession appSession) {
        // Stores the collaborators, builds the LiveData holders, starts watching device location
        // and wires the readiness mediator. The readiness wiring runs last, after every flag it
        // reads has been created.
        super(application);
        this.rideStore = rideStore;
        this.mainViewModel = mainViewModel;
        this.discoveryRepo = discoveryRepo;
        this.zoneRepo = zoneRepo;
        this.cityData = cityData;
        // Passed to the address resolver as its substitute text.
        this.pickupSubstitute = application.getString(R.string.pickup_address_substitute);
        this.configLive = BookingRepository.getInstance().getConfigurationLive();
        this.isLoading = new MutableLiveData<>();
        this.tabsLive = new MutableLiveData<>();
        this.campaignFeedLive = new MutableLiveData<>();
        this.loadFinished = new MutableLiveData<>();
        this.isLocationReady = new MutableLiveData<>(true);
        this.isFeedReady = new MutableLiveData<>(true);
        this.pickupLocationLive = new MutableLiveData<>();
        this.geocoder = new Geocoder(application, Locale.getDefault());
        this.addressCallback = new PickupAddressCallback();

        // Default locality tag for built pickups; a non-empty config tag overrides it in
        // buildPickupLocation.
        this.suggestedPickupTag = application.getString(R.string.suggested_pickup_tag);
        // Each device location update goes to onLocationChanged for as long as this view model's
        // lifecycle is active.
        rideStore.getDeviceLocation().observe(this, this::onLocationChanged);
        campaignProvider = new ConnectCampaignDataProvider(campaignCallback);
        this.userProfile = userProfile;
        this.appSession = appSession;
        observeReadiness();
    }
    private class PickupAddressCallback implements AddressResolver.LocationResultListener {
        @Override
        public void onLocationResult(String id, LocationData result) {
            // Drops results from a superseded query: the id must match the latest query, and that
            // query must still exist and not be cancelled.
            if (!pickupQueryId.equals(id) || pendingAddressQuery == null
                    || pendingAddressQuery.isCancelled()) {
                return;
            }

            LocationData pickup = rideStore.getPickupMediatorLive().getValue();
            // Only a usual pickup takes the resolved address; a zone point or any other pickup the
            // user has moved to is left untouched.
            if (pickup != null && SearchLocationType.USUAL_PICKUP.equals(pickup.type)) {
                // Rebuilds the pickup at the same position, passing its addressLabel as the source
                // and the resolved display address as the address.
                pickup = buildPickupLocation(pickup.mLatLng,
                        pickup.addressLabel, result.getDisplayAddress());
                setPickupLocation(pickup);
            }
        }
    }

    private void updateCity(CityInfo cityInfo) {
        // A city without country details is ignored entirely, so session city, country and pickup
        // text stay as they were.
        if (cityInfo != null && cityInfo.getCountry() != null) {
            appSession.setCurrentCity(cityInfo.getName());
            appSession.setCountryDetails(cityInfo.getCountry());
            rideStore.getPickupAddressTextLive().setValue(cityInfo.getName());
        }
    }

    private void saveZoneId(DiscoveryResponseData response) {
        // Only the first successful response sets the id; extractZoneId returns 0 when zone data
        // is missing, so a zoneless first response fixes the id at 0.
        if (zoneId == -1) {
           zoneId = extractZoneId(response);
        }
    }

    private void observeReadiness() {
        // All three sources use the same handler, which reads the current value of every flag
        // rather than the one value passed in.
        readyState.addSource(isCityReady, this::updateReadyState);
        readyState.addSource(isLocationReady, this::updateReadyState);
        readyState.addSource(isFeedReady, this::updateReadyState);
    }

    private boolean isZoneEligible(ZoneConfig config) {
        return zoneRepo.shouldShowPickupPoints(config);
    }

    private double distanceTo(Location location, LocationData target) {
        return GeoUtils.distance(
                new LatLng(location.getLatitude(), location.getLongitude()), target.mLatLng);
    }

    private void handleCity(DiscoveryResponseData data) {
        CityInfo city = data.getCity();
        // Acts only when the repository reports a new city name. A tracked id that is already set
        // means this is a switch, not the first city, so the map-ready flag is raised before the
        // new name is stored.
        if (city != null && city.getName() != null && discoveryRepo.isCityChanged(city.getName())) {
            if (ObjectsUtils.isNotEmpty(discoveryRepo.getTrackedId())) {
                mainViewModel.mapReady.setValue(true);
            }
            discoveryRepo.setTrackedId(city.getName());
        }
    }

    /**
     * Flattens every tenant's bookings into entries, skipping tenants with no bookings and
     * bookings whose state is COMPLETED in any letter case. Retry-type states get priority 1 and
     * all others, null included, get 2. For example IN_PROGRESS becomes priority 2, RE_ALLOTMENT
     * priority 1, and completed is left out.
     */
    private ArrayList<BookingStateEntry> buildAllocations(List<ActiveBookingsInfo> activeBookings) {
        ArrayList<BookingStateEntry> collected = new ArrayList<>();
        for (ActiveBookingsInfo info : activeBookings) {
            String tenant = info.getTenant();
            List<CurrentActiveBookings> bookings = info.getCurrentActiveBookingsList();
            if (!ObjectsUtils.isNotEmptyList(bookings)) {
                continue;
            }
            for (CurrentActiveBookings booking : bookings) {
                String state = booking.getBookingState();
                String category = booking.getCategory();
                if (state == null || !state.equalsIgnoreCase("COMPLETED")) {
                    if (state != null && (state.equals("RETRY") || state.equals("RE_ALLOTMENT") || state.equals("PRE_AUTH_IN_PROGRESS") || state.equals("AUTH_IN_PROGRESS"))) {
                        collected.add(new BookingStateEntry(1, booking.getBookingId(), state, tenant, category));
                    } else {
                        collected.add(new BookingStateEntry(2, booking.getBookingId(), state, tenant, category));
                    }
                }
            }
        }
        return collected;
    }

    private void handleFoodResult(Resource<DiscoveryCardResponse, HttpsErrorCodes> resource) {
        // Only SUCCESS updates the widget data; loading and error resources are ignored.
        if (resource.state.equals("SUCCESS")) {
            foodWidgetData.setValue(resource.getData());
        }
    }

    private float getMultiplier() {
        // Reports the map zoom, or 0 when no map presenter exists yet.
        return ObjectsUtils.isNonNull(mainViewModel.getMapPresenter())
                ? mainViewModel.getMapPresenter().getZoom() : 0;
    }

    /**
     * Writes the same value to the ride store's snap location and to this screen's pickup event,
     * so both always hold the same instance.
     */
    private void setPickupLocation(LocationData locationData) {
        rideStore.getSnapLocation().setValue(locationData);
        pickupLocationLive.setValue(new Event<>(locationData));
    }

    /**
     * Reads the current pickup event without replacing it; returns null when no pickup is set.
     */
    private LatLng getPickupLatLng() {
        LatLng latLng = null;
        Event<LocationData> event = pickupLocationLive.getValue();
        if (event != null) {
            LocationData pickupLocation = event.peekContent();
            if (pickupLocation != null) {
                latLng = pickupLocation.getLatLng();
            }
        }
        return latLng;
    }

    /**
     * Prefers neither source: either the multi-tenant card or a non-empty ride card list is enough
     * to build a strip, and null means there is nothing to track.
     */
    private TrackRideStripInfo buildTrackRideStrip(DiscoveryResponseData data) {
        TrackRideStripInfo info = new TrackRideStripInfo();
        boolean valid = false;
        if (ObjectsUtils.isNonNull(data.getMultiTenantBaseCard())) {
            info.multiTenantTrackCard = data.getMultiTenantBaseCard();
            valid = true;
        }
        if (ObjectsUtils.isNotEmptyList(data.getRideCards())) {
            info.rideCards = data.getRideCards();
            valid = true;
        }
        return valid ? info : null;
    }

    private String getDeepLinkSource() {
        return ObjectsUtils.isNonNull(deepLinkInfo) ? deepLinkInfo.getUtmSource() : null;
    }

    private int extractZoneId(DiscoveryResponseData data) {
        // Any missing link in response, zone or zone info yields 0 instead of throwing.
        if (ObjectsUtils.isNonNull(data) && ObjectsUtils.isNonNull(data.getZone()) && ObjectsUtils.isNonNull(data.getZone().getZoneInfo())) {
            return data.getZone().getZoneInfo().getId();
        }
        return 0;
    }

    private void showActiveBookings(List<ActiveBookingsInfo> activeBookings) {
        ArrayList<BookingStateEntry> allocations = buildAllocations(activeBookings);
        // Sorted with BookingStateEntry's comparator before routing, so handleAllocations sees the
        // entries in that order.
        Collections.sort(allocations, BookingStateEntry.stateComparator);
        // The second argument counts tenant entries in the response, not individual bookings.
        handleAllocations(allocations, activeBookings.size());
    }

    private void showBookingAlertOnce() {
        // The flag is set on the first call whether or not the alert is emitted; emission also
        // needs loadFinished to be true already, which processDiscoveryResult sets only after
        // calling this.
        if (!hasShownBookingAlert) {
            hasShownBookingAlert = true;
            if (loadFinished.getValue() != null && loadFinished.getValue()) {
                bookingAlertLive.setValue(bookingAlert);
            }
        }
    }

    private boolean isLatLngInZone(LatLng latLng, ZoneConfig zoneConfig) {
        return latLng != null && zoneConfig != null && ZoneUtils.isInsideZone(latLng, zoneConfig);
    }

    private void onDiscoveryResult(Resource<DiscoveryResponseData, HttpsErrorCodes> result) {
        processDiscoveryResult(result, false);
    }

    // Opens the screen matching the booking's state and logs where it went.
    private void routeAllocation(BookingStateEntry bookingEntry, int count, int bookingSize) {
        // A null state is routed as RETRY, but the analytics call below still reports the original
        // state.
        String bookingState = bookingEntry.state;
        if (bookingState == null) {
            bookingState = "RETRY";
        }
        Bundle args = new Bundle();
        args.putString("booking_id", bookingEntry.bookingId);
        args.putString("tenant", bookingEntry.tenant);
        args.putString("state", bookingState);
        args.putString("source", BookingAllocationFragment.ScreenType.DISCOVERY_SCREEN.name());
        // Read before navigating; processDiscoveryResult publishes the response before routing
        // active bookings, so it is normally present here.
        DiscoveryResponseData discoveryData = getDiscoveryData().getValue();
        String analyticsEvent = null;
        // Every booking sent here is recorded in the session for live location, whatever screen it
        // ends up on.
        appSession.setBookingIdForLiveLocation(bookingEntry.bookingId);
        switch (bookingState) {
            case "TRACK_RIDE":
            case "CALL_DRIVER":
            case "PRE_CLOSURE":
            case "IN_PROGRESS":
            case "CLIENT_LOCATED":
                if (discoveryData != null) {
                    updateCity(discoveryData.getCity());
                }
                mainViewModel.getNavigationPresenter().navigateWithBundle(NavDestination.TRACK_RIDE, args);
                logDiscoveryAnalytics();
                bookingStartedLive.setValue(new Event<>(true));
                analyticsEvent = "track_ride";
                break;
            case "RE_ALLOTMENT":
            case "RETRY":
            case "PRE_AUTH_IN_PROGRESS":
                if (discoveryData != null) {
                    updateCity(discoveryData.getCity());
                }
                // The tenant is also passed as category_type; a bike_package category selects its
                // own allocation screen and carries the category along.
                args.putString("category_type", bookingEntry.tenant);
                if (bookingEntry.category != null && bookingEntry.category.equals("bike_package")) {
                    args.putString("car_category", bookingEntry.category);
                    mainViewModel.getNavigationPresenter().navigateWithBundle(NavDestination.BIKE_PACKAGE_ALLOCATION, args);
                } else {
                    mainViewModel.getNavigationPresenter().navigateWithBundle(NavDestination.ALLOCATION, args);
                }
                logDiscoveryAnalytics();
                bookingStartedLive.setValue(new Event<>(true));
                AppActionsTracker.reportActionStatus(false, getApplication().getApplicationContext());
                analyticsEvent = "allocation";
                break;
            // Any other state, such as AUTH_IN_PROGRESS or an unknown one, shows discovery. It
            // uses published data if present, otherwise refetches at lastLatLng with the current
            // pickup, and only logs when no search position exists yet.
            default:
                if (discoveryData != null) {
                    applyDiscoveryData(discoveryData);
                } else {
                    LatLng discoveryLatLng = lastLatLng;
                    if (discoveryLatLng != null) {
                        fetchDiscovery(BookingRepository.getInstance().getBookingIdLive().getValue(), discoveryLatLng, getPickupLatLng(), false);
                    } else {
                        DiscoveryAnalytics.trackActiveBookingsWithoutPickup();
                    }
                }
                AppActionsTracker.reportActionStatus(false, getApplication().getApplicationContext());
                analyticsEvent = "discovery";
                break;

        }
        DiscoveryAnalytics.trackActiveBookings(count, bookingSize, bookingEntry.state, bookingEntry.bookingId, bookingEntry.tenant, analyticsEvent);
    }

    /**
     * With one entry it is routed directly. With several, the sorted list is scanned and the first
     * entry in RETRY or RE_ALLOTMENT, or matching the repository's active booking id, is routed;
     * each entry passed over is logged with an empty event name. If none matches, discovery is
     * shown.
     */
    private void handleAllocations(ArrayList<BookingStateEntry> allocations, int activeBookings) {
        int size = allocations.size();
        if (size == 1) {
            routeAllocation(allocations.get(0), activeBookings, size);
        } else if (size > 1) {
            boolean processedAlloc = true;
            for (BookingStateEntry allocation : allocations) {
                // This check runs before the active-booking match, so a retrying booking wins over
                // the active one when it comes first in the sorted list.
                if ("RETRY".equals(allocation.state) || "RE_ALLOTMENT".equals(allocation.state)) {
                    routeAllocation(allocation, activeBookings, size);
                    processedAlloc = false;
                    break;
                }

                String activeBid = BookingRepository.getInstance().getActiveBooking();
                if (activeBid != null && activeBid.equals(allocation.bookingId)) {
                    routeAllocation(allocation, activeBookings, size);
                    processedAlloc = false;
                    break;
                }
                DiscoveryAnalytics.trackActiveBookings(activeBookings, size, allocation.state, allocation.bookingId, allocation.tenant, "");
            }

            if (processedAlloc) {
                applyDiscoveryData(discoveryData.getValue());
            }

        } else {
            AppActionsTracker.reportActionStatus(false, getApplication().getApplicationContext());
            applyDiscoveryData(discoveryData.getValue());
        }
    }

    private void applyDiscoveryData(DiscoveryResponseData data) {
        // The data must be non-null because it is dereferenced at once; callers pass the published
        // discovery value.
        CityInfo cityInfo = data.getCity();
        // A successful response without error cards clears any out-of-service card stored earlier.
        if (rideStore.getAllocationConfigLive().getValue() != null) {
            rideStore.getAllocationConfigLive().setValue(null);
        }
        updateCity(cityInfo);
        discoveryData.setValue(data);
        List<TabData> tabs = data.getTabs();
        // Tabs are set only when they differ by equals from the current list, so observers are not
        // re-triggered by an identical list.
        if (tabsLive.getValue() == null || !tabsLive.getValue().equals(tabs)) {
            tabsLive.setValue(tabs);
        }

        // With bento enabled the helper computes its tab from the data; otherwise the tab list
        // goes through the same change check as above.
        if (isBentoEnabled()) {
            cardHelper.computeBentoTab(data);
        } else if (tabsLive.getValue() == null || !tabsLive.getValue().equals(tabs)) {
            tabsLive.setValue(tabs);
        }
        // Sets the loading flag to true, as the failure and null-data paths also do; only the
        // error-card path sets it to false.
        setLoading(true);
    }

    private ConfigurationResponse getConfig() {
        return configLive.getValue();
    }

    private void onLocationChanged(Location location) {
        // Nothing happens until a snap location exists.
        LocationData snapLocation = rideStore.getSnapLocation().getValue();
        if (snapLocation == null) {
            return;
        }

        LocationData pickupLocation = rideStore.getPickupMediatorLive().getValue();
        // Reference comparison: the check passes only while the ride store's pickup is the very
        // object placed as the snap location, so a pickup chosen elsewhere, even at the same spot,
        // is left alone.
        if (pickupLocation != snapLocation) {
            return;
        }

        // A usual or snapped pickup is dropped once the device has moved beyond the expiry distance;
        // a zone point is moved to the nearest pickup point of the current zone.
        if (SearchLocationType.USUAL_PICKUP == pickupLocation.type
                || pickupLocation.isSnappedLocation) {
            // For example, if the expiry distance is 200 and the device is now 350 from the pickup
            // in the same unit, the pickup is cleared.
            if (distanceTo(location, pickupLocation)
                    > discoveryRepo.getPickupSuggestionExpiryDistance()) {
                setPickupLocation(null);
            }
        } else if (SearchLocationType.ZONE_POINT == pickupLocation.type) {
            ZoneConfig zoneResponse = getCurrentZone();
            // Uses the device position, not the new location argument, so a null device value is
            // handed to the zone lookup as is.
            CategoryChoice choice = ZoneUtils
                    .nearestPickupPointInZone(getUserLatLng(), zoneResponse);
            if (choice != null && zoneResponse != null) {
                LocationData newRod = buildZoneLocation(zoneResponse, choice.category);
                setPickupLocation(newRod);
            } else {
                setPickupLocation(null);
            }
        }
    }
    private void updateReadyState(Boolean aBoolean) {
        // Safe to unbox because every flag starts non-null and the setters only store primitive
        // booleans.
        readyState.setValue(isCityReady.getValue()
                && isLocationReady.getValue()
                && isFeedReady.getValue());
    }

    /**
     * Processes a discovery resource; cached is true when it is replayed from the repository's
     * stored result. A cached replay publishes data and routes bookings but skips the track-ride
     * strip, snapped pickup and zone handling, which need live context.
     */
    private void processDiscoveryResult(Resource<DiscoveryResponseData, HttpsErrorCodes> resource, boolean cached) {
        if (resource == null) {
            return;
        }

        // Recorded before the switch, so getLoadState reflects even a state with no branch below.
        loadState = resource.state;

        switch (resource.state) {
            case "LOADING":
                break;
            case "SUCCESS":
                DiscoveryResponseData data = resource.getData();
                // Runs before the null check; extractZoneId tolerates null data.
                saveZoneId(data);
                if (ObjectsUtils.isNonNull(data)) {
                    List<ActiveBookingsInfo> activeBookings = data.getActiveBookingsList();
                    List<ErrorCards> errors = data.getErrorCards();
                    boolean showPickUpReview = data.isShowPickupReviewScreen();
                    rideStore.setPreBookingMode(showPickUpReview);
                    // Error cards take precedence over active bookings and normal data; only the
                    // first card is checked, and only an out-of-service card is forwarded to the
                    // ride store.
                    if (ObjectsUtils.isNotEmptyList(errors)) {
                        ErrorCards card = errors.get(0);
                        if ("OUT_OF_SERVICE_AREA".equalsIgnoreCase(card.getCardType())){
                            rideStore.getAllocationConfigLive().setValue(card);
                        }
                        setLoading(false);
                        resetRefreshTimestamp();
                        AppActionsTracker.reportActionStatus(false,
                                getApplication().getApplicationContext());
                    } else if (activeBookings != null && !activeBookings.isEmpty()) {
                        // Published first so that routeAllocation and handleAllocations can read
                        // it while routing.
                        discoveryData.setValue(data);
                        showActiveBookings(activeBookings);
                        // Empties the list held by the response, so processing the same object
                        // again falls through to the normal discovery branch.
                        activeBookings.clear();
                    } else {
                        applyDiscoveryData(data);
                        AppActionsTracker.reportActionStatus(false, getApplication().getApplicationContext());
                    }

                    TrackRideStripInfo stripData = buildTrackRideStrip(data);
                    if (ObjectsUtils.isNonNull(stripData)) {
                        // A cached replay clears the track-ride strip rather than showing stale
                        // ride cards; either way order strips are cleared when a track strip
                        // exists.
                        trackRideStrip.setValue(cached ? null : stripData);
                        orderStrips.setValue(null);
                    } else {
                        orderStrips.setValue(data.getOrderStrips());
                        trackRideStrip.setValue(null);
                    }

                    handleCity(data);
                    if (!cached) {
                        applySnappedLocation(data);
                        // The zone is applied when the response asks for it or a blocker was
                        // shown, and the blocker flag is then reset so it triggers only once.
                        if (data.isShowZone()
                                || rideStore.isBlockerShown()) {
                            ZoneAnalytics.trackZoneFromApi("app_launch", String.valueOf(data.isShowZone()));
                            applyZone(data.getZone());
                            rideStore.setBlockerShown(false);
                        }
                    }
                } else {
                    // A success carrying no data still ends loading and marks the load finished
                    // below.
                    setLoading(true);
                    AppActionsTracker.reportActionStatus(false, getApplication().getApplicationContext());
                }
                showBookingAlertOnce();
                loadFinished.setValue(true);
                break;
            case "FAILURE":
                setLoading(true);
                loadFinished.setValue(true);
                errors.setValue(resource.getError());
                break;
        }
    }

    /**
     * Device position from the ride store, or null before the first fix.
     */
    LatLng getUserLatLng() {
        Location location = rideStore.getDeviceLocation().getValue();
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * City and country are added only when non-empty, through the same fallback chains as
     * getCityName and getCountryCode. The city is upper-cased with the default locale, so "Pune"
     * is sent as "PUNE".
     */
    private HashMap<String, String> buildCampaignQueryParams(String serviceType) {
        HashMap<String, String> params = new HashMap<>();
        String city = getCityName();
        String countryName = getCountryCode();
        if (ObjectsUtils.isNotEmpty(city)) {
            params.put("city", city.toUpperCase());
        }
        if (ObjectsUtils.isNotEmpty(countryName)) {
            params.put("country_code", countryName);
        }
        params.put("service_type", serviceType);
        params.put("app_version", "7.3.4");
        return params;
    }

    private void setLoading(boolean isLoading) {
        getLoadingFlag().setValue(isLoading);
    }

    public void setFeedReady(boolean ready) {
        isFeedReady.setValue(ready);
    }

    /**
     * Skipped when the current pickup is a zone point or the response carries a zone, so a snapped
     * location never overrides zone handling.
     */
    private void applySnappedLocation(DiscoveryResponseData data) {
        LocationData pickupLocation = rideStore.getPickupMediatorLive().getValue();
        if ((pickupLocation != null && SearchLocationType.ZONE_POINT == pickupLocation.type) || data.getZone() != null) {
            return;
        }
        SnappedLocation snappedLocation = data.getSnappedLocation();
        if (snappedLocation == null) {
            return;
        }
        LatLng latLng = new LatLng(snappedLocation.getLat(), snappedLocation.getLng());
        // Built with an empty address and shown at once; the reverse-geocode started next fills
        // the address in through PickupAddressCallback.
        LocationData pickup = buildPickupLocation(latLng, snappedLocation.getLabel(), "");
        queryPickupAddress(latLng);

        setPickupLocation(pickup);
        // The zone repository is given the same pickup that was just shown.
        zoneRepo.setLocation(pickup);
    }

    private void applyZone(ZoneConfig zone) {
        if (zone == null) {
            return;
        }
        // The zone's asap-outstation flag drives the ride store's loading flag; zone info must be
        // non-null here since it is read without a check.
        boolean asapOutstationZone = zone.getZoneInfo().getAsapOutstationZone();
        rideStore.getLoadingLive().setValue(asapOutstationZone);
        zoneRepo.setServiceConfig(zone);
        // The zone's preferred point is the default; if the user is inside the zone, the nearest
        // point replaces it, and a null nearest result keeps the default.
        LocationData pickup = buildZoneLocation(zone, zone.getPrefPickupPoint());
        LatLng latLng = getUserLatLng();
        if (latLng != null && ZoneUtils.isInsideZone(latLng, zone)) {
            CategoryChoice choice = ZoneUtils.nearestPickupPoint(latLng, zone);
            if (choice != null) {
                pickup = buildZoneLocation(zone, choice.category);
            }
        }
        setPickupLocation(pickup);
        // The pickup is always set, but pickupResult is emitted, and the pending flag raised, only
        // for zones that qualify for pickup points.
        if (isZoneEligible(zone)) {
            isZoneLocationPending = true;
            pickupResult.setValue(new Event<>(pickup));
        }
    }

    private String getCityName() {
        String city;
        // Prefers the city in the published response, then the session's current city, then the
        // profile city; both fallbacks are logged, with the flag telling which one was used.
        if (ObjectsUtils.isNonNull(discoveryData.getValue()) && ObjectsUtils.isNonNull(discoveryData.getValue().getCity()) && ObjectsUtils.isNotEmpty(discoveryData.getValue().getCity().getName())) {
            city = discoveryData.getValue().getCity().getName();
        } else if (ObjectsUtils.isNotEmpty(appSession.getCurrentCity())) {
            city = appSession.getCurrentCity();
            DiscoveryAnalytics.trackFallbackCity(city,true);
        } else {
            city = userProfile.getCity();
            DiscoveryAnalytics.trackFallbackCity(city, false);
        }
        return city;
    }

    private void queryPickupAddress(LatLng latLng) {
        // The listener is held through a weak reference, so the resolver does not keep the
        // callback alive by itself.
        AddressResolver addressResolver = new AddressResolver(geocoder, latLng, pickupSubstitute,
                new WeakReference<AddressResolver.LocationResultListener>(addressCallback));
        // Any earlier query is cancelled with interruption, and its late result is also rejected
        // by the id check in the callback.
        if (pendingAddressQuery != null) {
            pendingAddressQuery.cancel(true);
        }
        pendingAddressQuery = ThreadPools.INSTANCE.postAndGet("pickupQueryAddress", addressResolver);
        // The id is the resolver's identity hash, recorded after posting; the callback accepts
        // only a result whose id equals this value.
        pickupQueryId = String.valueOf(addressResolver.hashCode());
        OLog.logDebug("QueryCurrentAddress pickup : " + pickupQueryId);
    }

    private String getCountryCode() {
        String countryCode;
        // Same fallback order as getCityName, response, then session, then profile, but with no
        // analytics on fallback.
        if (ObjectsUtils.isNonNull(discoveryData.getValue())
                && ObjectsUtils.isNonNull(discoveryData.getValue().getCity())
                && ObjectsUtils.isNonNull(discoveryData.getValue().getCity().getCountry())) {
            countryCode = discoveryData.getValue().getCity().getCountry().getCode();
        } else if (ObjectsUtils.isNotEmpty(appSession.getCountryCode())) {
            countryCode = appSession.getCountryCode();
        } else {
            countryCode = userProfile.getCountry();
        }
        return countryCode;
    }

    /**
     * Turns a zone and one of its pickup points into a location. The zone name defaults to empty
     * when missing, but zone info itself is dereferenced for the id and asap flag, so it must be
     * present and point must be non-null.
     */
    public LocationData buildZoneLocation(@NonNull ZoneConfig zoneConfig, PickupPoint point) {
        String zoneName = "";
        if (ObjectsUtils.isNonNull(zoneConfig.getZoneInfo()) && ObjectsUtils.isNotEmpty(zoneConfig.getZoneInfo().getName())) {
            zoneName = zoneConfig.getZoneInfo().getName();
        }
        return new LocationData(
                zoneName, new LatLng(point.getLat(), point.getLng()),
                point.getName(), String.valueOf(zoneConfig.getZoneInfo().getId()), point.getId(), zoneConfig.getZoneInfo().getAsapOutstationZone(), point.getSoftAllocationAutoEnabled(), point.getManualPickupType(), zoneConfig.getZoneInfo().getId()
        );
    }

    /**
     * Builds a usual-pickup location. The locality is the config's suggested tag when non-empty,
     * else the resource string. The type argument is stored as the source, with an empty or null
     * value stored as null.
     */
    private LocationData buildPickupLocation(LatLng latLng, String type, String addr) {
        String locality = suggestedPickupTag;
        String source = type;
        ConfigurationResponse configurationResponse = getConfig();
        if (configurationResponse != null && ObjectsUtils.isNotEmpty(configurationResponse.suggestedPickUpTag)) {
            locality = configurationResponse.suggestedPickUpTag;
        }
        return new LocationData(addr, latLng, locality, false, SearchLocationType.USUAL_PICKUP,
                ObjectsUtils.isNotEmpty(source) ? source : null);
    }

    public boolean isBentoEnabled() {
        // False when the session has no feature config.
        return (appSession.getFeatureConfig() != null)
                ? appSession.getFeatureConfig().getBentoStyleEnabled()
                : false;
    }

    public boolean shouldShowBento() {
        // Bento is shown only when enabled and the current discovery data has a secondary
        // carousel, according to the helper.
        return isBentoEnabled() && cardHelper.hasSecondaryCarousel(discoveryData.getValue());
    }

    public void observeCards() {

        // The load is started before the observer is attached; results are delivered to
        // handleFoodResult.
        cardRepository.loadFeedCards();
        cardRepository.getResponseLiveData().observe(this, this::handleFoodResult);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

    public String getCardTitle(String cardId) {
        return cardHelper.getTabTileUrl(cardId);
    }

    ZoneConfig getCurrentZone() {
        // Null when there is no zone response or it carries no zone.
        ZoneResponse response = zoneRepo.getZoneResponse();
        if (response != null && response.getZone() != null) {
            return response.getZone();
        }
        return null;
    }

    public void refreshPickupLocation() {
        LocationData pickup;
        Event<LocationData> data = pickupLocationLive.getValue();
        // A usual pickup is re-sent through setPickupLocation, which emits a new event and
        // rewrites the snap location; a null or empty event does nothing.
        if (data != null && (pickup = data.peekContent()) != null) {
             if (SearchLocationType.USUAL_PICKUP.equals(pickup.type)) {
                setPickupLocation(pickup);
            } else if (SearchLocationType.ZONE_POINT.equals(pickup.type)) {
                // A zone point is left as it is.
            }
        }
    }

    public void setCityReady(boolean ready) {
        isCityReady.setValue(ready);
    }

    public void setLocationReady(boolean ready) {
        isLocationReady.setValue(ready);
    }

    public void resetRefreshTimestamp() {
        // Zero is the reset value; the next discovery fetch sends 0.
        refreshTimestamp = 0;
    }

    public void setRefreshTimestamp(long refreshLatencyLastRide) {
        this.refreshTimestamp = refreshLatencyLastRide;
    }

    @NonNull
    public TabData getDailyRideTab() {
        // A fixed daily-rides tab built locally, independent of the server tabs.
        return new TabData("daily", "Daily Rides", "", "", "");
    }

    public void fetchDiscovery(
            @Nullable String bookingId,
            @NonNull LatLng searchLatLng,
            @Nullable LatLng pickupLatLng, boolean isForceRefresh) {
        // Only the first discovery call in a session starts the startup trace, and the session
        // flag is cleared so later calls skip it.
        if (appSession.isFirstDiscoveryApi()) {
            StartupTracer.INSTANCE.start("first_discovery_api_call");
            appSession.setIsFirstDiscoveryApi(false);
        }
        // True on the first fetch or whenever the position differs by exact coordinates; one
        // slightly different point counts as a change.
        isLocationChanged = lastLatLng != null ? !lastLatLng.equals(searchLatLng) : true;
        lastLatLng = searchLatLng;
        HashMap<String, String> offeringParams = new HashMap<>();
        offeringParams.put("lat", String.valueOf(searchLatLng.latitude));
        offeringParams.put("lng", String.valueOf(searchLatLng.longitude));
        LatLng userLatLng = getUserLatLng();
        if (userLatLng != null) {
            // User coordinates are sent only when a device location exists; the search coordinates
            // are always sent.
            offeringParams.put("user_lat", String.valueOf(userLatLng.latitude));
            offeringParams.put("user_lng", String.valueOf(userLatLng.longitude));
        }
        offeringParams.put("accuracy", LocationExtensionsKt.accuracyString(userProfile.getUserLocation()));

        discoveryRepo.fetchDiscovery(offeringParams, bookingId, searchLatLng,
                pickupLatLng,
                isLatLngInZone(searchLatLng, getCurrentZone()),
                isForceRefresh,
                refreshTimestamp,
                isLocationChanged,
                getDeepLinkSource()).observe(this, this::onDiscoveryResult);
    }

    /**
     * Same as fetchDiscovery, with the current pickup's position, or null when no pickup is set.
     */
    public void fetchDiscoveryForLocation(
            @Nullable String bookingId,
            @NonNull LatLng searchLatLng,
            boolean isForceRefresh) {
        fetchDiscovery(bookingId, searchLatLng,
                getPickupLatLng(),
                isForceRefresh);
    }


    public boolean isLocationChanged() {
        return isLocationChanged;
    }

    public boolean isServiceable(LocationData data) {
        // Delegates to the zone repository's membership test for the given location.
        return zoneRepo.isInZone(data);
    }

    public void setDeepLinkInfo(DeepLinkInfo deepLinkInfo) {
        this.deepLinkInfo = deepLinkInfo;
    }

    public void logDiscoveryAnalytics() {
        DiscoveryAnalyticsKt analyticsKt = new DiscoveryAnalyticsKt();
        // Logs app launch with the deep link, map zoom, recorded zone id, which is still -1 before
        // any successful response, and the session's push request id.
        analyticsKt.logAppLaunch(getApplication(),deepLinkInfo, getMultiplier(), zoneId,appSession.getPushRequestId());
    }

    public void refreshCampaignFeed(String serviceName, boolean isBucketed) {
        // Asks for validated campaigns tagged feed or home, filtered by city, country, service
        // type and app version.
        ConnectCampaignDataProvider.QueryBuilder builder = new ConnectCampaignDataProvider.QueryBuilder()
                .anyTags("feed", "home")
                .validated(true)
                .filters(buildCampaignQueryParams(serviceName));
        // Must be set before the fetch, since the result callback reads it when building the feed
        // model.
        isFeedRefresh = isBucketed;
        campaignProvider.fetchCampaigns(builder);
    }

    public void cancelCampaignQuery() {
        campaignProvider.cancelFetch();
    }

    public LiveData<Resource<PaymentPollResponse, PaymentPollResponse>> getPaymentPollStatus(String requestId) {
        // Delegates tip-status polling for the request id to the ride store's feedback repository.
        return rideStore.getFeedbackRepository().getDriverTipStatus(requestId);
    }

    public LiveData<DiscoveryResponseData> getDiscoveryData() {
        return discoveryData;
    }

    public LiveData<TrackRideStripInfo> getTrackRideStripLive() {
        return trackRideStrip;
    }

    public LiveData<OrderStripsData> getOrderStripsLive() {
        return orderStrips;
    }

    public MutableLiveData<Boolean> getLoadingFlag() {
        return isLoading;
    }

    public LiveData<HttpsErrorCodes> getErrors() {
        return errors;
    }

    public LiveData<Event<LocationData>> getPickupResultLive() {
        return pickupResult;
    }

    public MutableLiveData<List<TabData>> getTabsLive() {
        return tabsLive;
    }

    public LiveData<Event<LocationData>> getPickupLocationLive() {
        return pickupLocationLive;
    }

    public LiveData<Boolean> getReadyLive() {
        return readyState;
    }

    public void setSearchRadius(Double searchRadius) {
        this.searchRadius = searchRadius;
    }

    public Double getSearchRadius() {
        return searchRadius;
    }

    public LiveData<DiscoveryCardResponse> getFoodWidgetData() {
        return foodWidgetData;
    }

    public int getPollIntervalMs() {
        // Poll interval in milliseconds from the response's nca value in seconds: an nca of 3
        // gives 3000, while no data, a null nca or a value of 0 or less gives the default 5000.
        DiscoveryResponseData data = getDiscoveryData().getValue();
        if (!ObjectsUtils.isNonNull(data)) {
            return 5000;
        }
        Integer interval = data.getNca();
        if (interval != null && interval > 0) {
            return data.getNca() * 1000;
        }
        return 5000;
    }

    public String getLoadState() {
        return loadState;
    }

    public MutableLiveData<CampaignFeedModel> getCampaignFeedLive() {
        return campaignFeedLive;
    }

    public LiveData<Boolean> getLoadFinishedLive() {
        return loadFinished;
    }

    public LiveData<Event<Boolean>> getBookingAlertLive() {
        return bookingAlertLive;
    }

    public LiveData<Event<Boolean>> getBookingStartedLive() {
        return bookingStartedLive;
    }

    public void clearStalePickup() {
        // Clears or replaces the pickup depending on its kind. A snapped pickup clears pickup and
        // snap; a usual pickup clears only the pickup; a zone point moves to the nearest point of
        // the current zone when one exists. Each branch that drops the pickup also resets the
        // stored device location.
        LocationData activePickup = rideStore.getPickupMediatorLive().getValue();
        if (activePickup == null) {
            return;
        }

        if (activePickup.isSnappedLocation) {
            rideStore.resetLastDeviceLocation();
            rideStore.getPickupLocationLive().setValue(null);
            rideStore.getSnapLocation().setValue(null);
        } else if (SearchLocationType.USUAL_PICKUP == activePickup.type) {
            rideStore.resetLastDeviceLocation();
            rideStore.getPickupLocationLive().setValue(null);
        } else if (SearchLocationType.ZONE_POINT == activePickup.type) {
            ZoneConfig zoneConfig = getCurrentZone();
            LatLng userLatLng = getUserLatLng();
            if (zoneConfig != null) {
                LocationData lastDevicePickup = rideStore.getPickupLocationLive().getValue();
                // When the ride store's pickup is the same zone point, the nearest point is
                // written only to the ride store's pickup, and this screen's event is cleared
                // without touching the snap location.
                if (lastDevicePickup != null && lastDevicePickup.zonePointId != null && lastDevicePickup.zonePointId.equals(activePickup.zonePointId)) {
                    pickupLocationLive.setValue(new Event<>(null));
                    CategoryChoice nearest = ZoneUtils.nearestPickupPointInZone(userLatLng, zoneConfig);
                    if (nearest != null) {
                        LocationData updatedPickup = buildZoneLocation(zoneConfig, nearest.category);
                        rideStore.getPickupLocationLive().setValue(updatedPickup);
                    } else {
                        rideStore.resetLastDeviceLocation();
                        rideStore.getPickupLocationLive().setValue(null);
                    }
                } else {
                    // Otherwise the nearest point goes through setPickupLocation, updating snap
                    // and pickup event together; with no nearest point the snap location is
                    // cleared instead.
                    pickupLocationLive.setValue(new Event<>(null));
                    CategoryChoice nearest = ZoneUtils.nearestPickupPointInZone(userLatLng, zoneConfig);
                    if (nearest != null) {
                        setPickupLocation(buildZoneLocation(zoneConfig, nearest.category));
                    } else {
                        rideStore.resetLastDeviceLocation();
                        rideStore.getSnapLocation().setValue(null);
                    }
                }
                // Returns so the shared pickup clear below does not undo the replacement just
                // made.
                return;
            } else if (!isLatLngInZone(getUserLatLng(), getCurrentZone())) {
                rideStore.resetLastDeviceLocation();
            } else if (rideStore.getSnapLocation().getValue() == null) {
                zoneRepo.setZoneResponse(null);
                rideStore.resetLastDeviceLocation();
            }
            rideStore.getPickupLocationLive().setValue(null);
        } else {
            // For any other pickup kind: outside the current zone only the device location is
            // reset; inside it with no snap location the zone response is also dropped.
            if (!isLatLngInZone(getUserLatLng(), getCurrentZone())) {
                rideStore.resetLastDeviceLocation();
            } else if (rideStore.getSnapLocation().getValue() == null) {
                zoneRepo.setZoneResponse(null);
                rideStore.resetLastDeviceLocation();
            }

            rideStore.getPickupLocationLive().setValue(null);
        }
    }

    /**
     * Joins request ids with a trailing comma after each, for example "a,b,"; an empty list gives
     * an empty string.
     */
    public String joinCampaignIds(ArrayList<ParsedCampaign<Campaign>> data) {
        StringBuilder feedIds = new StringBuilder();
        for (ParsedCampaign<Campaign> c : data) {
            feedIds.append(c.getRequestId());
            feedIds.append(",");
        }
        return feedIds.toString();
    }

    @NonNull
    public MutableLiveData<Boolean> getBrandingLive() {
        return isBrandingReady;
    }

    public void logBrandingShown(@NonNull Campaign brandingData, String message) {
        // Each distinct offer message is logged at most once until logBrandingImpression clears
        // the record.
        if (!sentBrandingOffers.contains(message)) {
            HashMap<String, String> event = new HashMap<>();
            event.put("requestId", brandingData.requestId);
            event.put("campaign_id", brandingData.campaignId);
            event.put("request_type", brandingData.requestType);
            event.put("source", "home");
            event.put("total_cards", String.valueOf(1));
            event.put("user_id", userProfile.getUserId());
            event.put("signup_city", userProfile.getCity());
            event.put("signup_country", userProfile.getCountry());
            event.put("current_city", appSession.getCurrentCity());
            event.put("current_country", appSession.getCountryName());
            event.put("session_id", CustomerSession.getSessionId());
            event.put("app_version", "7.3.4");
            event.put("device_details", DeviceInfo.device_model);
            event.put("platform", "android");
            event.put("type", "viewed");
            event.put("os_version", DeviceInfo.getAndroidVersion());
            event.put("device_id", DeviceInfo.getAndroidId());
            event.put("offer_text",message);
            HubManager.trackEvent("branding_card_home_page", event);
            OLog.logTagged("Home_Branding", "logging message : "+message);
            sentBrandingOffers.add(message);
        }
    }

    public void logBrandingImpression(@NonNull Campaign brandingData) {
        // Runs once per session, guarded by the session's branding-event flag, which is set at the
        // end.
        if (!appSession.isHomeScreenBrandingEventSent()) {
            String sessionId = CustomerSession.getSessionId();
            // Takes the view count for this request from the hub store; the returned value is
            // compared against the maximum below.
            int viewCount = HubManager.getInstance().consumeStoreEntry(brandingData.requestId);
            OLog.logTagged("Home_Branding", "view count : "+viewCount);
            int maxShows = -1;
            if (ObjectsUtils.isNotEmpty(brandingData.maximumNumberOfShows)) {
                // A non-numeric maximum makes Integer.valueOf throw NumberFormatException; an
                // empty one leaves the maximum at -1, which turns off the limit check.
                maxShows = Integer.valueOf(brandingData.maximumNumberOfShows);
            }
            OLog.logTagged("Home_Branding", "max count : "+maxShows);
            HashMap<String, String> event = new HashMap<>();
            event.put("requestId", brandingData.requestId);
            event.put("campaign_id", brandingData.campaignId);
            event.put("request_type", brandingData.requestType);
            event.put("session_id", sessionId);
            event.put("source", "home");
            event.put("total_cards", String.valueOf(1));
            event.put("rank", String.valueOf(1));
            event.put("no_of_impressions", String.valueOf(viewCount));
            event.put("user_id", userProfile.getUserId());
            event.put("signup_city", userProfile.getCity());
            event.put("signup_country", userProfile.getCountry());
            event.put("current_city", appSession.getCurrentCity());
            event.put("current_country", appSession.getCountryName());
            event.put("app_version", "7.3.4");
            event.put("device_details", DeviceInfo.device_model);
            event.put("platform", "android");
            event.put("type", "viewed");
            event.put("os_version", DeviceInfo.getAndroidVersion());
            event.put("device_id", DeviceInfo.getAndroidId());
            // The limit applies only when a positive maximum was given: for example a maximum of
            // "3" with a view count of 3 sends both impression-exceeded events and stores the
            // request id in the hub.
            if (maxShows > 0 && viewCount >= maxShows) {
                HashMap<String, String> payload = new HashMap<>();
                payload.put("request_type", brandingData.requestType);
                payload.put("requestId", brandingData.requestId);
                // The analytics map copies the base payload before the inbox fields are added, so
                // those fields go only to the payload event.
                HashMap<String, String> analytics = new HashMap<>(payload);
                analytics.put("campaign_id", brandingData.campaignId);
                analytics.put("source", "home");
                analytics.put("no_of_impressions", String.valueOf(viewCount));
                analytics.put("session_id", sessionId);
                HubManager.trackEvent("impression_exceeded", analytics);
                payload.put("inbox_version", brandingData.template);
                payload.put("inbox_type", brandingData.inboxType);
                if (ObjectsUtils.isNonNull(brandingData.attributes)) {
                    // Attributes are serialised to JSON with Gson only when present.
                    payload.put("attributes", new Gson().toJson(brandingData.attributes));
                }
                HubManager.trackPayloadEvent("impression_exceeded_payload", payload);
                HubManager.getInstance().storeKey(brandingData.requestId);
            }
            appSession.setHomeScreenBrandingEventSent(true);
            // Clears the offer record so logBrandingShown can log the same messages again.
            sentBrandingOffers.clear();
        }
    }

    public boolean restoreCachedDiscovery() {
        // Replays the repository's stored result only if it has data with a tab list, returning
        // true when it did; the replay runs as cached.
        if (discoveryRepo.discoveryResult != null && discoveryRepo.discoveryResult.getData() != null && discoveryRepo.discoveryResult.getData().getTabs() != null) {
            processDiscoveryResult(discoveryRepo.discoveryResult, true);
            return true;
        }
        return false;
    }

    BannedUserTemplate getBannedUserTemplate() {
        // The default template; when the config has a banned-user template, each of its fields is
        // passed through valueOrDefault with the matching default text.
        BannedUserTemplate template = new BannedUserTemplate("Account with number {contact_number} is restricted from booking rides on Ridely", null, "Please contact Customer Support for more information", "Customer Support");
        ConfigurationResponse configurationResponse = getConfig();
        if (configurationResponse != null && configurationResponse.bannedUserTemplate != null) {
            BannedUserTemplate bannedUserTemplate = configurationResponse.bannedUserTemplate;
            template = new BannedUserTemplate(StringUtils.valueOrDefault(bannedUserTemplate.getHeader(), "Account with number {contact_number} is restricted from booking rides on Ridely"),
                    StringUtils.valueOrDefault(bannedUserTemplate.getImageUrl(), null),
                    StringUtils.valueOrDefault(bannedUserTemplate.getText(), "Please contact Customer Support for more information"),
                    StringUtils.valueOrDefault(bannedUserTemplate.getCta(), "Customer Support"));
        }
        return template;
    }

    public DiscoveryRepository getDiscoveryRepo() {
        return discoveryRepo;
    }
}
