/*
 * Builds and sends one price event from the booking screen. Only cab_category, peak_multiplier and
 * nw_type are always put; city, the pickup and drop coordinates, fare and fare_type are put only
 * when their source is non-null, so readers of the event must allow those keys to be missing.
 */
package com.lorvinor.customer.tracking.booking;

import com.lorvinor.customer.model.CityBaseCarModelDetailsResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.LocationData;

import java.util.HashMap;

import yoda.analytics.Analytics;

/**
 * The price events of the booking screen ("CP ..."): the category, the pickup and drop, the
 * category's surcharge and the network type.
 */
public class CabPriceTracker {

    /**
     * The constructor is private because only the static track method is meant to be called.
     */
    private CabPriceTracker() {
    }

    public static void track(String event, String categoryId, CustomerSession session, LocationData pickup,
                             LocationData drop, CityBaseCarModelDetailsResponse carModelDetails, String fare,
                             String fareType, String networkType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cab_category", categoryId);
        if (session != null) {
            params.put("city", session.getCurrentCity());
        }
        if (pickup != null && pickup.getLatLng() != null) {
            params.put("pickup_lat", String.valueOf(pickup.getLatLng().latitude));
            params.put("pickup_lng", String.valueOf(pickup.getLatLng().longitude));
        }
        if (drop != null && drop.getLatLng() != null) {
            params.put("drop_lat", String.valueOf(drop.getLatLng().latitude));
            params.put("drop_lng", String.valueOf(drop.getLatLng().longitude));
        }
        // Falls back to "1.0" when there are no car model details or no surcharge amount.
        // Otherwise the surcharge amount string is sent as it is.
        params.put("peak_multiplier", carModelDetails != null && carModelDetails.getSurchargeAmount() != null
                ? carModelDetails.getSurchargeAmount() : "1.0");
        if (fare != null) {
            params.put("fare", fare);
        }
        if (fareType != null) {
            params.put("fare_type", fareType);
        }
        // Put even when networkType is null, unlike fare and fare type.
        params.put("nw_type", networkType);
        Analytics.trackEvent(event, params);
    }
}
