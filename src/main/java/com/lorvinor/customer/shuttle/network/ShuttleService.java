package com.lorvinor.customer.shuttle.network;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.OlaShuttleImageRequest;
import com.lorvinor.customer.model.PlaceSuggestion;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.ShuttleCouponApplyResponse;
import com.lorvinor.customer.model.StatusResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.shuttle.model.BookingResponse;
import com.lorvinor.customer.shuttle.model.CancelPassResponse;
import com.lorvinor.customer.shuttle.model.OlaShuttleLiveTripInfoResponse;
import com.lorvinor.customer.shuttle.model.PassRequest;
import com.lorvinor.customer.shuttle.model.ReferralResponse;
import com.lorvinor.customer.shuttle.model.RouteQuery;
import com.lorvinor.customer.shuttle.model.ScheduleResponse;
import com.lorvinor.customer.shuttle.model.RidesResponse;
import com.lorvinor.customer.shuttle.model.ShuttleBottomSheetResponse;
import com.lorvinor.customer.shuttle.model.ShuttleCancelResponse;
import com.lorvinor.customer.shuttle.model.ShuttleDetailResponse;
import com.lorvinor.customer.shuttle.model.ShuttleInvoiceResponse;
import com.lorvinor.customer.shuttle.model.ShuttlePassDetailsResponse;
import com.lorvinor.customer.shuttle.model.ShuttlePassResponse;
import com.lorvinor.customer.shuttle.model.ShuttlePickupResponse;
import com.lorvinor.customer.shuttle.model.ShuttlePollResponse;
import com.lorvinor.customer.shuttle.model.ShuttleQrResponse;
import com.lorvinor.customer.shuttle.model.ShuttleTicketQrResponse;
import com.lorvinor.customer.shuttle.model.ShuttleReasonsResponse;
import com.lorvinor.customer.shuttle.model.ShuttleResponse;
import com.lorvinor.customer.shuttle.model.ShuttleResetResponse;
import com.lorvinor.customer.shuttle.model.ShuttleRideData;
import com.lorvinor.customer.shuttle.model.ShuttleRideResponse;
import com.lorvinor.customer.shuttle.model.ShuttleScheduleResponse;
import com.lorvinor.customer.shuttle.model.ShuttleTicketResponse;
import com.lorvinor.customer.shuttle.model.ShuttleTrackResponse;
import com.lorvinor.customer.shuttle.model.TrackResponse;
import com.lorvinor.customer.shuttle.model.StopsResponse;
import com.lorvinor.customer.shuttle.model.TripStatusResponse;
import com.lorvinor.customer.shuttle.model.locality.ShuttleLocalitiesResponse;
import com.lorvinor.customer.volley.CallbackRequests;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The shuttle requests of the screens (booking a ticket or pass and paying for it, the ticket, pass
 * and QR code, cancelling and rescheduling, the invoice, referral and rating reasons). Each answer,
 * parsed into the class its screen reads, or the failure goes to the callback if it is still held.
 * No shuttle endpoint is named anywhere in the app; the paths here follow the names of the calls.
 */
public class ShuttleService {

    private static final String BASE = BuildConfiguration.apiBaseUrl + "v3/shuttle/";

    private final Context context;

    public ShuttleService(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ---- booking ----

    /** Books a seat on a live trip between two stops, paid with the chosen instrument. */
    public void bookTicket(WeakReference<ResultCallback> callbackRef, int tripId, int liveTripId, int askedFare,
                           int pickupStopId, int dropStopId, boolean corporateTagged, String profile,
                           String paymentType, String corpReason, String corpComment, String couponCode) {
        Map<String, String> params = new HashMap<>();
        params.put("trip_id", String.valueOf(tripId));
        params.put("live_trip_id", String.valueOf(liveTripId));
        params.put("asked_fare", String.valueOf(askedFare));
        params.put("booking_type", "ticket");
        putBookingParams(params, pickupStopId, dropStopId, corporateTagged, profile, paymentType, corpReason,
                corpComment, couponCode);
        send(Request.Method.POST, "booking/create", params, BookingResponse.class, callbackRef, "shuttle_book_ticket");
    }

    /** Buys the pass chosen on the pass screen (its option, route and one or two ways in args). */
    public void bookPass(WeakReference<ResultCallback> callbackRef, Bundle args, int pickupStopId, int dropStopId,
                         boolean corporateTagged, String profile, String paymentType, String corpReason,
                         String corpComment, String couponCode) {
        Map<String, String> params = new HashMap<>();
        params.put("trip_id", String.valueOf(args.getInt("trip_id")));
        params.put("live_trip_id", String.valueOf(args.getInt("live_trip_id")));
        params.put("pass_id", args.getString("selected_pass_option", ""));
        params.put("is_two_way", args.getString("two_way_booked", ""));
        if (args.containsKey("route_id")) {
            params.put("route_id", args.getString("route_id", ""));
        }
        params.put("booking_type", "pass");
        putBookingParams(params, pickupStopId, dropStopId, corporateTagged, profile, paymentType, corpReason,
                corpComment, couponCode);
        send(Request.Method.POST, "pass/create", params, BookingResponse.class, callbackRef, "shuttle_book_pass");
    }

    /** Sends the result of the wallet payment of a booking (PayActivity's "payment_result"). */
    public void submitPaymentResult(WeakReference<ResultCallback> callbackRef, Map<String, String> paymentResult,
                                    String tag) {
        send(Request.Method.POST, "booking/payment_status", paymentResult, BookingResponse.class, callbackRef, tag);
    }

    /** Applies a coupon to the ticket or pass being booked on a live trip. */
    public void applyShuttleCoupon(WeakReference<ResultCallback> callbackRef, String couponCode, int liveTripId,
                                   boolean isCorpBooking, String shuttlePass, String twoWay, String passId,
                                   String pickupStopId, String dropStopId, String routeId) {
        Map<String, String> params = new HashMap<>();
        params.put("coupon_code", couponCode);
        params.put("live_trip_id", String.valueOf(liveTripId));
        params.put("is_corporate", String.valueOf(isCorpBooking));
        putIfPresent(params, "shuttle_pass", shuttlePass);
        putIfPresent(params, "is_two_way", twoWay);
        putIfPresent(params, "pass_id", passId);
        putIfPresent(params, "pickup_stop_id", pickupStopId);
        putIfPresent(params, "drop_stop_id", dropStopId);
        putIfPresent(params, "route_id", routeId);
        send(Request.Method.POST, "coupon/apply", params, ShuttleCouponApplyResponse.class, callbackRef,
                "shuttle_apply_coupon");
    }

    private static void putIfPresent(Map<String, String> params, String key, String value) {
        if (value != null && !value.isEmpty()) {
            params.put(key, value);
        }
    }

    private static void putBookingParams(Map<String, String> params, int pickupStopId, int dropStopId,
                                         boolean corporateTagged, String profile, String paymentType,
                                         String corpReason, String corpComment, String couponCode) {
        params.put("pickup_stop_id", String.valueOf(pickupStopId));
        params.put("drop_stop_id", String.valueOf(dropStopId));
        params.put("is_corporate", String.valueOf(corporateTagged));
        params.put("profile", profile);
        params.put("payment_mode", paymentType);
        if (corpReason != null) {
            params.put("corp_reason", corpReason);
        }
        if (corpComment != null) {
            params.put("corp_comment", corpComment);
        }
        if (couponCode != null) {
            params.put("coupon_code", couponCode);
        }
    }

    // ---- localities, stops and routes ----

    /** The localities shuttles pick up from, near the user. */
    public void fetchPickupLocalities(WeakReference<ResultCallback> callbackRef, String tag) {
        send(Request.Method.GET, "localities/pickup", positionParams(), ShuttleLocalitiesResponse.class, callbackRef,
                tag);
    }

    /** The localities shuttles go to from the pickup locality, when one was chosen, else from near the user. */
    public void fetchDropLocalities(WeakReference<ResultCallback> callbackRef, String pickupLocalityId,
                                    boolean isLocalitySelected, String tag) {
        Map<String, String> params = positionParams();
        params.put("pickup_locality_id", pickupLocalityId);
        params.put("is_locality_selected", String.valueOf(isLocalitySelected));
        send(Request.Method.GET, "localities/drop", params, ShuttleLocalitiesResponse.class, callbackRef, tag);
    }

    /** The stops between two localities (the pickup one, when not chosen, near the user). */
    public void fetchStopsForLocalities(WeakReference<ResultCallback> callbackRef, String pickupLocalityId,
                                        String dropLocalityId, boolean isLocalitySelected) {
        Map<String, String> params = positionParams();
        params.put("pickup_locality_id", pickupLocalityId);
        params.put("drop_locality_id", dropLocalityId);
        params.put("is_locality_selected", String.valueOf(isLocalitySelected));
        send(Request.Method.GET, "stops", params, StopsResponse.class, callbackRef, "shuttle_stops");
    }

    /** The stops near two places; with no pickup place (fromUserLocation), near the user. */
    public void fetchStopsForPlaces(WeakReference<ResultCallback> callbackRef, PlaceSuggestion pickPlace,
                                    PlaceSuggestion dropPlace, boolean fromUserLocation) {
        Map<String, String> params = positionParams();
        if (!fromUserLocation && pickPlace != null) {
            params.put("lat", String.valueOf(pickPlace.getLat()));
            params.put("lng", String.valueOf(pickPlace.getLng()));
        }
        if (dropPlace != null) {
            params.put("drop_lat", String.valueOf(dropPlace.getLat()));
            params.put("drop_lng", String.valueOf(dropPlace.getLng()));
        }
        send(Request.Method.GET, "stops/places", params, StopsResponse.class, callbackRef, "shuttle_stops");
    }

    /** The route from a pickup stop to a drop stop: its stops and the pathway between them. */
    public void fetchRoutePlan(WeakReference<ResultCallback> callbackRef, int pickupStopId, int dropStopId, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("pickup_stop_id", String.valueOf(pickupStopId));
        params.put("drop_stop_id", String.valueOf(dropStopId));
        send(Request.Method.GET, "route_plan", params, com.lorvinor.customer.model.LiveTripGeoPointsResponse.class,
                callbackRef, tag);
    }

    /** A route the user asks for: its two ends and the times to leave and (when given) to return. */
    public void suggestRoute(WeakReference<ResultCallback> callbackRef, RouteQuery from, RouteQuery to,
                             String departTime, String returnTime, String tag) {
        Map<String, String> params = new HashMap<>();
        putRouteEnd(params, "pickup", from);
        putRouteEnd(params, "drop", to);
        params.put("depart_time", departTime);
        params.put("return_time", returnTime);
        send(Request.Method.POST, "route/suggest", params, StatusResponse.class, callbackRef, tag);
    }

    private static void putRouteEnd(Map<String, String> params, String end, RouteQuery query) {
        params.put(end + "_lat", String.valueOf(query.getLat()));
        params.put(end + "_lng", String.valueOf(query.getLng()));
        if (query.getPlace() != null) {
            params.put(end + "_name", query.getPlace().getName());
            params.put(end + "_address", query.getPlace().getAddress());
        }
    }

    /** The user's last known position, when there is one. */
    private Map<String, String> positionParams() {
        Map<String, String> params = new HashMap<>();
        android.location.Location location = UserProfile.getInstance(context).getUserLocation();
        if (location != null) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }
        return params;
    }

    // ---- ticket, pass and QR code ----

    public void getTicket(WeakReference<ResultCallback> callbackRef, String rideNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", rideNumber);
        send(Request.Method.GET, "ticket", params, ShuttleTicketResponse.class, callbackRef, "shuttle_ticket");
    }

    public void getPass(WeakReference<ResultCallback> callbackRef, String rideNumber, String secondaryRideNumber,
                        boolean isFromRideDetails) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", rideNumber);
        params.put("sprn", secondaryRideNumber);
        params.put("is_from_ride_details", String.valueOf(isFromRideDetails));
        send(Request.Method.GET, "pass", params, ShuttlePassResponse.class, callbackRef, "shuttle_pass");
    }

    /** The QR code of a ticket or pass, sized for the screen's densities. */
    public void getQrCode(WeakReference<ResultCallback> callbackRef, String rideNumber, String secondaryRideNumber,
                          float yDpi, float xDpi, String tag) {
        Map<String, String> params = qrParams(yDpi, xDpi);
        params.put("srn", rideNumber);
        params.put("sprn", secondaryRideNumber);
        send(Request.Method.GET, "ticket/qr_code", params, ShuttleTicketQrResponse.class, callbackRef, tag);
    }

    /** The user's QR code for boarding (the download screen). */
    public void fetchQrCode(WeakReference<ResultCallback> callbackRef, float yDpi, float xDpi, String tag) {
        send(Request.Method.GET, "qr_code", qrParams(yDpi, xDpi), ShuttleQrResponse.class, callbackRef, tag);
    }

    /** Issues a new QR code in place of the current one. */
    public void resetQrCode(WeakReference<ResultCallback> callbackRef, float yDpi, float xDpi, String tag) {
        send(Request.Method.POST, "qr_code/reset", qrParams(yDpi, xDpi), ShuttleResetResponse.class, callbackRef, tag);
    }

    /** Downloads the QR image itself: the callback gets the raw NetworkResponse. */
    public void downloadQrCode(WeakReference<ResultCallback> callbackRef, String downloadUrl, String tag) {
        Request<NetworkResponse> request = new OlaShuttleImageRequest<>((OlaApp) context, Request.Method.GET,
                downloadUrl, Request.Priority.IMMEDIATE, null, CallbackRequests.<NetworkResponse>listener(callbackRef),
                CallbackRequests.errorListener(callbackRef), NetworkResponse.class);
        request.setTag(tag);
        DataManager.getInstance(context).addToRequestQueue(request);
    }

    private static Map<String, String> qrParams(float yDpi, float xDpi) {
        Map<String, String> params = new HashMap<>();
        params.put("ydpi", String.valueOf(yDpi));
        params.put("xdpi", String.valueOf(xDpi));
        return params;
    }

    // ---- the booked ride ----

    /** The booked ride on a live trip, for its track screen. */
    public void fetchTrackRide(WeakReference<ResultCallback> callbackRef, int liveTripId, int tripId, int srn,
                               String tag) {
        send(Request.Method.GET, "track_ride", tripParams(liveTripId, tripId, srn), ShuttleRideResponse.class,
                callbackRef, tag);
    }

    /** One poll of the live trip: where the shuttle is and the state of the booking. */
    public void fetchLiveTrack(WeakReference<ResultCallback> callbackRef, int liveTripId, int tripId, int srn,
                               String tag) {
        send(Request.Method.GET, "track_ride/poll", tripParams(liveTripId, tripId, srn), ShuttlePollResponse.class,
                callbackRef, tag);
    }

    /** The current ride of a pass. */
    public void fetchPassDetails(WeakReference<ResultCallback> callbackRef, int sprn) {
        Map<String, String> params = new HashMap<>();
        params.put("sprn", String.valueOf(sprn));
        send(Request.Method.GET, "pass/track_ride", params, ShuttleDetailResponse.class, callbackRef,
                "shuttle_pass_ride");
    }

    private static Map<String, String> tripParams(int liveTripId, int tripId, int srn) {
        Map<String, String> params = new HashMap<>();
        params.put("live_trip_id", String.valueOf(liveTripId));
        params.put("trip_id", String.valueOf(tripId));
        params.put("srn", String.valueOf(srn));
        return params;
    }

    /** The user's ride cards. */
    public void fetchRides(WeakReference<ResultCallback> callbackRef, String tag) {
        send(Request.Method.GET, "rides", new HashMap<String, String>(), ShuttleRideData.class, callbackRef, tag);
    }

    /** The details of one ride card: its changes and the upcoming trips between the stops given. */
    public void fetchRideCard(WeakReference<ResultCallback> callbackRef, int srn, int sprn, int pickupStopId,
                              int dropStopId, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(srn));
        params.put("sprn", String.valueOf(sprn));
        params.put("pickup_stop_id", String.valueOf(pickupStopId));
        params.put("drop_stop_id", String.valueOf(dropStopId));
        send(Request.Method.GET, "rides/card", params, RidesResponse.class, callbackRef, tag);
    }

    /** The live trip a seat is asked for on, for the booking screen. */
    public void fetchTripInfo(WeakReference<ResultCallback> callbackRef, PassRequest request, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("pickup_stop_id", String.valueOf(request.getFromStopId()));
        params.put("drop_stop_id", String.valueOf(request.getToStopId()));
        params.put("live_trip_id", String.valueOf(request.getLiveTripId()));
        params.put("trip_id", String.valueOf(request.getTripId()));
        send(Request.Method.GET, "live_trip/info", params, OlaShuttleLiveTripInfoResponse.class, callbackRef, tag);
    }

    /** The map of a live trip: its stops and pathway, and the pickup and drop stops asked for. */
    public void fetchLiveTripGeoPoints(WeakReference<ResultCallback> callbackRef, PassRequest request) {
        send(Request.Method.GET, "live_trip/geo_points", tripParams(request),
                com.lorvinor.customer.model.LiveTripGeoPointsResponse.class, callbackRef, "shuttle_live_trip_geo_points");
    }

    /** The fare strip of a trip between the stops asked for: route number, travel time and fares. */
    public void fetchTripDetails(WeakReference<ResultCallback> callbackRef, PassRequest request, String tag) {
        send(Request.Method.GET, "trip/details", tripParams(request),
                com.lorvinor.customer.shuttle.model.TripDetailsResponse.class, callbackRef, tag);
    }

    public void cancelRequest(String tag) {
        DataManager.getInstance(context).cancelRequests(tag);
    }

    private static Map<String, String> tripParams(PassRequest request) {
        Map<String, String> params = new HashMap<>();
        params.put("pickup_stop_id", String.valueOf(request.getFromStopId()));
        params.put("drop_stop_id", String.valueOf(request.getToStopId()));
        params.put("live_trip_id", String.valueOf(request.getLiveTripId()));
        params.put("trip_id", String.valueOf(request.getTripId()));
        return params;
    }

    /** The user's answer to whether the shuttle was missed, with the reason given. */
    public void confirmMissedShuttle(WeakReference<ResultCallback> callbackRef, int srn, String reason,
                                     boolean missed, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(srn));
        params.put("reason", reason);
        params.put("missed", String.valueOf(missed));
        send(Request.Method.POST, "booking/missed", params, ShuttlePickupResponse.class, callbackRef, tag);
    }

    /** A booked ride for its track screen: the route, the stops and the vehicle. */
    public void fetchShuttleTrack(WeakReference<ResultCallback> callbackRef, int liveTripId, int tripId, int srn,
                                  String tag) {
        send(Request.Method.GET, "track", tripParams(liveTripId, tripId, srn), TrackResponse.class, callbackRef, tag);
    }

    /** One poll of a booked ride's trip. */
    public void fetchTripStatus(WeakReference<ResultCallback> callbackRef, int liveTripId, int tripId, int srn,
                                String tag) {
        send(Request.Method.GET, "track/status", tripParams(liveTripId, tripId, srn), TripStatusResponse.class,
                callbackRef, tag);
    }

    /** A booking as the call-support dialog shows it. */
    public void fetchTrip(WeakReference<ResultCallback> callbackRef, int srn) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(srn));
        send(Request.Method.GET, "booking", params, ShuttleResponse.class, callbackRef, "shuttle_trip");
    }

    /** The actions the track screen offers for a ticket or pass, and the pickup point. */
    public void fetchBottomSheetInfo(WeakReference<ResultCallback> callbackRef, String secondaryRideNumber,
                                     String rideNumber, boolean isFromRideDetails) {
        Map<String, String> params = new HashMap<>();
        params.put("sprn", secondaryRideNumber);
        if (rideNumber != null) {
            params.put("srn", rideNumber);
        }
        params.put("is_from_ride_details", String.valueOf(isFromRideDetails));
        send(Request.Method.GET, "booking/actions", params, ShuttleBottomSheetResponse.class, callbackRef,
                "shuttle_bottom_sheet");
    }

    /** The trips the ride can be moved to. */
    public void fetchRescheduleSlots(WeakReference<ResultCallback> callbackRef, int rideNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(rideNumber));
        send(Request.Method.GET, "booking/reschedule/slots", params, ShuttleScheduleResponse.class, callbackRef,
                "shuttle_schedule");
    }

    public void rescheduleRide(WeakReference<ResultCallback> callbackRef, int tripId, int rideNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("trip_id", String.valueOf(tripId));
        params.put("srn", String.valueOf(rideNumber));
        send(Request.Method.POST, "booking/reschedule", params, ShuttlePickupResponse.class, callbackRef,
                "shuttle_reschedule");
    }

    /** Cancels a ticket, or a ride of a pass, for the reason given. */
    public void cancelBooking(WeakReference<ResultCallback> callbackRef, int rideNumber, String reason,
                              boolean isShuttlePass) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(rideNumber));
        params.put("reason", reason);
        params.put("is_pass", String.valueOf(isShuttlePass));
        send(Request.Method.POST, "booking/cancel", params, ShuttleCancelResponse.class, callbackRef,
                "shuttle_cancel");
    }

    public void cancelOutstationBooking(WeakReference<ResultCallback> callbackRef, int rideNumber, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(rideNumber));
        params.put("reason", reason);
        send(Request.Method.POST, "outstation/booking/cancel", params, ShuttleCancelResponse.class, callbackRef,
                "shuttle_outstation_cancel");
    }

    /** One poll of an outstation shuttle ride. */
    public void trackOutstationRide(WeakReference<ResultCallback> callbackRef, int bookingId, String category,
                                    String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(bookingId));
        params.put("category_id", category);
        send(Request.Method.GET, "outstation/track_ride", params, ShuttleTrackResponse.class, callbackRef, tag);
    }

    /** What cancelling a pass means (its header, text) and the reasons to pick from. */
    public void fetchCancelPassInfo(WeakReference<ResultCallback> callbackRef, int srn, int sprn) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(srn));
        params.put("sprn", String.valueOf(sprn));
        send(Request.Method.GET, "pass/cancel/info", params, CancelPassResponse.class, callbackRef,
                "shuttle_cancel_pass_info");
    }

    /** A pass: its price, validity, rides and what it allows (reschedule, cancel). */
    public void fetchPassSummary(WeakReference<ResultCallback> callbackRef, int srn, int sprn) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(srn));
        params.put("sprn", String.valueOf(sprn));
        send(Request.Method.GET, "pass/details", params, ShuttlePassDetailsResponse.class, callbackRef,
                "shuttle_pass_details");
    }

    /** The departure and return times a pass can move to. */
    public void fetchPassSchedule(WeakReference<ResultCallback> callbackRef, int srn, int sprn) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(srn));
        params.put("sprn", String.valueOf(sprn));
        send(Request.Method.GET, "pass/schedule", params, ScheduleResponse.class, callbackRef, "shuttle_pass_schedule");
    }

    /** Moves a pass to the departure and return times given. */
    public void reschedulePass(WeakReference<ResultCallback> callbackRef, int srn, int sprn, String departAt,
                               String returnAt, String requestedOn) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(srn));
        params.put("sprn", String.valueOf(sprn));
        params.put("depart_at", departAt);
        params.put("return_at", returnAt);
        if (requestedOn != null) {
            params.put("requested_on", requestedOn);
        }
        send(Request.Method.POST, "pass/reschedule", params, StatusResponse.class, callbackRef,
                "shuttle_pass_reschedule");
    }

    /** Cancels a pass and its unused rides. */
    public void cancelPass(WeakReference<ResultCallback> callbackRef, int rideNumber, int secondaryRideNumber,
                           String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", String.valueOf(rideNumber));
        params.put("sprn", String.valueOf(secondaryRideNumber));
        params.put("reason", reason);
        send(Request.Method.POST, "pass/cancel", params, ShuttleCancelResponse.class, callbackRef,
                "shuttle_cancel_pass");
    }

    /** Mails the invoice of a ride to the address given. */
    public void mailInvoice(WeakReference<ResultCallback> callbackRef, String referenceNumber, String email,
                            boolean isOutstation, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("srn", referenceNumber);
        params.put("email", email);
        params.put("is_outstation", String.valueOf(isOutstation));
        send(Request.Method.POST, "invoice/send", params, ShuttleInvoiceResponse.class, callbackRef, tag);
    }

    // ---- referral and rating ----

    public void fetchReferralDetails(WeakReference<ResultCallback> callbackRef, String tag) {
        send(Request.Method.GET, "referral", new HashMap<String, String>(), ReferralResponse.class, callbackRef, tag);
    }

    /** The reasons a shuttle (or outstation shuttle) ride can be rated low for. */
    public void fetchShuttleRatingReasons(WeakReference<ResultCallback> callbackRef, boolean outstation) {
        Map<String, String> params = new HashMap<>();
        params.put("is_outstation", String.valueOf(outstation));
        send(Request.Method.GET, "feedback/reasons", params, ShuttleReasonsResponse.class, callbackRef,
                "shuttle_rating_reasons");
    }

    public void fetchFeedbackReasons(WeakReference<ResultCallback> callbackRef, boolean outstation) {
        fetchShuttleRatingReasons(callbackRef, outstation);
    }

    // ----

    private <T> void send(int method, String path, Map<String, String> params, Class<T> cls,
                          WeakReference<ResultCallback> callbackRef, String tag) {
        CallbackRequests.send(context, method, BASE + path, params, cls, callbackRef, tag);
    }
}
