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

    public static AppComponent get(Context context) {
        return getInstance(context);
    }

    public static AppComponent from(Context context) {
        return getInstance(context);
    }

    public DataManager getDataManager() {
        return DataManager.getInstance(context);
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

    public UserProfile getUserInfo() {
        return getCustomerProfile();
    }

    public UserProfile currentUser() {
        return getCustomerProfile();
    }

    // ---- the current session: config, device and install details ----

    public CustomerSession getAppConfig() {
        return getDataManager().getCurrentBooking();
    }

    public CustomerSession getConfig() {
        return getAppConfig();
    }

    public CustomerSession getConfigProvider() {
        return getAppConfig();
    }

    public CustomerSession getDeviceInfo() {
        return getAppConfig();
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

    // ---- requests ----

    public <T> T getService(Class<T> cls) {
        return getDataManager().getService(cls);
    }

    /** Reads the JSON the app keeps (e.g. the offline categories) with the app's Gson. */
    public <T> T fromJson(String json, Class<T> cls) {
        return DataManager.getGson().fromJson(json, cls);
    }

    /** Whether the way point screen's introduction has been shown. */
    public yoda.waypoints.WayPointFtue getWayPointFtue() {
        return new yoda.waypoints.WayPointFtue(context);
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

    // ---- ratings ----

    /** The driver rating reasons of the category (by star count), for the booking; a DriverRatingResponse. */
    public void fetchDriverRatingReasons(WeakReference<ResultCallback> callbackRef, String categoryId, String bookingId) {
        getDataManager().requestDriverRatingInfo(callbackRef, categoryId, bookingId);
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

    // ---- shuttle ----

    /** The shuttle requests; the screens reach them under several names. */
    public ShuttleService getShuttleService() {
        return new ShuttleService(context);
    }

    public ShuttleService getShuttleApi() {
        return getShuttleService();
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
    public PassPresenter getRideRequestManager() {
        return new PassPresenter(context);
    }

    // ---- Ola Select ----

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
