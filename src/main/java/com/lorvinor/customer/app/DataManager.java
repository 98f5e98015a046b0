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
import yoda.payment.model.PaymentLatLngDetails;
import yoda.rearch.core.arch.Event;

/**
 * Process-wide facade. The instance methods forward to the single object picked in getInstance,
 * which is either a NewDataManagerImpl or a LegacyDataManager.
 */
public class DataManager {

    private static DataManager instance;
    private static boolean newDataFlowEnabled = false;

    /**
     * The flow is chosen once per process when the first instance is built. Later changes to the
     * preference or the login state take effect only after a restart.
     */
    public static DataManager getInstance(Context context) {
        if (instance == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            newDataFlowEnabled = sharedPreferences.getBoolean("new_data_manager_enabled", false);
            // Users who are not logged in always get the new flow, whatever the flag says.
            if (!sharedPreferences.getBoolean("loggedIn", false)) {
                newDataFlowEnabled = true;
            }
            DebugLogger.logAuth(() -> describeDataFlow());
            OLog.logDebug("DATA MANAGER ******** CREATION *****  new flow enabled---" + newDataFlowEnabled);
            instance = newDataFlowEnabled ? NewDataManagerImpl.obtain(context) : LegacyDataManager.obtain(context);
        }
        return instance;
    }

    private static String describeDataFlow() {
        return "newDataFlowEnabled " + newDataFlowEnabled;
    }

    public int getBadgeCount() {
        return instance.getBadgeCount();
    }

    public <T> T getService(Class<T> cls) {
        return instance.getService(cls);
    }

    public CustomerSession getCurrentBooking() {
        return instance.getCurrentBooking();
    }

    public Retrofit getRetrofit() {
        return instance.getRetrofit();
    }

    public UserProfile getCurrentRide() {
        return instance.getCurrentRide();
    }

    /**
     * Reports the choice made at creation, not the current preference value.
     */
    public boolean isNewDataFlowEnabled() {
        return newDataFlowEnabled;
    }

    public void registerNetwork(BaseNetwork baseNetwork) {
        instance.registerNetwork(baseNetwork);
    }

    public void requestWithListener(String first, ResultCallback callback, String second, Listener listener) {
        instance.requestWithListener(first, callback, second, listener);
    }

    public void uploadBytes(String first, String second, byte[] data, String third, boolean flag, WeakReference<NetworkCallback> callbackRef) {
        instance.uploadBytes(first, second, data, third, flag, callbackRef);
    }

    public void postBytes(WeakReference<NetworkCallback> callbackRef, String first, String second, byte[] data, String third) {
        instance.postBytes(callbackRef, first, second, data, third);
    }

    public void updateCount(int count) {
        instance.updateCount(count);
    }

    public void refresh() {
        instance.refresh();
    }

    public void sync() {
        instance.sync();
    }

    public void cancelAll() {
        instance.cancelAll();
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
        instance.release();
    }

    public void fetchPagedResult(WeakReference<NetworkResultCallback> callbackRef, int firstInt, int secondInt, String first, String second) {
        instance.fetchPagedResult(callbackRef, firstInt, secondInt, first, second);
    }

    public void updateWithDetails(WeakReference<ResultCallback> callbackRef, String first, String second, String third) {
        instance.updateWithDetails(callbackRef, first, second, third);
    }

    public void fetchPaged(WeakReference<ResultCallback> callbackRef, String first, String second, String third, int firstInt, int secondInt) {
        instance.fetchPaged(callbackRef, first, second, third, firstInt, secondInt);
    }

    public void fetchById(WeakReference<ResultCallback> callbackRef, String first) {
        instance.fetchById(callbackRef, first);
    }

    public void fetchWithParams(WeakReference<ResultCallback> callbackRef, String first, String second) {
        instance.fetchWithParams(callbackRef, first, second);
    }

    public void clear() {
        instance.clear();
    }

    public void sendDetails(WeakReference<ResultCallback> callbackRef, String first, String second, String third, String fourth) {
        instance.sendDetails(callbackRef, first, second, third, fourth);
    }

    public void updateValue(String value) {
        instance.updateValue(value);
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
        instance.handleUri(uri, first);
    }

    public void fetchWithDetails(WeakReference<ResultCallback> callbackRef, String first, String second, String third) {
        instance.fetchWithDetails(callbackRef, first, second, third);
    }

    public void submitWithDetails(WeakReference<ResultCallback> callbackRef, String first, String second, String third) {
        instance.submitWithDetails(callbackRef, first, second, third);
    }

    public void requestWithFlag(boolean flag, WeakReference<ResultCallback> callbackRef, String first) {
        instance.requestWithFlag(flag, callbackRef, first);
    }

    public void updateById(WeakReference<ResultCallback> callbackRef, String first) {
        instance.updateById(callbackRef, first);
    }

    public <T> void addRequest(com.android.volley.Request<T> request) {
        instance.addRequest(request);
    }

    public void submitWithCaptcha(WeakReference<ResultCallback> callbackRef, String first, String second, String third, String fourth, String fifth, ReCaptchaManager.CaptchaDetails captchaDetails, String sixth) {
        instance.submitWithCaptcha(callbackRef, first, second, third, fourth, fifth, captchaDetails, sixth);
    }

    public void postDetails(WeakReference<ResultCallback> callbackRef, String first, String second, String third, String fourth) {
        instance.postDetails(callbackRef, first, second, third, fourth);
    }

    public void loadWithParams(WeakReference<ResultCallback> callbackRef, String first, String second) {
        instance.loadWithParams(callbackRef, first, second);
    }

    public void submitForm(WeakReference<ResultCallback> callbackRef, String first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth) {
        instance.submitForm(callbackRef, first, second, third, fourth, fifth, sixth, seventh, eighth);
    }

    public void requestWithParams(WeakReference<ResultCallback> callbackRef, String first, String second) {
        instance.requestWithParams(callbackRef, first, second);
    }

    public void submitWithParams(WeakReference<ResultCallback> callbackRef, String first, String second) {
        instance.submitWithParams(callbackRef, first, second);
    }

    public void requestWithResponseListener(WeakReference<ResultCallback> callbackRef, String first, String second, com.android.volley.Request.Priority listener) {
        instance.requestWithResponseListener(callbackRef, first, second, listener);
    }

    public CacheManager getConfig() {
        return instance.getConfig();
    }

    /**
     * Static, so getInstance must have run first. Any instance that is not a LegacyDataManager is
     * cast to NewDataManagerImpl.
     */
    @NonNull
    public static Gson getGson() {
        if (instance instanceof LegacyDataManager) {
            return ((LegacyDataManager) instance).getGson();
        }
        return ((NewDataManagerImpl) instance).provideGson();
    }

    @NonNull
    public LiveData<Event<Boolean>> getNetworkState() {
        return instance.getNetworkState();
    }

    public Context getContext() {
        return instance.getContext();
    }

    public DeviceInfo getUserProfile() {
        return instance.getUserProfile();
    }

    public GcmRegistrationManager getSession() {
        return instance.getSession();
    }

    public PaymentFetcher getPaymentFetcher() {
        return instance.getPaymentFetcher();
    }

    /**
     * Prefers the device location and falls back to the current booking's pickup point. When
     * neither is valid, both coordinates are null and fromPickup is false.
     */
    public PaymentLatLngDetails getPaymentLocation() {
        String longitude;
        String latitude;
        boolean fromPickup;
        Location location = getLocation();
        if (NoGpsState.INSTANCE.isInvalidLocation(location)) {
            CustomerSession currentBooking = getCurrentBooking();
            if (currentBooking == null || NoGpsState.INSTANCE.isInvalidLatLng(currentBooking.pickupLatLng)) {
                return new PaymentLatLngDetails(null, null, false);
            }
            latitude = String.valueOf(currentBooking.pickupLatLng.a);
            longitude = String.valueOf(currentBooking.pickupLatLng.b);
            // Marks the coordinates as taken from the booking rather than from the device.
            fromPickup = true;
        } else {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
            fromPickup = false;
        }
        return new PaymentLatLngDetails(latitude, longitude, fromPickup);
    }

    public Location getLocation() {
        return instance.getLocation();
    }

    public DeepLinkInfo getDeepLinkInfo() {
        return instance.getDeepLinkInfo();
    }

    public WatsonLogger.NetworkLogBuilder getWatsonClient() {
        return instance.getWatsonClient();
    }

    public JSONObject getJson(String key) {
        return instance.getJson(key);
    }

    /**
     * Goes straight to HttpCallDispatcher, so the result is the same whichever flow was chosen.
     */
    public void enqueueCall(HttpUrl httpUrl, Callback callback) {
        HttpCallDispatcher.Requests.enqueue(httpUrl, callback);
    }

    public interface Listener {
        void onComplete();
    }
}
