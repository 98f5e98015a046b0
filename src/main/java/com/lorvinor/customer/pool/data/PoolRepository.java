package com.lorvinor.customer.pool.data;

import android.content.Context;
import android.location.Location;

import com.android.volley.Request;
import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.pool.model.PoolGroupDetailsResponse;
import com.lorvinor.customer.pool.model.PoolRatingResponse;
import com.lorvinor.customer.pool.model.PoolRegisterResponse;
import com.lorvinor.customer.pool.model.PoolRideDetails;
import com.lorvinor.customer.pool.model.VehicleRegistrationResponse;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The car pool requests: joining a pool group (PoolRegisterResponse), the user's pool friends
 * (PoolGroupDetailsResponse), inviting or removing a friend (PoolRatingResponse, a status with the
 * message to show), rating a pool ride (PoolRatingResponse) and registering the user's car
 * (VehicleRegistrationResponse); requests are
 * cancelled by tag. No pool endpoint is named anywhere in the app; the paths follow the names of
 * the calls, beside the share requests' v3/share/.
 */
public class PoolRepository {

    private static final String BASE = BuildConfiguration.apiBaseUrl + "v3/pool/";

    private final Context context;

    public PoolRepository(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Joins the pool group of the given type (OPEN: anyone) through the user's e-mail or phone. */
    public void registerPoolToGroup(WeakReference<ResultCallback> callbackRef, String registerBy, String groupType,
                                    String categoryLabel, String category, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("register_by", registerBy);
        params.put("group_type", groupType);
        params.put("category_label", categoryLabel);
        params.put("category", category);
        CallbackRequests.send(context, Request.Method.POST, BASE + "group/register", params,
                PoolRegisterResponse.class, callbackRef, tag);
    }

    public void getGroupDetails(WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(context, Request.Method.GET, BASE + "group/details", new HashMap<String, String>(),
                PoolGroupDetailsResponse.class, callbackRef, tag);
    }

    public void inviteFriend(WeakReference<ResultCallback> callbackRef, String name, String mobileNumber, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("mobile", mobileNumber);
        CallbackRequests.send(context, Request.Method.POST, BASE + "group/invite", params,
                PoolRatingResponse.class, callbackRef, tag);
    }

    public void removeFriend(WeakReference<ResultCallback> callbackRef, String externalId, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("external_id", externalId);
        CallbackRequests.send(context, Request.Method.POST, BASE + "group/remove", params,
                PoolRatingResponse.class, callbackRef, tag);
    }

    /** Registers the user's car (make, model and number) from where the user stands. */
    public void registerVehicle(WeakReference<ResultCallback> callbackRef, String registrationNumber, String make,
                                String model, double latitude, double longitude, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("registration_number", registrationNumber);
        params.put("make", make);
        params.put("model", model);
        params.put("lat", String.valueOf(latitude));
        params.put("lng", String.valueOf(longitude));
        CallbackRequests.send(context, Request.Method.POST, BASE + "vehicle/register", params,
                VehicleRegistrationResponse.class, callbackRef, tag);
    }

    /** The signed-in user the pool requests are made for. */
    public UserProfile getUserProfile() {
        return AppComponent.getInstance(context).getUserProfile();
    }

    /** Rates a pool ride (as its passenger or owner), with the wallet amount gifted ("0": none). */
    public void submitRating(WeakReference<ResultCallback> callbackRef, String bookingId, String rating,
                             String userType, String incentive, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("rating", rating);
        params.put("user_type", userType);
        params.put("incentive", incentive);
        CallbackRequests.send(context, Request.Method.POST, BASE + "ride/rate", params,
                PoolRatingResponse.class, callbackRef, tag);
    }

    /** The pool ride's state for the given side ("owner"), sent with where the device is when known. */
    public void trackRide(WeakReference<ResultCallback> callbackRef, String bookingId, String userType,
                          Location location, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("user_type", userType);
        if (location != null) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }
        CallbackRequests.send(context, Request.Method.POST, BASE + "ride/track", params,
                PoolRideDetails.class, callbackRef, tag);
    }

    /** Ends the pool trip of the booking. */
    public void stopTrip(WeakReference<ResultCallback> callbackRef, String bookingId, String userType, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("user_type", userType);
        CallbackRequests.send(context, Request.Method.POST, BASE + "ride/stop", params,
                PoolRatingResponse.class, callbackRef, tag);
    }

    /** Cancels the pool booking for the reason the user picked. */
    public void cancelBooking(WeakReference<ResultCallback> callbackRef, String bookingId, String reason,
                              String userType, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("reason", reason);
        params.put("user_type", userType);
        CallbackRequests.send(context, Request.Method.POST, BASE + "ride/cancel", params,
                PoolRatingResponse.class, callbackRef, tag);
    }

    /** The session, with the app configuration and the booking cancel reasons. */
    public CustomerSession getSessionData() {
        return CustomerSession.getInstance(context);
    }

    public void cancelRequests(String tag) {
        DataManager.getInstance(context).cancelRequests(tag);
    }
}
