/*
 * Loads drop suggestions for the current pickup, turns them into a display list, and pre-fetches
 * one-tap booking availability for the top entry. fetchFrequentDrops calls requestSearch, which
 * observes the search repository; onSearchResult passes CACHED and SUCCESS answers to
 * buildDisplayModel. buildDisplayModel publishes only when hasDisplayChanged says so, and may
 * start triggerOneTapBooking, whose result onOneTapBookingResult attaches to the matching entry in
 * the published model. Pickup and waypoint LiveData are shared with the activity-scoped
 * RideServiceViewModel, and answeredAt and oneTapBookingInProgress carry state between callbacks.
 * buildAllocationBundle reads the same shared waypoints and needs them to hold at least one
 * location.
 */
package yoda.rearch.core.rideservice.discovery.cityrides;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.SearchResultResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.model.confirmation.ZoneData;
import com.lorvinor.customer.payments.models.InstrumentItem;
import com.lorvinor.customer.ui.search.SearchSource;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.paymentsreact.extension.DebugLogKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.rearch.allocation.ui.BookingAllocationFragment;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.LifecycleViewModel;
import yoda.rearch.core.MainActivityViewModel;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.BaseAllocationRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.discovery.onetap.CategoryAvailabilityFetcher;
import yoda.rearch.core.rideservice.search.RideSearchRepository;
import yoda.rearch.models.FrequentDropsDisplayModel;
import yoda.rearch.models.FrequentDropsResponseModel;
import yoda.rearch.models.OneTapBookingParamResponse;
import yoda.utils.ObjectsUtils;

/**
 * Covers the raw Resource results and the untyped category metadata Map used below.
 */
@SuppressWarnings("rawtypes")
public class FrequentDropsViewModel extends LifecycleViewModel {

    private final RideSearchRepository searchRepository;
    /**
     * Last published display list; hasDisplayChanged compares against it, and
     * onOneTapBookingResult changes its entries in place before publishing it again.
     */
    private MutableLiveData<FrequentDropsDisplayModel> frequentDropsDisplay = new MutableLiveData<>();
    /**
     * Shared with RideServiceViewModel, so waypoint changes made elsewhere show up here;
     * buildSearchParams and buildAllocationBundle read its current value.
     */
    private final MutableLiveData<ArrayList<LocationData>> waypointsLiveData;
    private final LiveData<LocationData> pickupLocationLiveData;
    /**
     * Handed in as the main activity model's mapReady; this class only hands it out through
     * getToggleLiveData.
     */
    private final MutableLiveData<Boolean> toggleLiveData;
    /**
     * Effective ride type taken from RideServiceViewModel, sent as "profile" in the availability
     * request, the search params and the payment instrument map.
     */
    private final String profile;
    /**
     * Set before an availability request is observed and cleared on SUCCESS or FAILURE, so a list
     * rebuilt while a request is pending starts no second request.
     */
    private boolean oneTapBookingInProgress = false;
    /** When a network answer last rebuilt the display; a cached answer saved before then is older than it. */
    private long answeredAt = 0;
    /**
     * Source of the one-tap availability request that fills each drop's oneTapBookingParams.
     */
    private final CategoryAvailabilityFetcher oneTapRepository;


    public FrequentDropsViewModel(@NonNull Application application,
                                  RideSearchRepository searchRepository,
                                  CategoryAvailabilityFetcher oneTapRepository,
                                  String profile,
                                  MutableLiveData<ArrayList<LocationData>> waypointsLiveData,
                                  LiveData<LocationData> pickupLocationLiveData,
                                  MutableLiveData<Boolean> toggleLiveData) {
        super(application);
        this.searchRepository = searchRepository;
        this.oneTapRepository = oneTapRepository;
        this.waypointsLiveData = waypointsLiveData;
        this.pickupLocationLiveData = pickupLocationLiveData;
        this.toggleLiveData = toggleLiveData;
        this.profile = profile;
    }

    /**
     * Takes the main and ride service models from the activity so every fragment shares the same
     * pickup and waypoint LiveData. This model is scoped to the fragment, so the factory builds it
     * only on the first call and later calls return the existing instance. The fragment must be
     * attached, because requireActivity throws otherwise.
     */
    public static FrequentDropsViewModel forFragment(Fragment fragment) {
        MainActivityViewModel mainActivityViewModel = ViewModelProviders.of(fragment.requireActivity())
                .get(MainActivityViewModel.class);
        RideServiceViewModel rideServiceViewModel = ViewModelProviders.of(fragment.requireActivity())
                .get(RideServiceViewModel.class);

        return ViewModelProviders.of(fragment,
                new FrequentDropsViewModelFactory(fragment.getActivity()
                        .getApplication(), rideServiceViewModel.getSearchRepo(),
                        rideServiceViewModel.getOneTapRepo(),
                        rideServiceViewModel.getEffectiveRideType(),
                        rideServiceViewModel.getWaypoints(),
                        rideServiceViewModel.getPickupMediatorLive(),
                        mainActivityViewModel.mapReady))
                .get(FrequentDropsViewModel.class);
    }

    /**
     * Needed because the view model takes constructor arguments. create builds a
     * FrequentDropsViewModel whatever class is asked for, so it only suits the get call in
     * forFragment.
     */
    private static class FrequentDropsViewModelFactory implements ViewModelProvider.Factory {
        private final MutableLiveData<ArrayList<LocationData>> waypointsLiveData;
        private final LiveData<LocationData> pickupLocationLiveData;
        private final MutableLiveData<Boolean> toggleLiveData;
        private final String profile;
        private Application application;
        private RideSearchRepository searchRepository;
        private CategoryAvailabilityFetcher oneTapRepository;



        public FrequentDropsViewModelFactory(Application application, RideSearchRepository repository,
                                      CategoryAvailabilityFetcher oneTapRepository,
                                      String profile,
                                      MutableLiveData<ArrayList<LocationData>> waypointsLiveData,
                                      LiveData<LocationData> pickupLocationLiveData,
                                      MutableLiveData<Boolean> toggleLiveData) {
            this.application = application;
            this.searchRepository = repository;
            this.oneTapRepository = oneTapRepository;
            this.waypointsLiveData = waypointsLiveData;
            this.pickupLocationLiveData = pickupLocationLiveData;
            this.toggleLiveData = toggleLiveData;
            this.profile = profile;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new FrequentDropsViewModel(application, searchRepository,oneTapRepository,
                    profile, waypointsLiveData, pickupLocationLiveData, toggleLiveData);
        }
    }

    /**
     * Runs only when the session allows one-tap booking and no request is pending. Pickup
     * coordinates go in as doubles with mode "now", and only when the pickup is known. The
     * waypoint is the single suggested drop.
     */
    private void triggerOneTapBooking(FrequentDropsResponseModel frequentDropsResponseModel) {
        if (CustomerSession.getInstance(getApplication()).isOneTapBookingEnabled() && !oneTapBookingInProgress) {
            ArrayList<LocationData> dropLocations = new ArrayList<>();
            dropLocations.add(new LocationData(frequentDropsResponseModel.address, new LatLng(frequentDropsResponseModel.lat,
                    frequentDropsResponseModel.lng),
                    frequentDropsResponseModel.name, frequentDropsResponseModel.isFavourite));

            HashMap<String, Object> map = new HashMap<>();
            map.put("profile", profile);
            HashMap<String, Object> pickup = new HashMap<>();
            LocationData pickupLocation = pickupLocationLiveData.getValue();
            if (pickupLocation != null && pickupLocation.getLatLng() != null) {
                pickup.put("lat", pickupLocation.getLatLng().latitude);
                pickup.put("lng", pickupLocation.getLatLng().longitude);
                pickup.put("mode", "now");
                map.put("pickup", pickup);
            }

            // Skips the fetch when pickup and drop are close, within 50 in the units
            // GeoUtils.distanceBetween returns. A distance of 30 returns here with the flag
            // unchanged, while 120 goes on. An unknown pickup counts as far enough, so the request
            // is sent without a "pickup" key.
            if (!isDistanceAbove(pickupLocation, dropLocations.get(0), 50)) {
                return;
            }
            // toWaypointMaps drops coordinates that are missing or zero, so a suggestion at
            // latitude 0 sends an empty waypoint list.
            List<HashMap<String, Object>> dropMap = toWaypointMaps(dropLocations);
            map.put("waypoints", dropMap);
            map.put("one_click_demand", true);

            // Set before observing, so a rebuild that arrives while this request is pending is
            // refused by the guard above.
            oneTapBookingInProgress = true;
            // The lambda captures the triggering entry so that its index can later find the same
            // drop in whatever model is published when the answer arrives.
            oneTapRepository.fetchCategoryAvailability(map)
                    .observe(this, result -> onOneTapBookingResult(frequentDropsResponseModel, result));
        }
    }

    /**
     * Requests drop suggestions with an empty query and the tag "drop". refresh is forwarded as
     * the last argument of the repository search.
     */
    public void fetchFrequentDrops(boolean refresh) {
        String query = "";
        String tag = "DROP".toLowerCase();
        requestSearch(query, tag, refresh);
    }

    /**
     * Picks the visible label. A favourite named "Home" shows "Home", and a favourite with no name
     * shows its address. A non-favourite named "Mall" with address "MG Road" shows "Mall, MG
     * Road", and one with neither shows "". A named non-favourite with no address ends in ", ".
     */
    private String buildDisplayAddress(PlaceSuggestion place) {
        if (place.isFavourite()) {
            return ObjectsUtils.isNotEmpty(place.getName()) ?
                    place.getName() : StringUtils.valueOrDefault(place.getAddress(), "");
        } else if (ObjectsUtils.isNotEmpty(place.getName())) {
            return place.getName() + ", " + StringUtils.valueOrDefault(place.getAddress(), "");
        }
        return StringUtils.valueOrDefault(place.getAddress(), "");
    }

    /**
     * Returns the ordinal of the drop's type, or -1 when the drop or its type is missing. A drop
     * with a type must also have coordinates, because they are read without a null check.
     */
    private int getDropType(LocationData dropLocation) {
        if (dropLocation != null && dropLocation.getType() != null) {
            // A drop at exactly 0,0 is treated as unknown and reported as -1, like a missing
            // drop or type.
            return ((dropLocation.getLatLng().latitude == 0) && (dropLocation.getLatLng().longitude == 0))
                    ? -1 : dropLocation.getType().ordinal();
        }
        return -1;
    }

    public MutableLiveData<ArrayList<LocationData>> getWaypointsLiveData() {
        return waypointsLiveData;
    }

    /**
     * Copies a suggestion into the row model. A missing index becomes -1, and
     * onOneTapBookingResult matches rows by that index.
     */
    private FrequentDropsResponseModel toResponseModel(PlaceSuggestion place) {
        FrequentDropsResponseModel responseModel = new FrequentDropsResponseModel();
        responseModel.type = place.getType();
        responseModel.name = place.getName();
        responseModel.address = place.getAddress();
        responseModel.displayAddress = buildDisplayAddress(place);
        responseModel.placeId = place.getPlaceId();
        responseModel.id = place.getId();
        responseModel.lat = place.getLat();
        responseModel.lng = place.getLng();
        responseModel.isFavourite = place.isFavourite();
        responseModel.entityName = place.entityName;
        responseModel.entityMobile = place.entityPhoneNumber;
        responseModel.flatDetail = place.flatDetail;
        responseModel.index = ObjectsUtils.isNotNull(place.getIndex()) ? place.getIndex() : -1;
        return responseModel;
    }

    /**
     * Builds the extra params stored beside the booking data. Unlike triggerOneTapBooking, pickup
     * values here are strings and mode "now" is sent even when the pickup is unknown. Waypoints
     * come from the shared waypoints LiveData, not from a suggestion. fare_id and
     * selected_category are empty strings when there is no availability answer.
     */
    private Map<String, Object> buildSearchParams(OneTapBookingParamResponse oneTapBookingParamResponse,
                                                  int userSelectedCategoryIndex) {
        Map<String, Object> searchParams = new HashMap<>();
        //add pickup details in the search query
        Map<String, String> pickup = new HashMap<>();
        LocationData pickupLocation = pickupLocationLiveData.getValue();
        if (pickupLocation != null && pickupLocation.getLatLng() != null) {
            pickup.put("lat", String.valueOf(pickupLocation.getLatLng().latitude));
            pickup.put("lng", String.valueOf(pickupLocation.getLatLng().longitude));
            // HashMap accepts null values, so "place_id" is present even when the pickup has no
            // place id.
            pickup.put("place_id", pickupLocation.getPlaceId());
            if (ObjectsUtils.isNotEmpty(pickupLocation.zoneId)) {
                pickup.put("zone_id", pickupLocation.zoneId);
            }
            if (ObjectsUtils.isNotEmpty(pickupLocation.zonePointId)) {
                pickup.put("point_id", pickupLocation.zonePointId);
            }
        }
        pickup.put("mode", "now");
        searchParams.put("pickup", pickup);

        // append drop locations
        ArrayList<LocationData> dropLocations = waypointsLiveData.getValue();
        // The "waypoints" key is left out entirely when there are no waypoints.
        if (ObjectsUtils.hasElements(dropLocations)) {
            List<HashMap<String, Object>> dropMap = toWaypointDetails(dropLocations);
            searchParams.put("waypoints", dropMap);
        }

        // append metadata
        if (ObjectsUtils.isNotNull(oneTapBookingParamResponse)) {
            // When an availability answer is given, its categoryMetadata() must not be null, since
            // isEmpty is called on it directly.
            Map categoryMetadata = oneTapBookingParamResponse.categoryMetadata();
            if (!categoryMetadata.isEmpty()) {
                searchParams.put("category_metadata", categoryMetadata);
            }
        }

        // append fare_id
        String fareId = ObjectsUtils.isNotNull(oneTapBookingParamResponse)
                ? oneTapBookingParamResponse.getFareId()
                : "";
        searchParams.put("fare_id", fareId);

        // append profile
        String profile = this.profile;
        searchParams.put("profile", profile);

        // append selected category id
        String categoryId = ObjectsUtils.isNotNull(oneTapBookingParamResponse)
                ? oneTapBookingParamResponse.getCategoryId(userSelectedCategoryIndex)
                : "";
        searchParams.put("selected_category", categoryId);

        return searchParams;
    }

    /**
     * Returns null for a null or empty input, otherwise one lat/lng map per location. Entries with
     * no coordinates, or with either coordinate exactly 0, are skipped, so [(12.9, 77.6), (0,
     * 77.6)] yields one map.
     */
    private List<HashMap<String, Object>> toWaypointMaps(List<LocationData> dropLocations) {
        if (ObjectsUtils.hasElements(dropLocations)) {
            List<HashMap<String, Object>> mapList = new ArrayList<>();
            for (LocationData loc : dropLocations) {
                if (loc.getLatLng() != null && loc.getLatLng().longitude != 0 && loc.getLatLng().latitude != 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("lat", loc.getLatLng().latitude);
                    map.put("lng", loc.getLatLng().longitude);
                    mapList.add(map);
                }
            }
            return mapList;
        }
        return null;

    }

    /**
     * Uses the same coordinate filter as toWaypointMaps but also adds the type ordinal (-1 when
     * missing) and the place id. It never returns null, and the input must not be null, which the
     * hasElements check in buildSearchParams ensures.
     */
    private List<HashMap<String, Object>> toWaypointDetails(ArrayList<LocationData> dropLocations) {
        List<HashMap<String, Object>> mapList = new ArrayList<>();
        for (LocationData loc : dropLocations) {
            if (loc.getLatLng() != null
                    && loc.getLatLng().longitude != 0
                    && loc.getLatLng().latitude != 0) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("lat", loc.getLatLng().latitude);
                map.put("lng", loc.getLatLng().longitude);
                map.put("type", loc.getType() != null ? loc.getType().ordinal() : -1);
                map.put("place_id", loc.getPlaceId());
                mapList.add(map);
            }
        }
        return mapList;
    }

    /**
     * Copies the pickup's zone fields into the booking. zonal is true only when the pickup came
     * from a zone point, and with no pickup the builder's defaults are used.
     */
    private ZoneData buildZone() {
        ZoneData.Builder zoneDataBuilder = new ZoneData.Builder();
        LocationData pickupLocation = pickupLocationLiveData.getValue();
        if (pickupLocation != null) {
            zoneDataBuilder.zoneId(pickupLocation.zoneId);
            zoneDataBuilder.selectedZonePointId(pickupLocation.zonePointId);
            zoneDataBuilder.selectedIndex(pickupLocation.zonePointIndex);
            zoneDataBuilder.zonal(SearchSource.ZONE_POINT.equals(pickupLocation.type));
            zoneDataBuilder.softAllocationAutoEnabled(pickupLocation.isSoftAllocationAutoEnabled);
        }
        return zoneDataBuilder.build();
    }

    /**
     * Compares position by position. A null model, a different add-address flag or a different
     * length counts as a change. Ids and names are compared only when the old value is non-empty,
     * names ignore case, and coordinates must match exactly. So "Home" becoming "HOME" with the
     * same id and point is no change. oneTapBookingParams is not compared, so attaching pricing
     * never counts as a change.
     */
    private boolean hasDisplayChanged(FrequentDropsDisplayModel oldModel, FrequentDropsDisplayModel newModel) {
        if (oldModel == null
                || newModel == null
                || oldModel.isAddAdressEnabled != newModel.isAddAdressEnabled
                || oldModel.frequentDropsList.size() != newModel.frequentDropsList.size()) {
            return true;
        }
        for (int i = 0; i < newModel.frequentDropsList.size(); i++) {
            FrequentDropsResponseModel oldData = oldModel.frequentDropsList.get(i);
            FrequentDropsResponseModel newData = newModel.frequentDropsList.get(i);
            if ((ObjectsUtils.isNotEmpty(oldData.id) && !oldData.id.equals(newData.id))
                    || (oldData.lat != newData.lat)
                    || (oldData.lng != newData.lng)
                    || (ObjectsUtils.isNotEmpty(oldData.name) && !oldData.name.equalsIgnoreCase(newData.name))) {
                return true;
            }
        }
        return false;
    }


    public LiveData<FrequentDropsDisplayModel> getFrequentDrops() {
        return frequentDropsDisplay;
    }

    /**
     * Returns true when either location or its coordinates are missing, so an unknown distance
     * counts as far enough. Otherwise the distance must be strictly greater than maxDistance, and
     * a distance equal to it returns false.
     */
    private boolean isDistanceAbove(LocationData source, LocationData destination, double maxDistance) {
        LatLng sourceLatLng = source != null ? source.getLatLng() : null;
        LatLng destinationLatLng = destination != null ? destination.getLatLng() : null;
        if (sourceLatLng == null || destinationLatLng == null
                || GeoUtils.distanceBetween(sourceLatLng, destinationLatLng) > maxDistance) {
            return true;
        }
        return false;
    }

    /**
     * SUCCESS and FAILURE clear the pending flag, while LOADING and any other state leave it set.
     * On SUCCESS the currently published model is searched, which may be newer than the one that
     * started the request. Only an answer with pricing is attached.
     */
    private void onOneTapBookingResult(FrequentDropsResponseModel responseModel, Resource result) {
        switch (result.state) {
            case "LOADING":
                break;
            case "SUCCESS":
                oneTapBookingInProgress = false;
                FrequentDropsDisplayModel model = frequentDropsDisplay.getValue();
                if (!ObjectsUtils.isNotNull(model)) {
                    return;
                }
                int size = model.frequentDropsList.size();
                for (int i = 0; i < size; i++) {
                    FrequentDropsResponseModel drop = model.frequentDropsList.get(i);
                    // Rows are matched by their copied index, not by position, because a rebuild
                    // may have reordered the list since the request started.
                    if (responseModel.index == drop.index) {
                        if (ObjectsUtils.isNotNull(result.getData())
                                && ObjectsUtils.isNotNull(((OneTapBookingParamResponse) result.getData()).getPricingResponse())) {
                            drop.oneTapBookingParams = (OneTapBookingParamResponse) result.getData();
                            model.frequentDropsList.set(i, drop);
                            // Republishes the same instance. setValue notifies observers even
                            // without a new object, so the row can show its pricing.
                            frequentDropsDisplay.setValue(model);
                            break;
                        }
                    }
                }
                break;
            case "FAILURE":
                oneTapBookingInProgress = false;
                break;
            default:
                break;
        }

    }

    /**
     * LOADING and FAILURE change nothing, so the previous list stays on screen. CACHED and SUCCESS
     * both rebuild the list, and a CACHED result must carry data because its timestamp is read.
     */
    private void onSearchResult(Resource result) {
        switch (result.state) {
            case "LOADING":
                break;
            case "CACHED":
            case "SUCCESS":
                DebugLogKt.logIfDogfood("launch_time_log", "makeSearchApiCall ,  response : " + result.state);
                SearchResultResponse response = (SearchResultResponse) result.getData();
                // Two reloads run side by side (a favourite saved, the pickup shown again): a cache read
                // before the newer answer was stored may arrive after it, and must not replace it.
                if ("CACHED".equals(result.state) && response.getOrigTimeStamp() < answeredAt) {
                    break;
                }
                if ("SUCCESS".equals(result.state)) {
                    // Stamped with the device clock on arrival. The check above only holds if
                    // getOrigTimeStamp uses the same epoch-millisecond clock. For example, with
                    // answeredAt at 1000, a cached answer stamped 900 is dropped and one stamped
                    // 1200 is applied.
                    answeredAt = System.currentTimeMillis();
                }
                buildDisplayModel(response);
                break;
            case "FAILURE":
                break;
        }
    }

    /**
     * The last daily drop for the pickup, taken from the repository, goes in first, and server
     * suggestions fill the rest. Suggestions at the same location as the daily drop are skipped.
     */
    private void buildDisplayModel(SearchResultResponse response) {
        FrequentDropsDisplayModel displayModel = new FrequentDropsDisplayModel();
        PlaceSuggestion dailyDrop = searchRepository.getLastDrop(getApplication(), pickupLocationLiveData.getValue(), "daily");

        boolean isDailyDropAdded = false;
        if (dailyDrop != null) {
            isDailyDropAdded = true;
            displayModel.frequentDropsList.add(toResponseModel(dailyDrop));
        }

        if (response != null
                && response.mFrequentDropsList != null
                && response.mFrequentDropsList.size() > 0) {
            for (PlaceSuggestion suggestion : response.mFrequentDropsList) {
                // The cap counts the daily drop too and falls back to 3 when the server sends 0.
                // With a daily drop D and suggestions X, Y, Z, the list becomes D, X, Y.
                if (displayModel.frequentDropsList.size() == (response.dropSuggestionCount != 0
                        ? response.dropSuggestionCount : 3)) {
                    break;
                }
                if (!suggestion.isSameLocation(dailyDrop)) {
                    displayModel.frequentDropsList.add(toResponseModel(suggestion));
                }
            }
        }

        // An empty list offers "add address" only when the user has no favourites. With a null
        // response the flag keeps its default.
        if (response != null && (displayModel.frequentDropsList.size() == 0)) {
            displayModel.isAddAdressEnabled = !response.hasFavourites;
        } else if (dailyDrop != null && displayModel.frequentDropsList.size() > 1) {
            // Puts the first server suggestion ahead of the daily drop, so D, X, Y becomes X, D,
            // Y. Clearing the flag lets X get one-tap pricing. A list holding only the daily drop
            // is not swapped, and it gets no availability request.
            Collections.swap(displayModel.frequentDropsList, 0, 1);
            isDailyDropAdded = false;
        }

        // Republishing and requesting availability only on a real change keeps identical reloads
        // from firing repeated availability requests.
        if (hasDisplayChanged(frequentDropsDisplay.getValue(), displayModel)) {
            if (ObjectsUtils.hasElements(displayModel.frequentDropsList) && !isDailyDropAdded) {
                triggerOneTapBooking(displayModel.frequentDropsList.get(0));
            }
            frequentDropsDisplay.setValue(displayModel);
        }
    }

    /**
     * Builds the navigation bundle for the allocation screen. When repository is given, it also
     * stores the booking data and the search params there as a side effect. The category falls
     * back to "book_any" when the answer is missing or has an empty id, which also sets
     * isBookAnyCategory. The fare, add-on cart and selected_category lookups use the answer's own
     * id for the chosen index, not this fallback.
     */
    public Bundle buildAllocationBundle(BaseAllocationRepository repository,
                                        InstrumentItem paymentInstrumentItem,
                                        OneTapBookingParamResponse oneTapBookingParamResponse,
                                        int userSelectedCategoryIndex) {
        String categoryId = "book_any";
        if (oneTapBookingParamResponse != null
                && ObjectsUtils.isNotEmpty(oneTapBookingParamResponse.getCategoryId(userSelectedCategoryIndex))) {
            categoryId = oneTapBookingParamResponse.getCategoryId(userSelectedCategoryIndex);
        }

        Bundle b = new Bundle();
        b.putString("category_type", categoryId);
        b.putString("state", "ALLOCATION");
        b.putString("source", BookingAllocationFragment.ScreenType.DISCOVERY_SCREEN.name());

        if (ObjectsUtils.isNotNull(oneTapBookingParamResponse)
                && ObjectsUtils.isNotEmpty(oneTapBookingParamResponse.getAllocationTitleText())) {
            b.putString("alloc_title_text", oneTapBookingParamResponse.getAllocationTitleText());
        }

        String fare = "";
        // "profile" is always present. Instrument fields are added only when the instrument, its
        // attributes and its id all exist, and display_name falls back to "".
        HashMap<String, String> paymentInsturmentMap = new HashMap<>();

        paymentInsturmentMap.put("profile", profile);
        InstrumentItem instrumentItem = paymentInstrumentItem;
        if (instrumentItem != null && instrumentItem.mInstrument != null
                && instrumentItem.mInstrument.attributes != null
                && instrumentItem.mInstrument.instrumentId != null) {
            paymentInsturmentMap.put("id", instrumentItem.mInstrument.instrumentId);
            paymentInsturmentMap.put("type", instrumentItem.mInstrument.attributes.subType);
            paymentInsturmentMap.put("pkg", instrumentItem.mInstrument.attributes.upiPackageName);
            String displayName = ObjectsUtils.isNotNull(instrumentItem.title) ? instrumentItem.title.toString() : "";
            paymentInsturmentMap.put("display_name", displayName);
        }

        // The drop is the last waypoint, so this throws if the shared waypoints are null or empty.
        LocationData dropLocation = waypointsLiveData.getValue().get(waypointsLiveData.getValue().size() - 1);
        BookingData.Builder builder = new BookingData.Builder();
        // A missing pickup gives an empty pickup place id here, and a missing answer gives a null
        // fareId here but an empty fare_id in buildSearchParams.
        builder.pickupLocation(pickupLocationLiveData.getValue())
                .pickUpPlaceId(ObjectsUtils.isNotNull(pickupLocationLiveData.getValue()) ? pickupLocationLiveData.getValue().getPlaceId() : "")
                .dropLocation(dropLocation)
                .dropLocationWayPoints(waypointsLiveData.getValue())
                .placeId(ObjectsUtils.isNotNull(dropLocation) ? dropLocation.getPlaceId() : "")
                .dropType(getDropType(dropLocation))
                .pickupTime(null)
                .isRideNow(true)
                .fareId(ObjectsUtils.isNotNull(oneTapBookingParamResponse) ? oneTapBookingParamResponse.getFareId() : null)
                .fare(ObjectsUtils.isNotNull(oneTapBookingParamResponse)
                        ? oneTapBookingParamResponse.getFareValue(oneTapBookingParamResponse.getCategoryId(userSelectedCategoryIndex)) : fare)
                .categoryId(categoryId)
                .bookAnyCategoryList(ObjectsUtils.isNotNull(oneTapBookingParamResponse) ? oneTapBookingParamResponse.getBookAnyCategoryList() : null)
                .isBookAnyCategory("book_any".equalsIgnoreCase(
                        categoryId))
                .paymentInstrument(paymentInsturmentMap)
                .adOnCartId(ObjectsUtils.isNotNull(oneTapBookingParamResponse) ? oneTapBookingParamResponse.addOnCartId(
                        oneTapBookingParamResponse.getCategoryId(
                                userSelectedCategoryIndex)) : null)
                .isOneClickDemand(true)
                .zone(buildZone());

        // Without a repository only the bundle is returned, and no booking data is stored
        // anywhere.
        if (repository != null) {
            repository.setBookingData(builder.build());
            repository.setExtraParams(buildSearchParams(oneTapBookingParamResponse, userSelectedCategoryIndex));
        }

        return b;
    }

    /**
     * Reads the configuration currently held by BookingRepository, so it returns null until a
     * configuration has loaded.
     */
    public String getOneClickBookingText() {
        ConfigurationResponse configurationResponse =
                (ConfigurationResponse) BookingRepository.getInstance().getConfigurationLive().getValue();
        return  ObjectsUtils.isNotNull(configurationResponse)
                ? configurationResponse.oneClickBookingText : null;
    }

    public LiveData<LocationData> getPickupLocation() {
        return pickupLocationLiveData;
    }

    /**
     * Returns the same LiveData as getPickupLocation.
     */
    public LiveData<LocationData> getPickupLocationLiveData() {
        return pickupLocationLiveData;
    }

    public MutableLiveData<Boolean> getToggleLiveData() {
        return toggleLiveData;
    }

    /**
     * Sends user_id only once a profile is loaded, and sends lat/lng only when the pickup has
     * coordinates. category_id is always "daily". setFakeLoadingBy is forwarded unchanged, and
     * each call adds a new observer whose results go through onSearchResult.
     */
    public void requestSearch(String query, String tag, boolean setFakeLoadingBy) {
        Map<String, String> extraParams = new HashMap<>();
        // append user_id if available
        UserProfile userProfile = (UserProfile) BookingRepository.getInstance().getStateLive().getValue();
        if(userProfile != null) {
            extraParams.put("user_id", userProfile.getUserId());
        }
        extraParams.put("query", query);
        extraParams.put("tag", tag);
        extraParams.put("category_id", "daily");

        LocationData locationData = pickupLocationLiveData.getValue();
        if (locationData != null && locationData.getLatLng() != null) {
            extraParams.put("lat", String.valueOf(locationData.getLatLng().latitude));
            extraParams.put("lng", String.valueOf(locationData.getLatLng().longitude));
        }
        DebugLogKt.logIfDogfood("launch_time_log", "makeSearchApiCall ,  start request : ");
        searchRepository.search(extraParams, query, tag, "daily", setFakeLoadingBy)
                .observe(this, result -> onSearchResult(result));

    }
}
