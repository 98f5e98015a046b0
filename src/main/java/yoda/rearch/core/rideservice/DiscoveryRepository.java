/*
 * Fetches home-page discovery data for a city and location, choosing per call which optional
 * sections the server should include. The choice depends on state kept across calls: whether a
 * discovery has succeeded yet and the last location requested. Each fetchDiscovery call returns a
 * new LiveData that first holds a loading state and then that request's success or failure. A
 * success also stores the result in discoveryResult, copies the city name and country code into
 * the user profile and clears the first-request flag. The home page API start and end are reported
 * once per instance, timed from the first call, and the remaining getters read session and
 * configuration values from the BookingRepository singleton.
 */
package yoda.rearch.core.rideservice;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.m4b.maps.model.LatLng;
import com.ixtatix.network.NetworkRequest;
import com.ixtatix.network.ResponseCallback;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.HttpsErrorCodes;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.utils.GeoUtils;
import com.lorvinor.customer.utils.StartupTracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yoda.extensions.StringUtils;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.arch.Resource;
import yoda.rearch.core.rideservice.api.DiscoveryService;
import yoda.rearch.core.rideservice.api.RideApi;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics;
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalyticsData;
import yoda.rearch.models.DiscoveryResponseData;
import yoda.utils.ObjectsUtils;

public class DiscoveryRepository {

    private final UserProfile userProfile;
    private final DiscoveryService discoveryApi;
    /**
     * Stays true until a discovery succeeds, so after a failed first call the next call again asks
     * for active bookings and the snapped location.
     */
    private boolean firstRequest = true;
    /**
     * Location of the previous call, set whether or not that call succeeded; null until the first
     * call.
     */
    private LatLng lastLatLng;
    /**
     * Holds the last successful result only; failures don't replace it.
     */
    public Resource<DiscoveryResponseData, HttpsErrorCodes> discoveryResult;
    private DiscoveryAnalyticsData analyticsData;
    private String trackedId;
    private final DiscoveryRepository2 discoveryWrapper;
    /**
     * These two flags and the start time make the API start and end analytics fire once per
     * instance: start on the first call, end on the first response of either outcome.
     */
    private boolean discoveryStarted = false;
    private boolean discoveryLogged = false;
    private long discoveryStartMillis = 0L;


    public DiscoveryRepository(DiscoveryService discoveryService, RideApi rideApi, UserProfile userProfile) {
        discoveryApi = discoveryService;
        this.userProfile = userProfile;
        analyticsData = new DiscoveryAnalyticsData();
        discoveryWrapper = new DiscoveryRepository2(rideApi);
    }

    public DiscoveryAnalyticsData getAnalyticsData() {
        return analyticsData;
    }

    public String getTrackedId() {
        return trackedId;
    }

    public void setTrackedId(String trackedId) {
        this.trackedId = trackedId;
    }

    public String getDeepLinkId2() {
        // Returns null when no customer session is loaded; getPushRequestId2 does the same lookup
        // for the push request id.
        return ObjectsUtils.isNonNull(BookingRepository.getInstance().getDetailsLive().getValue())
                ? BookingRepository.getInstance().getDetailsLive().getValue().getDeepLinkId() : null;
    }

    public String getPushRequestId2() {
        return ObjectsUtils.isNonNull(BookingRepository.getInstance().getDetailsLive().getValue())
                ? BookingRepository.getInstance()
                .getDetailsLive().getValue().getPushRequestId() : null;
    }

    /**
     * Parses the configured distance string and returns 0 when the configuration or the value is
     * missing; a non-numeric value makes parseDouble throw NumberFormatException.
     */
    public double getPickupSuggestionExpiryDistance() {
        ConfigurationResponse configurationResponse = BookingRepository.getInstance().getConfigurationLive().getValue();
        if (configurationResponse != null && configurationResponse.mPickupSuggestionExpiryDistance != null) {
            return Double.parseDouble(configurationResponse.mPickupSuggestionExpiryDistance);
        }
        return 0;
    }

    /**
     * True when no city is tracked yet or the tracked id differs ignoring case; for example,
     * tracked "blr" with cityId "BLR" gives false.
     */
    public boolean isCityChanged(String cityId) {
        return ObjectsUtils.isEmpty(trackedId) || !trackedId.equalsIgnoreCase(cityId);
    }

    private String extractCityName(DiscoveryResponseData discoveryResponseData) {
        return ObjectsUtils.isNonNull(discoveryResponseData) && ObjectsUtils.isNonNull(discoveryResponseData.getCity())
                ? discoveryResponseData.getCity().getName() : null;
    }

    public LiveData<Resource<DiscoveryResponseData, HttpsErrorCodes>> fetchDiscovery(Map<String, String> queryMap,
                                                                                     String cityId,
                                                                                     LatLng latLng,
                                                                                     @Nullable LatLng pickUpLatLng,
                                                                                     boolean mustHaveZone,
                                                                                     boolean mustHaveBooking,
                                                                                     long etaChallengeZoneId,
                                                                                     boolean trackTabForAnalytics,
                                                                                     String source) {
        List<String> fetchFields = new ArrayList<>();

        // Active bookings are requested until the first success, and on any call where the caller
        // needs a booking.
        if (firstRequest || mustHaveBooking) {
            fetchFields.add("active_bookings");
        }

        if (firstRequest) {
            fetchFields.add("snapped_location");
        }
        // For example, the very first call has no previous location and so asks for
        // active_bookings, snapped_location and zone_config.
        if (shouldIncludeZone(latLng, mustHaveZone)) {
            fetchFields.add("zone_config");
        }

        if (shouldAddSnappedLocation(latLng, pickUpLatLng)) {
            fetchFields.add("snapped_location");
        }

        // include_fields is sent only when at least one section is requested, with the names
        // combined by StringUtils.join.
        if (fetchFields.size() > 0)
            queryMap.put("include_fields", StringUtils.join(fetchFields));

        // The ETA challenge zone id is sent only when zone config is not requested and the id is
        // positive.
        if (!fetchFields.contains("zone_config") && etaChallengeZoneId > 0) {
            queryMap.put("eta_challenge_zone_id", String.valueOf(etaChallengeZoneId));
        }

        // Updated before the response arrives, so the next call compares against this location
        // even if this one fails.
        lastLatLng = latLng;

        final MutableLiveData<Resource<DiscoveryResponseData, HttpsErrorCodes>> result = new MutableLiveData<>();
        NetworkRequest<DiscoveryResponseData, HttpsErrorCodes> request;
        request = discoveryApi.discover(queryMap, cityId);
        // LiveData's setValue must run on the main thread, which applies both here and to the
        // setValue calls in the callbacks below.
        result.setValue(Resource.loading());
        if (!discoveryStarted) {
            DiscoveryAnalytics.trackHomePageApiStart("/v1/discovery");
            discoveryStarted = true;
            discoveryStartMillis = System.currentTimeMillis();
        }
        request.enqueue("DISCOVERY_CALL",
                new ResponseCallback<DiscoveryResponseData, HttpsErrorCodes>() {
                    @Override
                    public void onSuccess(DiscoveryResponseData discoveryResponseData) {
                        if (!discoveryLogged) {
                            // Duration runs from the start of the first call; for example, a call
                            // started at 1000 ms and answered at 1350 ms gives 350 ms.
                            long duration = System.currentTimeMillis() - discoveryStartMillis;
                            DiscoveryAnalytics.trackHomePageApiEnd("/v1/discovery", "success", 200, duration);
                            discoveryLogged = true;
                        }
                        applyCityToUser(discoveryResponseData);
                        // A null body still counts as a success: the tab defaults to "NA", and the
                        // zone, snapped location, tabs and city name are reported as null.
                        String mLastTab = ObjectsUtils.isNonNull(discoveryResponseData) ? discoveryResponseData.getDefaultTab() : "NA";
                        boolean hasData = ObjectsUtils.isNonNull(discoveryResponseData);
                        DiscoveryAnalytics.trackFirstDiscovery(analyticsData, hasData ? discoveryResponseData.getZone() : null,
                                hasData ? discoveryResponseData.getSnappedLocation() : null,
                                mLastTab, extractCityName(discoveryResponseData), hasData ? discoveryResponseData.getTabs() : null);
                        if (trackTabForAnalytics) {
                            DiscoveryAnalytics.trackTabLoaded(mLastTab, hasData ? discoveryResponseData.getTabs() : null, getPushRequestId2(), getDeepLinkId2());
                        }
                        firstRequest = false;
                        discoveryResult = Resource.success(discoveryResponseData);
                        result.setValue(Resource.success(discoveryResponseData));
                        StartupTracer.INSTANCE.stop("first_discovery_api_call");

                    }

                    @Override
                    public void onFailure(Throwable throwable, HttpsErrorCodes httpsErrorCodes) {
                        if (!discoveryLogged) {
                            // The status code is reported as 0 when no error object came back.
                            int statusCode = httpsErrorCodes != null ? httpsErrorCodes.httpStatusCode : 0;
                            long duration = System.currentTimeMillis() - discoveryStartMillis;
                            DiscoveryAnalytics.trackHomePageApiEnd("/v1/discovery", "failure", statusCode, duration);
                            discoveryLogged = true;
                        }
                        result.setValue(Resource.failure(httpsErrorCodes));
                        DiscoveryAnalytics.trackFirstDiscoveryFailed(analyticsData);
                        StartupTracer.INSTANCE.stop("first_discovery_api_call");
                    }
                });

        return result;
    }

    private boolean shouldIncludeZone(LatLng latLng, boolean mustHaveZone) {
        // Zone config is requested on the first call, or on a later call when mustHaveZone is
        // false and the location moved by any distance. A later call with mustHaveZone true never
        // requests it, and neither does a repeat of the same location.
        return lastLatLng == null || (!mustHaveZone && GeoUtils.distance(latLng, lastLatLng) > 0);
    }

    private boolean shouldAddSnappedLocation(LatLng latLng, @Nullable LatLng pickUpLatLng) {
        return false;
    }

    /**
     * The city name is copied when the response has a city, and the country code only when that
     * city also has a country; userProfile is dereferenced without a check, so it must be
     * non-null.
     */
    private void applyCityToUser(DiscoveryResponseData discoveryResponseData) {
        if (ObjectsUtils.isNonNull(discoveryResponseData)) {
            if (ObjectsUtils.isNonNull(discoveryResponseData.getCity())) {
                userProfile.setCity(discoveryResponseData.getCity().getName());
                if (ObjectsUtils.isNonNull(discoveryResponseData.getCity().getCountry())) {
                    userProfile.setCountry(discoveryResponseData.getCity().getCountry().getCode());
                }
            }
        }
    }
}
