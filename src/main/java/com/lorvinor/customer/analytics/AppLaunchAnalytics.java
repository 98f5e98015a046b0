/*
 * Records app-launch analytics: install and update status, splash and GPS timing, location and
 * network failures, and init callbacks. These go to the Analytics tracker, FireBaseAnalytics,
 * MoeAnalytics, the push helper and Sherlock traces. For a session that reports
 * isPreviouslyLoggedIn, several events are held back instead: named events go into pendingEvents
 * and trace entries go into sherlockEvents. flushSherlockEvents later hands the trace list to the
 * session and replays the named events. Some events are registered as callbacks with
 * AnalyticsEventTagger, which calls them with a pair that is put into the event's parameters.
 */
package com.lorvinor.customer.analytics;

import android.content.Context;
import android.location.Location;

import com.lorvinor.customer.app.AccessibilityUtils;
import com.lorvinor.customer.app.DataManager;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.app.Sherlock;
import com.lorvinor.customer.events.App;
import com.lorvinor.customer.model.AnalyticsEventInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.StartupTracer;
import com.lorvinor.customer.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import yoda.analytics.Analytics;
import yoda.analytics.FireBaseAnalytics;
import yoda.perf.AnalyticsEventTagger;
import yoda.rearch.core.RearchUtils;

public class AppLaunchAnalytics {

    private AnalyticsTracker sessionTracker;

    /**
     * Events held for previously logged-in sessions, keyed by event name, so queuing the same name
     * twice keeps only the last parameters; flushSherlockEvents sends and clears them.
     */
    private Map<String, Map<String, String>> pendingEvents;
    /**
     * Trace entries held for previously logged-in sessions; flushSherlockEvents hands this same
     * list to the session.
     */
    private List<AnalyticsEventInfo> sherlockEvents;

    DataManager dataManager;
    UserProfile appConfig;
    CustomerSession userSession;

    /**
     * The session object is fetched once here, and each queue-or-send decision asks it
     * isPreviouslyLoggedIn at the time of the call. The cast requires the application context to
     * be an OlaApp, or it throws ClassCastException.
     */
    public AppLaunchAnalytics(DataManager dataManager) {
        this.dataManager = dataManager;
        appConfig = dataManager.getCurrentRide();
        userSession = dataManager.getCurrentBooking();
        pendingEvents = new HashMap<>();
        sherlockEvents = new ArrayList<>();
        sessionTracker = ((OlaApp) OlaApp.appContext).getAnalyticsManager();
    }

    // Previously logged-in users get the event queued instead of sent right away
    private void sendOrQueue(String eventName, Map<String, String> params) {
        if (!userSession.isPreviouslyLoggedIn()) {
            Analytics.trackEvent(eventName, params);
        } else {
            pendingEvents.put(eventName, params);
        }
    }

    /**
     * Tagger callback registered in trackInstallAndLaunch; it returns Unit.INSTANCE because the
     * tagger takes a Kotlin function, and splash_launched carries only the pair's values.
     */
    private static Unit onSplashLaunched(Pair p) {
        Analytics.trackEvent("splash_launched", AnalyticsEventTagger.toHashMap(p));
        return Unit.INSTANCE;
    }

    private Unit onAppLaunchPerf(Pair p) {
        sendAppLaunched(p);
        return Unit.INSTANCE;
    }

    /**
     * Static, with trackAccessibility's lambda supplying the context; reports whether
     * accessibility and the new user flow are on, as the strings "true" or "false", together with
     * the pair's values.
     */
    private static Unit onAccessibilityStatus(Context context, Pair p) {
        HashMap<String, String> eventProperty = new HashMap<>();
        eventProperty.put("enabled", String.valueOf(AccessibilityUtils.isAccessibilityEnabled(context)));
        eventProperty.put("user_flow_new", String.valueOf(RearchUtils.isRearchEnabled(context)));
        AnalyticsEventTagger.putPair(eventProperty, p);
        Analytics.trackEvent("accessibility_status", eventProperty);
        return Unit.INSTANCE;
    }

    /**
     * Runs only when the tagger calls onAppLaunchPerf, so app_launched carries the device model
     * and brand plus the pair, unlike app_launch in trackAppLaunch.
     */
    private void sendAppLaunched(Pair<String, String> p) {
        HashMap<String, String> param = new HashMap<>();
        param.put("phone model", DeviceInfo.getPhoneModel());
        param.put("phone brand", DeviceInfo.getPhoneBrand());
        AnalyticsEventTagger.putPair(param, p);
        Analytics.trackEvent("app_launched", param);
    }


    /**
     * Sends app_launch at once, and only to FireBaseAnalytics and MoeAnalytics; the Analytics
     * tracker gets app_launched instead, through sendAppLaunched.
     */
    private void trackAppLaunch() {
        HashMap<String, String> param = new HashMap<>();
        param.put("phone model", DeviceInfo.getPhoneModel());
        param.put("phone brand", DeviceInfo.getPhoneBrand());
        FireBaseAnalytics.logEventWithParams("app_launch", param);
        MoeAnalytics.tagEventWithAttributes("app_launch", param);
    }

    /**
     * Static, needing no instance; errorMessage and resultUrl are put as given, so null values
     * reach the event unchanged.
     */
    public static void branchInitCallback(String status, String errorMessage, String resultUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status);
        params.put("failure_reason", errorMessage);
        params.put("url", resultUrl);
        Analytics.trackEvent("branch_init_callback", params);
    }

    /**
     * Only the url passes through StringUtils.safeString here; both booleans become "true" or
     * "false".
     */
    public static void branchIsToReInitCallback(boolean needsRedirect, String resultUrl, boolean isTaskRoot) {
        HashMap<String, String> params = new HashMap<>();
        params.put("is_to_re_init", String.valueOf(needsRedirect));
        params.put("url", StringUtils.safeString(resultUrl));
        params.put("is_task_root", String.valueOf(isTaskRoot));
        Analytics.trackEvent("branch_is_to_re_init_callback", params);
    }

    public static void branchReInitCallback(String status, String errorMessage, String resultUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("status", status);
        params.put("failure_reason", errorMessage);
        params.put("url", resultUrl);
        Analytics.trackEvent("branch_re_init_callback", params);
    }

    /**
     * With no DeepLinkInfo, no splash_shown event is sent, but the trace line is still written. A
     * deep-linked launch adds its UTM source; otherwise only source is set.
     */
    private void trackSplashShown() {
        DeepLinkInfo deepLinkInfo = dataManager.getDeepLinkInfo();
        if (deepLinkInfo != null) {
            HashMap<String, String> trackingData = new HashMap<>();
            if (deepLinkInfo.isDeeplinked()) {
                trackingData.put("source", "deep link");
                trackingData.put("utm source", deepLinkInfo.getUtmSource());
            } else {
                trackingData.put("source", "not deep link");
            }
            Analytics.trackEvent("splash_shown", trackingData);
        }
        OLog.trace("tagSplashScreenLoaded");
    }

    /**
     * Both traces start on every call. The GPS trace is stopped at once only when location
     * services are on and a valid location is already known; for example, location on with
     * haveValidLocation false leaves it running.
     */
    public void startLocationTracking(boolean haveValidLocation) {
        StartupTracer.INSTANCE.start("app_launch");
        StartupTracer.INSTANCE.startGPS();
        boolean isLocationEnabled = StringUtils.isLocationEnabled(OlaApp.appContext);
        if (isLocationEnabled && haveValidLocation) {
            StartupTracer.INSTANCE.stopGPS();
        }
    }

    /**
     * Previously logged-in sessions keep the entry for flushSherlockEvents; other sessions log the
     * trace immediately, with null as the second argument.
     */
    public void trackLocationOff() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Location status", "OFF");
        if (userSession.isPreviouslyLoggedIn()) {
            AnalyticsEventInfo eventInfo = new AnalyticsEventInfo("Ins app launch time", params, null);
            sherlockEvents.add(eventInfo);
        } else {
            Sherlock.logTrace("Ins app launch time", null, params);
        }
    }

    public void trackInstallAndLaunch(Context appContext) {
        // The one-time preference migration runs before the first-launch and update checks below.
        App.doOneTimeMigration(appContext);
        // Queued with a null value, which HashMap accepts; it is sent only by flushSherlockEvents.
        if (userSession.isPreviouslyLoggedIn()) {
            Map<String, String> params = new HashMap<>();
            params.put("App loader", null);
            pendingEvents.put("screen_tag", params);
        }

        final Context context = OlaApp.appContext;
        // A new install is reported to all three trackers and marked INSTALL on the push helper.
        // This check is separate from the update check below, so both may run on one launch.
        if (App.isNewInstall(context)) {
            Analytics.trackEvent("new_install", FingerprintUtil.buildLegacyFingerprint());
            FireBaseAnalytics.logEvent("first_launch");
            MoeAnalytics.tagEvent("new_install");

            com.moe.pushlibrary.MoEHelper.getInstance(appContext).setAppStatus(com.moengage.core.model.AppStatus.INSTALL);
        }
        // The updated flag is written on every call, true or false, so it always reflects this
        // launch's check.
        if (App.isUpdated(appContext)) {
            com.moe.pushlibrary.MoEHelper.getInstance(appContext).setAppStatus(com.moengage.core.model.AppStatus.UPDATE);
            App.setAppUpdated(true);
        } else
            App.setAppUpdated(false);

        // splash_launched is sent by onSplashLaunched whenever the tagger calls it back with its
        // pair.
        AnalyticsEventTagger.INSTANCE.tagEvent(AppLaunchAnalytics::onSplashLaunched);
    }

    /**
     * Does nothing for sessions that are not previously logged in, whose events were already sent.
     * Queued events are replayed in HashMap order, which is unspecified, and the queue is then
     * cleared; the trace list is passed to the session as is.
     */
    public void flushSherlockEvents() {
        if (userSession.isPreviouslyLoggedIn()) {
            userSession.setSherlockEvent(sherlockEvents);
            for (Map.Entry<String, Map<String, String>> entry : pendingEvents.entrySet()) {
                Analytics.trackEvent(entry.getKey(), entry.getValue());
            }
            pendingEvents.clear();
        }
    }

    /**
     * The three Sherlock traces start only for previously logged-in sessions, the same sessions
     * whose entries are held in sherlockEvents.
     */
    public void startLaunchTiming() {
        trackAppLaunch();
        AnalyticsEventTagger.INSTANCE.tagEvent(this::onAppLaunchPerf);
        if (userSession.isPreviouslyLoggedIn()) {
            Sherlock.startTrace("Ins app launch time");
            Sherlock.startTrace("Ins Shuttle category useable");
            Sherlock.startTrace("Ins Shuttle booking process from app launch");
        }
    }

    public void trackAccessibility(Context context) {
        AnalyticsEventTagger.INSTANCE.tagEvent(pair -> onAccessibilityStatus(context, pair));
    }

    /**
     * A null map is replaced with trigger_source app_icon; a non-null map is sent unchanged, with
     * no default added.
     */
    public void trackAppOpened(HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
            params.put("trigger_source", "app_icon");
        }
        Analytics.trackEvent("app_opened", params);
    }

    public void trackSimpleEvent(String eventName) {
        Analytics.trackEvent(eventName);
    }

    /**
     * Without a location, only Result is sent; with one, accuracy, latitude and longitude are
     * added as decimal strings.
     */
    public void trackGpsFetched(String fetchStaus, Location location) {

        HashMap<String, String> params = new HashMap<>();
        params.put("Result", fetchStaus);
        if (location != null) {
            params.put("Accuracy", String.valueOf(location.getAccuracy()));
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }
        Analytics.trackEvent("GPS Location Fetched", params);
    }

    /**
     * Only the popup event may be queued. location settings off is always sent at once, so for
     * queued sessions it reaches the tracker before the popup event.
     */
    public void trackLocationSettingsPopup() {
        HashMap<String, String> params = new HashMap<>();
        params.put("android_version", DeviceInfo.getOsVersion());
        sendOrQueue("location settings popup shown", params);
        Analytics.trackEvent("location settings off");
    }

    /**
     * Does nothing when isUserLoggedIn is false, so User Logged In is always Yes. The base
     * attributes go in first, so keys set after them replace any with the same name. The GPS trace
     * is started and stopped at once with a fixed 2000 timeout value. Then the total launch trace
     * starts, and the location tracking, splash and GPS events follow, the GPS result always
     * reported as success.
     */
    public void trackGpsLocationFetched(boolean isUserLoggedIn, Location location) {

        if (isUserLoggedIn) {
            HashMap<String, String> params = new HashMap<>();
            params.putAll(Sherlock.getBaseAttributes(OlaApp.appContext));
            params.put("User Logged In", isUserLoggedIn ? "Yes" : "No");
            if (location != null) {
                params.put("GPS Accuracy", String.valueOf(location.getAccuracy()));
            }
            Sherlock.startTrace("GPS Location Fetched");
            params.put("Timeout Value", String.valueOf(2000));
            Sherlock.stopTrace("GPS Location Fetched", params);
            Sherlock.startTrace("Total App Launch Time");
            startLocationTracking(location != null);
            trackSplashShown();
            trackGpsFetched("success", location);
        }
    }

    /**
     * true gives SettingsClickTrue and false gives SettingsClickFalse; the event is sent or queued
     * through sendOrQueue.
     */
    public void trackLocationAccessPopup(boolean isSettingSelected) {
        String status = isSettingSelected ? "SettingsClickTrue" : "SettingsClickFalse";
        Map<String, String> params = new HashMap<>();
        params.put("location_status", status);
        sendOrQueue("location_access_popup", params);
    }

    /**
     * Uses the same split as trackLocationOff: the entry is buffered for flushSherlockEvents or
     * logged at once, here with a No Network failure and location ON.
     */
    public void trackNoNetworkLaunch() {
        HashMap<String, String> params = new HashMap<>();
        params.put("Failure type", "No Network");
        params.put("Location status", "ON");
        if (userSession.isPreviouslyLoggedIn()) {
            AnalyticsEventInfo eventInfo = new AnalyticsEventInfo("Ins app launch time", params, null);
            sherlockEvents.add(eventInfo);
        } else {
            Sherlock.logTrace("Ins app launch time", null, params);
        }
    }

    public void trackNetworkNotFound() {
        HashMap<String,String> map=new HashMap<>();
        map.put("screen_name","splash_screen");
        Analytics.trackEvent("network_not_found",map);
    }
}
