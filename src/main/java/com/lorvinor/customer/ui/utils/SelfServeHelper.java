/*
 * Launches SelfServeActivity with a url and a params string, and builds the params those pages
 * receive. A helper instance holds the page-key table that openPage and openPageForResult use,
 * plus the methods that add device and user details. The static entry points create a helper
 * internally when they need those methods.
 */
package com.lorvinor.customer.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;

import androidx.collection.SimpleArrayMap;

import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.ui.SelfServeActivity;
import com.lorvinor.customer.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yoda.analytics.Analytics;
import yoda.utils.ObjectsUtils;

public class SelfServeHelper {

    /**
     * Maps a page key to the query string appended to BuildConfiguration.selfServeUrl. Different
     * keys may share one value, as "track ride" and "my rides" do.
     */
    private SimpleArrayMap<String, String> pageUrls = new SimpleArrayMap<>();

    public SelfServeHelper() {
        initPageUrls();
    }

    /**
     * A null map is replaced with a new one; otherwise the caller's map is filled and returned.
     * Device info is added before user info, and any matching key already present is overwritten.
     * For example, a caller's "user_id" gives way to the current ride's user id when that id is
     * non-empty.
     */
    public static HashMap<String, String> buildParams(Context context, HashMap<String, String> data) {
        if (data == null) {
            data = new HashMap<>();
        }
        SelfServeHelper helper = new SelfServeHelper();
        DataManager dataManager = DataManager.getInstance(context);
        helper.addDeviceInfo(dataManager, data);
        helper.addUserInfo(dataManager, data);
        return data;
    }

    private void initPageUrls() {
        pageUrls.put("hamburger", "");
        pageUrls.put("outstation_faqs", "?target=category&page=generic&context=outstation&heading=Outstation%20FAQs");
        pageUrls.put("cancel_select_membership", "?page=cancel_select_membership");
        pageUrls.put("track ride", "?page=myrides/");
        pageUrls.put("my rides", "?page=myrides/");
        pageUrls.put("page=ss_act", "?page=ss_act");
        pageUrls.put("login", "?page=login/");
        pageUrls.put("signup", "?page=logsignup/");
        pageUrls.put("Ola money", "?page=olamoney/");
        pageUrls.put("Offers and free rides", "?page=myoffers/");
        pageUrls.put("Shuttle pass", "?page=shuttle");
        pageUrls.put("ban user", "?page=account_blocked");
        pageUrls.put("cancellation link", "?page=cancellation_link");
        pageUrls.put("invite and earn", "?page=is_referral_article__true");
        pageUrls.put("enter_mobile_number", "?page=capp_enter_mobile_page__true");
        pageUrls.put("enter_otp", "?page=capp_enter_otp_page__true");
        pageUrls.put("enter_password", "?page=capp_enter_password_page__true");
        pageUrls.put("new_account", "?page=capp_new_account_page__true");
        pageUrls.put("dynamic actions", "?page=ss_act");
        pageUrls.put("my select membership" ,"?page=my_select_membership");
        pageUrls.put("shuttle_self_serve", "?target=category&page=generic&context=ola_shuttle&heading=Acme%20Shuttle");
    }

    public static void openSelfServe(Activity activity, String url, boolean forResult) {
        // An empty map means the page receives only the device and user details.
        openSelfServeWithMap(activity, url, forResult, new HashMap<String, String>());
    }

    /**
     * postParams is passed through untouched; no device or user details are added.
     */
    public static void openSelfServeWithParams(Activity activity, String url, boolean forResult, String postParams) {
        Intent intent = new Intent(activity, SelfServeActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("params", postParams);
        // If a SelfServeActivity is already in the task, the screens above it are finished rather
        // than a second copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startSelfServeIntent(activity, intent, forResult);
    }

    public static void openSelfServeWithMap(Activity activity, String url, boolean forResult, HashMap<String, String> data) {
        Intent intent = new Intent(activity, SelfServeActivity.class);
        intent.putExtra("url", url);
        data = buildParams(activity, data);
        intent.putExtra("params", com.lorvinor.customer.utils.StringUtils.mapToString(data));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startSelfServeIntent(activity, intent, forResult);
    }

    /**
     * A result is requested, under request code 55, only when forResult is set and the context is
     * an Activity. Any other context gets a plain start, and the result flag is ignored.
     */
    private static void startSelfServeIntent(Context context, Intent intent, boolean forResult) {
        if (forResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 55);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Logs a "Help click" event with the page key as Type before launching. A context that is not
     * an Activity needs NEW_TASK to start an activity. The params map is sent as given, without
     * device or user details.
     */
    private void launchPage(Context context, String pageKey, Map<String, String> params, boolean forResult) {
        HashMap<String, String> attribs = new HashMap<>();
        attribs.put("Type", pageKey);
        Analytics.trackEvent("Help click", attribs);
        Intent intent = new Intent(context, SelfServeActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String pageName = pageUrls.get(pageKey);
        // For example, "my rides" gives selfServeUrl followed by "?page=myrides/".
        String entityUrl = BuildConfiguration.selfServeUrl + pageName;
        intent.putExtra("url", entityUrl);
        intent.putExtra("params", StringUtils.mapToString(params));
        startSelfServeIntent(context, intent, forResult);
    }

    public static void openOlaHub(Context context, String url, String countryCode) {
        Intent intent = new Intent(context, SelfServeActivity.class);
        // An empty or null country code becomes "IN". The country code is used only when the url
        // is empty and the default hub address is built; a given url is used unchanged.
        if (!ObjectsUtils.isNotEmpty(countryCode)) {
            countryCode = "IN";
        }

        if (!ObjectsUtils.isNotEmpty(url)) {
            url = "https://webapps.example/merchandising/consumer-hub?countryCode=" + countryCode;
        }
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openWithUserId(Context context, String url, String userId) {
        Intent intent = new Intent(context, SelfServeActivity.class);
        // Plain concatenation: url "a" and userId "42" give webAppsUrl + "a?userid=42", with
        // userId inserted as is.
        intent.putExtra("url", BuildConfiguration.webAppsUrl + url + "?userid=" + userId);
        startSelfServeIntent(context, intent, false);
    }

    /**
     * Writes into the given map, replacing keys of the same name. The location is added only when
     * there is a current ride with a user location, formatted as "lat, lng", e.g. "12.97, 77.59".
     * os_version is added only when the profile has a non-empty one.
     */
    public void addDeviceInfo(DataManager dataManager, Map<String, String> data) {
        data.put("app_version", "7.3.4");
        data.put("os_name", "Android");
        data.put("manufacturer", Build.MANUFACTURER);
        data.put("model", Build.MODEL);

        if (dataManager.getCurrentRide() != null) {
            Location location = dataManager.getCurrentRide().getUserLocation();
            if (location != null) {
                data.put("current_lat_lng", location.getLatitude() + ", " + location.getLongitude());
            }
        }

        if (dataManager.getUserProfile() != null && ObjectsUtils.isNotEmpty(dataManager.getUserProfile().getOsVersion()))
            data.put("os_version", dataManager.getUserProfile().getOsVersion());
    }

    /**
     * Puts the same fields as addDeviceInfo into a JSON object. A JSONException is printed and
     * swallowed, so fields put before the failure stay and later ones are skipped.
     */
    public void addDeviceInfoJson(DataManager dataManager, JSONObject json) {
        try {
            json.put("app_version", "7.3.4");
            json.put("os_name", "Android");
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);

            if (dataManager.getCurrentRide() != null) {
                Location location = dataManager.getCurrentRide().getUserLocation();
                if (location != null) {
                    json.put("current_lat_lng", location.getLatitude() + ", " + location.getLongitude());
                }
            }

            if (dataManager.getUserProfile() != null && ObjectsUtils.isNotEmpty(dataManager.getUserProfile().getOsVersion()))
                json.put("os_version", dataManager.getUserProfile().getOsVersion());
        }catch(JSONException ex){
            ex.printStackTrace();
        }
    }

    /**
     * user_id comes from the current ride only when it is non-empty. The session id is read
     * through the application object, so OlaApp.appContext must be an OlaApp. A missing or empty
     * token adds no authorization entry.
     */
    public void addUserInfo(DataManager dataManager, HashMap<String,String> data) {
        if ((dataManager.getCurrentRide() != null) && ObjectsUtils.isNotEmpty(dataManager.getCurrentRide().getUserId())) {
            data.put("user_id", dataManager.getCurrentRide().getUserId());
        }

        String token = ((OlaApp) OlaApp.appContext).getAuthManager().getStore().getSessionId();
        if (ObjectsUtils.isNotEmpty(token)) {
            data.put("authorization", token);
        }
    }

    public void addUserInfoWithId(String userId, HashMap<String,String> data) {
        if (ObjectsUtils.isNotEmpty(userId)) {
            data.put("user_id", userId);
        }

        String token = ((OlaApp) OlaApp.appContext).getAuthManager().getStore().getSessionId();
        if (ObjectsUtils.isNotEmpty(token)) {
            data.put("authorization", token);
        }
    }

    public void openPage(Context context, String pageKey, Map<String, String> params) {
        launchPage(context, pageKey, params, false);
    }

    /**
     * A result is requested only if the context is an Activity, as startSelfServeIntent decides.
     */
    public void openPageForResult(Context context, String pageKey, Map<String, String> params) {
        launchPage(context, pageKey, params, true);
    }
}
