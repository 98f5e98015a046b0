package com.lorvinor.customer.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorvinor.customer.app.AppComponent;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.ui.OlaWebViewActivity;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import yoda.rearch.core.rideservice.discovery.foods.FoodParameterProvider;
import yoda.rearch.core.rideservice.discovery.stores.OlaStoreParameterProvider;

/**
 * Opens the app's web pages (food, store, drive): builds their urls and the params that identify
 * the user and device to them, and starts the web view with both.
 */
public final class EventTracker {

    public EventTracker() {
    }

    /** The device details a support page gets (see {@link SelfServeHelper#addDeviceInfo}). */
    public void addCommonParams(AppComponent appComponent, Map<String, String> data) {
        new SelfServeHelper().addDeviceInfo(appComponent.getDataManager(), data);
    }

    /** The user details a support page gets (see {@link SelfServeHelper#addUserInfo}). */
    public void addRideParams(AppComponent appComponent, HashMap<String, String> data) {
        new SelfServeHelper().addUserInfo(appComponent.getDataManager(), data);
    }

    /** Opens the support page of the key ("my rides", a safety topic) with the params. */
    public void openSupport(Activity activity, String pageKey, Map<String, String> data) {
        new SelfServeHelper().openPage(activity, pageKey, data);
    }

    // The same under the names the share pass screens call (e.g. the "share_pass_tnc" page).

    public void putParams(AppComponent appComponent, Map<String, String> params) {
        addCommonParams(appComponent, params);
    }

    public void putStringParams(AppComponent appComponent, HashMap<String, String> params) {
        addRideParams(appComponent, params);
    }

    public void addAppParams(AppComponent appComponent, Map<String, String> params) {
        putParams(appComponent, params);
    }

    public void addUserParams(AppComponent appComponent, HashMap<String, String> params) {
        putStringParams(appComponent, params);
    }

    public void track(Activity activity, String topic, Map<String, String> params) {
        openSupport(activity, topic, params);
    }

    public void openSupportPage(Activity activity, String topic, Map<String, String> params) {
        track(activity, topic, params);
    }

    private static String withQuery(String url, String query) {
        return TextUtils.isEmpty(query) ? url : url + "?" + query;
    }

    private static String join(String base, String path) {
        if (base.endsWith("/")) {
            return base + path;
        }
        return base + "/" + path;
    }

    /** A page of the food web app, with the query when there is one. */
    public static String getFoodUrl(String path, String query) {
        return withQuery(join(FoodParameterProvider.URL_FOOD_HOME, path), query);
    }

    /** A page of the store web app, with the query when there is one. */
    public static String getStoreUrl(String path, String query) {
        return withQuery(join(OlaStoreParameterProvider.URL_STORE_HOME, path), query);
    }

    /** The params as a url-encoded query string. */
    public static String toQueryString(Map<String, String> params) {
        return StringUtils.encodeParams(params);
    }

    /** What a web page needs to know of the user and device, and the location when given. */
    public static HashMap<String, String> createParams(Activity activity, Location location) {
        HashMap<String, String> params = new HashMap<>();
        if (location != null) {
            params.put("current_lat", String.valueOf(location.getLatitude()));
            params.put("current_lng", String.valueOf(location.getLongitude()));
        }
        OlaApp app = activity != null && activity.getApplication() instanceof OlaApp
                ? (OlaApp) activity.getApplication() : (OlaApp) OlaApp.appContext;
        if (app != null) {
            AuthManagerImpl authManager = app.getAuthManager();
            String token = authManager != null && authManager.getStore() != null
                    ? authManager.getStore().getActiveSessionId() : null;
            if (token != null) {
                params.put("access_token", token);
            }
            String country = UserProfile.getInstance(app).getCountry();
            params.put("country_code", country != null ? country : StringUtils.NA);
        }
        params.put("app_version", "7.3.4");
        params.put("os_name", "Android");
        params.put("os_version", StringUtils.valueOrNA(DeviceInfo.getOsVersion()));
        params.put("device_model", StringUtils.valueOrNA(DeviceInfo.device_model));
        String deviceId = DeviceInfo.getDeviceIdOrNull();
        params.put("device_id", deviceId != null ? deviceId : "");
        params.put("lang", "en");
        return params;
    }

    /** Opens the url in the web view with the given params and the user's own; the args go along. */
    public static void openUrl(Activity activity, String url, HashMap<String, String> params, Bundle args) {
        if (activity == null) {
            return;
        }
        HashMap<String, String> all = createParams(activity, null);
        if (params != null) {
            all.putAll(params);
        }
        Intent intent = new Intent(activity, OlaWebViewActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra("url", url);
        intent.putExtra("params", StringUtils.mapToString(all));
        activity.startActivity(intent);
    }

    /** Opens a page of the store web app for the booking (e.g. "booking-detail" of an add-on card). */
    public static void openScreen(Activity activity, String bookingId, String page, AppComponent appComponent) {
        HashMap<String, String> params = new HashMap<>();
        if (bookingId != null) {
            params.put("booking_id", bookingId);
        }
        if (appComponent != null && appComponent.getCustomerProfile() != null) {
            params.put("user_id", appComponent.getCustomerProfile().getUserId());
        }
        openUrl(activity, getStoreUrl(page, toQueryString(params)), null, null);
    }
}
