/*
 * Builds the create-booking request for a category. buildRideRequest fills one JSON body with the
 * category id and, for a PedalBookingRequest only, its pickup, pedal number, map size and payment
 * instrument. It then wraps the body in a RideRequest for a POST with no params or headers. The
 * handler's own id is used when the booking carries none, and a failing put makes the whole result
 * null.
 */
package com.lorvinor.customer.booking.handler;

import com.android.volley.Request;
import com.lorvinor.customer.booking.request.RideRequest;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.booking.BookingRequest;
import com.lorvinor.customer.model.booking.PedalBookingRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a booking of one category into the ride request that creates it: a POST of the booking's
 * details to the booking endpoint, answered with a {@link TrackRideResponse}.
 */
public class CategoryHandler {

    /**
     * A path under the api base url rather than a full url, as RideRequest allows.
     */
    private static final String CREATE_BOOKING_PATH = "v3/booking/create";

    /**
     * The fallback category id, used only when the BookingRequest has none of its own.
     */
    private final String categoryId;

    public CategoryHandler(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /** Null when the booking can't be sent (no request, or its body can't be built). */
    public RideRequest buildRideRequest(BookingRequest request) {
        if (request == null) {
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            // The request's own id wins: a handler made with "x" writes "x" only when
            // request.getCategoryId() is null.
            body.put("category_id", request.getCategoryId() != null ? request.getCategoryId() : categoryId);
            // Any other BookingRequest type is sent with category_id alone.
            if (request instanceof PedalBookingRequest) {
                PedalBookingRequest pedal = (PedalBookingRequest) request;
                LocationData pickup = pedal.getPickupLocation();
                // Latitude, longitude and address are written together or not at all, so a pedal
                // booking without a pickup LatLng still goes out with its other fields.
                if (pickup != null && pickup.getLatLng() != null) {
                    body.put("pickup_lat", pickup.getLatLng().latitude);
                    body.put("pickup_lng", pickup.getLatLng().longitude);
                    body.put("pickup_address", pickup.getAddress());
                }
                body.put("pedal_number", pedal.getPedalNumber());
                body.put("map_width", pedal.getMapWidth());
                body.put("map_height", pedal.getMapHeight());
                Map<String, String> instrument = pedal.getPaymentInstrument();
                if (instrument != null) {
                    // The map becomes a nested object; a null instrument leaves the key out.
                    body.put("payment_instrument", new JSONObject(instrument));
                }
            }
        } catch (JSONException e) {
            // A rejected value, such as a NaN coordinate that JSONObject refuses, drops the whole
            // request instead of sending a partial body.
            return null;
        }
        return new RideRequest(CREATE_BOOKING_PATH, Request.Method.POST, null, TrackRideResponse.class, null, body);
    }
}
