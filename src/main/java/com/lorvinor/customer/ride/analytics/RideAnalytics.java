/*
 * Every public method builds its parameter map through baseParams, adds its own keys (source,
 * profile, estimate count or fare availability) and hands the map, with the caller's event name,
 * to Analytics.trackEvent. Missing strings, users and coordinates become the NA placeholder
 * through valueOf and putLocation, so the common keys are always filled. The class keeps no state,
 * so calls may come in any order.
 */
package com.lorvinor.customer.ride.analytics;

import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.booking.CategoryDetails;

import java.util.HashMap;
import java.util.Map;

import yoda.analytics.Analytics;

/**
 * The fare and booking events of the booking panel (fare asked for, fare seen, peak accepted or
 * rejected, booking intent and booking confirmed). Each carries the category, the user, the pickup
 * and drop, the category's surcharge state and the network type.
 */
public final class RideAnalytics {

    /**
     * Written in place of a null or empty string, a null user, or a missing location or
     * coordinate.
     */
    private static final String NA = "NA";

    /**
     * Only static helpers, so no instance is made.
     */
    private RideAnalytics() {
    }

    /** A fare event of the selected category (peak accepted or rejected, fare asked for). */
    public static void trackFareEvent(String eventName, String categoryId, UserProfile user, LocationData pickup,
                                      LocationData drop, CityBaseCarModelDetailsResponse carModelDetails,
                                      CategoryDetails selectedCategory, String source, String networkType) {
        Map<String, String> params = baseParams(categoryId, user, pickup, drop, carModelDetails, selectedCategory, networkType);
        // Added after the shared keys; a null or empty source is sent as NA.
        params.put("source", valueOf(source));
        Analytics.trackEvent(eventName, params);
    }

    /** A fare request from a screen of the booking panel, with the payment profile it is for. */
    public static void trackFareRequest(String eventName, String categoryId, UserProfile user, LocationData pickup,
                                        LocationData drop, CityBaseCarModelDetailsResponse carModelDetails,
                                        CategoryDetails selectedCategory, String source, String networkType,
                                        String profileType) {
        Map<String, String> params = baseParams(categoryId, user, pickup, drop, carModelDetails, selectedCategory, networkType);
        params.put("source", valueOf(source));
        // Profile goes in after source; a null profile becomes NA like any other string.
        params.put("profile", valueOf(profileType));
        Analytics.trackEvent(eventName, params);
    }

    /** The user is about to book (or has seen the fares): the estimates shown, by category. */
    public static void trackBookingIntent(String eventName, UserProfile user, LocationData pickup, LocationData drop,
                                          Map<String, ?> estimates, CityBaseCarModelDetailsResponse carModelDetails,
                                          CategoryDetails selectedCategory, String profileType, String categoryId,
                                          String networkType) {
        Map<String, String> params = baseParams(categoryId, user, pickup, drop, carModelDetails, selectedCategory, networkType);
        params.put("profile", valueOf(profileType));
        // Counts the entries of the map, not their values. For example, estimates for three
        // categories give "3", and a null map gives "0".
        params.put("estimates", String.valueOf(estimates != null ? estimates.size() : 0));
        Analytics.trackEvent(eventName, params);
    }

    /** A booking was confirmed. */
    public static void trackBookingEvent(String eventName, String categoryId, UserProfile user, LocationData pickup,
                                         LocationData drop, BookingRequest bookingRequest, Map<String, ?> estimates,
                                         String profileType, String networkType) {
        // The car model and category are passed as null, so the surcharge_applicable,
        // surcharge_type and upfront keys never appear on this event.
        Map<String, String> params = baseParams(categoryId, user, pickup, drop, null, null, networkType);
        params.put("profile", valueOf(profileType));
        params.put("estimates", String.valueOf(estimates != null ? estimates.size() : 0));
        // True only when the map has a non-null entry under categoryId. For example, with
        // estimates holding only "mini", category "mini" gives "true" and "sedan" gives "false".
        params.put("fare_available", String.valueOf(estimates != null && estimates.get(categoryId) != null));
        Analytics.trackEvent(eventName, params);
    }

    private static Map<String, String> baseParams(String categoryId, UserProfile user, LocationData pickup,
                                                  LocationData drop, CityBaseCarModelDetailsResponse carModelDetails,
                                                  CategoryDetails selectedCategory, String networkType) {
        // A new map on every call, so each method can add its own keys without touching another
        // event's parameters.
        Map<String, String> params = new HashMap<>();
        params.put("category", valueOf(categoryId));
        params.put("user_id", user != null ? valueOf(user.getUserId()) : NA);
        putLocation(params, "pickup", pickup);
        putLocation(params, "drop", drop);
        if (carModelDetails != null) {
            // The surcharge keys are present only when car-model details were passed; otherwise
            // they are left out rather than set to NA.
            params.put("surcharge_applicable", String.valueOf(carModelDetails.isSurchargeApplicable));
            params.put("surcharge_type", valueOf(carModelDetails.surchargeType));
        }
        if (selectedCategory != null) {
            params.put("upfront", String.valueOf(selectedCategory.isUpFrontFare()));
        }
        params.put("network", valueOf(networkType));
        return params;
    }

    private static void putLocation(Map<String, String> params, String prefix, LocationData location) {
        LatLng latLng = location != null ? location.getLatLng() : null;
        // A null location, or one with no LatLng, sets both keys to NA. For example, latitude
        // 12.97 is written as "12.97".
        params.put(prefix + "_lat", latLng != null ? String.valueOf(latLng.latitude) : NA);
        params.put(prefix + "_lng", latLng != null ? String.valueOf(latLng.longitude) : NA);
    }

    private static String valueOf(String value) {
        // An empty string is treated the same as null.
        return value != null && !value.isEmpty() ? value : NA;
    }
}
