/*
 * Serves ride-search results, pickup zones, waypoint routes and the last drop location to callers
 * as LiveData Resources. search() adds bar_type to the params and picks one of two paths, both
 * ending in searchOrCache. searchOrCache may reuse lastResponse, or else runs startNetworkSearch
 * through executeWhenAuthRefreshes with a SearchResultCallback. That callback and the failure
 * paths write back into package-visible fields and the CacheManager, so the cache keys built there
 * and here must stay in step. Zone state comes from fetchZone or setServiceConfig and is read by
 * isInZone, while the last drop is kept as JSON in default SharedPreferences.
 */
package yoda.rearch.core.rideservice.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.m4b.maps.model.LatLng;
import com.google.gson.Gson;
import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.GenericResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.OrigParamsTrackable;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.SearchResultResponse;
import com.lorvinor.customer.utils.GeoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import retrofit2.HttpException;

import yoda.auth.AuthValidityFilterService;
import yoda.editpickup.model.BookingUpdateRequest;
import yoda.editpickup.model.UpdateBookingAckResponse;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.api.LocationService;
import yoda.rearch.core.rideservice.search.model.SearchPlaceEntry;
import yoda.rearch.models.ZoneConfig;
import yoda.rearch.models.ZoneResponse;
import yoda.rearch.models.PlaceFailureResponse;
import yoda.rearch.models.snaplocation.SnapLocationResult;
import yoda.utils.MainThread;
import yoda.utils.ObjectsUtils;
import yoda.waypoints.model.DirectionsData;
import yoda.waypoints.model.WayPointsDetails;
import yoda.waypoints.model.WayPointsRoute;

import quanolor.utils.ThreadPools;

public class RideSearchRepository {
    private final LocationService api;
    final CacheManager cache;
    private final ZoneIdStore tracker;
    private List<SnapLocationResult> snapLocations;
    private ZoneResponse zoneResponse;
    private LocationData location;
    /**
     * Params of the last network search, set by startNetworkSearch and compared by paramsChanged.
     * search() nulls it for non-fresh calls, and search and waypoint-route failures null it too,
     * which makes the next searchOrCache go to the network.
     */
    Map<String, String> lastParams;
    /**
     * Bar type and body of the last untagged SUCCESS search, written by SearchResultCallback;
     * searchOrCache serves lastResponse again only when lastBarType matches the new bar type
     * ignoring case.
     */
    String lastBarType;
    SearchResultResponse lastResponse;
    /**
     * Keys that paramsChanged compares value by value; any other key counts only through the
     * overall map size.
     */
    private List<String> requiredParams = Arrays.asList("lat", "lng", "query", "tag");

    /**
     * Private and only ever set to true, so the API-start event and searchStartTime are recorded
     * for the first network search of this instance alone.
     */
    private boolean searchStarted = false;
    /**
     * Set by SearchResultCallback once a latency has been reported; nothing here clears it, so at
     * most one latency is reported, measured from searchStartTime.
     */
    boolean searchReported = false;
    long searchStartTime = 0;
    /**
     * The zone request still in flight, if any; fetchZone cancels it before issuing a new one, and
     * both of its callbacks null it when done.
     */
    private NetworkRequest<ZoneResponse, PlaceFailureResponse> pendingZoneCall;

    public RideSearchRepository(final LocationService api, final CacheManager cache,
                                final ZoneIdStore tracker) {
        this.api = api;
        this.cache = cache;
        this.tracker = tracker;
    }

    // Returns true if two points are closer than 500 (distance units of GeoUtils). Otherwise false.
    private boolean isWithinDistance(final LatLng currentLatlng, final LatLng lastLatlng) {
        // A null point on either side counts as not near. Example: points 499.9 apart give true,
        // points exactly 500.0 apart give false.
        return (lastLatlng != null && currentLatlng != null
                && GeoUtils.distance(currentLatlng, lastLatlng) < 500.0);
    }

    // Returns true if the given timestamp is less than an hour old.
    private boolean isFresh(final long ts) {
        // Example: a stamp 3,599,999 ms old is fresh and one 3,600,000 ms old is not; a stamp in
        // the future gives a negative age and counts as fresh.
        return System.currentTimeMillis() - ts < 3600000L;
    }

    // Computes true if previous search history contains what we searched recently.
    private boolean isCachedResultValid(
            final Map<String, String> requestParams, final SearchResultResponse cachedSearchResult) {
        // Valid only when the cached result is under an hour old and both searches carry lat and
        // lng lying within 500 of each other. A missing or empty coordinate on either side yields
        // a null point and so false. Double.parseDouble throws NumberFormatException on
        // non-numeric text.
        if (requestParams == null || cachedSearchResult == null)
            return false;

        Map<String, String> previousSearchParams = cachedSearchResult.origRequestParams;
        String currentLat = requestParams.get("lat");
        String currentLng = requestParams.get("lng");
        String oldLat = previousSearchParams.get("lat");
        String oldLng = previousSearchParams.get("lng");
        LatLng currentLatlng = ObjectsUtils.isNotEmpty(currentLat)
                && ObjectsUtils.isNotEmpty(currentLng)
                ? new LatLng(Double.parseDouble(currentLat), Double.parseDouble(currentLng))
                : null;
        LatLng lastLatlng =
                ObjectsUtils.isNotEmpty(oldLat) && ObjectsUtils.isNotEmpty(oldLng)
                        ? new LatLng(Double.parseDouble(oldLat), Double.parseDouble(oldLng))
                        : null;

        return isFresh(cachedSearchResult.getOrigTimeStamp())
                && isWithinDistance(currentLatlng, lastLatlng);
    }

    /**
     * Returns true when there is no previous search or the param count differs. Otherwise only
     * lat, lng, query and tag are compared, and only where both maps hold the key. Example:
     * {lat=1, lng=2, query=a} against {lat=1, lng=2, query=b} counts as changed; the same maps
     * differing only in bar_type do not.
     */
    private boolean paramsChanged(final Map<String, String> params) {
        if (lastParams == null || params.size() != lastParams.size()) return true;
        // Important params that identify a unique request
        for (String key : requiredParams) {
            if (lastParams.containsKey(key)
                    && params.containsKey(key)
                    && !TextUtils.equals(lastParams.get(key), params.get(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the "search" thread pool from searchWithCacheFallback, so the cache read stays off
     * the main thread. The decision then moves to the main thread because onCachedResult uses
     * LiveData.setValue. An exception from the read is logged and swallowed, and the LiveData
     * keeps its loading value.
     */
    private void searchFromCache(
            final String barType,
            final String query,
            final Map<String, String> params,
            final MutableLiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchResponse,
            final String tag) {
        try {
            // Key is the drop or pick prefix plus "_" and the query: bar type "Drop" with query
            // "air" gives drop_key_search_cache_air. It must match the key SearchResultCallback
            // writes.
            String cacheKey =
                    barType.equalsIgnoreCase("drop")
                            ? "drop_key_search_cache"
                            : "pick_key_search_cache";
            cacheKey = buildCacheKey(cacheKey, query);
            final OrigParamsTrackable cachedResult =
                    cache.readFromCache(cacheKey, SearchResultResponse.class, params);
            MainThread.runOnMainThread(
                    () -> onCachedResult(cachedResult, params, searchResponse, tag, barType, query));
        } catch (Exception e) {
            OLog.logException(e, e.getMessage());
        }
    }

    /**
     * Sends the last known location as lat and lng when there is one; with none, the request still
     * goes out with an empty map. Returns Unit.INSTANCE because fetchPickupSuggestions hands it to
     * executeWhenAuthRefreshes as a callback.
     */
    private Unit fetchNoGpsSuggestions() {
        android.location.Location loc = new yoda.rearch.core.location.LastLocationStore(OlaApp.appContext).getLastLocation();
        Map<String, String> mApiCallParams = new HashMap<>();
        OLog.log(" no gps suggestions call api with location--" + loc);
        if (loc != null) {
            mApiCallParams.put("lat", String.valueOf(loc.getLatitude()));
            mApiCallParams.put("lng", String.valueOf(loc.getLongitude()));
        }

        api.getPickupSuggestions(mApiCallParams).enqueue("v3/location/pickup_suggestions", new NoGpsSuggestionsCallback(this));

        return Unit.INSTANCE;
    }

    /**
     * Background counterpart used by searchCacheFirst, hence postValue rather than setValue. A
     * cached pick result needs only isValid(params), while a drop result must also be under an
     * hour old and within 500 of the current point. A cache miss posts nothing, since
     * searchCacheFirst fetches from the network either way.
     */
    private void loadCachedSearch(
            final String barType,
            final String query,
            final Map<String, String> params,
            final MutableLiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchResponse) {
        String cacheKey =
                barType.equalsIgnoreCase("drop")
                        ? "drop_key_search_cache"
                        : "pick_key_search_cache";
        cacheKey = buildCacheKey(cacheKey, query);
        final OrigParamsTrackable cachedResult =
                cache.readFromCache(cacheKey, SearchResultResponse.class, params);
        // Check if previously saved data with close location.
        if (cachedResult != null
                && cachedResult.isValid(params)
                && isCacheUsable(params, barType, cachedResult))
            searchResponse.postValue(Resource.cached((SearchResultResponse) cachedResult));
    }

    /**
     * Sets lastParams before enqueueing, so a repeat with the same params can be answered from
     * lastResponse; the SearchResultCallback it creates clears lastParams again on failure.
     * Returns Unit.INSTANCE for use as the executeWhenAuthRefreshes callback.
     */
    private Unit startNetworkSearch(
            final Map<String, String> params,
            final MutableLiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchResponse,
            final String tag,
            final String barType,
            final String query) {
        lastParams = params;
        if (!searchStarted) {
            yoda.rearch.core.location.LocationApiTracker.INSTANCE.onApiStarted("v3/location/new_search");
            searchStarted = true;
            searchStartTime = System.currentTimeMillis();
        }
        api.newSearch(params).enqueue("search",
                new SearchResultCallback(this, "v3/location/new_search", searchResponse, tag, barType, params, query));
        return Unit.INSTANCE;
    }

    /**
     * Only drop results are checked for age and distance, and any pickup result passes, so callers
     * must test isValid themselves where it matters.
     */
    private boolean isCacheUsable(Map<String, String> params, String barType, OrigParamsTrackable cacheObject) {
        if ("drop".equalsIgnoreCase(barType)) {
            return isCachedResultValid(params, ((SearchResultResponse) cacheObject));
        }
        return true;
    }

    /**
     * Runs on the main thread. Unlike loadCachedSearch, it applies the age and distance test to
     * pick and drop results alike. On a miss, the network path's values are forwarded into the
     * caller's LiveData through observeForever.
     */
    private Unit onCachedResult(OrigParamsTrackable cachedResult, final Map<String, String> params,
                                MutableLiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchResponse,
                                String tag, String barType, String query) {
        if (cachedResult != null && cachedResult.isValid(params)
                && isCachedResultValid(params, ((SearchResultResponse) cachedResult))) {
            // If there's a usable cache notify client immediately.
            searchResponse.setValue(Resource.cached(((SearchResultResponse) cachedResult)));
        } else {
            // If there's no cache, validate with server and notify client
            searchOrCache(params, tag, barType, query).observeForever(searchResponse::setValue);
        }
        return Unit.INSTANCE;
    }

    /**
     * Gives a bare ZoneConfig the ZoneResponse shape that isInZone and getZoneResponse read, so a
     * zone set locally and one from fetchZone are handled alike.
     */
    private static ZoneResponse wrapServiceConfig(final ZoneConfig serviceConfig) {
        return new ZoneResponse(serviceConfig, false, null);
    }

    /**
     * Path for fresh calls. It emits loading first. An untagged search tries the cache on a worker
     * thread and falls back to searchOrCache only on a miss, while a tagged search skips the cache
     * and goes straight to searchOrCache.
     */
    private LiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchWithCacheFallback(
            final Map<String, String> params,
            final String tag,
            final String barType,
            final String query) {
        final MutableLiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchResponse =
                new MutableLiveData<>();
        searchResponse.setValue(Resource.loading());
        if (TextUtils.isEmpty(tag)) {
            ThreadPools.INSTANCE.post("search", () -> searchFromCache(barType, query, params, searchResponse, tag));
        } else {
            searchOrCache(params, tag, barType, query).observeForever(searchResponse::setValue);
        }
        return searchResponse;
    }

    /**
     * Key is "key_last_drop_" plus the tag, matching persistLastDrop. A missing entry reads as an
     * empty string, which Gson turns into null, and resolveLastDrop handles that null.
     */
    private SearchPlaceEntry readLastDrop(final Context context, final String requestTag) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String jsonString =
                pref.getString(buildCacheKey("key_last_drop", requestTag), "");
        SearchPlaceEntry lastDrop = gson.fromJson(jsonString, SearchPlaceEntry.class);
        return lastDrop;
    }

    /**
     * Path for non-fresh calls. It emits loading, posts any usable cached result from a worker
     * thread for an untagged search, and always runs searchOrCache too. Because search() has just
     * nulled lastParams, searchOrCache fetches from the network, so observers may receive both a
     * cached value and the network result.
     */
    private LiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchCacheFirst(
            Map<String, String> params, String tag, String barType, String query) {
        final MutableLiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchResponse =
                new MutableLiveData<>();
        searchResponse.setValue(Resource.loading());
        if (TextUtils.isEmpty(tag)) {
            ThreadPools.INSTANCE.post("search", () -> loadCachedSearch(barType, query, params, searchResponse));
        }
        searchOrCache(params, tag, barType, query).observeForever(searchResponse::setValue);
        return searchResponse;
    }

    /**
     * Joins the two parts with an underscore: ("key_last_drop", "home") gives key_last_drop_home,
     * and a null query is written as "null".
     */
    String buildCacheKey(String requestTag, String query) {
        String tag = requestTag + "_" + query;
        return tag;
    }

    /**
     * Reuses lastResponse, wrapped as a success, only when three things hold: paramsChanged finds
     * no change, the bar type equals lastBarType ignoring case, and the cache is usable for that
     * bar type. Every other case goes to the network.
     */
    private LiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchOrCache(
            Map<String, String> params, String tag, String barType, String query) {
        final MutableLiveData<Resource<SearchResultResponse, HttpsErrorCodes>> searchResponse =
                new MutableLiveData<>();
        if (paramsChanged(params)) {
            fetchFromNetwork(searchResponse, params, tag, barType, query);
        } else {
            if (lastResponse != null && lastBarType != null && lastBarType.equalsIgnoreCase(barType)
                    && isCacheUsable(params, barType, this.lastResponse)) {
                searchResponse.setValue(Resource.success(lastResponse));
            } else {
                fetchFromNetwork(searchResponse, params, tag, barType, query);
            }
        }
        return searchResponse;
    }

    /**
     * The search is not enqueued directly; it is handed to executeWhenAuthRefreshes under the
     * new_search endpoint name, which then runs startNetworkSearch.
     */
    private void fetchFromNetwork(MutableLiveData<Resource<SearchResultResponse,
            HttpsErrorCodes>> searchResponse, Map<String, String> params, String tag, String barType, String query) {
        AuthValidityFilterService.Companion.getInstance().executeWhenAuthRefreshes("v3/location/new_search",
                () -> startNetworkSearch(params, searchResponse, tag, barType, query));
    }

    public List<SnapLocationResult> getSnapLocations() {
        return snapLocations;
    }

    public LocationData getLocation() {
        return location;
    }

    /**
     * Reads the stored entry for this tag and returns its place only if resolveLastDrop accepts it
     * for the given location.
     */
    public PlaceSuggestion getLastDrop(Context context, LocationData location, String requestTag) {
        SearchPlaceEntry dropEntry = readLastDrop(context, requestTag);
        return resolveLastDrop(dropEntry, location);
    }

    /**
     * The source carries only the origin coordinates. Waypoints keep their order, but a null
     * entry, an entry without a LatLng, or one with either coordinate exactly 0 is dropped. A null
     * or empty list sends a route with the source alone.
     */
    public MutableLiveData<Resource<DirectionsData, HttpsErrorCodes>> fetchWayPointsRoute(
            final LocationData src, final ArrayList<LocationData> listWayPoints) {
        MutableLiveData<Resource<DirectionsData, HttpsErrorCodes>> wayPointsRouteData =
                new MutableLiveData<>();
        WayPointsDetails source =
                new WayPointsDetails(
                        null,
                        src.getLatLng().a,
                        src.getLatLng().b,
                        null,
                        null,
                        null,
                        null,
                        null,
                        0,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
        List<WayPointsDetails> listFilteredWayPoints = new ArrayList<>();
        if (listWayPoints != null && listWayPoints.size() > 0) {
            for (LocationData pointObj : listWayPoints)
                if (pointObj != null
                        && pointObj.getLatLng() != null
                        && pointObj.getLatLng().b != 0
                        && pointObj.getLatLng().a != 0)
                    listFilteredWayPoints.add(
                            new WayPointsDetails(
                                    null,
                                    pointObj.getLatLng().a,
                                    pointObj.getLatLng().b,
                                    pointObj.getPlaceId(),
                                    null,
                                    null,
                                    null,
                                    null,
                                    0,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null));
        }
        WayPointsRoute wayPointsRoute = new WayPointsRoute(source, listFilteredWayPoints);
        api.getWaypointDirections(wayPointsRoute)
                .enqueue(
                        "WAY_POINTS_ROUTE",
                        new ResponseCallback<DirectionsData, HttpsErrorCodes>() {
                            @Override
                            public void onFailure(Throwable error, HttpsErrorCodes failureResponse) {
                                // Clears lastParams, so the next search goes to the network even
                                // when its params are unchanged.
                                lastParams = null;
                                wayPointsRouteData.setValue(Resource.failure(failureResponse));
                            }

                            @Override
                            public void onSuccess(DirectionsData response) {
                                wayPointsRouteData.setValue(Resource.success(response));
                            }
                        });
        return wayPointsRouteData;
    }

    /**
     * Cancels any unfinished zone request first, so only the latest params can produce a zone
     * result.
     */
    public LiveData<Resource<ZoneResponse, PlaceFailureResponse>> fetchZone(final Map<String, String> params) {
        final MutableLiveData<Resource<ZoneResponse, PlaceFailureResponse>> zoneResource =
                new MutableLiveData<>();

        // fire zone call, but before that check if a previous call is pending,
        // if yes, cancel that, make sure there is only one pick up zone call.
        if (pendingZoneCall != null && !pendingZoneCall.isCanceled()) {
            pendingZoneCall.cancel();
        }

        pendingZoneCall = api.searchPlaces(params);
        pendingZoneCall.enqueue("zone",
                new ResponseCallback<ZoneResponse, PlaceFailureResponse>() {
                    @Override
                    public void onFailure(Throwable error, PlaceFailureResponse failureResponse) {
                        // An HTTP error that has a body keeps that body and records its status
                        // code. Any other failure, including an HTTP error without a body, is
                        // replaced with a new PlaceFailureResponse marked 408.
                        if (error instanceof HttpException && failureResponse != null) {
                            failureResponse.httpStatusCode = ((HttpException) error).code();
                        } else {
                            failureResponse = new PlaceFailureResponse(null, false);
                            failureResponse.httpStatusCode = 408;
                        }
                        zoneResource.setValue(Resource.failure(failureResponse));
                        pendingZoneCall = null;
                    }

                    @Override
                    public void onSuccess(ZoneResponse response) {
                        // A response without a zone is reported as a failure with code 200,
                        // carrying the screen config and new-pickup-UI flag; only a response with
                        // a zone is stored for isInZone.
                        if (response.getZone() == null) {
                            PlaceFailureResponse res =
                                    new PlaceFailureResponse(
                                            response.getScreenConfig(), response.getNewPickupUiEnabled());
                            res.httpStatusCode = 200;
                            zoneResource.setValue(Resource.failure(res));
                        } else {
                            setZoneResponse(response);
                            zoneResource.setValue(Resource.success(response));
                        }
                        pendingZoneCall = null;
                    }
                });
        return zoneResource;
    }

    /**
     * False whenever no zone is stored or the location or its point is missing; otherwise the
     * point-in-zone test is left to ZoneUtils.
     */
    public boolean isInZone(final LocationData mLocation) {
        boolean inZone = false;
        if (zoneResponse != null
                && zoneResponse.getZone() != null
                && mLocation != null
                && mLocation.mLatLng != null)
            inZone = ZoneUtils.isInsideZone(mLocation.mLatLng, zoneResponse.getZone());
        return inZone;
    }

    public void trackEvent(final String eventName) {
        tracker.addZoneId(eventName);
    }

    public void saveLastDrop(
            final Context context,
            final PlaceSuggestion dropLocation,
            final LatLng pickupLatLng,
            final String requestTag) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        persistLastDrop(pref, dropLocation, pickupLatLng, requestTag);
    }

    /**
     * Replaces whatever fetchZone stored, so isInZone then tests against this config.
     */
    public void setServiceConfig(ZoneConfig serviceConfig) {
        this.zoneResponse = wrapServiceConfig(serviceConfig);
    }

    /**
     * The category screen's name for setServiceConfig: the zone chosen for the pickup.
     */
    public void setZoneConfig(ZoneConfig zoneConfig) {
        setServiceConfig(zoneConfig);
    }

    public void setZoneResponse(ZoneResponse zoneResponse) {
        this.zoneResponse = zoneResponse;
    }

    public void setSnapLocations(final List<SnapLocationResult> lavaLocations) {
        this.snapLocations = lavaLocations;
    }

    public void setLocation(final LocationData location) {
        this.location = location;
    }

    /**
     * An empty display config counts as app_behaviour, and the value is matched in lowercase.
     * do_not_show gives false and always_show gives true. app_behaviour or any unknown value shows
     * points only when there are at least two: one pickup point gives false, two give true.
     */
    public boolean shouldShowPickupPoints(ZoneConfig zoneConfigObject) {
        String pickupPointConfigType =
                ObjectsUtils.isEmpty(zoneConfigObject.getDisplayConfig())
                        ? "app_behaviour"
                        : zoneConfigObject.getDisplayConfig();
        switch (pickupPointConfigType.toLowerCase()) {
            case "do_not_show":
                return false;
            case "app_behaviour":
            default:
                return ObjectsUtils.isNotEmptyList(zoneConfigObject.getPickupPoints())
                        && zoneConfigObject.getPickupPoints().size() > 1;
            case "always_show":
                return true;
        }
    }

    public LiveData<Resource<UpdateBookingAckResponse, GenericResponse>> acknowledgeBookingUpdate(final BookingUpdateRequest request) {
        final MutableLiveData<Resource<UpdateBookingAckResponse, GenericResponse>> serverResponse = new MutableLiveData<>();

        api.updateBookingAck(request).enqueue("v3/booking/update_booking_ack", new ResponseCallback<UpdateBookingAckResponse, GenericResponse>() {
            @Override
            public void onFailure(Throwable error, GenericResponse failureResponse) {
                serverResponse.setValue(Resource.failure(failureResponse));

            }

            @Override
            public void onSuccess(UpdateBookingAckResponse successResponse) {
                serverResponse.setValue(Resource.success(successResponse));
            }
        });
        return serverResponse;
    }

    /**
     * Does nothing unless both the drop and the pickup point are given. The entry stores the
     * current time, which resolveLastDrop later tests with isFresh, and apply() writes the
     * preference asynchronously.
     */
    public void persistLastDrop(SharedPreferences pref, final PlaceSuggestion dropLocation, LatLng pickupLatLng, String dropFlow) {
        if (dropLocation == null || pickupLatLng == null) {
            return;
        }
        final SharedPreferences.Editor editor = pref.edit();
        final Gson gson = new Gson();
        final SearchPlaceEntry entry =
                new SearchPlaceEntry(dropLocation, pickupLatLng, System.currentTimeMillis());
        String jsonString = gson.toJson(entry);
        editor.putString(buildCacheKey("key_last_drop", dropFlow), jsonString);
        editor.apply();
    }

    public ZoneResponse getZoneResponse() {
        return zoneResponse;
    }

    /**
     * Rejects a missing entry or one an hour old or older. With a known current point, the entry
     * is returned only if its saved pickup point lies within 500 of that point. With no current
     * point, a fresh entry is returned whatever its distance.
     */
    public PlaceSuggestion resolveLastDrop(final SearchPlaceEntry entry, final LocationData location) {
        if (entry == null || !isFresh(entry.getTimestamp())) {
            return null;
        }
        if (location != null && location.getLatLng() != null) {
            if (isWithinDistance(location.getLatLng(), entry.getLatLng())) {
                return entry.getPlace();
            }
            return null;
        }
        return entry.getPlace();
    }

    /**
     * Defers the no-GPS request through executeWhenAuthRefreshes instead of sending it at once.
     */
    public void fetchPickupSuggestions() {
        AuthValidityFilterService.Companion.getInstance().executeWhenAuthRefreshes("v3/location/pickup_suggestions",
                this::fetchNoGpsSuggestions);
    }

    // Returns search results for the given params, served from cache when usable and otherwise from the network.
    public LiveData<Resource<SearchResultResponse, HttpsErrorCodes>> search(
            final Map<String, String> params,
            final String tag,
            final String barType,
            final String query,
            boolean freshCall) {
        // Adds bar_type to the caller's own map, so the key also becomes part of lastParams and of
        // the params stored with a cached result.
        params.put("bar_type", barType);
        // A fresh call keeps lastParams, so searchOrCache may reuse lastResponse; a non-fresh call
        // clears it, which forces a network fetch.
        lastParams = freshCall ? lastParams : null;

        return freshCall
                ? searchWithCacheFallback(params, tag, barType, query)
                : searchCacheFirst(params, tag, barType, query);
    }
}
