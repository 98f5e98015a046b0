/*
 * Turns a place suggestion into map coordinates and reports them through a SearchCallback. resolve
 * stores the place, search type and retry budget, then posts a place-details request on a thread
 * pool; geoApiCallback reports its coordinates on success. After the budget is used up, the
 * platform Geocoder is tried on the place's name or address, and failing that a text search whose
 * result arrives in googleCallback. Each resolve overwrites the shared place, searchType and
 * retryCount fields, which every callback and the analytics logger read.
 */
package com.lorvinor.customer.ui.search;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.GoogleSearchResponse;
import com.lorvinor.customer.model.LocationResult;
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

/**
 * Class to handle converting Place to LatLng
 */
public class PlaceLocationResolver {

    private Activity activity;
    private DataManager dataManager;
    private SearchCallback callback;
    /**
     * Sent with every details request and text search alongside the place data.
     */
    private String query;
    private PlaceSuggestion place;
    /**
     * Remaining details attempts; a first failure falls back straight away when resolve gets 0 or
     * 1.
     */
    private int retryCount;
    private String searchType;

    public PlaceLocationResolver(Activity activity, SearchCallback callback, String query) {
        this.activity = activity;
        this.dataManager = ((OlaApp) activity.getApplication()).getDataManager();
        this.callback = callback;
        this.query = query;
    }

    /**
     * Handles the text-search reply: a status equal to "OK" in any case yields the first result's
     * location, while any other status is logged with coordinates 0,0 and reported as a failure.
     */
    private ResultCallback googleCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object obj) {
            GoogleSearchResponse data = (GoogleSearchResponse) obj;
            if (data.getStatus().equalsIgnoreCase("OK")) {
                OLog.logMessage("Success response from google");
                callback.onLocationResolved(new LatLng(((LocationResult) data.getResults().get(0)).getGeometry().getLocation().getLat(),
                        ((LocationResult) data.getResults().get(0)).getGeometry().getLocation().getLng()),
                        place);
                logGeocodingFallback(((LocationResult) data.getResults().get(0)).getGeometry().getLocation().getLat(),
                        ((LocationResult) data.getResults().get(0)).getGeometry().getLocation().getLng(),
                        place.getName());
            } else {
                OLog.logMessage("Failure response from google");
                logGeocodingFallback(0, 0, place.getName());
                callback.onLocationFailed();
            }

        }

        @Override
        public void onFailure(Throwable t) {
            OLog.logMessage("Failed response from google");
            callback.onLocationFailed();
        }
    };

    /**
     * Reads place and searchType, so it is only valid after resolve has set them; the address sent
     * is the given text followed by the place's own address.
     */
    private void logGeocodingFallback(double latitude, double longitude, String address) {
        Map<String, String> eventProperties = new HashMap<>();
        eventProperties.put("lat", String.valueOf(latitude));
        eventProperties.put("lng", String.valueOf(longitude));
        eventProperties.put("address", address + " " + place.getAddress());
        eventProperties.put("placeId", place.getPlaceId());
        eventProperties.put("search_type", searchType);
        Analytics.trackEvent("Location Geocoding fall back", eventProperties);
    }

    /**
     * Copies the returned place type onto the suggestion before passing it to the callback, so the
     * receiver sees the updated place.
     */
    private ResultCallback geoApiCallback = new ResultCallback() {
        @Override
        public void onSuccess(Object obj) {
            PlacesDetailsResponse response = (PlacesDetailsResponse) obj;
            PlaceDetailResults data = response.getPlaceDetailResults();
            place.placeType = data.placeType;
            callback.onLocationResolved(new LatLng(data.getLat(), data.getLng()), place);
            OLog.logMessage("Search fragment is not in resume state");
        }

        @Override
        public void onFailure(Throwable t) {
            OLog.logMessage("Failed response from Ola Geo API");
            // With a budget of 2, the first failure leaves 1 and posts again; the second leaves 0
            // and takes the fallback path.
            --retryCount;
            if (retryCount < 1) {
                // When the lat,lng call fails we use the geocoder to fetch the possible address.
                String address = (TextUtils.isEmpty(place.getName())) ?
                        place.getAddress() : place.getName();
                try {
                    if (!TextUtils.isEmpty(address)) {
                        // Asks the Geocoder for at most five matches, but only the first is
                        // reported.
                        List<Address> addressLatLng = new Geocoder(activity).getFromLocationName(address, 5);
                        Address bestAddress = null;
                        if (addressLatLng != null && !addressLatLng.isEmpty()) {
                            if (addressLatLng.size() > 0) {
                                bestAddress = addressLatLng.get(0);
                                callback.onLocationResolved(new LatLng(bestAddress.getLatitude(), bestAddress.getLongitude()), place);
                                logGeocodingFallback(bestAddress.getLatitude(), bestAddress.getLongitude(), address);
                            }
                            if (bestAddress == null) {
                                searchPlacesByName(address);
                            }
                        } else {
                            searchPlacesByName(address);
                        }
                    } else {
                        // With neither a name nor an address there is nothing to search for, so
                        // the failure is reported at once.
                        callback.onLocationFailed();
                    }
                } catch (IOException | SecurityException e) {
                    OLog.logException(e, "Error in ReverseGeoCode " + address);
                    searchPlacesByName(address);
                }
            } else {
                postLatLngRequest();
            }
        }
    };

    private void searchPlacesByName(String searchQuery) {
        // The callbacks are passed as weak references, but the fields of this resolver keep them
        // reachable for as long as the resolver itself is.
        dataManager.searchAddress(new WeakReference<ResultCallback>(googleCallback),
                searchQuery,
                query);
    }

    private void postLatLngRequest() {
        // The place id is read when the task runs rather than when it is posted.
        ThreadPools.INSTANCE.post("getLatLng",
                new Runnable() {
                    @Override
                    public void run() {
                        dataManager.fetchPlaceDetails(
                                new WeakReference<ResultCallback>
                                        (geoApiCallback), place.getPlaceId(), query);
                    }
                });
    }

    /**
     * Entry point; a repeated call replaces the state that earlier requests' callbacks will read.
     */
    public void resolve(final PlaceSuggestion place, String searchType, int retryCount) {
        this.place = place;
        this.searchType = searchType;
        this.retryCount = retryCount;
        postLatLngRequest();
    }
}
