/*
 * Chooses between two data-manager implementations on the first getInstance call and keeps the
 * chosen subclass object in a static field that every later call returns. Most public methods
 * either forward to that singleton or map a caller's name onto a name the implementations
 * override, so calls made on the object are served by the subclass in use. A few methods build
 * requests themselves: they fill a parameter map, wrap it in a RequestConfig with a SimpleNetwork,
 * and send it through executeRequest, which ends in the subclass's request execution.
 */
package com.lorvinor.customer.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.network.BaseNetwork;
import com.lorvinor.customer.watson.WatsonLogger;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.networkinterface.NetworkResultCallback;

import java.lang.ref.WeakReference;

import okhttp3.Callback;
import okhttp3.HttpUrl;

import org.json.JSONObject;

import retrofit2.Retrofit;

import yoda.debug.DebugLogger;
import yoda.login.ReCaptchaManager;
import yoda.nogps.NoGpsState;
import yoda.payment.http.PaymentFetcher;
import yoda.payment.http.PaymentService;
import yoda.payment.model.PaymentLatLngDetails;
import yoda.rearch.core.arch.Event;

public class DataManager {

    /**
     * Set once under the class lock and never cleared here; calls written as instance.x(...) reach
     * this object even when they are made on another DataManager.
     */
    private static DataManager instance;
    /**
     * Decided once, in getInstance; later preference changes do not alter it while this class
     * stays loaded.
     */
    private static boolean newDataFlowEnabled = false;

    /**
     * Synchronized so that concurrent first calls create only one instance; the context matters
     * only on that first call and is ignored afterwards.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Worked cases: logged in with new_data_manager_enabled true gives the new flow;
            // logged in with it false or absent gives the legacy one; not logged in, or loggedIn
            // absent, always gives the new flow, whatever the flag says.
            newDataFlowEnabled = sharedPreferences.getBoolean("new_data_manager_enabled", false);
            if (!sharedPreferences.getBoolean("loggedIn", false)) {
                newDataFlowEnabled = true;
            }
            DebugLogger.logAuth(() -> describeDataFlow());
            OLog.logDebug("DATA MANAGER ******** CREATION *****  new flow enabled---" + newDataFlowEnabled);
            // The chosen object is a subclass of this class, created through that subclass's own
            // factory.
            instance = newDataFlowEnabled ? NewDataManagerImpl.getOrCreate(context) : LegacyDataManager.getInstance3(context);
        }
        return instance;
    }

    private static String describeDataFlow() {
        return "newDataFlowEnabled " + newDataFlowEnabled;
    }

    public int getBadgeCount() {
        // The badge count is the getPushAckRetryCount value under another name.
        return getPushAckRetryCount();
    }

    public <T> T getService(Class<T> cls) {
        // Each call asks the singleton's Retrofit to create a new service object; createService
        // below does the same.
        return getRetrofit().create(cls);
    }

    public <T> T createService(Class<T> cls) {
        return getService(cls);
    }

    public CustomerSession getCurrentBooking() {
        // getCurrentBooking, getSosSettings and getCustomerSession all reach the same session
        // object through getSessionInfo.
        return getSessionInfo();
    }

    /** The SOS settings (buffer time, raised SOS per booking) are kept in the session. */
    public CustomerSession getSosSettings() {
        return getSessionInfo();
    }

    public Retrofit getRetrofit() {
        // Goes through the singleton rather than this, like every instance.x(...) forwarder below.
        return instance.getRetrofit();
    }

    public UserProfile getCurrentRide() {
        // Returns the UserProfile from getUserInfo, not a ride object.
        return getUserInfo();
    }

    public boolean isNewDataFlowEnabled() {
        return newDataFlowEnabled;
    }

    public void registerNetwork(BaseNetwork baseNetwork) {
        executeNetworkRequest(baseNetwork);
    }

    /**
     * first is the source and second is the tag of refreshAuthToken.
     */
    public void requestWithListener(String first, ResultCallback callback, String second, Listener listener) {
        refreshAuthToken(first, callback, second, listener);
    }

    /**
     * first is the HTTP method, second the URL, third the tag, and flag the gzip switch of
     * makeNetworkRequest.
     */
    public void uploadBytes(String first, String second, byte[] data, String third, boolean flag, WeakReference<NetworkCallback> callbackRef) {
        makeNetworkRequest(first, second, data, third, flag, callbackRef);
    }

    /**
     * first is the method, second the URL and third the tag of makeJsonRequest.
     */
    public void postBytes(WeakReference<NetworkCallback> callbackRef, String first, String second, byte[] data, String third) {
        makeJsonRequest(callbackRef, first, second, data, third);
    }

    public void updateCount(int count) {
        // Stores the count through setPushAckRetryCount, whose default here does nothing.
        setPushAckRetryCount(count);
    }

    public void refresh() {
        instance.refresh();
    }

    public void sync() {
        // sync is waitForInitialization under the name some callers use.
        waitForInitialization();
    }

    public void cancelAll() {
        cancelAllRequests();
    }

    /**
     * The two data-manager versions name the config fetches differently; each pair forwards to
     * its other name, which the version in use overrides.
     */
    public void getProfileDetails(WeakReference<ResultCallback> callbackRef, String tag) {
        instance.getProfileDetails(callbackRef, tag);
    }

    public void getConfigData(WeakReference<ResultCallback> callbackRef, String tag) {
        fetchAppConfiguration(callbackRef, tag);
    }

    public void fetchAppConfiguration(WeakReference<ResultCallback> callbackRef, String tag) {
        getConfigData(callbackRef, tag);
    }

    public void getAssetConfigData(WeakReference<ResultCallback> callbackRef, String tag) {
        fetchAssetConfiguration(callbackRef, tag);
    }

    public void fetchAssetConfiguration(WeakReference<ResultCallback> callbackRef, String tag) {
        getAssetConfigData(callbackRef, tag);
    }

    @SuppressLint({"ERADICATE_FIELD_NOT_NULLABLE"})
    public void release() {
        stopQueues();
    }

    public void fetchPagedResult(WeakReference<NetworkResultCallback> callbackRef, int firstInt, int secondInt, String first, String second) {
        // firstInt is the height and secondInt the width, in that order; first is the URL and
        // second the id of fetchInAppImage.
        fetchInAppImage(callbackRef, firstInt, secondInt, first, second);
    }

    public void updateWithDetails(WeakReference<ResultCallback> callbackRef, String first, String second, String third) {
        instance.updateWithDetails(callbackRef, first, second, third);
    }

    public void fetchPaged(WeakReference<ResultCallback> callbackRef, String first, String second, String third, int firstInt, int secondInt) {
        // first is the booking id, second the car category and third the tag; firstInt and
        // secondInt become the picture's width and height.
        fetchRideDetails(callbackRef, first, second, third, firstInt, secondInt);
    }

    public void fetchById(WeakReference<ResultCallback> callbackRef, String first) {
        instance.fetchById(callbackRef, first);
    }

    public void fetchWithParams(WeakReference<ResultCallback> callbackRef, String first, String second) {
        instance.fetchWithParams(callbackRef, first, second);
    }

    public void clear() {
        clearAllRequests();
    }

    public void sendDetails(WeakReference<ResultCallback> callbackRef, String first, String second, String third, String fourth) {
        instance.sendDetails(callbackRef, first, second, third, fourth);
    }

    public void updateValue(String value) {
        // The value is a request tag: every request carrying it is cancelled.
        cancelRequests(value);
    }

    public void loadById(WeakReference<ResultCallback> callbackRef, String first) {
        instance.loadById(callbackRef, first);
    }

    public void requestById(WeakReference<ResultCallback> callbackRef, String first) {
        instance.requestById(callbackRef, first);
    }

    public void submitById(WeakReference<ResultCallback> callbackRef, String first) {
        instance.submitById(callbackRef, first);
    }

    public void refreshData(WeakReference<ResultCallback> callbackRef) {
        instance.refreshData(callbackRef);
    }

    public void syncData(WeakReference<ResultCallback> callbackRef) {
        instance.syncData(callbackRef);
    }

    public void reset() {
        instance.reset();
    }

    public void fetchDirect(ResultCallback callback, String first) {
        instance.fetchDirect(callback, first);
    }

    public void requestDirect(ResultCallback callback, String first) {
        instance.requestDirect(callback, first);
    }

    public void handleUri(Uri uri, String first) {
        // first is passed on as the caller string of handleDeepLink.
        handleDeepLink(uri, first);
    }

    public void fetchWithDetails(WeakReference<ResultCallback> callbackRef, String first, String second, String third) {
        instance.fetchWithDetails(callbackRef, first, second, third);
    }

    public void submitWithDetails(WeakReference<ResultCallback> callbackRef, String first, String second, String third) {
        instance.submitWithDetails(callbackRef, first, second, third);
    }

    public void requestWithFlag(boolean flag, WeakReference<ResultCallback> callbackRef, String first) {
        // flag becomes notifyServerOfInstall's isUpdate.
        notifyServerOfInstall(flag, callbackRef, first);
    }

    public void updateById(WeakReference<ResultCallback> callbackRef, String first) {
        instance.updateById(callbackRef, first);
    }

    public <T> void addRequest(com.android.volley.Request<T> request) {
        addToRequestQueue(request);
    }

    public void submitWithCaptcha(WeakReference<ResultCallback> callbackRef, String first, String second, String third, String fourth, String fifth, ReCaptchaManager.CaptchaDetails captchaDetails, String sixth) {
        // Positional mapping: first is type, second verificationId, third name, fourth
        // dialingCode, fifth mobile and sixth tag.
        requestUserCallBack(callbackRef, first, second, third, fourth, fifth, captchaDetails, sixth);
    }

    public void postDetails(WeakReference<ResultCallback> callbackRef, String first, String second, String third, String fourth) {
        instance.postDetails(callbackRef, first, second, third, fourth);
    }

    public void loadWithParams(WeakReference<ResultCallback> callbackRef, String first, String second) {
        instance.loadWithParams(callbackRef, first, second);
    }

    public void submitForm(WeakReference<ResultCallback> callbackRef, String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth) {
        // Positional mapping: first is type, second verificationId, third code, fourth name, fifth
        // dialingCode, sixth mobile, seventh flow and eighth tag.
        verifyUser(callbackRef, first, second, third, fourth, fifth, sixth, seventh, eighth);
    }

    public void requestWithParams(WeakReference<ResultCallback> callbackRef, String first, String second) {
        instance.requestWithParams(callbackRef, first, second);
    }

    public void submitWithParams(WeakReference<ResultCallback> callbackRef, String first, String second) {
        instance.submitWithParams(callbackRef, first, second);
    }

    public void requestWithResponseListener(WeakReference<ResultCallback> callbackRef, String first, String second, com.android.volley.Request.Priority listener) {
        // first is the token and second the trackId; the parameter named listener is the request
        // Priority, passed on as such.
        fetchReferrerInfo(callbackRef, first, second, listener);
    }

    public CacheManager getConfig() {
        return getCachingHandler();
    }

    /**
     * Static, so getInstance must have run first. Any instance that is not a LegacyDataManager gets
     * NewDataManagerImpl's Gson.
     */
    @NonNull
    public static Gson getGson() {
        // Chosen by the singleton's type on each call; when there is no instance yet, the
        // instanceof test fails and the new implementation's Gson is returned.
        if (instance instanceof LegacyDataManager) {
            return LegacyDataManager.getGson2();
        }
        return NewDataManagerImpl.createGson();
    }

    @NonNull
    public LiveData<Event<Boolean>> getNetworkState() {
        return getConnectivity();
    }

    public Context getContext() {
        return instance.getContext();
    }

    public DeviceInfo getUserProfile() {
        // Returns the DeviceInfo from getDeviceInfo; getSession likewise returns the
        // GcmRegistrationManager from getGcmManager.
        return getDeviceInfo();
    }

    public GcmRegistrationManager getSession() {
        return getGcmManager();
    }

    public com.lorvinor.customer.share.network.ShareService getShareService() {
        // This and the next two getters build a new object on every call from the singleton's
        // context; nothing is cached here.
        return new com.lorvinor.customer.share.network.ShareService(getContext());
    }

    public com.lorvinor.customer.share.manager.ShareManager getShareManager() {
        return new com.lorvinor.customer.share.manager.ShareManager(getContext());
    }

    public com.lorvinor.customer.pool.data.PoolRepository getPoolRepository() {
        return new com.lorvinor.customer.pool.data.PoolRepository(getContext());
    }

    public PaymentService getPaymentService() {
        // Passes this object, so the payment service's calls reach the data manager that created
        // it.
        return PaymentService.create(this);
    }

    public PaymentFetcher getPaymentFetcher() {
        return getPaymentClient();
    }

    public PaymentLatLngDetails getPaymentLocation() {
        String longitude;
        String latitude;
        boolean fromPickup;
        Location location = getLocation();
        // Worked cases: a valid device fix of 12.97, 77.59 gives ("12.97", "77.59", false); an
        // invalid fix with a booking whose pickup is valid gives the pickup's a as latitude and b
        // as longitude, with fromPickup true; an invalid fix with no booking, or with an invalid
        // pickup, gives nulls and false.
        if (NoGpsState.INSTANCE.isInvalidLocation(location)) {
            CustomerSession currentBooking = getCurrentBooking();
            if (currentBooking == null || NoGpsState.INSTANCE.isInvalidLatLng(currentBooking.pickupLatLng)) {
                return new PaymentLatLngDetails(null, null, false);
            }
            latitude = String.valueOf(currentBooking.pickupLatLng.a);
            longitude = String.valueOf(currentBooking.pickupLatLng.b);
            fromPickup = true;
        } else {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            fromPickup = false;
        }
        return new PaymentLatLngDetails(latitude, longitude, fromPickup);
    }

    public Location getLocation() {
        return getCurrentLocation();
    }

    public DeepLinkInfo getDeepLinkInfo() {
        return instance.getDeepLinkInfo();
    }

    public WatsonLogger.NetworkLogBuilder getWatsonClient() {
        return newNetworkLogBuilder();
    }

    public JSONObject getJson(String key) {
        // The key is handed on as the URL argument of fetchJsonSync.
        return fetchJsonSync(key);
    }

    public void enqueueCall(HttpUrl httpUrl, Callback callback) {
        // Hands the URL and the OkHttp callback to the shared HttpCallDispatcher instead of
        // building a request config.
        HttpCallDispatcher.INSTANCE.enqueue(httpUrl, callback);
    }


    // ---- The data-manager API. The two versions name some operations differently; for those
    // ---- each name's default forwards to the other, and the version in use overrides one.

    public CustomerSession getSessionInfo() {
        return getCurrentBooking();
    }

    public UserProfile getUserInfo() {
        return getCurrentRide();
    }

    public CacheManager getCachingHandler() {
        return getConfig();
    }

    public LiveData<Event<Boolean>> getConnectivity() {
        return getNetworkState();
    }

    public Location getCurrentLocation() {
        return getLocation();
    }

    public DeviceInfo getDeviceInfo() {
        return getUserProfile();
    }

    public GcmRegistrationManager getGcmManager() {
        return getSession();
    }

    public PaymentFetcher getPaymentClient() {
        return getPaymentDataManager();
    }

    public PaymentFetcher getPaymentDataManager() {
        return getPaymentClient();
    }

    public WatsonLogger.NetworkLogBuilder newNetworkLogBuilder() {
        return getWatsonClient();
    }

    public JSONObject fetchJsonSync(String url) {
        return getJson(url);
    }

    public CustomerSession getCustomerSession() {
        return getCurrentBooking();
    }

    /** The session with the booking's pickup (pickupLatLng), as the payment screens read it. */
    public CustomerSession getLocationData() {
        return getCurrentBooking();
    }

    public WatsonLogger.NetworkLogBuilder createLogBuilder() {
        return newNetworkLogBuilder();
    }

    public WatsonLogger.NetworkLogBuilder getLogBuilder() {
        return newNetworkLogBuilder();
    }

    /** Starts loading the data manager's state in the background. */
    public void loadFeatures() {
        initialize();
    }

    public void initialize() {
        startInitialization();
    }

    public void startInitialization() {
        initialize();
    }

    /** Blocks until the initial load is done. */
    public void waitForInitialization() {
        preload();
    }

    public void preload() {
        waitForInitialization();
    }

    public void handleDeepLink(Uri data, String caller) {
        // handleDeepLink and parseDeepLink forward to each other; caller and appData are the same
        // second argument.
        parseDeepLink(data, caller);
    }

    public void parseDeepLink(Uri data, String appData) {
        handleDeepLink(data, appData);
    }

    public void executeNetworkRequest(BaseNetwork request) {
        // Every request-sending name below ends in executeNetworkRequest or its partner
        // submitRequest.
        submitRequest(request);
    }

    public void submitRequest(BaseNetwork request) {
        executeNetworkRequest(request);
    }

    // The same request sending under the names the sign-in screens use.

    public void submit(BaseNetwork request) {
        executeNetworkRequest(request);
    }

    public void executeRequest(BaseNetwork request) {
        executeNetworkRequest(request);
    }

    public void sendRequest(BaseNetwork request) {
        executeNetworkRequest(request);
    }

    public void addRequest(BaseNetwork request) {
        executeNetworkRequest(request);
    }

    public void fetchAllFavourites(WeakReference<ResultCallback> callbackRef, String tag) {
        getAllFavourites(callbackRef, tag);
    }

    public void getAllFavourites(WeakReference<ResultCallback> callbackRef, String tag) {
        fetchAllFavourites(callbackRef, tag);
    }

    public void fetchAppConfigurationHead(WeakReference<ResultCallback> callbackRef) {
        fetchConfigHeaders(callbackRef);
    }

    public void fetchConfigHeaders(WeakReference<ResultCallback> callbackRef) {
        fetchAppConfigurationHead(callbackRef);
    }

    public void fetchAssetConfigurationHead(WeakReference<ResultCallback> callbackRef) {
        fetchAssetConfigHeaders(callbackRef);
    }

    public void fetchAssetConfigHeaders(WeakReference<ResultCallback> callbackRef) {
        fetchAssetConfigurationHead(callbackRef);
    }

    public void fetchRideDetails(WeakReference<ResultCallback> callbackRef, String bookingId, String category,
                                 String tag, int width, int height) {
        // Passes its arguments through unchanged to getRideDetails, which builds the request here.
        getRideDetails(callbackRef, bookingId, category, tag, width, height);
    }

    /**
     * The ride's details (GET v3/rides/info, a RideDetailsResponseNew) by booking id and car category, with the
     * map picture sized to the given width and height, as the legacy data manager sends them.
     */
    public void getRideDetails(WeakReference<ResultCallback> callbackRef, String bookingId, String category,
                               String tag, int width, int height) {
        // Worked example: bookingId "B1", category "mini", width 1080 and height 1920 send
        // booking_id=B1, car_category=mini, resolution_width=1080, resolution_height=1920 and the
        // signed-in user's id.
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("booking_id", bookingId);
        params.put("car_category", category);
        params.put("resolution_width", String.valueOf(width));
        params.put("resolution_height", String.valueOf(height));
        // Reads the user id from getUserInfo, which must give a profile at this point; the other
        // builders below read it the same way.
        params.put("user_id", getUserInfo().getUserId());
        sendGet("v3/rides/info", params, com.lorvinor.customer.model.billing.RideDetailsResponseNew.class, callbackRef, tag);
    }

    public void makeNetworkRequest(String method, String url, byte[] body, String tag, boolean gzip,
                                   WeakReference<NetworkCallback> callbackRef) {
        sendProviderRequest(method, url, body, tag, gzip, callbackRef);
    }

    /** A network-interface request (the connect and UPI modules' NetworkService shape), sent uncompressed. */
    public void createServerRequest(WeakReference<NetworkCallback> callbackRef, String method, String url, byte[] body,
                                    String tag) {
        makeNetworkRequest(method, url, body, tag, false, callbackRef);
    }

    public void sendProviderRequest(String method, String url, byte[] body, String requestId, boolean compressed,
                                    WeakReference<NetworkCallback> callbackRef) {
        makeNetworkRequest(method, url, body, requestId, compressed, callbackRef);
    }

    public void makeJsonRequest(WeakReference<NetworkCallback> callbackRef, String method, String url, byte[] body,
                                String tag) {
        sendJsonRequest(callbackRef, method, url, body, tag);
    }

    public void sendJsonRequest(WeakReference<NetworkCallback> callbackRef, String method, String url, byte[] body,
                                String requestId) {
        makeJsonRequest(callbackRef, method, url, body, requestId);
    }

    public void cancelKPRide(WeakReference<ResultCallback> callbackRef, String bookingId, String reason,
                             String service, String tag) {
        // The two spellings differ only in the case of KP; the fourth argument is the service or
        // category id.
        cancelKpRide(callbackRef, bookingId, reason, service, tag);
    }

    public void cancelKpRide(WeakReference<ResultCallback> callbackRef, String bookingId, String reason,
                             String categoryId, String tag) {
        cancelKPRide(callbackRef, bookingId, reason, categoryId, tag);
    }

    // Both cancel the requests of one tag. LegacyDataManager overrides cancelRequests and
    // NewDataManagerImpl cancelRequest, so either name reaches the version in use.
    public void cancelRequests(String tag) {
        cancelRequest(tag);
    }

    public void cancelRequest(String tag) {
        cancelRequests(tag);
    }

    public void stopQueues() {
        shutdown();
    }

    public void shutdown() {
        stopQueues();
    }

    public void fetchInAppImage(WeakReference<NetworkResultCallback> callbackRef, int height, int width, String url,
                                String id) {
        getInAppImage(callbackRef, height, width, url, id);
    }

    public void getInAppImage(WeakReference<NetworkResultCallback> callbackRef, int height, int width, String url,
                              String id) {
        fetchInAppImage(callbackRef, height, width, url, id);
    }

    public void fetchPlaceDetails(WeakReference<ResultCallback> callbackRef, String placeId, String tag) {
        getPlaceDetails(callbackRef, placeId, tag);
    }

    public void getPlaceDetails(WeakReference<ResultCallback> callbackRef, String placeId, String tag) {
        fetchPlaceDetails(callbackRef, placeId, tag);
    }

    /** Queues the request on the data manager's main queue. */
    public <T> void addToRequestQueue(com.android.volley.Request<T> request) {
        // Only a NewDataManagerImpl instance hands the request to its priority queue here; for any
        // other object this method adds nothing.
        if (this instanceof NewDataManagerImpl) {
            ((NewDataManagerImpl) this).addToPriorityQueue(request);
        }
    }

    public void updateGaid(WeakReference<ResultCallback> callbackRef, String tag, String gaid) {
        // Note the order: the tag comes before the gaid in sendGAIDtoServer.
        sendGAIDtoServer(callbackRef, tag, gaid);
    }

    public int getPushAckRetryCount() {
        return getBadgeCount();
    }

    /** Drops the signed-in user's data and the cached responses. */
    public void clearUserData() {
        // The user instance is cleared before the cache is purged; both steps go through the
        // aliases that the subclass overrides.
        getCurrentRide().clearUserInstance();
        getCachingHandler().purgeAll();
    }

    // Operations both versions implement under the same name.

    public void initAuth(ResultCallback callback, String tag) {
    }

    /**
     * This method, initAuth above and the others down to searchAddress do nothing by default, so a
     * callback given to them is reached only through a subclass override.
     */
    public void initAuthMigration(ResultCallback callback, String tag) {
    }

    public void codeApplyRequest(WeakReference<ResultCallback> callbackRef, String bookingId, String email, String tag) {
    }

    public void notifyServerOfInstall(boolean isUpdate, WeakReference<ResultCallback> callbackRef, String tag) {
    }

    public void performSignOut(WeakReference<ResultCallback> callbackRef, String tag) {
    }

    public void refreshAuthToken(String source, ResultCallback callback, String tag, Listener listener) {
    }

    public void requestPasswordChange(WeakReference<ResultCallback> callbackRef, String oldPassword,
                                      String newPassword, String tag) {
    }

    public void requestUserCallBack(WeakReference<ResultCallback> callbackRef, String type, String verificationId,
                                    String name, String dialingCode, String mobile,
                                    ReCaptchaManager.CaptchaDetails captchaDetails, String tag) {
    }

    public void sendGAIDtoServer(WeakReference<ResultCallback> callbackRef, String tag, String gaid) {
    }

    public void setPushAckRetryCount(int count) {
    }

    public void cancelAllRequests() {
    }

    public void clearAllRequests() {
    }

    public void updateProfileDetails(WeakReference<ResultCallback> callbackRef, String name, String dialingCode,
                                     String mobile, String tag) {
    }

    public void verifyRechargeCode(WeakReference<ResultCallback> callbackRef, String rechargeCode, String tag) {
    }

    public void verifyUser(WeakReference<ResultCallback> callbackRef, String type, String verificationId, String code,
                           String name, String dialingCode, String mobile, String flow, String tag) {
    }

    public void fetchReferrerInfo(WeakReference<ResultCallback> callbackRef, String token, String trackId,
                                  com.android.volley.Request.Priority priority) {
    }

    public void searchAddress(WeakReference<ResultCallback> callbackRef, String query, String tag) {
    }

    /**
     * Handed to refreshAuthToken; the default body here never calls onComplete.
     */
    public interface Listener {
        void onComplete();
    }

    /**
     * The cab info of the current booking (its ride, SOS state and whether it is a corporate ride)
     * for the ride summary; a CabInfoResponse. The tree names no path for it; this one follows the
     * booking screen's cab info.
     */
    public void requestCabInfo(WeakReference<ResultCallback> callbackRef, String tag) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("user_id", getUserInfo().getUserId());
        // The booking id is sent only when there is a current booking; without one, the request
        // carries only the user id.
        if (getCurrentBooking() != null) {
            params.put("booking_id", getCurrentBooking().getBookingId());
        }
        sendGet("v3/cab/info", params, com.lorvinor.customer.model.CabInfoResponse.class, callbackRef, tag);
    }

    /** The summary of a finished ride of the category; a RideSummaryResponse. The path follows the name. */
    public void requestRideSummary(WeakReference<ResultCallback> callbackRef, String bookingId, String categoryId,
                                   String tag) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("user_id", getUserInfo().getUserId());
        params.put("booking_id", bookingId);
        params.put("category_id", categoryId);
        sendGet("v3/booking/ride_summary", params, com.lorvinor.customer.model.RideSummaryResponse.class,
                callbackRef, tag);
    }

    /** The user's corporate balance; a CorpBalanceWrapper. The path follows the name. */
    public void requestCorpBalance(WeakReference<ResultCallback> callbackRef, String tag) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("user_id", getUserInfo().getUserId());
        // Only the user id is sent.
        sendGet("v3/corp/balance", params, com.lorvinor.customer.model.CorpBalanceWrapper.class, callbackRef, tag);
    }

    /**
     * Sends the user's rating of a finished ride (stars, comment and the chosen reasons with their
     * indexes); nothing waits for the answer. The path follows the name.
     */
    public void submitRating(String categoryId, String bookingId, String rating, String comment, String reasons,
                             String reasonIndexes) {
        // Sent with no callback under the fixed tag submit_rating; reasons and reason indexes go
        // out as the strings given.
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("user_id", getUserInfo().getUserId());
        params.put("category_id", categoryId);
        params.put("booking_id", bookingId);
        params.put("rating", rating);
        params.put("comment", comment);
        params.put("reasons", reasons);
        params.put("reason_index", reasonIndexes);
        sendPost("v3/booking/feedback", params, com.lorvinor.customer.model.GenericResponse.class, "submit_rating");
    }

    /** Sends the user's rating of a shuttle ride, by its reference number; nothing waits for the answer. */
    public void submitShuttleRating(String categoryId, String referenceNumber, String rating, String comment,
                                    String reasons, String tag) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("user_id", getUserInfo().getUserId());
        params.put("category_id", categoryId);
        // The shuttle form keys the reference number as srn and sends no reason indexes.
        params.put("srn", referenceNumber);
        params.put("rating", rating);
        params.put("comment", comment);
        params.put("reasons", reasons);
        sendPost("v3/shuttle/feedback", params, com.lorvinor.customer.model.GenericResponse.class, tag);
    }

    private void sendPost(String url, java.util.Map<String, String> params, Class responseClass, String tag) {
        // A POST at high priority, and unlike sendGet it sets no callback in the config.
        com.lorvinor.customer.network.RequestConfig config = new com.lorvinor.customer.network.RequestConfig.Builder()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.POST)
                .setPriority(com.android.volley.Request.Priority.HIGH)
                .setParams(params)
                .setResponseClass(responseClass)
                .setTag(tag)
                .build();
        // Built on the singleton's context and sent through executeRequest, which forwards to
        // executeNetworkRequest.
        executeRequest(new com.lorvinor.customer.network.SimpleNetwork(getContext(), config));
    }

    private void sendGet(String url, java.util.Map<String, String> params, Class responseClass,
                         WeakReference<ResultCallback> callbackRef, String tag) {
        // A GET at high priority; the callback goes in as a weak reference, so the request does
        // not keep the caller alive.
        com.lorvinor.customer.network.RequestConfig config = new com.lorvinor.customer.network.RequestConfig.Builder()
                .setUrl(url)
                .setMethod(com.android.volley.Request.Method.GET)
                .setPriority(com.android.volley.Request.Priority.HIGH)
                .setParams(params)
                .setResponseClass(responseClass)
                .setCallback(callbackRef)
                .setTag(tag)
                .build();
        executeRequest(new com.lorvinor.customer.network.SimpleNetwork(getContext(), config));
    }

    /** The driver rating reasons of the category (by star count), for the booking; a DriverRatingResponse. */
    public void requestDriverRatingInfo(WeakReference<ResultCallback> callbackRef, String categoryId, String bookingId) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("category_id", categoryId);
        params.put("booking_id", bookingId);
        // Builds the same GET config as sendGet directly, with the fixed tag
        // driver_feedback_reasons and no user id in the parameters.
        com.lorvinor.customer.network.RequestConfig config = new com.lorvinor.customer.network.RequestConfig.Builder()
                .setUrl("v3/cab/driver_feedback_reasons")
                .setMethod(com.android.volley.Request.Method.GET)
                .setPriority(com.android.volley.Request.Priority.HIGH)
                .setParams(params)
                .setResponseClass(com.lorvinor.customer.model.DriverRatingResponse.class)
                .setCallback(callbackRef)
                .setTag("driver_feedback_reasons")
                .build();
        executeRequest(new com.lorvinor.customer.network.SimpleNetwork(getContext(), config));
    }

    /** Downloads the image, scaled to fit the size; the callback gets the Bitmap or the error. */
    public void loadImage(WeakReference<ResultCallback> callbackRef, String url, int maxWidth, int maxHeight,
                          android.graphics.Bitmap.Config config, String tag) {
        com.lorvinor.customer.model.DownloadImageRequest request = new com.lorvinor.customer.model.DownloadImageRequest(url,
                bitmap -> {
                    // The weak reference is read when the result arrives; if no reference was
                    // given, or the caller has been collected by then, the bitmap is dropped.
                    ResultCallback callback = callbackRef != null ? callbackRef.get() : null;
                    if (callback != null) {
                        callback.onSuccess(bitmap);
                    }
                }, maxWidth, maxHeight, android.widget.ImageView.ScaleType.CENTER_CROP, config,
                error -> {
                    // Errors follow the same rule as the bitmap.
                    ResultCallback callback = callbackRef != null ? callbackRef.get() : null;
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                });
        // Tagged before queuing, and queued through addToRequestQueue with its instance check.
        request.setTag(tag);
        addToRequestQueue(request);
    }
}
