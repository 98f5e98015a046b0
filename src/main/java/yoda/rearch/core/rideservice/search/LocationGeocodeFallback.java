/*
 * Resolves a chosen place suggestion to coordinates through a chain of lookups and reports the
 * outcome to a SearchLocationCallback. startSearch stores the place, search type and retry budget
 * that every later callback reads, then requests place details by place id. Each details failure
 * spends one retry and re-posts the request. Once the budget is spent, the platform Geocoder is
 * asked for name matches and the first Indian one is used. If there is no such match, or the
 * geocoder throws, a name search through DataManager supplies the first result, and coordinates
 * found by either fallback are logged as an analytics event.
 */
package yoda.rearch.core.rideservice.search;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.GoogleSearchResponse;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.share.models.PlaceDetailResults;
import com.lorvinor.customer.share.models.PlacesDetailsResponse;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yoda.analytics.Analytics;

import quanolor.utils.ThreadPools;

public class LocationGeocodeFallback {

    private final Geocoder geocoder;
    private final DataManager dataManager;
    private final SearchLocationCallback callback;
    private final String language;
    /**
     * Details attempts left. onFailure decrements it before checking, so startSearch with 3 gives
     * three details requests in all (3→2 retry, 2→1 retry, 1→0 fall back), while 0 or 1 gives just
     * one.
     */
    private int retryCount;

    /**
     * Both are set by startSearch and read by every callback and by logGeocodingFallback, so
     * startSearch must run before any lookup.
     */
    private PlaceSuggestion place;
    private String searchType;

    public LocationGeocodeFallback(String lan, Geocoder geocoder,
                                   DataManager dataManager, SearchLocationCallback callback) {
        this.language = lan;
        this.geocoder = geocoder;
        this.dataManager = dataManager;
        this.callback = callback;
    }

    private ResultCallback reverseGeocodeCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            PlacesDetailsResponse detailsResponse = (PlacesDetailsResponse) result;
            PlaceDetailResults placeDetailResults = detailsResponse.getPlaceDetailResults();
            // Copies the place type from the details response onto the same suggestion object the
            // caller passed to startSearch, then reports it with the returned coordinates.
            place.placeType = placeDetailResults.placeType;
            callback.onLocationResolved(new LatLng(placeDetailResults.getLat(), placeDetailResults.getLng()), place);
            OLog.log("Search fragment is not in resume state");
        }

        @Override
        public void onFailure(Throwable throwable) {
            OLog.log("Failed response from Ola Geo API");
            // Retry the place details lookup until the retries run out, then fall back to the platform geocoder
            retryCount -= 1;
            if (retryCount < 1) try {
                // Asks for at most 5 candidates matching the place name; an IOException or
                // SecurityException from here sends control to the name search below.
                List<Address> addressList = geocoder.getFromLocationName(place.getName(), 5);
                Address address = null;
                if (addressList != null && !addressList.isEmpty()) {
                    for (int i = 0; i < addressList.size(); i++) {
                        // Only the first candidate whose country code is "IN" is used; later
                        // matches are ignored, and if none qualifies the name search takes over.
                        if (isIndianAddress(addressList.get(i))) {
                            address = addressList.get(i);
                            callback.onLocationResolved(new LatLng(address.getLatitude(), address.getLongitude()), place);
                            logGeocodingFallback(address.getLatitude(), address.getLongitude());
                            break;
                        }
                    }
                    if (address == null) {
                        requestNameSearch();
                    }
                } else {
                    requestNameSearch();
                }
            } catch (IOException | SecurityException e) {
                OLog.logException(e, "Error in ReverseGeoCode " + place.getName());
                requestNameSearch();
            }
            else postLatLngLookup();
        }
    };


    private ResultCallback googleCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object result) {
            GoogleSearchResponse googleSearchResponse = (GoogleSearchResponse) result;
            // The status check ignores case; on success only the first result is used, for both
            // the callback and the analytics event.
            if (googleSearchResponse.getStatus().equalsIgnoreCase("OK")) {
                OLog.log("Success response from google");
                callback.onLocationResolved(new LatLng(googleSearchResponse.getResults().get(0).getGeometry().getLocation().getLat(), googleSearchResponse
                        .getResults().get(0).getGeometry().getLocation().getLng()), place);
                logGeocodingFallback(googleSearchResponse.getResults().
                        get(0).getGeometry().getLocation().getLat(), googleSearchResponse.getResults().get(0).getGeometry().getLocation().getLng());
            } else {
                OLog.log("Failure response from google");
                // A non-OK status is logged with coordinates 0,0 before failure is reported; a
                // request that fails outright logs no event.
                logGeocodingFallback(0, 0);
                callback.onFailed();
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            OLog.log("Failed response from google");
            callback.onFailed();
        }
    };


    private boolean isIndianAddress(Address address) {
        return "IN".equals(address.getCountryCode());
    }

    private void requestPlaceDetails() {
        // The callback is passed only as a weak reference; the field above keeps it reachable for
        // as long as this object is.
        dataManager.fetchPlaceDetails(new WeakReference<ResultCallback>(this.reverseGeocodeCallback), this.place.getPlaceId(), this.language);

    }

    private void postLatLngLookup() {
        // Hands requestPlaceDetails to ThreadPools.INSTANCE under the tag "getLatLng" instead of
        // calling it inline; startSearch and each retry both go through here.
        ThreadPools.INSTANCE.post("getLatLng", ()-> requestPlaceDetails());
    }

    private void requestNameSearch(){
        dataManager.searchAddress(new WeakReference(googleCallback), place.getName(), language);
    }

    private void logGeocodingFallback(double lat, double lng){
        Map<String, String> options = new HashMap<>();
        options.put("lat", String.valueOf(lat));
        options.put("lng", String.valueOf(lng));
        options.put("address", place.getName()+" "+place.getAddress());
        options.put("placeId", place.getPlaceId());
        options.put("search_type", searchType);
        Analytics.logEvent("Location Geocoding fall back", options);
    }

    /**
     * Overwrites place, type and retry budget, so reusing an instance starts a fresh chain, and
     * callbacks still pending from an earlier chain read the new values.
     */
    public void startSearch(PlaceSuggestion location, String type, int retryCount){
        this.place = location;
        this.searchType = type;
        this.retryCount = retryCount;
        postLatLngLookup();
    }

    public interface SearchLocationCallback {
        void onLocationResolved(LatLng latLng, PlaceSuggestion selectedPlace);
        void onFailed();
    }
}
