package com.lorvinor.customer.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.LruCache;

import com.android.volley.Request;
import com.google.android.m4b.maps.model.LatLng;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lorvinor.customer.auth.impl.AuthStore;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.LocationData;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.network.RequestConfig;
import com.lorvinor.customer.network.SimpleNetwork;
import com.lorvinor.customer.ride.request.PassPresenter;
import com.lorvinor.customer.select.network.SelectService;
import com.lorvinor.customer.shuttle.network.ShuttleService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import yoda.rearch.models.CouponApplyResponse;

/**
 * The app's shared objects behind one holder: the data manager and what it keeps (the current
 * session, the signed-in user, the pending deep link) and the sign-in token store. Every getter
 * reads the live object, so a holder kept by a screen never goes stale.
 */
public class AppComponent {

    private static volatile AppComponent sInstance;

    private final Context context;

    private AppComponent(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
    }

    /** The context given on first creation fixes the instance; later ones are ignored. */
    public static AppComponent getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppComponent.class) {
                if (sInstance == null) {
                    sInstance = new AppComponent(context);
                }
            }
        }
        return sInstance;
    }

    public static AppComponent getInstance() {
        return getInstance(OlaApp.appContext);
    }

    /**
     * Makes sure the app's component exists for a screen that is being built (a fragment calls it
     * from its constructor, before it has an activity: the app's context is used then).
     */
    public static AppComponent inject(Context context) {
        return getInstance(context != null ? context : OlaApp.appContext);
    }

    public static AppComponent get(Context context) {
        return getInstance(context);
    }

    public static AppComponent from(Context context) {
        return getInstance(context);
    }

    private final CouponManager couponManager = new CouponManager();

    /** The coupon kept for the next booking. */
    public CouponManager getCouponManager() {
        return couponManager;
    }

    public DataManager getDataManager() {
        return DataManager.getInstance(context);
    }

    /** The payment instruments' requests of the data manager (its payment fetcher). */
    public yoda.payment.http.PaymentFetcher getPaymentManager() {
        return getDataManager().getPaymentFetcher();
    }

    public yoda.payment.http.PaymentFetcher getPaymentsApi() {
        return getPaymentManager();
    }

    public CustomerSession getUserSession() {
        return getSettingsData();
    }

    /** Where a card is added from: the booking's pickup when there is one, else the device's last position. */
    public com.lorvinor.customer.model.LocationInfo getLocationInfo() {
        CustomerSession session = getSettingsData();
        if (session != null && session.pickupLatLng != null) {
            return new com.lorvinor.customer.model.LocationInfo(String.valueOf(session.pickupLatLng.a),
                    String.valueOf(session.pickupLatLng.b), true);
        }
        Location location = getCurrentLocation();
        return location == null ? new com.lorvinor.customer.model.LocationInfo(null, null, false)
                : new com.lorvinor.customer.model.LocationInfo(String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), false);
    }

    /** Where the user's payment details (instruments) are kept: the session. */
    public CustomerSession getPaymentDetailsHolder() {
        return getSettingsData();
    }

    /** Connectivity changes, as events of the data manager. */
    public androidx.lifecycle.LiveData<yoda.rearch.core.arch.Event<Boolean>> getConnectivityEvents() {
        return getDataManager().getConnectivity();
    }

    /** The store of the access and refresh tokens of the signed-in user. */
    public AuthStore getAuthStore() {
        return ((OlaApp) context).getAuthManager().getStore();
    }

    public AuthStore getTokenStore() {
        return getAuthStore();
    }

    // ---- the signed-in user ----

    public UserProfile getCustomerProfile() {
        return getDataManager().getUserInfo();
    }

    public UserProfile getProfile() {
        return getCustomerProfile();
    }

    public UserProfile getUserProfile() {
        return getCustomerProfile();
    }

    public UserProfile getUser() {
        return getCustomerProfile();
    }

    public UserProfile getUserInfo() {
        return getCustomerProfile();
    }

    public UserProfile currentUser() {
        return getCustomerProfile();
    }

    /** The settings the app was configured with (the session's config). */
    public CustomerSession getSettingsData() {
        return getAppConfig();
    }

    // ---- the current session: config, device and install details ----

    public CustomerSession getAppConfig() {
        return getDataManager().getCurrentBooking();
    }

    /** The app configuration of the server; never null (empty until it is loaded). */
    public com.lorvinor.customer.model.ConfigurationResponse getConfiguration() {
        com.lorvinor.customer.model.ConfigurationResponse config = getAppConfig().getConfigurationResponse();
        return config != null ? config : new com.lorvinor.customer.model.ConfigurationResponse();
    }

    public CustomerSession getConfig() {
        return getAppConfig();
    }

    /** The session, which keeps the app configuration (getConfigurationResponse). */
    public CustomerSession getConfigHolder() {
        return getAppConfig();
    }

    public com.lorvinor.customer.model.ConfigurationResponse getConfigurationResponse() {
        return getConfiguration();
    }

    /** The share pass requests (passes on sale, buying, coupons). */
    public com.lorvinor.customer.sharepass.data.BookingRepository getBookingRepository() {
        return new com.lorvinor.customer.sharepass.data.BookingRepository(context);
    }

    public com.lorvinor.customer.share.manager.ShareManager getShareManager() {
        return getDataManager().getShareManager();
    }

    public com.lorvinor.customer.sharepass.data.BookingRepository bookingRepository() {
        return getBookingRepository();
    }

    /** The deep link's pages (the session manager of the screens a deep link opens). */
    public DeepLinkInfo sessionManager() {
        return getDeepLinkInfo();
    }

    /** The user's stored preferences (the session). */
    public CustomerSession getUserPreferences() {
        return getAppConfig();
    }

    /** The Jio Money wallet requests (linking the wallet). */
    public com.lorvinor.customer.jio.api.JioRequestManager getJioRequestManager() {
        return new com.lorvinor.customer.jio.api.JioRequestManager(context);
    }

    public CustomerSession getConfigProvider() {
        return getAppConfig();
    }

    /** The rental confirmation screen's pre-booking and booking calls. */
    public com.lorvinor.customer.rentals.data.RentalRepository getRentalRepository() {
        return new com.lorvinor.customer.rentals.data.RentalRepository(context, getDataManager());
    }

    /**
     * The Select membership texts of the app config (carousels and benefit lists).
     */
    public CustomerSession getSelectConfig() {
        return getAppConfig();
    }

    public DeviceInfo getDeviceInfo() {
        return getDataManager().getDeviceInfo();
    }

    public DeepLinkInfo getDeepLinkInfo() {
        return getDataManager().getDeepLinkInfo();
    }

    public DeepLinkInfo getDeeplinkInfo() {
        return getDeepLinkInfo();
    }

    public CustomerSession getSessionInfo() {
        return getAppConfig();
    }

    public CustomerSession getSosSettings() {
        return getDataManager().getSosSettings();
    }

    /** Makes sure the device details (screen size and the like) are loaded before they are read. */
    public void ensureDeviceInfo() {
        com.lorvinor.customer.model.DeviceInfo.getInstance(context);
    }

    /** Where the user is and how search follows it (the user's location, the typing pause). */
    public UserProfile getLocationState() {
        return getCustomerProfile();
    }

    /** The device's current location, or null before the first fix. */
    public Location getCurrentLocation() {
        return getDataManager().getCurrentLocation();
    }

    // ---- the booking panel ----

    private final java.util.Set<String> dismissedItems = new java.util.HashSet<>();

    /** The user dismissed an item of the booking panel (e.g. "cms_image"); kept for the app's run. */
    public void markDismissed(String item) {
        dismissedItems.add(item);
    }

    /** A new booking starts on the panel: what the last one left in the session is cleared. */
    public void initBookingSession() {
        CustomerSession session = getAppConfig();
        session.setFareEstimateViewed(false);
        session.setCategoryPriceEstimatesDataNull();
    }

    /** The stored app config and payment details (the web screens' name of getAppConfig). */
    public CustomerSession getDataStore() {
        return getAppConfig();
    }

    public Location getLastLocation() {
        return getCurrentLocation();
    }

    // ---- requests ----

    public <T> T getService(Class<T> cls) {
        return getDataManager().getService(cls);
    }

    public <T> T getApi(Class<T> cls) {
        return getService(cls);
    }

    public <T> T createApi(Class<T> cls) {
        return getDataManager().createService(cls);
    }

    /** Reads the JSON the app keeps (e.g. the offline categories) with the app's Gson. */
    public <T> T fromJson(String json, Class<T> cls) {
        return DataManager.getGson().fromJson(json, cls);
    }

    /** Whether the way point screen's introduction has been shown. */
    public yoda.waypoints.WayPointFtue getWayPointFtue() {
        return new yoda.waypoints.WayPointFtue(context);
    }

    /** Sends a network request (the names the screens use). */
    public void executeRequest(com.lorvinor.customer.network.BaseNetwork request) {
        getDataManager().executeRequest(request);
    }

    public void execute(com.lorvinor.customer.network.BaseNetwork request) {
        executeRequest(request);
    }

    public void submit(com.lorvinor.customer.network.BaseNetwork request) {
        executeRequest(request);
    }

    public void cancelRequests(String tag) {
        getDataManager().cancelRequests(tag);
    }

    public void cancelRequest(String tag) {
        getDataManager().cancelRequest(tag);
    }

    public void updateProfile(WeakReference<ResultCallback> callbackRef, String name, String dialingCode,
                              String mobile, String tag) {
        getDataManager().updateProfileDetails(callbackRef, name, dialingCode, mobile, tag);
    }

    /**
     * Asks to change the account's email to the one given, through the profile update call (v3/user/updateProfile,
     * a GET with its values in the query, as ProfileApi sends it); the answer is an EmailChangeResponse. The server
     * mails the new address a verification link.
     */
    public void requestEmailChange(WeakReference<ResultCallback> callbackRef, String email, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("email", email);
        params.put("source", "app");
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v3/user/updateProfile")
                .setMethod(Request.Method.GET)
                .setPriority(Request.Priority.IMMEDIATE)
                .setParams(params)
                .setResponseClass(com.lorvinor.customer.model.EmailChangeResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        getDataManager().executeRequest(new SimpleNetwork(context, config));
    }

    // ---- coupons ----

    private static final String COUPON_APPLY_PATH = "v3/booking/coupon/apply";

    /** Applies a coupon to a booking that exists (ride details, track ride); the answer is a CouponApplyResponse. */
    public void applyRideCoupon(WeakReference<ResultCallback> callbackRef, String bookingId, String couponCode,
                                String categoryId, boolean isCorpBooking, String selectPackageId, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("coupon_code", couponCode);
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("car_category", categoryId);
        params.put("profile", isCorpBooking ? "corporate" : "personal");
        if (selectPackageId != null && !selectPackageId.isEmpty()) {
            params.put("package_id", selectPackageId);
        }
        sendCouponRequest(callbackRef, params, tag);
    }

    /**
     * Applies a coupon to the ride being confirmed: the pickup (and the drop when there is one),
     * the category, the pickup time in seconds, the zone, seats and the profile go with the code.
     */
    public void applyBookingCoupon(WeakReference<ResultCallback> callbackRef, String couponCode, String categoryId,
                                   String subCategoryId, String pickupTime, LatLng pickup, LocationData drop,
                                   String shareRideType, int zoneId, int zonePickupId, int seats, boolean isCorpBooking,
                                   String selectPackageId, boolean brandedZone, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("coupon_code", couponCode);
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("selected_category", categoryId);
        if (subCategoryId != null) {
            params.put("sub_category", subCategoryId);
        }
        params.put("pickup_date", pickupTime);
        params.put("lat", String.valueOf(pickup.latitude));
        params.put("lng", String.valueOf(pickup.longitude));
        if (drop != null && drop.getLatLng() != null) {
            params.put("drop_lat", String.valueOf(drop.getLatLng().latitude));
            params.put("drop_lng", String.valueOf(drop.getLatLng().longitude));
        }
        if (shareRideType != null) {
            params.put("share_ride_type", shareRideType);
        }
        if (zoneId > 0) {
            params.put("zone_id", String.valueOf(zoneId));
            params.put("zone_pickup_id", String.valueOf(zonePickupId));
            params.put("branded_zone", String.valueOf(brandedZone));
        }
        if (seats > 0) {
            params.put("seats", String.valueOf(seats));
        }
        params.put("profile", isCorpBooking ? "corporate" : "personal");
        if (selectPackageId != null && !selectPackageId.isEmpty()) {
            params.put("package_id", selectPackageId);
        }
        sendCouponRequest(callbackRef, params, tag);
    }

    private void sendCouponRequest(WeakReference<ResultCallback> callbackRef, Map<String, String> params, String tag) {
        RequestConfig config = new RequestConfig.Builder()
                .setUrl(COUPON_APPLY_PATH)
                .setMethod(Request.Method.GET)
                .setPriority(Request.Priority.IMMEDIATE)
                .setParams(params)
                .setResponseClass(CouponApplyResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        getDataManager().executeRequest(new SimpleNetwork(context, config));
    }

    // ---- offers and referral ----

    private static final String OFFERS_PATH = "v4/coupon/user_vouchers";

    /**
     * The user's vouchers and referral offer (share texts, referral code and urls); the answer is
     * an OffersResponse. The action and type pick the vouchers ("create", "all"); the category,
     * when given, narrows them.
     */
    public void fetchOffers(WeakReference<ResultCallback> callbackRef, String tag, String action, String type,
                            String categoryId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("action", action);
        params.put("type", type);
        if (categoryId != null) {
            params.put("category_id", categoryId);
        }
        RequestConfig config = new RequestConfig.Builder()
                .setUrl(OFFERS_PATH)
                .setMethod(Request.Method.GET)
                .setPriority(Request.Priority.HIGH)
                .setParams(params)
                .setResponseClass(com.lorvinor.customer.model.OffersResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        getDataManager().executeRequest(new SimpleNetwork(context, config));
    }

    // ---- ride details ----

    /**
     * The ride's details for the billing screen (v3/rides/info, a RideDetailsResponseNew), with the
     * map picture sized to the screen. The request takes the booking id and category only: the
     * local/outstation flag and the second id the billing screen passes are not part of it.
     */
    public void getTrackRideDetails(WeakReference<ResultCallback> callbackRef, boolean localOrOutstation, String rideId,
                                    String bookingId, String categoryId, String tag) {
        getDataManager().fetchRideDetails(callbackRef, bookingId, categoryId, tag,
                com.lorvinor.customer.model.DeviceInfo.getScreenWidth(), com.lorvinor.customer.model.DeviceInfo.getScreenHeight());
    }

    // ---- the confirmation panel's fare estimate and pre-booking ----

    /**
     * The tree names no path for the city rides' pre-booking; this one follows the outstation and rental
     * pre_book paths (v4/ola_outstation/pre_book, v4/ola_rental/pre_book) under the booking calls' v4/booking.
     */
    private static final String PRE_BOOKING_PATH = "v4/booking/pre_book";

    /**
     * The fare estimate the confirmation panel asks for again (a changed drop, the peak sheet, a delayed
     * confirm): the same pre-booking request as requestPreBooking, sent under the panel's tag and answered
     * with a ConfirmationResponse.
     */
    public void fetchRideEstimate(WeakReference<ResultCallback> callbackRef,
                                  com.lorvinor.customer.model.booking.CategoryDetails category, LocationData pickup,
                                  HashMap<String, String> networkParams,
                                  com.lorvinor.customer.model.ride.RideCategory fareEstimate, String categoryId,
                                  String shareRideType, boolean isNewExpressFlow, boolean isPriceEnabled,
                                  boolean isPoolRide, org.json.JSONObject extraParams, boolean isSharedOrFixed,
                                  String corpReason, String corpExpenseCode, String tag) {
        requestPreBooking(callbackRef, category, pickup, networkParams, fareEstimate, categoryId, shareRideType,
                isNewExpressFlow, isPriceEnabled, isPoolRide, extraParams, isSharedOrFixed, corpReason,
                corpExpenseCode, tag);
    }

    /**
     * The pre-booking of the confirmation panel (POST, a ConfirmationResponse with the estimates of the
     * categories): the booking params the panel holds, with the pickup, the category and its ride type,
     * the share/express/pool flags, the corporate reason and expense code and the network params.
     */
    public void requestPreBooking(WeakReference<ResultCallback> callbackRef,
                                  com.lorvinor.customer.model.booking.CategoryDetails category, LocationData pickup,
                                  HashMap<String, String> networkParams,
                                  com.lorvinor.customer.model.ride.RideCategory fareEstimate, String categoryId,
                                  String shareRideType, boolean isNewExpressFlow, boolean isPriceEnabled,
                                  boolean isPoolRide, org.json.JSONObject extraParams, boolean isSharedOrFixed,
                                  String corpReason, String corpExpenseCode, String tag) {
        org.json.JSONObject body = new org.json.JSONObject();
        try {
            if (extraParams != null) {
                body = new org.json.JSONObject(extraParams.toString());
            }
            body.put("user_id", getCustomerProfile().getUserId());
            if (pickup != null && pickup.getLatLng() != null) {
                body.put("pickup_lat", pickup.getLatLng().latitude);
                body.put("pickup_lng", pickup.getLatLng().longitude);
            }
            body.put("category_id", categoryId);
            if (category != null) {
                body.put("default_category_id", category.getCategoryId());
            }
            if (fareEstimate != null) {
                body.put("ride_type", fareEstimate.mRideType);
            }
            body.put("share_ride_type", shareRideType);
            body.put("is_express", isNewExpressFlow);
            body.put("price_enabled", isPriceEnabled);
            body.put("is_pool", isPoolRide);
            body.put("is_shared_or_fixed", isSharedOrFixed);
            body.put("corp_reason", corpReason);
            body.put("expense_code", corpExpenseCode);
            if (networkParams != null) {
                for (Map.Entry<String, String> entry : networkParams.entrySet()) {
                    body.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (org.json.JSONException e) {
            OLog.logException(e, e.getMessage());
        }
        RequestConfig config = new RequestConfig.Builder()
                .setUrl(PRE_BOOKING_PATH)
                .setMethod(Request.Method.POST)
                .setPriority(Request.Priority.IMMEDIATE)
                .setJsonBody(body)
                .setResponseClass(com.lorvinor.customer.confirmation.model.ConfirmationResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        getDataManager().executeRequest(new com.lorvinor.customer.network.JsonNetwork(context, config));
    }

    // ---- booking status ----

    /**
     * One poll of the booking's state for the retry screen (GET v3/booking/status with booking_id, category_id and
     * user_id), answered with a TrackRideResponse. The tree names no path for this request; this one follows the
     * name.
     */
    public void pollBookingStatus(WeakReference<ResultCallback> callbackRef, String bookingId, String categoryId, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("category_id", categoryId);
        params.put("user_id", getCustomerProfile().getUserId());
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v3/booking/status")
                .setMethod(Request.Method.GET)
                .setPriority(Request.Priority.HIGH)
                .setParams(params)
                .setResponseClass(com.lorvinor.customer.model.TrackRideResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        getDataManager().executeRequest(new SimpleNetwork(context, config));
    }

    // ---- cancel ----

    /**
     * Cancels the booking as the ride screen does (POST v4/booking/cancel with booking_id, reason, source and
     * user_id), answered with a RideCancelResponse. The billing screen passes "true" as the fourth argument after
     * its reaffirm dialog and null otherwise; the request has no field for it, so it is not sent.
     */
    public void cancelBooking(WeakReference<ResultCallback> callbackRef, String bookingId, String reason,
                              String reaffirmed, String source, String tag) {
        sendCancelRequest(callbackRef, bookingId, reason, null, source, tag);
    }

    /**
     * The retry screen's cancel of a booking still being allocated: the same request, sent with
     * "retry" as its source.
     */
    public void cancelBooking(WeakReference<ResultCallback> callbackRef, String bookingId, String reason, String tag) {
        sendCancelRequest(callbackRef, bookingId, reason, null, "retry", tag);
    }

    /**
     * The cancel of the outstation and local categories: the same request, with the chosen reason as reason and
     * the typed one as reason_text, as the ride screen's cancel sends them.
     */
    public void cancelCategoryBooking(WeakReference<ResultCallback> callbackRef, String bookingId, String reasonText,
                                      String reason, String tag) {
        sendCancelRequest(callbackRef, bookingId, reason, reasonText, "ride_info", tag);
    }

    private void sendCancelRequest(WeakReference<ResultCallback> callbackRef, String bookingId, String reason,
                                   String reasonText, String source, String tag) {
        org.json.JSONObject body = new org.json.JSONObject();
        try {
            body.put("booking_id", bookingId);
            body.put("reason", reason);
            if (reasonText != null) {
                body.put("reason_text", reasonText);
            }
            body.put("source", source);
            body.put("user_id", getCustomerProfile().getUserId());
        } catch (org.json.JSONException e) {
            OLog.logException(e, e.getMessage());
        }
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v4/booking/cancel")
                .setMethod(Request.Method.POST)
                .setPriority(Request.Priority.IMMEDIATE)
                .setJsonBody(body)
                .setResponseClass(com.lorvinor.customer.model.RideCancelResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        getDataManager().executeRequest(new com.lorvinor.customer.network.JsonNetwork(context, config));
    }

    /**
     * Sends the landmark the user typed for the booking's pickup to the driver, as the ride screen sends its pickup
     * notes (POST v4/user/add_pickup_notes with booking_id and notes.text); the answer is an UpdateResponse.
     */
    public void updateLandmark(WeakReference<ResultCallback> callbackRef, String bookingId, String landmark, String tag) {
        org.json.JSONObject body = new org.json.JSONObject();
        try {
            body.put("booking_id", bookingId);
            org.json.JSONObject notes = new org.json.JSONObject();
            notes.put("text", landmark);
            body.put("notes", notes);
        } catch (org.json.JSONException e) {
            OLog.logException(e, e.getMessage());
        }
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v4/user/add_pickup_notes")
                .setMethod(Request.Method.POST)
                .setPriority(Request.Priority.IMMEDIATE)
                .setJsonBody(body)
                .setResponseClass(com.lorvinor.customer.model.UpdateResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        getDataManager().executeRequest(new com.lorvinor.customer.network.JsonNetwork(context, config));
    }

    // ---- the auto/KP retry screen ----

    /** The booking state at the pickup point, polled by the auto/KP retry screen: the cab info call; a BookingResponse. */
    public void requestBooking(WeakReference<ResultCallback> callbackRef, LatLng pickup, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("lat", String.valueOf(pickup.latitude));
        params.put("lng", String.valueOf(pickup.longitude));
        sendRequest("v3/cab/info", params, com.lorvinor.customer.model.BookingResponse.class, callbackRef, tag);
    }

    /** Cancels an auto/KP booking still being allotted (the KP cancel call), with its category, under the tag. */
    public void cancelBooking(WeakReference<ResultCallback> callbackRef, String bookingId, String reason,
                              String categoryId, String tag) {
        getDataManager().cancelKpRide(callbackRef, bookingId, reason, categoryId, tag);
    }

    /** Stops a polling request: cancels the requests of its tag. */
    public void stopPolling(String tag) {
        cancelRequests(tag);
    }

    /** The app's session (its state, config and settings). */
    public CustomerSession getSession() {
        return getAppConfig();
    }

    /** Tracks the events of the given screen. */
    public com.lorvinor.customer.events.EventTracker getEventTracker(android.app.Activity activity) {
        return new com.lorvinor.customer.events.EventTracker(activity != null ? activity.getClass().getSimpleName() : null);
    }

    // ---- SOS ----

    /**
     * Sends the SOS signal of the emergency screen (POST v3/sos/signal, as SosService sends it) with the user,
     * the last known location, the source, the booking and the action ("call_police", "call_ec" or none);
     * answered with a SosResponse. A null callback sends it without waiting for the answer.
     */
    public void sendSosRequest(WeakReference<ResultCallback> callbackRef, String source, String bookingId,
                               String action, String tag) {
        org.json.JSONObject body = new org.json.JSONObject();
        try {
            body.put("user_id", getCustomerProfile().getUserId());
            Location location = getCurrentLocation();
            if (location != null) {
                body.put("lat", Double.toString(location.getLatitude()));
                body.put("lng", Double.toString(location.getLongitude()));
            }
            if (source != null) {
                body.put("source", source);
            }
            if (bookingId != null) {
                body.put("booking_id", bookingId);
            }
            if (action != null) {
                body.put("action", action);
            }
        } catch (org.json.JSONException e) {
            OLog.logException(e, e.getMessage());
        }
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v3/sos/signal")
                .setMethod(Request.Method.POST)
                .setPriority(Request.Priority.IMMEDIATE)
                .setJsonBody(body)
                .setResponseClass(com.lorvinor.customer.model.SosResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        getDataManager().executeRequest(new com.lorvinor.customer.network.JsonNetwork(context, config));
    }

    // ---- ratings ----

    /** The driver rating reasons of the category (by star count), for the booking; a DriverRatingResponse. */
    /** The reasons a rider can give for a low driver rating in the category (share rides ask this way). */
    public void fetchDriverRatingReasons(WeakReference<ResultCallback> callbackRef, String categoryId) {
        Map<String, String> params = new HashMap<>();
        params.put("category_id", categoryId);
        com.lorvinor.customer.volley.CallbackRequests.send(context, Request.Method.GET,
                com.lorvinor.customer.config.BuildConfiguration.apiBaseUrl + "v3/cab/driver_rating_reasons", params,
                com.lorvinor.customer.model.DriverRatingReasonsResponse.class, callbackRef, "driver_rating_reasons");
    }

    public void fetchDriverRatingReasons(WeakReference<ResultCallback> callbackRef, String categoryId, String bookingId) {
        getDataManager().requestDriverRatingInfo(callbackRef, categoryId, bookingId);
    }

    /** Sends the user's rating of a shuttle ride, by its reference number; nothing waits for the answer. */
    public void submitShuttleRating(String categoryId, String referenceNumber, String rating, String comment,
                                    String reasons, String tag) {
        getDataManager().submitShuttleRating(categoryId, referenceNumber, rating, comment, reasons, tag);
    }

    /** Downloads the image, scaled to fit the size; the callback gets the Bitmap or the error. */
    public void loadImage(WeakReference<ResultCallback> callbackRef, String url, int maxWidth, int maxHeight,
                          android.graphics.Bitmap.Config config, String tag) {
        getDataManager().loadImage(callbackRef, url, maxWidth, maxHeight, config, tag);
    }

    // ---- favourites ----

    /** Deletes the user's saved place (the favourites API's delete); the answer is a FavouriteDeleteResponse. */
    public void deleteFavourite(WeakReference<ResultCallback> callbackRef, long favouriteId, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("fav_id", String.valueOf(favouriteId));
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v3/favourites/delete")
                .setMethod(Request.Method.GET)
                .setPriority(Request.Priority.HIGH)
                .setParams(params)
                .setResponseClass(com.lorvinor.customer.model.FavouriteDeleteResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        getDataManager().executeRequest(new SimpleNetwork(context, config));
    }

    // ---- the booking screen ----

    /**
     * The cabs, categories and fares around the pickup (and to the drop when there is one); the
     * answer is a BookingResponse. The current location, the map's zoom level, a pending pickup
     * with its zone and pickup point, and whether pickup suggestions are shown go with it.
     */
    public void fetchCabInfo(WeakReference<ResultCallback> callbackRef, boolean isLevelZero, LatLng pickup,
                             LatLng drop, Location currentLocation, String categoryId, String tag,
                             boolean isPickupPending, int zoneId, int zonePickupIndex, boolean hasSuggestions) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("lat", String.valueOf(pickup.latitude));
        params.put("lng", String.valueOf(pickup.longitude));
        if (drop != null) {
            params.put("drop_lat", String.valueOf(drop.latitude));
            params.put("drop_lng", String.valueOf(drop.longitude));
        }
        if (currentLocation != null) {
            params.put("current_lat", String.valueOf(currentLocation.getLatitude()));
            params.put("current_lng", String.valueOf(currentLocation.getLongitude()));
            params.put("accuracy", String.valueOf(currentLocation.getAccuracy()));
        }
        if (categoryId != null) {
            params.put("category", categoryId);
        }
        params.put("level_zero", String.valueOf(isLevelZero));
        params.put("pickup_pending", String.valueOf(isPickupPending));
        if (zoneId > 0) {
            params.put("zone_id", String.valueOf(zoneId));
            params.put("zone_pickup_id", String.valueOf(zonePickupIndex));
        }
        params.put("has_suggestions", String.valueOf(hasSuggestions));
        sendRequest("v3/cab/info", params, com.lorvinor.customer.model.BookingResponse.class, callbackRef, tag);
    }

    /**
     * The fares of the category (or of all categories) from the pickup to the drop for the ride estimate screen,
     * with the surcharge it knows, the coupon, the pickup mode and time and the pickup zone; a RideEstimateResponse.
     * The tree names no path for this request; this one follows the booking screen's calls.
     */
    public void requestRideEstimate(WeakReference<ResultCallback> callbackRef, String pickupLat, String pickupLng,
                                    String pickupPlaceId, String dropLat, String dropLng, String dropPlaceId,
                                    String categoryId, String coupon, String pickupMode, String pickupTime,
                                    String surchargeType, String surchargeAmount, boolean allCategories, int zoneId,
                                    String categoryIds, boolean brandedZone, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("pickup_lat", pickupLat);
        params.put("pickup_lng", pickupLng);
        params.put("drop_lat", dropLat);
        params.put("drop_lng", dropLng);
        params.put("category_id", categoryId);
        params.put("pickup_mode", pickupMode);
        params.put("pickup_time", pickupTime);
        params.put("surcharge_type", surchargeType);
        params.put("surcharge_amount", surchargeAmount);
        params.put("estimate_all_category", String.valueOf(allCategories));
        params.put("branded_zone", String.valueOf(brandedZone));
        String[][] optional = {{"pickup_place_id", pickupPlaceId}, {"drop_place_id", dropPlaceId}, {"coupon_code", coupon},
                {"category_id_list", categoryIds}, {"zone_id", zoneId > 0 ? String.valueOf(zoneId) : null}};
        for (String[] param : optional) {
            if (param[1] != null && !param[1].isEmpty()) {
                params.put(param[0], param[1]);
            }
        }
        sendRequest("v3/cab/ride_estimate", params, com.lorvinor.customer.model.RideEstimateResponse.class,
                callbackRef, tag);
    }

    /**
     * The city's car models at the pickup with their surcharge and fare breakup, for the pickup mode ("NOW",
     * "LATER"); a SurchargeFareData. The tree names no path for this request; this one follows v3/cab/info.
     */
    public void requestCityBasedFare(WeakReference<ResultCallback> callbackRef, Double lat, Double lng,
                                     String pickupMode, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("lat", String.valueOf(lat));
        params.put("lng", String.valueOf(lng));
        params.put("pickup_mode", pickupMode);
        sendRequest("v3/cab/city_fare", params, com.lorvinor.customer.model.SurchargeFareData.class, callbackRef, tag);
    }

    /** The track-ride answer of the booking a retry screen is shown for; a TrackRideResponse. */
    public void fetchRetryConfig(WeakReference<ResultCallback> callbackRef, String bookingId, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("booking_id", bookingId);
        sendRequest("v3/booking/retry_config", params, com.lorvinor.customer.model.TrackRideResponse.class,
                callbackRef, tag);
    }

    /** The details of a booking of the category (its track-ride answer); a TrackRideResponse. */
    public void fetchBookingDetails(WeakReference<ResultCallback> callbackRef, String bookingId, String categoryId,
                                    String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("booking_id", bookingId);
        if (categoryId != null) {
            params.put("category_id", categoryId);
        }
        sendRequest("v3/booking/details", params, com.lorvinor.customer.model.TrackRideResponse.class,
                callbackRef, tag);
    }

    /** The drop places suggested at the location, of the type ("DROP"), for the category; a DiscoveryState. */
    public void requestDropSuggestions(WeakReference<ResultCallback> callbackRef, String lat, String lng, String type,
                                       String text, boolean refresh, String tag, String categoryId) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("type", type);
        if (text != null && !text.isEmpty()) {
            params.put("text", text);
        }
        params.put("refresh", String.valueOf(refresh));
        if (categoryId != null) {
            params.put("category_id", categoryId);
        }
        sendRequest("v3/location/drop_suggestions", params, com.lorvinor.customer.model.DiscoveryState.class,
                callbackRef, tag);
    }

    private final LocationStore locationStore = new LocationStore();

    /** The listeners of the user's location updates (see updateUserLocation). */
    public LocationStore getLocationStore() {
        return locationStore;
    }

    /**
     * Sends the user's location to the server; the answer (a DiscoveryState) goes to the listeners
     * of the location store.
     */
    public void updateUserLocation(Location location) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", getCustomerProfile().getUserId());
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        params.put("accuracy", String.valueOf(location.getAccuracy()));
        sendRequest("v3/user/update_location", params, com.lorvinor.customer.model.DiscoveryState.class,
                new WeakReference<ResultCallback>(locationStore), "update_user_location");
    }

    private void sendRequest(String path, Map<String, String> params, Class<?> responseClass,
                             WeakReference<ResultCallback> callbackRef, String tag) {
        RequestConfig config = new RequestConfig.Builder()
                .setUrl(path)
                .setMethod(Request.Method.GET)
                .setPriority(Request.Priority.HIGH)
                .setParams(params)
                .setResponseClass(responseClass)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        getDataManager().executeRequest(new SimpleNetwork(context, config));
    }

    // ---- search ----

    /**
     * The place search of the search screen: v3/location/new_search (the search view model's request, with its
     * lat, lng, query, tag, bar_type, category_id and user_id), answered with a SearchResultResponse. The
     * caller is the search field's tag. The flags (extra: the search screen passes false) only steer the screen (loader, empty state, cache) and are
     * not sent; this request is not cached.
     */
    public void searchPlaces(WeakReference<ResultCallback> callbackRef, String latitude, String longitude, String caller,
                             String query, boolean extra, String tag, String categoryId, boolean withLoader,
                             boolean noResults, boolean caching) {
        Map<String, String> params = new HashMap<>();
        params.put("lat", latitude);
        params.put("lng", longitude);
        params.put("query", query);
        params.put("tag", caller);
        params.put("bar_type", caller);
        params.put("category_id", categoryId);
        params.put("user_id", getCustomerProfile().getUserId());
        RequestConfig config = new RequestConfig.Builder()
                .setUrl("v3/location/new_search")
                .setMethod(Request.Method.GET)
                .setPriority(Request.Priority.HIGH)
                .setParams(params)
                .setResponseClass(com.lorvinor.customer.model.SearchResultResponse.class)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        getDataManager().executeRequest(new SimpleNetwork(context, config));
    }

    // ---- images ----

    /** The name the image dialog loads its picture by: loadImage. */
    public void fetchImage(WeakReference<ResultCallback> callbackRef, String url, int maxWidth, int maxHeight,
                           Bitmap.Config config, String tag) {
        loadImage(callbackRef, url, maxWidth, maxHeight, config, tag);
    }

    private ImageLoader imageLoader;

    /**
     * The loader the NetworkImageViews of the screens take: its own image queue, with the last
     * images kept in memory (up to an eighth of the heap).
     */
    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            final int cacheBytes = (int) (Runtime.getRuntime().maxMemory() / 8);
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheBytes) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    public ImageLoader imageLoader() {
        return getImageLoader();
    }

    /** The ride payment requests (payment details, paying, paying a due). */
    public yoda.payment.http.PaymentService getPaymentService() {
        return getDataManager().getPaymentService();
    }

    // ---- shuttle ----

    /** The shuttle requests; the screens reach them under several names. */
    public ShuttleService getShuttleService() {
        return new ShuttleService(context);
    }

    public ShuttleService getShuttleApi() {
        return getShuttleService();
    }

    public com.lorvinor.customer.share.network.ShareService getShareApi() {
        return new com.lorvinor.customer.share.network.ShareService(context);
    }

    public com.lorvinor.customer.outstation.http.OutstationService getOutstationApi() {
        return new com.lorvinor.customer.outstation.http.OutstationService(context);
    }

    public ShuttleService getShuttleRequests() {
        return getShuttleService();
    }

    public ShuttleService getShuttleRequester() {
        return getShuttleService();
    }

    public ShuttleService getShuttleDataManager() {
        return getShuttleService();
    }

    public ShuttleService getShuttleManager() {
        return getShuttleService();
    }

    public ShuttleService tripApi() {
        return getShuttleService();
    }

    public ShuttleService getShuttleProvider() {
        return getShuttleService();
    }

    /** The outstation shuttle's track ride requests. */
    /** The shuttle pass offers (new and renewed passes). */
    public com.lorvinor.customer.shuttlepass.presenter.PassPresenter getPassPresenter() {
        return new com.lorvinor.customer.shuttlepass.presenter.PassPresenter(context);
    }

    public PassPresenter getRideRequestManager() {
        return new PassPresenter(context);
    }

    // ---- Select ----

    /** The Select membership requests; the screens call them on this holder under these names. */
    public SelectService getSelectService() {
        return new SelectService(context);
    }

    /** The name the Select screens drop their requests by (their tag). */
    public void cancel(String tag) {
        cancelRequests(tag);
    }

    public void fetchSelectMembership(WeakReference<ResultCallback> callbackRef) {
        getSelectService().fetchSelectMembership(callbackRef);
    }

    public void fetchMemberships(WeakReference<ResultCallback> callbackRef, String tag) {
        getSelectService().fetchMemberships(callbackRef, tag);
    }

    public void fetchMembership(WeakReference<ResultCallback> callbackRef, String tag) {
        fetchMemberships(callbackRef, tag);
    }

    public void fetchMembershipPlans(WeakReference<ResultCallback> callbackRef, String tag) {
        fetchMemberships(callbackRef, tag);
    }

    /** The free trial's details, shown before it starts. */
    public void startSelectTrial(WeakReference<ResultCallback> callbackRef, String tag) {
        getSelectService().fetchTrialDetails(callbackRef, tag);
    }

    public void startSelectTrial(WeakReference<ResultCallback> callbackRef, String tag, String packageId,
                                 String voucherCode) {
        getSelectService().startTrial(callbackRef, tag, packageId, voucherCode);
    }

    public void startTrial(WeakReference<ResultCallback> callbackRef, String tag, String packageId,
                           String voucherCode) {
        getSelectService().startTrial(callbackRef, tag, packageId, voucherCode);
    }

    public void activate(WeakReference<ResultCallback> callbackRef, String tag, String packageId) {
        getSelectService().activate(callbackRef, tag, packageId);
    }

    public void fetchSubscription(WeakReference<ResultCallback> callbackRef, String tag, String packageId) {
        activate(callbackRef, tag, packageId);
    }

    public void fetchSelectPackages(WeakReference<ResultCallback> callbackRef, String tag, String voucherCode,
                                    String packageId) {
        getSelectService().fetchPackages(callbackRef, tag, voucherCode, packageId);
    }

    public void purchaseSelectPackage(WeakReference<ResultCallback> callbackRef, String packageId,
                                      String voucherCode, boolean isExpireSoon, String tag) {
        getSelectService().purchasePackage(callbackRef, packageId, voucherCode, isExpireSoon, tag);
    }

    public void changeSelectPackage(WeakReference<ResultCallback> callbackRef, String currentPackageId,
                                    String packageId, String voucherCode, String tag) {
        getSelectService().changePackage(callbackRef, currentPackageId, packageId, voucherCode, tag);
    }
}
