/*
 * Turns the rental confirmation screen's choices into two network requests and queues them on the
 * data manager. fetchPreBooking sends a GET with string parameters at high priority, and
 * createBooking POSTs a JSON body at immediate priority. Each result reaches the weakly referenced
 * callback, and the tag passed with each call is set on its request.
 */
package com.lorvinor.customer.rentals.data;

import android.content.Context;

import com.android.volley.Request;
import com.google.android.m4b.maps.model.LatLng;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.TrackRideResponse;
import com.lorvinor.customer.model.confirmation.BookingType;
import com.lorvinor.customer.model.insurance.AddOnPackages;
import com.lorvinor.customer.network.JsonNetwork;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.network.SimpleNetwork;
import com.lorvinor.customer.rental.model.RentalPreBookingResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rental confirmation screen's calls: the pre-booking (packages, cabs, fares and add-ons for
 * the pickup; a RentalPreBookingResponse) and the booking itself (a TrackRideResponse). Each
 * builds a RequestConfig and hands it to the data manager, as the app component's calls do.
 */
public class RentalRepository {

    /** The tree names no pre-booking path for rentals; this one follows the outstation pre_book. */
    private static final String PRE_BOOKING_URL = "v4/ola_rental/pre_book";
    private static final String CREATE_BOOKING_URL = "v3/booking/create";

    /**
     * The context goes into each network object built below, and the data manager runs every
     * request.
     */
    private final Context context;
    private final DataManager dataManager;

    public RentalRepository(Context context, DataManager dataManager) {
        this.context = context;
        this.dataManager = dataManager;
    }

    /**
     * The packages and fares at the pickup, now (rideNow) or for the pickup time (ms), for the
     * profile and its corporate reason and expense code.
     */
    public void fetchPreBooking(WeakReference<ResultCallback> callbackRef, LatLng pickup, long pickUpTime,
                                String corpReason, String corpExpenseCode, String profile, boolean rideNow, String tag) {
        // Only present values are added: the coordinates when a pickup exists, and the profile,
        // corporate reason and expense code through put, which skips nulls.
        Map<String, String> params = new HashMap<>();
        if (pickup != null) {
            params.put("lat", String.valueOf(pickup.latitude));
            params.put("lng", String.valueOf(pickup.longitude));
        }
        // pickup_time is sent only for LATER; for NOW the pickUpTime argument is ignored. For
        // example, rideNow false with 90000 sends pickup_mode LATER and pickup_time "90000".
        params.put("pickup_mode", rideNow ? "NOW" : "LATER");
        if (!rideNow) {
            params.put("pickup_time", String.valueOf(pickUpTime));
        }
        put(params, "profile", profile);
        put(params, "corp_reason", corpReason);
        put(params, "expense_code", corpExpenseCode);
        RequestConfig config = new RequestConfig.Builder()
                .setUrl(PRE_BOOKING_URL)
                .setMethod(Request.Method.GET)
                .setPriority(Request.Priority.HIGH)
                .setParams(params)
                .setResponseClass(RentalPreBookingResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        dataManager.executeRequest(new SimpleNetwork(context, config));
    }

    /** Books the rental cab (category and rate card) with everything the confirmation screen chose. */
    public void createBooking(WeakReference<ResultCallback> callbackRef, String serviceType, LatLng pickup,
                              boolean rideNow, String pickUpTimeSeconds, String source, String pickupAddress,
                              String couponCode, boolean isDeeplink, String surchargeType, String surchargeValue,
                              boolean isCorporate, String corpReason, String corpComment, String corpExpenseCode,
                              String eta, String pricingLevel, String rateCardId, String categoryId,
                              Map<String, String> paymentInstrument, BookingType bookingOptions, int zoneId,
                              int pickupId, List<AddOnPackages> addOns, String tag, String oldBookingId) {
        // In org.json, put with a null value removes the key, so null strings such as a missing
        // coupon code or old booking id are left out of the body rather than sent as null.
        JSONObject body = new JSONObject();
        try {
            body.put("service_type", serviceType);
            if (pickup != null) {
                // Putting a double throws JSONException for a NaN or infinite coordinate.
                body.put("pickup_lat", pickup.latitude);
                body.put("pickup_lng", pickup.longitude);
            }
            body.put("pickup_mode", rideNow ? "NOW" : "LATER");
            // Sent in both modes, unlike in fetchPreBooking, and as the string passed in.
            body.put("pickup_time", pickUpTimeSeconds);
            body.put("source", source);
            body.put("pickup_address", pickupAddress);
            body.put("coupon_code", couponCode);
            body.put("is_deeplink", isDeeplink);
            body.put("surcharge_type", surchargeType);
            body.put("surcharge_value", surchargeValue);
            body.put("is_corporate", isCorporate);
            body.put("corp_reason", corpReason);
            body.put("corp_comment", corpComment);
            body.put("expense_code", corpExpenseCode);
            body.put("eta", eta);
            body.put("pricing_level", pricingLevel);
            body.put("rate_card_id", rateCardId);
            body.put("category_id", categoryId);
            if (paymentInstrument != null) {
                // The map becomes a nested JSON object of its string entries.
                body.put("payment_instrument", new JSONObject(paymentInstrument));
            }
            // All four option fields come from one BookingType; without it, none of these keys is
            // sent.
            if (bookingOptions != null) {
                body.put("book_and_notify", bookingOptions.bookAndNotify);
                body.put("book_any", bookingOptions.bookAny);
                body.put("try_again", bookingOptions.tryAgain);
                body.put("request_type", bookingOptions.requestType);
            }
            // Zone and pickup ids are sent only when positive; 0 or a negative value leaves the
            // key out.
            if (zoneId > 0) {
                body.put("zone_id", zoneId);
            }
            if (pickupId > 0) {
                body.put("pickup_id", pickupId);
            }
            // Only add-ons with insuranceApplied set contribute their package id, and null entries
            // are skipped. A null list omits the key, while a list with none applied sends an
            // empty array; two add-ons with only the second applied send an array holding just its
            // id.
            if (addOns != null) {
                JSONArray packageIds = new JSONArray();
                for (AddOnPackages addOn : addOns) {
                    if (addOn != null && addOn.insuranceApplied) {
                        packageIds.put(addOn.packageId);
                    }
                }
                body.put("add_on_package_ids", packageIds);
            }
            body.put("old_booking_id", oldBookingId);
        } catch (JSONException e) {
            // The exception is logged and the request still goes out with the fields put before
            // the failure.
            OLog.logException(e, e.getMessage());
        }
        RequestConfig config = new RequestConfig.Builder()
                .setUrl(CREATE_BOOKING_URL)
                .setMethod(Request.Method.POST)
                .setPriority(Request.Priority.IMMEDIATE)
                .setJsonBody(body)
                .setResponseClass(TrackRideResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        dataManager.executeRequest(new JsonNetwork(context, config));
    }

    /**
     * Keeps the parameter map free of nulls, so optional values that are absent are simply not
     * sent.
     */
    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
