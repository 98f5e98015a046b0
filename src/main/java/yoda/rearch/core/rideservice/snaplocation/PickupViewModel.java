/*
 * Drives the pickup-review step: it fetches snap points around a coordinate, tracks which one is
 * selected, resolves addresses in the background and requests zone and pricing data for the chosen
 * pickup. Results reach observers through LiveData: locationLiveData for selections,
 * currentLocationLiveData for resolved addresses, allocationLiveData for zones and pricingLiveData
 * for pricing forwarded from the allocation repository. An address result is published only for
 * the latest query that is still pending, matched through lastQueryId. Pickup, zone and fare
 * changes go into the BookingData owned by the allocation repository, and each such write is
 * skipped when that data is null.
 */
package yoda.rearch.core.rideservice.snaplocation;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.R;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.confirmation.BookingData;
import com.lorvinor.customer.model.confirmation.ZoneData;
import com.lorvinor.customer.search.AddressResolver;
import com.lorvinor.customer.ui.search.SearchLocationType;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import yoda.rearch.core.OlaViewModel;
import yoda.rearch.core.arch.Event;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.BaseAllocationRepository;
import yoda.rearch.core.rideservice.RideServiceViewModel;
import yoda.rearch.core.rideservice.search.RideSearchRepository;
import yoda.rearch.models.PlaceFailureResponse;
import yoda.rearch.models.ZoneResponse;
import yoda.rearch.models.pricing.CategoryFare;
import yoda.rearch.models.pricing.CategoryMap;
import yoda.rearch.models.pricing.Pricing;
import yoda.rearch.models.pricing.PricingResponseData;
import yoda.rearch.models.snaplocation.SnapLocationResponse;
import yoda.rearch.models.snaplocation.SnapLocationResult;
import yoda.utils.ObjectsUtils;
import quanolor.utils.ThreadPools;

public class PickupViewModel extends OlaViewModel {
    /**
     * The pickup chosen now; selectLocation and setLocation replace it, and buildZoneData,
     * refreshPickup and the query listener read it.
     */
    public LocationData location;

    public MutableLiveData<LocationData> selectedLocation;
    /**
     * Holds no value at first and is replaced on every fetchSnapLocations call, so observers must
     * re-read this field after each fetch; until the first fetch, getSnapResults and
     * getTooltipText return null.
     */
    public LiveData<Resource<SnapLocationResponse, HttpsErrorCodes>> snapResultLiveData;

    /**
     * Future of the running address lookup; startAddressQuery and cancelPendingQuery cancel it
     * with interruption, which also stops its result from being published.
     */
    private Future pendingQuery;
    /**
     * -1 means no snap point is chosen; otherwise it holds the numeric id last passed to
     * selectSnapLocation or setSelectedIndex.
     */
    int selectedIndex;
    /**
     * True until the first non-empty snap result list auto-selects its first entry; nothing in
     * this class sets it back.
     */
    boolean firstSnapPending;
    boolean pickupOverride;
    private Bundle arguments;
    private Geocoder geocoder;
    /**
     * Comes from the arguments and is replaced by each requestAllocation; getOriginalLocation
     * hands it out only while originalLocationEnabled is true.
     */
    private LocationData pricingLocation;
    /**
     * Stays "NA" unless booking data exists at construction.
     */
    private String fare;
    public MutableLiveData<Boolean> originalLocationEnabled;
    /**
     * Whether the snap points came back for the current pickup; null until the first result.
     */
    public MutableLiveData<Boolean> snapAvailable = new MutableLiveData<>();
    /**
     * The selected snap point's tooltip is shown unless this is cleared; tooltipShown says whether
     * it is on screen now.
     */
    public boolean showTooltip = true;
    public boolean tooltipShown;

    private final SnapQueryListener queryListener;
    private String pickupAddressSubstitute;
    /**
     * Hash code of the latest AddressResolver, empty before any query; results carrying any other
     * id are dropped.
     */
    private String lastQueryId;
    private final RideSearchRepository searchStatus;
    private RideServiceViewModel rideService;

    private MutableLiveData<Event<LocationData>> currentLocationLiveData;
    private MutableLiveData<Resource<ZoneResponse, PlaceFailureResponse>> allocationLiveData;
    private SnapLocationRepository snapRepository;
    private MutableLiveData<Event<LocationData>> locationLiveData;
    private MutableLiveData<Resource<PricingResponseData, HttpsErrorCodes>> pricingLiveData;
    public BaseAllocationRepository allocationRepository;

    public PickupViewModel(Context context, RideServiceViewModel rideService, Bundle arguments) {
        firstSnapPending = true;
        lastQueryId= "";
        locationLiveData = new MutableLiveData<>();
        selectedLocation = new MutableLiveData<>();
        originalLocationEnabled = new MutableLiveData<>();
        snapRepository = new SnapLocationRepository();
        currentLocationLiveData = new MutableLiveData<>();
        allocationLiveData = new MutableLiveData<>();
        selectedIndex = -1;
        pickupOverride = false;
        this.fare = "NA";
        // LiveData is abstract, so the empty braces create an anonymous subclass that holds no
        // value until fetchSnapLocations replaces it.
        snapResultLiveData = new LiveData<Resource<SnapLocationResponse, HttpsErrorCodes>>() {
        };
        this.rideService = rideService;
        context.getApplicationContext();
        geocoder = new Geocoder(context, Locale.getDefault());
        pickupAddressSubstitute = context.getString(R.string.pickup_address_substitute);
        queryListener = new SnapQueryListener();
        this.searchStatus = rideService.getSearchRepo();

        this.arguments = arguments;
        if (this.arguments != null) {
            // The parcelable under "Pricing location" is unwrapped with Parceler to give the
            // initial pricing location.
            pricingLocation = org.parceler.Parcels.unwrap(this.arguments.getParcelable("Pricing location"));
        }
        // The repository is picked by the "category_type" argument, or by "" without arguments; it
        // must exist before observeAllocation and getBookingData run below.
        this.allocationRepository = rideService.getAllocationRepository(
                ObjectsUtils.isNonNull(this.arguments) ? arguments.getString("category_type") : ""
        );
        observeAllocation();

        if(getBookingData()!=null){
            fare = getBookingData().getFare();
        }

    }

    public MutableLiveData<Resource<ZoneResponse, PlaceFailureResponse>> getAllocationLiveData() {
        return this.allocationLiveData;
    }


    /**
     * False when the pricing data has no entry for the category.
     */
    public boolean isBiddingEnabled(String category, PricingResponseData pricingResponseData) {
        CategoryMap categoryPricing = getCategoryPricing(category, pricingResponseData);
        if (categoryPricing != null) {
            return categoryPricing.isBiddingApplicable();
        }
        return false;
    }

    public void fetchSnapLocations(LatLng latLng, String categoryID) {
        // Latitude and longitude joined by a comma, e.g. 12.97 and 77.59 give "12.97,77.59".
        String latLongKey = latLng.latitude + "," + latLng.longitude;
        HashMap<String, String> options = new HashMap<>();
        options
                .put("latlng", latLongKey);
        options.put("source_screen", "pickup_review");
        options.put("category_id", categoryID);
        snapResultLiveData = snapRepository.fetchSnapLocation(options);
    }

    /**
     * Sends the pickup and the optional user coordinates to fetchZone and publishes the zone
     * result to allocationLiveData; a null place id goes out as the text "null", and each call
     * adds another observation.
     */
    void fetchPricing(LocationData locationData, LatLng userLatLng){
        Map<String, String> locationData1 = new HashMap<>();
        if(userLatLng!=null) {
            locationData1.put("user_lat", String.valueOf(userLatLng.latitude));
            locationData1.put("user_lng", String.valueOf(userLatLng.longitude));
        }
        locationData1.put("lat", String.valueOf(locationData.getLatLng().latitude));
        locationData1.put("lng", String.valueOf(locationData.getLatLng().longitude));
        locationData1.put("search_type", String.valueOf(locationData.type));
        locationData1.put("place_id", String.valueOf(locationData.getPlaceId()));
        locationData1.put("type", "pickup");
        searchStatus.fetchZone(locationData1)
                .observe(PickupViewModel.this, r -> {
                    publishAllocation(r);
                });
    }


    private void publishPricing(Resource<PricingResponseData, HttpsErrorCodes> pricingResponse) {
        // Null results are dropped instead of being pushed to observers.
        if (pricingResponse != null) {
            getPricingLiveData().setValue(pricingResponse);
        }
    }

    private void publishAllocation(Resource<ZoneResponse, PlaceFailureResponse> mZoneResponse) {
        allocationLiveData.setValue(mZoneResponse);
    }

    /**
     * The id must be numeric or parseInt throws; the index is stored even when no switch follows.
     * The pickup changes only when the location shown now is a snapped one and a snap result has
     * this id.
     */
    void selectSnapLocation(String id) {
        selectedIndex = Integer.parseInt(id);
        Event<LocationData> oldValue = locationLiveData.getValue();
        if (oldValue != null) {
            LocationData oldLocation = oldValue.peekContent();
            if (oldLocation != null && oldLocation.isSnappedLocation) {
                LocationData loc = findSnapLocation(id);
                if (loc != null) {
                    selectLocation(loc);
                }

            }
        }
    }

    /**
     * Publishes AddressResolver results and drops stale ones. Inside onLocationResult, location is
     * the parameter, and the view model's field is reached as PickupViewModel.this.location.
     */
    private class SnapQueryListener implements AddressResolver.LocationResultListener {

        @Override
        public void onLocationResult(String queryId, LocationData location) {
            // The id must match and its future must still be live, so a cancelled or superseded
            // lookup is ignored.
            if (lastQueryId.equals(queryId) && pendingQuery != null && !pendingQuery.isCancelled()) {
                if (PickupViewModel.this.location != null) {
                    // A current-location pickup keeps its CURRENT type. A snapped pickup is
                    // rebuilt from the resolved coordinates and display address, but it keeps its
                    // own label and type, with an empty snap type.
                    if (SearchLocationType.CURRENT.equals(PickupViewModel.this.location.type)) {
                        location.type = SearchLocationType.CURRENT;
                    } else if (PickupViewModel.this.location.isSnappedLocation) {
                        location = createLocationData(
                                location.mLatLng,
                                PickupViewModel.this.location.addressLabel,
                                location.getDisplayAddress(),
                                ""
                        );
                        location.type = PickupViewModel.this.location.type;
                    }
                }
                currentLocationLiveData.setValue(new Event(location));
            }
        }
    }

    MutableLiveData<Event<LocationData>> getSnapLocationLiveData() {
        return currentLocationLiveData;
    }


    void startAddressQuery(LatLng latLng) {
        // The listener is passed only weakly; the queryListener field keeps it reachable for the
        // view model's lifetime.
        AddressResolver resolver = new AddressResolver(
                geocoder,
                latLng,
                pickupAddressSubstitute,
                new WeakReference(queryListener)
        );
        // Cancelling first keeps at most one lookup pending, and the new id below invalidates any
        // result still in flight.
        if (pendingQuery != null) {
            pendingQuery.cancel(true);
        }
        pendingQuery = ThreadPools.INSTANCE.postAndGet("queryAddress", resolver);
        // The id is the resolver's hash code, which onLocationResult compares with the queryId it
        // receives.
        lastQueryId = String.valueOf(resolver.hashCode());
    }

    public void observeAllocation() {
        // Forwards each pricing result to publishPricing; stopObserving removes this observer.
        allocationRepository.getPricingResult().observe(this, pricingResponse -> publishPricing(pricingResponse));
    }

    public void restoreOriginalLocation(){
        if(getBookingData()!=null){
            getBookingData().setOriginalLocation(getOriginalLocation());
        }
    }

    void selectLocation(LocationData loc) {
        if (loc != null) {
            LatLng nextLatLng = loc.mLatLng;

            // A lookup starts only when the location has no address; the selection is published at
            // once either way.
            if (ObjectsUtils.isEmpty(loc.getAddress())) {
                startAddressQuery(nextLatLng);
            }
            location = loc;
            locationLiveData.setValue(new Event(loc));

        }
    }

    public void setLocation(LocationData loc) {
        location = loc;
    }

    public void setSelectedIndex(int i) {
        selectedIndex = i;
    }

    public MutableLiveData<Event<LocationData>> getCurrentLocationLiveData() {
        return currentLocationLiveData;
    }

    /**
     * Writes the chosen pickup and its zone into the booking data.
     */
    public void saveSnapSelection() {
        refreshPickup();
        updateZoneData();
    }

    /**
     * No snap point is chosen afterwards.
     */
    public void clearSnapSelection() {
        selectedIndex = -1;
    }

    public void setTooltipShown(boolean shown) {
        tooltipShown = shown;
    }

    /**
     * The category of the booking under review, "" without booking data.
     */
    public String getFareCategory() {
        return getBookingData() != null ? getBookingData().getCategoryId() : "";
    }

    public void setPickupOverride(boolean b) {
        pickupOverride = b;
    }

    public void updateZoneData() {
        if(getBookingData()!=null) {
            getBookingData().setZoneData(buildZoneData());
        }
    }

    /**
     * With no location the builder stays empty; zonal is true only for ZONE_POINT pickups.
     */
    private ZoneData buildZoneData() {
        ZoneData.Builder builder = new ZoneData.Builder();
        if (location != null) {
            builder.zoneId(location.zoneId);
            builder.selectedZonePointId(location.zonePointId);
            builder.selectedIndex(location.zonePointIndex);
            builder.zonal(SearchLocationType.ZONE_POINT.equals(location.type));
            builder.softAllocationAutoEnabled(location.isSoftAllocationAutoEnabled);
            builder.manualPickupType(location.manualPickupType);
        }
        return builder.build();
    }

    public void onSnapLocationsReceived(List<SnapLocationResult> results) {
        // Only the first non-empty list auto-selects its first entry, which uses its address as
        // both label and address; later lists and empty ones change nothing here.
        if (ObjectsUtils.isNotEmptyList(results) && firstSnapPending) {
            firstSnapPending = false;
            selectLocation(
                    createLocationData(
                            new LatLng(results.get(0).getLat(), results.get(0).getLng()),
                            results.get(0).getAddress(),
                            results.get(0).getAddress(),
                            results.get(0).getSnapType()));
        }
    }

    public void stopObserving() {
        // Observers are removed first and then the value is cleared, so an observer added later
        // gets no stale pricing result.
        allocationRepository.getPricingResult().removeObservers(this);
        allocationRepository.getPricingResult().setValue(null);
    }

    public void updateFare(String id, String fare) {
        if(getBookingData()!=null) {
            // A null fare text is stored as "".
            getBookingData().updateFareText(fare == null ? "" : fare);
            getBookingData().updateFareId(id);
        }
    }

    public void refreshPickup() {
        if(getBookingData()!=null) {
            getBookingData().updatePickup(location);
        }
    }

    public void requestAllocation(LocationData data) {
        // getOriginalLocation is read before pricingLocation is replaced, so the original location
        // sent is the previous pricing location; payment modes come from the ride service's
        // current value.
        allocationRepository.requestPricing(getCurrentLocation(), data, (Map<String, String>) rideService.getPreferredPaymentModesLive().getValue(), getOriginalLocation());
        pricingLocation = data;
    }

    void cancelPendingQuery() {
        if (pendingQuery != null) {
            pendingQuery.cancel(true);
        }
    }

    public void clearFare() {
        if(getBookingData()!=null) {
            getBookingData().updateFareText("");
            getBookingData().updateFareId(null);
        }
    }




    /**
     * The label becomes null when addressLabel is empty and the pickup type is parsed from
     * snapType; the other constructor arguments are fixed.
     */
    LocationData createLocationData(LatLng latLng, String addressLabel, String address, String snapType) {
        return new LocationData(
                address,
                latLng,
                "",
                false,
                SnapLocationHelper.parsePickupType(snapType),
                ObjectsUtils.isNotEmpty(addressLabel) ? addressLabel : null, true);
    }

    private Location getCurrentLocation(){
        Location location = rideService.getDeviceLocation().getValue();
        return location;
    }

    private LocationData getOriginalLocation(){
        // A null flag counts as false, so no original location is sent until the flag is set true.
        return originalLocationEnabled.getValue() !=null && originalLocationEnabled.getValue()?pricingLocation:null;
    }

    /**
     * Ids are compared as strings with each result's id. The loop does not stop at a match, so
     * with duplicate ids the last one wins, and null comes back when there are no results or no
     * match.
     */
    LocationData findSnapLocation(String id) {
        List<SnapLocationResult> results = getSnapResults();
        if (ObjectsUtils.isNotEmptyList(results)) {
            LocationData location = null;
            for (SnapLocationResult result : results) {
                if (id.equals(String.valueOf(result.getId()))) {
                    location = createLocationData(
                            new LatLng(result.getLat(), result.getLng()),
                            result.getAddress(),
                            result.getAddress(),
                            result.getSnapType());
                }

            }
            return location;
        }
        return null;
    }

    private List<SnapLocationResult> getSnapResults() {
        Resource<SnapLocationResponse, HttpsErrorCodes> snapLocations = snapResultLiveData.getValue();
        // Null when no snap response or no data has arrived yet.
        if (ObjectsUtils.isNonNull(snapLocations) && ObjectsUtils.isNonNull(snapLocations.getData())) {
            return snapLocations.getData().getResults();
        }
        return null;
    }

    public Bundle getArguments() {
        return this.arguments;
    }

    public BookingData getBookingData() {
        return allocationRepository.getBookingData();
    }


    /**
     * Null unless both the category map and an entry for the category exist.
     */
    public CategoryMap getCategoryPricing(String category, PricingResponseData pricingResponseData) {
        if (pricingResponseData != null && pricingResponseData.getCategoryMap()!=null) {
            HashMap<String, CategoryMap> categoryPricing = pricingResponseData.getCategoryMap();
            if (categoryPricing != null && categoryPricing.get(category) != null) {
                return categoryPricing.get(category);
            }
        }
        return null;
    }

    private String getCategoryKey(String categoryId) {
        // Matches "share" ignoring case, so "Share" maps to "seat1" and any other id to "default".
        boolean isShare = categoryId.equalsIgnoreCase("share");
        return isShare ? "seat1" : "default";
    }

    public String getFareId(PricingResponseData pricingResponseData) {
        if (pricingResponseData != null) {
            return pricingResponseData.getFareId();
        }
        return null;
    }

    public Pricing getPricing(String category, PricingResponseData pricingResponseData) {
        return getCategoryPricing(category, pricingResponseData)!=null?getCategoryPricing(category, pricingResponseData).getPricing():null;
    }

    /**
     * The fare entry is read under getCategoryKey, e.g. category "share" reads the "seat1" fare
     * and any other category reads "default".
     */
    public CategoryFare getFareDetail(String category, PricingResponseData pricingResponseData) {
        Pricing pricing = getPricing(category, pricingResponseData);
        if (pricing != null) {
            HashMap<String, CategoryFare> fare = pricing.getFare();
            if (fare != null && fare.get(getCategoryKey(category)) != null) {
                return fare.get(getCategoryKey(category));
            }
        }
        return null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getFare2(){
        return fare;
    }

    public String getTooltipText() {
        Resource<SnapLocationResponse, HttpsErrorCodes> snapLocations = snapResultLiveData.getValue();
        // Null until snap data has arrived.
        return ObjectsUtils.isNonNull(snapLocations) && ObjectsUtils.isNonNull(snapLocations.getData()) ? snapLocations.getData().getTooltipLabel() : null;
    }

    public MutableLiveData<Resource<PricingResponseData, HttpsErrorCodes>> getPricingLiveData(){
        // Created lazily on first use, so publishPricing and the observers share one instance.
        if(pricingLiveData==null){
            pricingLiveData = new MutableLiveData<>();
        }
        return pricingLiveData;
    }


}
