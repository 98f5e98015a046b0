/*
 * Builds the outstation requests and hands them to DataManager: a GET for a cab's fare estimate, a
 * JSON POST that creates the booking, and a POST asking for a shuttle seat. Each request runs at
 * IMMEDIATE priority and names the class its response is parsed into. Callbacks are held only
 * through WeakReference, so a request does not by itself keep the callback's owner alive. Optional
 * string values go through put and are left out when they are null.
 */
package com.lorvinor.customer.intercity.api;

import android.content.Context;

import com.android.volley.Request;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.network.JsonNetwork;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.network.SimpleNetwork;
import com.lorvinor.customer.outstation.model.OutstationRideEstimateResponse;
import com.lorvinor.customer.shuttle.model.BookingResponse;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The outstation confirmation's requests: the fare estimate of a cab for the trip (pickup, drop,
 * days or hours, pickup time, coupon, profile and corporate reason), creating the booking, and the
 * quote of an outstation shuttle seat. The screen holds its callbacks; they are handed on weakly.
 */
public class RideEstimateApi {

    /**
     * Paths without a host. The estimate and shuttle paths are under v4, while booking creation is
     * under v3.
     */
    private static final String ESTIMATE_URL = "v4/ola_outstation/ride_estimate";
    private static final String CREATE_BOOKING_URL = "v3/booking/create";
    private static final String SHUTTLE_BOOKING_URL = "v4/ola_outstation/shuttle_booking";

    private final Context context;

    public RideEstimateApi(Context context) {
        // The application context is kept when there is one, so a request that outlives an
        // activity does not hold on to it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void fetchEstimate(ResultCallback callback, LatLng pickup, LatLng drop, String noOfDays, String categoryId,
                              long pickupTime, String subCategoryId, String couponCode, String profile, int zoneId,
                              int pickupPointId, String pickupMode, String corpReason, String corpExpenseCode,
                              String estimateHours) {
        Map<String, String> params = new HashMap<>();
        // Coordinates and the pickup time are always sent. Pickup and drop must be non-null,
        // because their fields are read directly.
        params.put("pickup_lat", String.valueOf(pickup.latitude));
        params.put("pickup_lng", String.valueOf(pickup.longitude));
        params.put("drop_lat", String.valueOf(drop.latitude));
        params.put("drop_lng", String.valueOf(drop.longitude));
        params.put("pickup_time", String.valueOf(pickupTime));
        // pickup_mode is put even when it is null, unlike the optional values below, which go
        // through put.
        params.put("pickup_mode", pickupMode);
        put(params, "no_of_days", noOfDays);
        put(params, "category_id", categoryId);
        put(params, "sub_category", subCategoryId);
        put(params, "custom_code", couponCode);
        put(params, "profile", profile);
        put(params, "corp_ride_reasons", corpReason);
        put(params, "corp_expense_code", corpExpenseCode);
        put(params, "ride_estimate_time_hrs", estimateHours);
        // -1 means no zone or no pickup point. Any other value is sent, 0 included.
        if (zoneId != -1) {
            params.put("zone_id", String.valueOf(zoneId));
        }
        if (pickupPointId != -1) {
            params.put("pickup_point_id", String.valueOf(pickupPointId));
        }
        // SimpleNetwork carries the params, and the answer is parsed as
        // OutstationRideEstimateResponse.
        send(new SimpleNetwork(context, config(ESTIMATE_URL, Request.Method.GET, callback)
                .setParams(params).setResponseClass(OutstationRideEstimateResponse.class).build()));
    }

    /** Books the ride the confirmation built; answered like the city ride's booking. */
    public void createBooking(ResultCallback callback, JSONObject bookingParams) {
        // JsonNetwork sends bookingParams as the request body, and the answer is parsed as
        // TrackRideResponse.
        send(new JsonNetwork(context, config(CREATE_BOOKING_URL, Request.Method.POST, callback)
                .setJsonBody(bookingParams).setResponseClass(TrackRideResponse.class).build()));
    }

    /** Asks for a seat on the outstation shuttle of the rate card; the answer names the ticket or the bill to pay. */
    public void requestShuttleBooking(WeakReference<ResultCallback> callbackRef, String pickupTime, LatLng pickup,
                                      LatLng drop, String rateCardId, String noOfDays, boolean tryAgain, String tag) {
        Map<String, String> params = new HashMap<>();
        // Unlike fetchEstimate, the pickup time arrives already as a string and is put as given,
        // even when null.
        params.put("pickup_time", pickupTime);
        params.put("pickup_lat", String.valueOf(pickup.latitude));
        params.put("pickup_lng", String.valueOf(pickup.longitude));
        params.put("drop_lat", String.valueOf(drop.latitude));
        params.put("drop_lng", String.valueOf(drop.longitude));
        put(params, "rate_card_id", rateCardId);
        put(params, "no_of_days", noOfDays);
        // Sent as the text true or false.
        params.put("try_again", String.valueOf(tryAgain));
        // This builds its own config instead of calling config(), because it takes the caller's
        // existing weak reference and also attaches the caller's tag to the request.
        send(new SimpleNetwork(context, new RequestConfig.Builder().setUrl(SHUTTLE_BOOKING_URL)
                .setMethod(Request.Method.POST).setPriority(Request.Priority.IMMEDIATE).setParams(params)
                .setResponseClass(BookingResponse.class).setCallback(callbackRef).setTag(tag).build()));
    }

    private RequestConfig.Builder config(String url, int method, ResultCallback callback) {
        // A fresh WeakReference wraps the callback, so the caller must keep its own strong
        // reference to the callback until the answer arrives.
        return new RequestConfig.Builder().setUrl(url).setMethod(method).setPriority(Request.Priority.IMMEDIATE)
                .setCallback(new WeakReference<>(callback));
    }

    private void send(com.lorvinor.customer.network.BaseNetwork network) {
        // Every request goes through DataManager.executeRequest, using the context stored here.
        DataManager.getInstance(context).executeRequest(network);
    }

    private static void put(Map<String, String> params, String key, String value) {
        // Only null is skipped. An empty string is still sent as an empty parameter.
        if (value != null) {
            params.put(key, value);
        }
    }
}
