/*
 * Routes a launching intent to an in-app deeplink and then finishes. handleIntent first records
 * push, App Actions and new-intent data, then takes one route. A short-link URL becomes a bare
 * launch URI. A URI whose query carries _branch_referrer, when the activity is not task root, is
 * re-resolved by a Branch re-init whose callback routes the returned URL or falls back to the
 * original. A search action becomes a search landing URI, and a geo intent a category landing URI.
 * routeDeeplink checks the URI, records analytics and booking state, and hands it to
 * DeepLinkHandler, starting the splash screen in a new task unless a logged-in user is inside an
 * existing task.
 */
package com.lorvinor.customer.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.customer.analytics.AnalyticsTracker;
import com.lorvinor.customer.analytics.AppLaunchAnalytics;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.ui.utils.LocationQueryParse;
import com.lorvinor.customer.utils.DeepLinkHandler;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.olamoneyrest.utils.SessionPrefs;
import com.squareup.phrase.Phrase;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import yoda.analytics.Analytics;
import yoda.perf.SessionPreferences;
import yoda.rearch.appactions.AppActionsTracker;
import yoda.rearch.core.RearchUtils;
import yoda.utils.ObjectsUtils;

public class DeeplinkActivity extends AppCompatActivity {
    private AnalyticsTracker analyticsManager;
    private OlaApp olaApp;
    private UserProfile currentUser;
    private SharedPreferences preferences;
    private SessionPreferences deeplinkState;

    /**
     * uri starts as the intent's data, and aapData comes from the PUSH_APP_DATA extra; the route
     * chosen below may replace uri. Every route ends in finish().
     */
    private void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        String aapData = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            aapData = bundle.getString("PUSH_APP_DATA");
            trackPushClick(bundle);
        }
        trackNewIntent(bundle);
        String actionsToken = intent.getStringExtra("actions.fulfillment.extra.ACTION_TOKEN");

        if (ObjectsUtils.isNotEmpty(actionsToken)) {
            // Store the App Actions fulfillment token
            AppActionsTracker.setActionToken(actionsToken);
        }

        // The original data URI and the push app data are both dropped, and a bare launch URI with
        // null app data is routed instead.
        if (isOneLinkIntent(intent)) {
            uri = Uri.parse("olacabs://app/launch?");
            routeDeeplink(uri, null);
            finish();
            return;
        } else if (handleBranchReferrer(intent)) {
            intent.putExtra("branch_force_new_session", true);
            // Final copies let the asynchronous Branch callback reach the push data and the
            // original URI, which it uses as the fallback route.
            final String appData = aapData;
            final Uri fallBack = uri;
            Log.d("BranchSDK_Tester", "\nDeeplink Activity :" + intent + " , isTaskRoot : " + isTaskRoot());

            if (intent.hasExtra("branch_force_new_session") &&
                    intent.getBooleanExtra("branch_force_new_session", false)) {

                // tries to get deeplink using branch
                Branch.sessionBuilder(this).withCallback(new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {
                        // Every outcome calls handleDeeplink. Only a non-empty $android_url is
                        // routed. An init error, null params, a missing or empty key, or a
                        // JSONException all route the original URI instead, each reported as a
                        // failure to AppLaunchAnalytics.
                        if (error == null) {
                            OLog.logDebug("BranchSDK_Tester :  branch init complete! 2 , referringParams : " + referringParams);
                            if (referringParams != null) {
                                try {
                                    if (referringParams.has("$android_url")) {
                                        String android_url = (String) referringParams.getString("$android_url");
                                        OLog.logDebug("BranchSDK_Tester :  deepLink url : " + android_url);
                                        if (ObjectsUtils.isNotEmpty(android_url)) {
                                            AppLaunchAnalytics.branchReInitCallback("success", "", android_url);
                                            handleDeeplink(DeeplinkActivity.this, Uri.parse(android_url), appData);
                                        } else {
                                            AppLaunchAnalytics.branchReInitCallback("failure", "Deeplink url empty, " + referringParams, "");
                                            handleDeeplink(DeeplinkActivity.this, fallBack, appData);
                                        }
                                    } else {
                                        AppLaunchAnalytics.branchReInitCallback("failure", "android_url, is not available. " + referringParams, "");
                                        OLog.logDebug("BranchSDK_Tester :  android_url, is not available " + referringParams);
                                        handleDeeplink(DeeplinkActivity.this, fallBack, appData);
                                    }
                                } catch (JSONException e) {
                                    AppLaunchAnalytics.branchReInitCallback("failure", e.getMessage(), "");
                                    OLog.logDebug("BranchSDK_Tester :  Exception : " + e.getMessage());
                                    handleDeeplink(DeeplinkActivity.this, fallBack, appData);
                                }
                            } else {
                                AppLaunchAnalytics.branchReInitCallback("failure", "referringParams NULL", "");
                                OLog.logDebug("BranchSDK_Tester :  Exception : referringParams NULL");
                                handleDeeplink(DeeplinkActivity.this, fallBack, appData);
                            }
                        } else {
                            OLog.logDebug("BranchSDK_Tester :  branch init failed. Caused by -" + error.getMessage());
                            AppLaunchAnalytics.branchReInitCallback("failure", error.getMessage(), "");
                            handleDeeplink(DeeplinkActivity.this, fallBack, appData);
                        }
                    }
                }).reInit();

            } else {
                routeDeeplink(uri, aapData);
            }
            finish();
            return;
        }

        // Reads getIntent() rather than the intent argument, so when reached from onNewIntent
        // these checks see the intent the activity was created with. A search query takes
        // precedence over a geo intent.
        String query = extractSearchQuery(getIntent());
        if (query != null) {
            uri = buildSearchUri(query);
        } else if (isGeoIntent(getIntent())) {
            uri = buildGeoLaunchUri(uri);
        }
        routeDeeplink(uri, aapData);
        finish();
    }

    /**
     * Saves the URI on the current booking only when SessionPreferences reports no logged-in
     * session. Both preference fields are rebuilt on each call.
     */
    private void storeDeeplink(String uri) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        deeplinkState = new SessionPreferences(preferences);
        if (!deeplinkState.isLoggedIn()) {
            olaApp.getDataManager2().getCurrentBooking().setStoreDeeplink(uri);
        }
    }

    private void trackGeoLaunch() {
        Analytics.trackEvent("app_launch_geo_location");
    }

    private void trackPushLaunch() {
        Analytics.trackEvent("app_launch_push_notification");
    }

    /**
     * user_id is null when no user was loaded. Only a link that StringUtils.isOlaDeeplink accepts
     * with landing_page=omh logs the config and location events, and the permission event needs
     * both the permission and enabled location services. Any link it rejects is dispatched as
     * incorrect_deeplink.
     */
    private void trackDeeplinkLanding(Uri uri) {
        String landingPage = uri.getQueryParameter("landing_page");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", currentUser != null ? currentUser.getUserId() : null);
        params.put("deeplink", uri.toString());
        if (StringUtils.isOlaDeeplink(uri)) {
            if ("omh".equalsIgnoreCase(landingPage)) {
                if (new SessionPrefs(this).getKycDetail() == null) {
                    Analytics.trackEvent("om_config_not_loaded", params);
                } else {
                    Analytics.trackEvent("om_config_loaded", params);
                }
                if (PermissionController.checkAppAllLocationPermission() && StringUtils.isLocationEnabled(this))
                    Analytics.trackEvent("om_location_permission_granted", params);
                else
                    Analytics.trackEvent("om_location_permission_not_granted", params);
            }
        } else {
            Analytics.dispatchEvent("incorrect_deeplink", null, uri.toString());
        }
    }

    private static void trackLaunchWithoutGeo() {
        Analytics.trackEvent("app_launch_without_geo_query");
    }

    /**
     * The two templates hold the same keys and differ only in parameter order. drop_address is
     * appended and given a value under the same condition, because Phrase rejects a placeholder
     * left without a value and a value with no placeholder. A point with an address yields
     * landing_page=category with drop_lat, drop_lng, utm_source=geo_actions and drop_address. An
     * unparsable geo URI gives a launch URI carrying only utm_source=geo_actions.
     */
    private static Uri buildGeoLaunchUri(Uri intentUri) {
        LocationQueryParse.Companion.GeoLocation geoLatLong = LocationQueryParse.parseGeoUri(intentUri);
        if (geoLatLong != null) {
            String uri;
            if (RearchUtils.isRearchEnabled(OlaApp.appContext)) {
                uri =
                        "olacabs://app/launch?landing_page=category&utm_source={utm_source}&drop_lat={drop_lat}&drop_lng={drop_lng}";

            } else {
                uri =
                        "olacabs://app/launch?landing_page=category&drop_lat={drop_lat}&drop_lng={drop_lng}&utm_source={utm_source}";
            }
            if (ObjectsUtils.isNotEmpty(geoLatLong.getAddress())) {
                uri += "&drop_address={drop_address}";
            }
            Phrase phrase = Phrase.from(uri).put("drop_lat", geoLatLong.getLatitude())
                    .put("drop_lng", geoLatLong.getLongitude()).put("utm_source", "geo_actions");
            if (ObjectsUtils.isNotEmpty(geoLatLong.getAddress())) {
                phrase.put("drop_address", geoLatLong.getAddress());
            }

            return Uri.parse(phrase.format().toString());
        } else {
            trackLaunchWithoutGeo();
            return Uri.parse(Phrase.from("olacabs://app/launch?utm_source={utm_source}")
                    .put("utm_source", "geo_actions").format().toString());
        }
    }

    private static Uri buildSearchUri(String dropAddress) {

        String url;
        if (RearchUtils.isRearchEnabled(OlaApp.appContext)) {
            url = "olacabs://app/launch?landing_page=search&utm_source={utm_source}&drop_address={drop_address}";
        } else {
            url = "olacabs://app/launch?landing_page=search&drop_address={drop_address}&utm_source={utm_source}";
        }

        return Uri.parse(Phrase.from(url)
                .put("drop_address", dropAddress)
                .put("utm_source", "app_actions")
                .format().toString());
    }

    private boolean isMoEngagePush(Bundle bundle) {
        String moengageAppId = bundle.getString("moe_app_id");
        return ObjectsUtils.isNotEmpty(moengageAppId);
    }

    /**
     * Requires both the PUSH_MESSAGE flag and a non-null requestId.
     */
    private boolean isConnectPush(Bundle bundle) {
        boolean fromConnect = bundle.getBoolean("PUSH_MESSAGE");
        String connectRequestId = bundle.getString("requestId");
        return fromConnect && connectRequestId != null;
    }

    /**
     * getQuery() may return null, and the isNotEmpty guard stops contains from running on it. The
     * result and the task-root flag are reported to AppLaunchAnalytics on every call, whether or
     * not a referrer is found.
     */
    private boolean handleBranchReferrer(Intent intent) {
        String query = "";
        if (intent.getData() != null) {
            query = intent.getData().getQuery();
        }
        boolean found = ObjectsUtils.isNotEmpty(query) && query.contains("_branch_referrer") && !isTaskRoot();
        AppLaunchAnalytics.branchIsToReInitCallback(found, query, isTaskRoot());
        return found;
    }

    /**
     * Validity means only that java.net.URI can parse the string, so a string with a raw space
     * fails it, for example. The exception is printed and then the method returns false.
     */
    private boolean isValidUri(@NonNull Uri uri) {
        URI javaUri = null;
        try {
            javaUri = new URI(uri.toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return javaUri != null;
    }

    /**
     * A URI that is non-null, non-empty and parsable is stored, has its utm_source recorded before
     * landing tracking, and is navigated to only if it is the app's own deeplink or a whitelisted
     * http(s) URL. When not in the logged-in, non-root case, it is handed over with false and the
     * splash screen starts in a new task. Non-geo launches also copy deeplink_id and the requestId
     * extra onto the current booking. A URI that fails the first check is logged as
     * incorrect_deeplink, with "NA" when it is null or empty.
     */
    private void routeDeeplink(Uri uri, String aapData) {
        if (uri != null && ObjectsUtils.isNotEmpty(uri.toString()) && isValidUri(uri)) {
            storeDeeplink(uri.toString());
            String utmSource = uri.getQueryParameter("utm_source");
            if (ObjectsUtils.isNotEmpty(utmSource)) {
                analyticsManager.setUtmSource(utmSource);
            }
            trackDeeplinkLanding(uri);
            if (StringUtils.isOlaDeeplink(uri) || (URLUtil.isNetworkUrl(uri.toString()) && DeepLinkHandler.isWhitelistedUrl(uri))) {
                logPushLanding(getIntent());
                if (currentUser != null && currentUser.isLoggedIn() && !isTaskRoot()) {
                    DeepLinkHandler.handleDeepLinkWithNav(this, uri, true, aapData);
                } else {
                    DeepLinkHandler.handleDeepLinkWithNav(this, uri, false, aapData);
                    // Launch the splash screen in a new task
                    Intent i = new Intent(DeeplinkActivity.this, NewSplashActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(i);
                }
                if (getIntent() != null && "geo".equalsIgnoreCase(getIntent().getScheme())) {
                    trackGeoLaunch();
                } else {
                    trackPushLaunch();
                    olaApp.getDataManager2().getCurrentBooking().setDeepLinkId(uri.getQueryParameter("deeplink_id"));
                    olaApp.getDataManager2().getCurrentBooking().setPushRequestId(getIntent().getStringExtra("requestId"));
                }
            }
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("deeplink", ObjectsUtils.isNonNull(uri)
                    && ObjectsUtils.isNotEmpty(uri.toString()) ? uri.toString() : "NA");
            Analytics.trackEvent("incorrect_deeplink", map);
        }
        //finish activity
        finish();
    }

    /**
     * Returns null for any other action. A search action whose query extra is missing also gives
     * null and is then treated as no search at all.
     */
    private static String extractSearchQuery(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return null;
        }
        if (!"com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
            return null;
        }
        String q = intent.getStringExtra("query");
        return q;
    }

    /**
     * True when the data URI's text contains the short-link host string; any other URI or missing
     * data gives false.
     */
    private boolean isOneLinkIntent(Intent intent) {
        String url = "";

        if (intent.getData() != null) {
            url = intent.getData().toString();
        }

        return ObjectsUtils.isNotEmpty(url) && url.contains("onelink.me");
    }

    /**
     * Requires a non-null action as well as the geo scheme.
     */
    private boolean isGeoIntent(Intent intent) {
        return intent != null && intent.getAction() != null && "geo".equalsIgnoreCase(intent.getScheme());
    }

    /**
     * These fields are set before handleIntent because routing reads the app, the loaded user and
     * the analytics manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        olaApp = (OlaApp) getApplication();
        currentUser = olaApp.getDataManager2().getCurrentRide();
        analyticsManager = olaApp.getAnalyticsManager();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-runs routing for the new intent, but currentUser and the other fields keep the values
        // loaded in onCreate.
        handleIntent(intent);
    }

    /**
     * Lets the anonymous Branch callback route through an explicit activity reference.
     */
    static void handleDeeplink(DeeplinkActivity activity, Uri uri, String aapPushAppData) {
        activity.routeDeeplink(uri, aapPushAppData);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once removed, a later routeDeeplink on this same intent no longer passes
        // logPushLanding's PUSH_MESSAGE check.
        getIntent().removeExtra("PUSH_MESSAGE");

    }

    /**
     * The whole bundle is logged through its toString, and any exception is swallowed so that
     * tracking cannot interrupt routing.
     */
    private void trackNewIntent(Bundle data) {
        try {
            HashMap<String, String> map = new HashMap<>();
            map.put("aapdata", data != null ? data.toString() : null);
            Analytics.trackEvent("deeplink_new_intent", map);
        } catch (Exception ignored) {
        }
    }

    private void logPushLanding(Intent i) {
        // Reports the open to ConnectPushManager only for intents flagged as push messages, using
        // their requestId.
        if (i.getBooleanExtra("PUSH_MESSAGE", false)) {
            OLog.logDebug("Landing page " + getIntent().getStringExtra("PUSH_LANDING"));
            String requestId = i.getStringExtra("requestId");
            ConnectPushManager.getInstance().trackOpened(requestId);
        }
    }

    private void trackMoEngageError(String error) {
        HashMap<String, String> map = new HashMap<>();
        map.put("exception", error);
        Analytics.trackEvent("moe_push_click_json_exception", map);
    }

    /**
     * A moe push takes precedence over a connect push. Its campaign id comes from the moe_cid_attr
     * JSON and its URL from gcm_webUrl. A parse failure is logged and leaves both as "NA", since
     * url is assigned only after parsing succeeds. Gson returns null for a missing attribute
     * string, which the null check covers.
     */
    private void trackPushClick(@NonNull Bundle bundle) {
        boolean moENgagePush = isMoEngagePush(bundle);
        if (moENgagePush || isConnectPush(bundle)) {
            String type = "connect";
            String cid = bundle.getString("requestId");
            String url = "NA";
            if (moENgagePush) {
                type = "moe";
                cid = "NA";
                try {
                    Gson gson = new Gson();
                    Map<String, Object> myMap = gson.fromJson(bundle.getString("moe_cid_attr"),
                            new TypeToken<Map<String, Object>>() {
                            }.getType());
                    if (myMap != null) {
                        Object o = myMap.get("moe_campaign_id");
                        if (o != null) cid = o.toString();
                    }
                    url = bundle.getString("gcm_webUrl");
                } catch (Exception e) {
                    OLog.logException(e, "Mo-engage push click event tag", "");
                    trackMoEngageError(e.toString());
                }
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("request_id", cid);
            map.put("source", type);
            map.put("url", url);
            Analytics.trackEvent("push_notification_click", map);

            // Added after the event has been sent, so trigger_source appears only in the copy
            // stored on the current booking.
            map.put("trigger_source", "push");
            olaApp.getDataManager2().getCurrentBooking().setPushNotificationData(map);
        }
    }
}
