/*
 * Backs a ride-search screen. It sends place searches to the repository and turns each response
 * into LiveData: pickup and drop result holders, a flat list of header and place rows, and a
 * filter state that flags when a search is loading. It resolves the address of a map point on a
 * thread pool, and a per-request id discards any result that is no longer the latest. Suggestions
 * the user picks go to geocode fallbacks, and their results come back through listener classes.
 * start() creates the allocation repository from the shared RideServiceViewModel, then fills it
 * with booking data and extra search params read from that same view model, and posts its bundle.
 */
package yoda.rearch.core.rideservice.search;

import android.app.Application;
import android.content.Context;
import android.location.Geocoder;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.composeui.models.cancel.CancelViewType;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.customer.R;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.SearchResult;
import com.lorvinor.customer.model.SearchResultResponse;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.model.confirmation.ZoneData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.payments.utils.PaymentUtils;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.ui.search.SearchLocationType;
import com.lorvinor.customer.utils.StringUtils;

import daltetia.search.SearchResponseModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;

import yoda.editpickup.model.BookingUpdateRequest;
import yoda.editpickup.model.PickupLocation;
import yoda.editpickup.model.UpdateBookingAckResponse;
import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.LifecycleViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.BaseAllocationRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.search.model.SearchFilterState;
import yoda.rearch.core.rideservice.search.model.SearchResultHolder;
import yoda.rearch.models.CategoryMetadata;
import yoda.rearch.models.PlaceFailureResponse;
import yoda.rearch.models.ZoneResponse;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.DirectionsData;
import quanolor.utils.ThreadPools;

public class SearchViewModel extends LifecycleViewModel {
    public MutableLiveData<String> pickupQuery = new MutableLiveData<>();
    public MutableLiveData<String> dropQuery = new MutableLiveData<>();
    public MutableLiveData<String> searchQuery = new MutableLiveData<>();
    /**
     * Set, always to true, only when a search tagged "pickup" comes back as FAILURE.
     */
    public MutableLiveData<Boolean> pickupFailed = new MutableLiveData<>();

    private final RideSearchRepository repository;
    /**
     * Flat list for display, rebuilt by buildSearchResults. A header row comes before each section
     * that has a title.
     */
    private MutableLiveData<List<SearchResponseModel>> searchResults = new MutableLiveData<>();
    private MutableLiveData<Resource<ZoneResponse, PlaceFailureResponse>> zoneResource = new MutableLiveData<>();
    private MutableLiveData<List<SearchResponseModel>> dropSuggestions = new MutableLiveData<>();
    private MutableLiveData<SearchResultHolder> pickupResultHolder = new MutableLiveData<>();
    private MutableLiveData<SearchResultHolder> dropResultHolder = new MutableLiveData<>();
    /**
     * Loading is true when searchPlaces starts. It turns false once a SUCCESS, CACHED or FAILURE
     * response arrives, and it carries that search's tag and snapped flag.
     */
    private MutableLiveData<SearchFilterState> filterState = new MutableLiveData<>();
    private MutableLiveData<Event<LocationData>> pickupLocationEvent = new MutableLiveData<>();
    private MutableLiveData<Event<LocationData>> dropLocationEvent = new MutableLiveData<>();
    private MutableLiveData<Event<PlaceSuggestion>> pickupSelectionEvent = new MutableLiveData<>();
    private MutableLiveData<Event<Boolean>> retryEvent = new MutableLiveData<>();
    private MutableLiveData<Event<PlaceSuggestion>> dropSelectionEvent = new MutableLiveData<>();
    private MutableLiveData<Resource<DirectionsData, HttpsErrorCodes>> directionsResource = new MutableLiveData<>();
    private MutableLiveData<Resource<UpdateBookingAckResponse, GenericResponse>> bookingUpdateResource = new MutableLiveData<>();

    private Geocoder geocoder;
    private final String pickupSubstitute;
    private final String dropSubstitute;
    private final String categoryId;
    private final PickupAddressCallback pickupCallback;
    private final DropAddressCallback dropCallback;
    private final LocationGeocodeFallback pickupGeocodeFallback;
    private final LocationGeocodeFallback dropGeocodeFallback;
    /**
     * Latest address lookups. Each new query cancels the previous one so that only one lookup per
     * side is pending.
     */
    private Future pickupFuture;
    private Future dropFuture;
    /**
     * Holds the hashCode of the latest resolver as a string. It starts empty, and
     * String.valueOf(int) is never empty, so no callback can match before the first query.
     */
    private String pickupRequestId = "";
    private String dropRequestId = "";
    private final LiveData<LocationData> locationLive;
    private RideServiceViewModel rideServiceViewModel;
    /**
     * Replaced with a fresh random UUID on every searchPlaces call. It tags the request and is
     * exposed through getSearchId.
     */
    private String searchId;
    /**
     * Read by PickupAddressCallback: when its type is CURRENT, resolved pickup addresses are
     * retyped as CURRENT.
     */
    LocationData currentLocation;
    LocationData lastDropLocation;
    /**
     * Stays null until initAllocationRepo gets a non-null category. Every use in this class checks
     * for null first.
     */
    protected BaseAllocationRepository allocationRepo;

    public SearchViewModel(Application application, RideSearchRepository repository,
                           LiveData<LocationData> locationLive, String categoryId, RideServiceViewModel rideServiceViewModel) {
        super(application);
        this.repository = repository;
        this.categoryId = categoryId;
        this.locationLive = locationLive;
        this.rideServiceViewModel = rideServiceViewModel;
        this.pickupSubstitute = application.getString(R.string.pickup_address_substitute);
        this.dropSubstitute = application.getString(R.string.drop_address_substitute);
        // One Geocoder with the default locale is shared by both address resolvers and both
        // geocode fallbacks.
        geocoder = new Geocoder(application.getApplicationContext(), Locale.getDefault());
        pickupCallback = new PickupAddressCallback();
        dropCallback = new DropAddressCallback();
        // The Application must be the app's own subclass, or this cast throws ClassCastException.
        final DataManager dataManager = ((OlaApp) application).getDataManager2();
        pickupGeocodeFallback = new LocationGeocodeFallback("pickup", geocoder, dataManager, new PickupSearchListener());
        dropGeocodeFallback = new LocationGeocodeFallback("drop", geocoder, dataManager, new DropSearchListener());
    }

    /**
     * Builds the extra params for the allocation repository from live config, the shared pickup
     * location and waypoints. Example: with no config loaded, category_metadata holds only the
     * "auto_offline" entry and the preferred instrument is built from "cash".
     */
    private Map<String, Object> buildSearchParams(String categoryId) {
        Map<String, Object> params = new HashMap<>();
        String profile = rideServiceViewModel.getEffectiveRideType();
        ConfigurationResponse config = BookingRepository.getInstance().getConfigurationLive().getValue();
        HashMap<String, CategoryMetadata> offlineAutoMetadata = null;
        String offlineAutoInstrument = "cash";

        // Config is optional. A missing config or missing offline block keeps both defaults, and
        // an empty instrument string also falls back to "cash".
        if (config != null && config.offlineAutoConfigs != null) {
            offlineAutoMetadata = config.offlineAutoConfigs.categoryMetadata;
            if (ObjectsUtils.isNotEmpty(config.offlineAutoConfigs.autoOfflineInstrument)) {
                offlineAutoInstrument = config.offlineAutoConfigs.autoOfflineInstrument;
            }
        }

        if (offlineAutoMetadata == null) {
            offlineAutoMetadata = new HashMap<>();
            offlineAutoMetadata.put("auto_offline", new CategoryMetadata(true, true, false, null));
        }
        params.put("category_metadata", offlineAutoMetadata);

        // preferred_instrument is added only when PaymentUtils returns a map, so the key can be
        // absent.
        HashMap<String, String> paymentInstrument = PaymentUtils.buildDefaultInstrumentParams(offlineAutoInstrument, profile);
        if (paymentInstrument != null) {
            params.put("preferred_instrument", paymentInstrument);
        }

        Map<String, String> pickupParam = new HashMap<>();
        LocationData pickupLocation = rideServiceViewModel.getPickupMediatorLive().getValue();
        // Coordinates, place id and zone fields are sent only when the pickup has a LatLng. Zone
        // and point ids are also skipped when they are empty.
        if (pickupLocation != null && pickupLocation.getLatLng() != null) {
            pickupParam.put("lat", String.valueOf(pickupLocation.getLatLng().a));
            pickupParam.put("lng", String.valueOf(pickupLocation.getLatLng().b));
            pickupParam.put("place_id", pickupLocation.getPlaceId());
            if (ObjectsUtils.isNotEmpty(pickupLocation.zoneId))
                pickupParam.put("zone_id", pickupLocation.zoneId);
            if (ObjectsUtils.isNotEmpty(pickupLocation.zonePointId))
                pickupParam.put("point_id", pickupLocation.zonePointId);
        }
        // time and mode are always put, so the pickup map is never empty, even when no pickup is
        // known.
        pickupParam.put("time", null);
        pickupParam.put("mode", "now");
        params.put("pickup", pickupParam);
        // Waypoints are sent only for a non-empty list. buildWayPoints may still return an empty
        // list once it filters out unusable points.
        if (ObjectsUtils.isNotEmptyList(rideServiceViewModel.getWaypoints().getValue())) {
            params.put("waypoints", buildWayPoints(rideServiceViewModel.getWaypoints().getValue()));
        }
        params.put("profile", profile);
        params.put("selected_category", categoryId);
        return params;
    }

    /**
     * Creates the repository first and then reads it back by the same category. A null category
     * leaves allocationRepo as it was.
     */
    protected void initAllocationRepo(String category) {
        if (null != category) {
            rideServiceViewModel.createAllocationRepository(category);
            allocationRepo = rideServiceViewModel.getAllocationRepository(category);
        }
    }

    /**
     * Returns a new LatLng copied from the snap location, but only if that location is a usual
     * pickup or flagged as snapped. Otherwise it returns null.
     */
    private LatLng getSnapLatLng() {
        LocationData location = rideServiceViewModel.getSnapLocation().getValue();
        return location != null && (SearchLocationType.USUAL_PICKUP.equals(location.type) || location.isSnappedLocation)
                ? new LatLng(location.getLatLng().a, location.getLatLng().b) : null;
    }

    /**
     * Returns -1 for a null location, a null type, or a point with both coordinates zero. Example:
     * a typed point at (0, 5) still returns its type ordinal, but (0, 0) returns -1.
     */
    private int getLocationTypeOrdinal(LocationData location) {
        if (location == null || location.getType() == null) return -1;
        if (location.getLatLng().a == 0 && location.getLatLng().b == 0)
            return -1;
        return location.getType().ordinal();
    }

    /**
     * Converts waypoints into maps whose coordinates stay as doubles, unlike the string-valued
     * pickup params.
     */
    private List<HashMap<String, Object>> buildWayPoints(ArrayList<LocationData> waypoints) {
        List<HashMap<String, Object>> returnArray = new ArrayList<>();
        for (LocationData waypoint : waypoints) {
            // A waypoint is skipped if either coordinate is zero, which is stricter than the
            // both-zero check in getLocationTypeOrdinal.
            if (waypoint.getLatLng() == null || waypoint.getLatLng().b == 0 || waypoint.getLatLng().a == 0)
                continue;
            HashMap<String, Object> wppoint = new HashMap<>();
            wppoint.put("lat", waypoint.getLatLng().a);
            wppoint.put("lng", waypoint.getLatLng().b);
            // A null type is sent as -1, the same sentinel getLocationTypeOrdinal uses.
            wppoint.put("type", waypoint.getType() != null ? waypoint.getType().ordinal() : -1);
            wppoint.put("place_id", waypoint.getPlaceId());
            returnArray.add(wppoint);
        }
        return returnArray;
    }

    /**
     * Does nothing until an allocation repository exists.
     */
    public void restoreBundle(Bundle bundle) {
        if (null != allocationRepo) {
            allocationRepo.setBundle(bundle);
        }
    }

    /**
     * Prepares the allocation repository and booking data for the given category.
     */
    public void start(String categoryId, String licenseNumber) {
        // Order matters here. prepareBooking and restoreBundle silently do nothing unless this
        // call has set allocationRepo first.
        initAllocationRepo(categoryId);
        prepareBooking(categoryId, licenseNumber);
        // The bundle records the search screen as the source, plus the category.
        restoreBundle(buildBundle(BookingAllocationFragment.ScreenType.SEARCH_SCREEN.name(), categoryId));
        if (allocationRepo != null) {
            // Hands the repository's bundle to the shared view model, wrapped in an Event.
            rideServiceViewModel.getPendingBundleLive().setValue(new Event<>(
                    allocationRepo.getBundle()));
        }
    }

    private Bundle buildBundle(String pageSource, String categoryType) {
        Bundle bundle = new Bundle();
        bundle.putString("source", pageSource);
        bundle.putString("category_type", categoryType);
        return bundle;
    }

    private void deliverDirections(Resource<DirectionsData, HttpsErrorCodes> data) {
        directionsResource.setValue(data);
    }

    /**
     * Dispatches on the response state string. Any other state, such as a loading one, changes
     * nothing, so filterState stays in loading mode until a final state arrives.
     */
    private void handleSearchResponse(String tag, boolean isSnappedLocation,
                                      String query, Resource response) {
        switch (response.state) {
            case "SUCCESS":
            case "CACHED":
                filterState.setValue(new SearchFilterState(false, tag, isSnappedLocation));
                // Only the "pickup" and "drop" tags fill a result holder. Any other tag still
                // reaches buildSearchResults below.
                switch (tag) {
                    case "pickup":
                        SearchResultResponse searchResultsData = (SearchResultResponse) response.getData();
                        pickupResultHolder.setValue(new SearchResultHolder(searchResultsData,
                                "pickup", isSnappedLocation, query));
                        break;
                    case "drop":
                        SearchResultResponse searchResultData = (SearchResultResponse) response.getData();
                        // Only drop results go through withCachedDropPlaces, which can put the
                        // last saved drop at the front for an empty query.
                        searchResultData = withCachedDropPlaces(searchResultData, query);
                        dropResultHolder.setValue(new SearchResultHolder(searchResultData, "drop",
                                isSnappedLocation, query));
                        break;
                }
                // The flat list is built from response.getData() itself, not from the value passed
                // through withCachedDropPlaces.
                buildSearchResults((SearchResultResponse) response.getData());
                break;

            // A failure ends the loading state for any tag, but only pickup failures raise
            // pickupFailed.
            case "FAILURE":
                filterState.setValue(new SearchFilterState(false, tag, isSnappedLocation));
                if ("pickup".equals(tag)) {
                    pickupFailed.setValue(true);
                }
                break;
        }
    }

    private void deliverBookingUpdate(Resource<UpdateBookingAckResponse, GenericResponse>
                                              response) {
        bookingUpdateResource.setValue(response);
    }

    /**
     * A null response or null results leaves the previous list in place. Example: a section titled
     * with two places, followed by an untitled section with one place, gives four rows: header,
     * two places, one place.
     */
    private void buildSearchResults(SearchResultResponse searchSuggestions) {
        if (null != searchSuggestions && null != searchSuggestions.results) {
            List<SearchResponseModel> items = new ArrayList<>();
            for (SearchResult result : searchSuggestions.results) {
                if (Utils.isStringNotEmpty(result.sectionTitle)) {
                    items.add(buildHeaderModel(result.sectionTitle));
                }
                for (PlaceSuggestion suggestion : result.getPlaces()) {
                    SearchResponseModel model = new SearchResponseModel();
                    model.cancelInfo = CancelViewType.DEFAULT;
                    model.name = suggestion.getName();
                    model.secondaryText = suggestion.getDistance();
                    model.selected = suggestion.getEnableColor();
                    model.address = suggestion.getAddress();
                    model.icon = suggestion.getPlaceId();
                    model.iconUrl = suggestion.getId();
                    model.latitude = suggestion.getLat();
                    model.longitude = suggestion.getLng();
                    items.add(model);
                }
            }
            searchResults.setValue(items);
        }
    }

    private void deliverZoneResponse(Resource<ZoneResponse, PlaceFailureResponse> response) {
        zoneResource.setValue(response);
    }

    /**
     * Header rows are marked by CancelViewType.HEADER and carry the section title in placeId.
     */
    public SearchResponseModel buildHeaderModel(String sectionTitle) {
        SearchResponseModel model = new SearchResponseModel();
        model.cancelInfo = CancelViewType.HEADER;
        model.placeId = sectionTitle;
        return model;
    }

    public MutableLiveData<SearchFilterState> getFilterState() {
        return filterState;
    }

    MutableLiveData<Event<Boolean>> getRetryEvent() {
        return retryEvent;
    }

    MutableLiveData<Event<LocationData>> getPickupLocationEvent() {
        return pickupLocationEvent;
    }

    MutableLiveData<Event<PlaceSuggestion>> getPickupSelectionEvent() {
        return pickupSelectionEvent;
    }

    public MutableLiveData<SearchResultHolder> getPickupResultHolder() {
        return pickupResultHolder;
    }

    public LiveData<List<SearchResponseModel>> getSearchResults() {
        return searchResults;
    }

    public String getSearchId() {
        return searchId;
    }

    public RideSearchRepository getRepository() {
        return repository;
    }

    public LiveData<Resource<UpdateBookingAckResponse, GenericResponse>>
    getBookingUpdateResourceLive() {
        return bookingUpdateResource;
    }

    public MutableLiveData<Resource<DirectionsData, HttpsErrorCodes>> getDirectionsResource() {
        return directionsResource;
    }

    public LiveData<Resource<ZoneResponse, PlaceFailureResponse>> getZoneResource() {
        return zoneResource;
    }

    /**
     * Copies zone details from the shared pickup location. Without a pickup, the result is
     * whatever ZoneData.Builder produces with nothing set.
     */
    protected ZoneData getZoneData() {
        ZoneData.Builder builder = new ZoneData.Builder();
        LocationData pickupLocation = rideServiceViewModel.getPickupMediatorLive().getValue();
        if (pickupLocation != null) {
            builder.zoneId(pickupLocation.zoneId);
            builder.selectedZonePointId(pickupLocation.zonePointId);
            builder.selectedIndex(pickupLocation.zonePointIndex);
            // zonal is true only when the pickup type is ZONE_POINT.
            builder.zonal(SearchLocationType.ZONE_POINT.equals(pickupLocation.type));
            builder.softAllocationAutoEnabled(pickupLocation.isSoftAllocationAutoEnabled);
            builder.manualPickupType(pickupLocation.manualPickupType);
        }
        return builder.build();
    }


    /**
     * query must be non-null, because isEmpty is called on it below.
     */
    public void searchPlaces(LatLng latLng, String query, String tag,
                             boolean isSnappedLocation) {
        // Marks loading before the request, so observers see a spinner state until
        // handleSearchResponse clears it.
        filterState.setValue(new SearchFilterState(true, tag, isSnappedLocation));
        Map<String, String> queryParams = new HashMap<>();
        searchId = UUID.randomUUID().toString();
        // Coordinates are optional. Without them, the search carries only the query, tag,
        // category, search id and, if a profile is loaded, the user id.
        if (latLng != null) {
            queryParams.put("lat", String.valueOf(latLng.a));
            queryParams.put("lng", String.valueOf(latLng.b));
        }
        queryParams.put("query", query);
        queryParams.put("tag", tag);
        queryParams.put("category_id", categoryId);
        queryParams.put("search_id", searchId);
        UserProfile userProfile = BookingRepository.getInstance().getStateLive().getValue();
        if (userProfile != null) {
            queryParams.put("user_id", userProfile.getUserId());
        }
        // The last argument is true only for an empty query with the tag "drop", in any case. Each
        // call adds another observer bound to this lifecycle, and each observer keeps its own tag
        // and query.
        repository.search(queryParams, query, tag, categoryId, query.isEmpty() && "drop".
                equalsIgnoreCase(tag)).observe(
                this, response -> handleSearchResponse(tag, isSnappedLocation, query, response));
    }

    /**
     * Sends an "update_pickup_location" request with the coordinates as decimal strings. placeId
     * is passed through normalizeBookingId, and the ack lands in bookingUpdateResource.
     */
    public void updatePickupLocation(double latitude, double longitude, String address,
                                     String placeId) {
        PickupLocation pickupLocation = new PickupLocation(Double.toString(latitude),
                Double.toString(longitude), address, 0L);
        BookingUpdateRequest request = new BookingUpdateRequest("update_pickup_location",
                StringUtils.normalizeBookingId(placeId), pickupLocation);
        repository.acknowledgeBookingUpdate(request).observe(this, this::deliverBookingUpdate);
    }

    /**
     * Passes the current value of locationLive together with the waypoints, and delivers the
     * result to directionsResource.
     */
    public void loadWayPointsRoute(ArrayList<LocationData> wayPoints) {
        repository.fetchWayPointsRoute(locationLive.getValue(), wayPoints)
                .observe(this, this::deliverDirections);
    }

    /**
     * location and its LatLng must be non-null. User coordinates are optional, and a null type or
     * place id is sent as the text "null" because of String.valueOf.
     */
    void fetchZoneForLocation(LocationData location, LatLng userLocation) {
        Map<String, String> params = new HashMap<>();
        if (userLocation != null) {
            params.put("user_lat", String.valueOf(userLocation.a));
            params.put("user_lng", String.valueOf(userLocation.b));
        }
        params.put("lat", String.valueOf(location.getLatLng().a));
        params.put("lng", String.valueOf(location.getLatLng().b));
        params.put("search_type", String.valueOf(location.type));
        params.put("place_id", String.valueOf(location.getPlaceId()));
        params.put("type", "PICKUP");

        repository.fetchZone(params).observe(this, this::deliverZoneResponse);
    }

    void trackEvent(int categoryPosition) {
        repository.trackEvent(String.valueOf(categoryPosition));
    }

    /**
     * Returns the section unchanged when no last drop is saved. Otherwise the last drop goes first
     * and any place at the same location is removed. Example: places [A, B, L2], where L2 matches
     * last drop L, become [L, A, B] with limit 3.
     */
    private SearchResult prependLastDrop(SearchResult searchResult) {
        PlaceSuggestion lastDrop = repository.getLastDrop(getApplication(), locationLive.getValue()
                , categoryId);
        if (null == lastDrop) return searchResult;
        ArrayList<PlaceSuggestion> places = new ArrayList<>();
        // For an empty section, the section type is set to "places" and the only entry is the last
        // drop.
        if (!ObjectsUtils.isNotEmptyList(searchResult.getPlaces())) {
            searchResult.sectionType = "places";
            places.add(lastDrop);
        } else {
            places.add(0, lastDrop);
            for (PlaceSuggestion place : searchResult.getPlaces()) {
                if (!place.isSameLocation(lastDrop))
                    places.add(place);
            }
        }
        searchResult.setPlaces(places);
        // limit is reset to the new size so the prepended entry does not push a place out of view.
        searchResult.limit = places.size();
        return searchResult;
    }

    /**
     * Runs only for a null or empty query with data present. Any other input is returned as is.
     */
    private SearchResultResponse withCachedDropPlaces(SearchResultResponse searchResultData,
                                                      String query) {
        //with an empty query, prepend the last drop to the cached places
        if (!ObjectsUtils.isNotEmpty(query) && searchResultData != null) {
            try {
                // Changes are made on clone(). If cloning throws, the stack trace is printed and
                // the original response is changed instead.
                searchResultData = (SearchResultResponse) searchResultData.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            //check if outstation places present if yes then cache lastdrop in outstation
            SearchResult searchResult = searchResultData.getResults("places");
            // If a non-empty "places" section exists, it is flagged isOutstationCached and the
            // last drop is put at its front.
            if (null != searchResult && ObjectsUtils.isNotEmptyList(searchResult.getPlaces())) {
                searchResult.isOutstationCached = true;
                prependLastDrop(searchResult);
            } else {
                // Otherwise a new section is built, and it is inserted at index 0 only if a last
                // drop was found. A null or empty results list is first replaced with a new list.
                searchResult = prependLastDrop(new SearchResult());
                if (null != searchResult && ObjectsUtils.isNotEmptyList(searchResult.getPlaces())) {
                    searchResult.isDeviceCached = true;
                    if (!ObjectsUtils.isNotEmptyList(searchResultData.results)) {
                        searchResultData.results = new ArrayList<>();
                    }
                    searchResultData.results.add(0, searchResult);
                }
            }
        }
        return searchResultData;
    }

    /**
     * Looks up the address of a point. The resolver holds only a weak reference to the callback,
     * and the previous lookup is cancelled first.
     */
    void queryPickupAddress(LatLng latLng) {
        AddressResolver addressResolver = new AddressResolver(geocoder, latLng, pickupSubstitute,
                new WeakReference<AddressResolver.LocationResultListener>(pickupCallback));
        if (null != pickupFuture) 
            pickupFuture.cancel(true);
        pickupFuture = ThreadPools.INSTANCE.postAndGet("queryAddress", addressResolver);
        // PickupAddressCallback accepts a result only if it carries this id and the future is not
        // cancelled, so any earlier lookup's result is dropped.
        pickupRequestId = String.valueOf(addressResolver.hashCode());
        OLog.b("QueryCurrentAddress pickup : " + addressResolver.hashCode());
    }

    /**
     * Same flow as queryPickupAddress, but it uses the drop substitute text, dropFuture and
     * dropRequestId.
     */
    void queryDropAddress(LatLng pickupPoint) {
        AddressResolver addressResolver = new AddressResolver(geocoder, pickupPoint, dropSubstitute,
                new WeakReference<AddressResolver.LocationResultListener>(dropCallback));
        if (null != dropFuture) 
            dropFuture.cancel(true);
        dropFuture = ThreadPools.INSTANCE.postAndGet("queryAddress", addressResolver);
        dropRequestId = String.valueOf(addressResolver.hashCode());
        OLog.b("QueryCurrentAddress drop : " + addressResolver.hashCode());
    }

    MutableLiveData<Event<LocationData>> getDropLocationEvent() {
        return dropLocationEvent;
    }

    MutableLiveData<Event<PlaceSuggestion>> getDropSelectionEvent() {
        return dropSelectionEvent;
    }

    public MutableLiveData<SearchResultHolder> getDropResultHolder() {
        return dropResultHolder;
    }

    /**
     * Saves the last drop, scoped by this view model's category. prependLastDrop reads it back
     * later.
     */
    public void saveDropPlace(Context context, PlaceSuggestion dropSuggestion, LatLng userLoc) {
        repository.saveLastDrop(context, dropSuggestion, userLoc, categoryId);
    }

    /**
     * Builds booking data from the shared pickup, drop and waypoints. The result is stored only
     * when allocationRepo exists; otherwise it is built and thrown away.
     */
    public void prepareBooking(String categoryId, String licenseNumber) {
        BookingData.Builder bookingBundleBuilder = new BookingData.Builder();
        LocationData pickUpLocation = rideServiceViewModel.getPickupMediatorLive().getValue();
        // This changes the shared pickup object: an empty address is replaced with "Pickup
        // location".
        if (pickUpLocation != null && ObjectsUtils.isEmpty(pickUpLocation.getAddress())) {
            pickUpLocation.mAddress = "Pickup location";
        }

        ConfigurationResponse config = BookingRepository.getInstance().getConfigurationLive().getValue();
        // Same instrument fallback as buildSearchParams: "cash" unless config gives a non-empty
        // value.
        String offlineAutoInstrument = "cash";
        if (config != null && config.offlineAutoConfigs != null && ObjectsUtils.isNotEmpty(config.offlineAutoConfigs.autoOfflineInstrument)) {
            offlineAutoInstrument = config.offlineAutoConfigs.autoOfflineInstrument;
        }

        // The drop may be null. Then placeId is "" and dropType is -1 through
        // getLocationTypeOrdinal.
        LocationData destinationLocation = getCurrentLocationData();
        // The booking is a ride-now booking: no pickup time, drop mode "OPTIONAL", eta "0" and
        // skip mode "NA".
        bookingBundleBuilder.pickupLocation(pickUpLocation).dropLocation(destinationLocation).
                dropLocationWayPoints(rideServiceViewModel.getWaypoints().getValue()).
                categoryId(categoryId).
                isRideNow(true).
                pickupTime(null).
                corpRide(rideServiceViewModel.corpRide).
                paymentInstrument(PaymentUtils.buildDefaultInstrumentParams(offlineAutoInstrument,
                        rideServiceViewModel.getEffectiveRideType())).
                dropMode("OPTIONAL").
                dropType(getLocationTypeOrdinal(destinationLocation)).
                eta("0").
                placeId(ObjectsUtils.isNonNull(destinationLocation) ?
                        destinationLocation.getPlaceId() : "").
                pickUpPlaceId(ObjectsUtils.isNonNull(pickUpLocation) ?
                        pickUpLocation.getPlaceId() : "").
                dropSkipMode("NA").
                zone(getZoneData()).
                suggestedLatLng(getSnapLatLng()).
                licenseNumber(licenseNumber);
        if (null != allocationRepo) {
            allocationRepo.setBookingData(bookingBundleBuilder.build());
            allocationRepo.setExtraParams(buildSearchParams(categoryId));
        }
    }

    /**
     * Returns the drop location's current value, which may be null.
     */
    private LocationData getCurrentLocationData() {
        if (rideServiceViewModel.getDropLocationLive().getValue() != null) {
            return rideServiceViewModel.getDropLocationLive().getValue();
        }
        return null;
    }

    /**
     * After cancelling, PickupAddressCallback rejects any late result through its isCancelled
     * check.
     */
    void cancelPickupSearch() {
        if (null != pickupFuture) 
            pickupFuture.cancel(true);
    }

    /**
     * The resolved suggestion or a failure comes back through PickupSearchListener.
     */
    void startPickupSearch(PlaceSuggestion suggestion) {
        pickupGeocodeFallback.startSearch(suggestion, "pickup", 2);
    }

    /**
     * The resolved suggestion or a failure comes back through DropSearchListener.
     */
    void startDropSearch(PlaceSuggestion suggestion) {
        dropGeocodeFallback.startSearch(suggestion, "drop", 2);

    }

    public ZoneResponse getZoneResponse() {
        return repository.getZoneResponse();
    }

    /**
     * Posts a resolved pickup address only for the latest lookup that has not been cancelled.
     */
    private class PickupAddressCallback implements AddressResolver.LocationResultListener {
        @Override
        public void onLocationResult(final String requestId, LocationData data) {
            if (pickupRequestId.equals(requestId) &&
                    pickupFuture != null && !pickupFuture.isCancelled()) {
                // When the current selection is of type CURRENT, the resolved data is retyped to
                // CURRENT before it is posted.
                if (null != currentLocation && SearchLocationType.CURRENT.equals(currentLocation.type)) {
                    data.type = SearchLocationType.CURRENT;
                }
                pickupLocationEvent.setValue(new Event<>(data));
            }
        }
    }

    /**
     * Same id and cancel checks as the pickup callback, but the data type is left as it is.
     */
    private class DropAddressCallback implements AddressResolver.LocationResultListener {
        @Override
        public void onLocationResult(final String requestId, LocationData data) {
            if (dropRequestId.equals(requestId) && dropFuture != null
                    && !dropFuture.isCancelled()) {
                dropLocationEvent.setValue(new Event<>(data));
            }
        }
    }

    /**
     * Both listeners post failures to the same retryEvent, so an observer cannot tell whether the
     * pickup or the drop failed.
     */
    private class PickupSearchListener implements
            LocationGeocodeFallback.SearchLocationCallback {

        @Override
        public void onFailed() {
            retryEvent.setValue(new Event<>(true));
        }

        @Override
        public void onLocationResolved(LatLng latLng, PlaceSuggestion suggestion) {
            // Writes the coordinates into the given suggestion itself before posting it.
            suggestion.setLat(latLng.a);
            suggestion.setLng(latLng.b);
            pickupSelectionEvent.setValue(new Event<>(suggestion));
        }
    }

    /**
     * Same as PickupSearchListener, but resolved suggestions go to dropSelectionEvent.
     */
    private class DropSearchListener implements
            LocationGeocodeFallback.SearchLocationCallback {

        @Override
        public void onFailed() {
            retryEvent.setValue(new Event<>(true));
        }

        @Override
        public void onLocationResolved(LatLng latLng, PlaceSuggestion suggestion) {
            suggestion.setLat(latLng.a);
            suggestion.setLng(latLng.b);
            dropSelectionEvent.setValue(new Event<>(suggestion));
        }
    }
}
