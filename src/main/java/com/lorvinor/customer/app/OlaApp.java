/*
 * Sets up the process-wide state of the customer app when Android creates the application object,
 * and tracks whether the app is in the foreground. onCreate configures crash reporting,
 * preferences and WorkManager, and publishes the static contexts. It then registers the analytics
 * bridges and hands off to initDependencies. That method builds the data manager, auth, booking
 * repository, event batcher, messaging SDKs and payment session in a fixed order, wrapping the
 * SQLite-backed steps in runSqliteSafely. The inner ActivityLifecycleTracker counts created and
 * started activities: the first visible activity after five or more minutes away starts a new
 * session, and the last stopped one records the close time.
 */
package com.lorvinor.customer.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;
import androidx.startup.AppInitializer;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.soloader.SoLoader;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.lorvinor.batcher.Batcher;
import com.lorvinor.batcher.BatcherLifecycleCallbacks;
import com.lorvinor.communicationhub.CommunicationHub;
import com.lorvinor.connect.event.ConnectEventSdk;
import com.lorvinor.connect.inapp.ConnectInAppSdk;
import com.lorvinor.connect.inbox.InboxManager;
import com.lorvinor.connect.push.ConnectPushManager;
import com.lorvinor.connect.wrapper.ConnectWrapper;
import com.lorvinor.connect.wrapper.LifecycleTracker;
import com.lorvinor.customer.R;
import com.lorvinor.customer.analytics.AnalyticsTracker;
import com.lorvinor.customer.analytics.SessionIdUtils;
import com.lorvinor.customer.analytics.gaid.GAIDUtils;
import com.lorvinor.customer.auth.impl.AuthManagerImpl;
import com.lorvinor.customer.commhub.utils.CommunicationHubManager;
import com.lorvinor.customer.connect.ConnectUrls;
import com.lorvinor.customer.connect.inapp.InAppActionsImpl;
import com.lorvinor.customer.connect.push.PushActionImpl;
import com.lorvinor.customer.connect.push.PushChannelHelper;
import com.lorvinor.customer.model.AppInfo;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.permission.PermissionController;
import com.lorvinor.customer.ui.DeeplinkActivity;
import com.lorvinor.customer.ui.NewSplashActivity;
import com.lorvinor.customer.upi.UpiNetworkHandler;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.firebase.api.FirebaseApi;
import com.lorvinor.nwbandwidthdetector.NetworkBandWidthDetector;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.inapp.PayActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.paymentsreact.ReactHostProvider;
import com.lorvinor.qrcode_reader.QRScanner;

import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import quanolor.functional.Action;
import yoda.analytics.Analytics;
import yoda.location.LocationAnalytics;
import yoda.location.LocationRequestConfig;
import yoda.location.LocationTracker;
import yoda.olamoney.AnalyticsImpl;
import yoda.olamoney.OlaMoneyActionHandlerImpl;
import yoda.perf.AppStartupManager;
import yoda.perf.AuthManagerWrapper;
import yoda.perf.DeviceInfoLite;
import yoda.perf.ExternalSDKInitHelper;
import yoda.perf.SessionPreferences;
import yoda.rearch.analytics.appsflyer.AppsFlyerAnalytics;
import yoda.rearch.analytics.branch.BranchAnalytics;
import yoda.rearch.analytics.firebase.FirebaseEventTracker;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.NewMainActivity;
import yoda.rearch.core.ServiceAnalytics;
import yoda.rearch.meta.MetaAnalytics;
import yoda.rearch.moengage.MoeAnalyticsBridge;
import yoda.rearch.utils.SelfServeEndpoint;
import yoda.nogps.NoGpsSession;
import yoda.security.SafetyNetHelper;
import yoda.sos.ui.SosActivity;
import yoda.sos.ui.SosCountdownActivity;
import yoda.ui.ThirdPartyIntentActivity;
import yoda.utils.DataManagerAnalytics;
import yoda.utils.ObjectsUtils;
import yoda.utils.initializer.AuthManagerImplIntializer;
import yoda.utils.initializer.BasicProviderIntializer;
import yoda.utils.initializer.DataManagerIntializer;

/**
 * Application object.
 */
public class OlaApp extends Application implements ReactApplication {

    /**
     * Set to this application only partway through onCreate, after super.onCreate; code that runs
     * earlier in onCreate sees null here, and so do the two aliases below.
     */
    public static Context appContext;
    /** The same application context, under the name some callers use. */
    public static Context sContext;
    /** The same application context, under a third name some callers use. */
    public static Context instance;

    public static long startupTimestamp = -1;
    /**
     * Starts true and is flipped by the process-wide lifecycle observer in observeAppForeground,
     * not by the activity counters below.
     */
    public static boolean isInBackground = true;

    /**
     * Created in initDependencies and null until then, which is why onTerminate checks it before
     * use.
     */
    private DataManager dataManager;

    private BookingRepository basicProvider;

    private AnalyticsTracker analyticsManager;

    /**
     * Holds the auth manager built in initDependencies and passed to the payment session;
     * getAuthManager does not return this field but asks AuthManagerWrapper.
     */
    private AuthManagerImpl authManager;
    private UpiNetworkHandler upiManager;
    private SharedPreferences sharedPreferences;
    /**
     * Built when the application object is constructed, before attachBaseContext and onCreate run,
     * and returned unchanged by getReactNativeHost.
     */
    private ReactNativeHost reactNativeHost = ReactHostProvider.INSTANCE.createReactNativeHost(this);
    private OlaMoneyActionHandlerImpl olaMoneyHelper;
    private AnalyticsImpl analyticsImpl;
    private AppStartupManager perfHelper;
    /**
     * Wraps the default shared preferences; read for the new-install and enabled checks, written
     * for the timer profile and the location update flag.
     */
    private SessionPreferences requestConfigManager;
    private ExternalSDKInitHelper sdkInitHelper;
    private OMSessionInfo sessionInfo;
    private AppLifecycleHolder appStateTracker;
    /**
     * Shared by the batcher and ConnectWrapper; it must be created from dataManager before
     * initBatcher runs.
     */
    private ConnectRequestAdapter batcherStore;

    private String sessionId;

    /**
     * Wall-clock time when the started-activity count last fell to zero; -1 means the app has not
     * yet gone to the background in this process, so the first start always counts as past the
     * five-minute gap.
     */
    private long appCloseTime = -1;

    /**
     * Counts activities between onStart and onStop; 1 means the app just became visible, 0 means
     * nothing is visible.
     */
    private int startedActivityCount = 0;

    /**
     * Counts activities between onCreate and onDestroy, to spot the first activity a process
     * builds and the last one it tears down.
     */
    private  int createdActivityCount = 0;

    static {
        // Runs once when the class loads, before any activity inflates views, so AppCompat can
        // load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Attaches build and device details as custom keys on later crash reports, then lets the user
     * profile add its own; it runs right after sdkInitHelper.initFirebase in onCreate.
     */
    private void setCrashlyticsInfo() {
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        instance.setCustomKey("GIT SHA", "2157de9177");
        instance.setCustomKey("BUILD TIME", "21-05-2025_07-53");
        instance.setCustomKey("HW (Brand - Model - Manufacturer)", Build.BRAND + " - " + Build.MODEL + " - " + Build.MANUFACTURER);
        instance.setCustomKey("Android Version :", DeviceInfo.getAndroidVersion());
        instance.setCustomKey("Build Type :", "release");
        UserProfile.getInstance(this).updateCrashlyticsInfo();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files here, before onCreate, so classes outside the primary dex
        // can be resolved later.
        MultiDex.install(this);
    }

    @Override
    public ReactHost getReactHost() {
        // Wraps the same host that getReactNativeHost returns in the newer ReactHost form.
        return DefaultReactHost.getDefaultReactHost(this, getReactNativeHost());
    }

    @NonNull
    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        warmUp();
        perfHelper = new AppStartupManager(this, DeviceInfoLite.Companion.getInstance());
        appStateTracker = new AppLifecycleHolder(this);

        sdkInitHelper = new ExternalSDKInitHelper();
        sdkInitHelper.initFirebase(this);
        setCrashlyticsInfo();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.requestConfigManager = new SessionPreferences(sharedPreferences);
        // WorkManager gets one background thread for its executor and info-level logging.
        androidx.work.Configuration configuration =
                new androidx.work.Configuration.Builder()
                        .setMinimumLoggingLevel(Log.INFO)
                        .setExecutor(Executors.newSingleThreadExecutor())
                        .setDefaultProcessName("main.process.Ola")
                        .build();

        // Initializing WorkManager twice in one process throws, so this must be its only
        // initialize call; it runs before super.onCreate and before the static contexts are set.
        WorkManager.initialize(getApplicationContext(), configuration);

        // Registered before any activity can be created, so the counters in
        // ActivityLifecycleTracker start from the process's first activity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        super.onCreate();
        appContext = this;
        sContext = this;
        instance = this;

        StringUtils.initSessionKeys(this);

        GAIDUtils.refreshGaid(this);

        OLog.info("App started - %s ( Device : %s)", AppInfo.getDensity(), DeviceInfo.getDeviceDensity());

        // Forces the light theme for every activity, whatever the system dark-mode setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        perfHelper.fetchFcmTokenAndId();
        // The analytics destinations are registered before initDependencies starts the analytics
        // tracker.
        MoeAnalyticsBridge.INSTANCE.register();
        FirebaseEventTracker.INSTANCE.register();
        BranchAnalytics.INSTANCE.register();
        AppsFlyerAnalytics.INSTANCE.register();
        MetaAnalytics.INSTANCE.register();

        // From here on, code can rely on dataManager and the other managers being set.
        initDependencies();
        SoLoader.init(this, false);
        observeAppForeground();
    }

    private void observeAppForeground() {
        // ProcessLifecycleOwner reports start when the first activity starts and stop shortly
        // after the last one stops, so quick switches between screens do not flip isInBackground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(@NonNull LifecycleOwner owner) {
                isInBackground = false;
            }

            @Override
            public void onStop(@NonNull LifecycleOwner owner) {
                isInBackground = true;
            }
        });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ServiceAnalytics.trackLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (dataManager != null) {
            dataManager.release();
        }
        if (analyticsManager != null) {
            analyticsManager.stop();
        }
        sessionInfo.deinit();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the moderate and complete trim levels are reported; all other levels pass through
        // the switch without effect.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                ServiceAnalytics.trackTrimMemory(level);
        }
    }

    /**
     * Locks the application object and returns null if called before initDependencies.
     */
    public synchronized AnalyticsTracker getAnalyticsManager() {
        return analyticsManager;
    }

    public AuthManagerImpl getAuthManager() {
        // Does not return the authManager field set in initDependencies; the instance comes from
        // AuthManagerWrapper.
        return AuthManagerWrapper.Companion.getAuthManager();
    }

    public BookingRepository getBasicProvider() {
        return basicProvider;
    }

    public synchronized DataManager getDataManager2() {
        // Logs at error level on every call, including calls made through getDataManager and
        // getSessionManager.
        Log.e("DataManager_displayed", "getDataManager()");
        return dataManager;
    }

    /** The same data manager, under the name most callers use. */
    public DataManager getDataManager() {
        return getDataManager2();
    }

    /** The same data manager, under the name the service screens use. */
    public DataManager getSessionManager() {
        return getDataManager2();
    }

    /** The holder of the app's shared objects (session, user, deep link, token store). */
    private final com.lorvinor.customer.tracking.TrackerComponent trackerComponent =
            new com.lorvinor.customer.tracking.TrackerComponent();

    /** Makes the event trackers of the screens. */
    public com.lorvinor.customer.tracking.TrackerComponent getTrackerComponent() {
        return trackerComponent;
    }

    public AppComponent getAppComponent() {
        // getComponent and appComponent below both return this same AppComponent.
        return AppComponent.getInstance(this);
    }

    public AppComponent getComponent() {
        return getAppComponent();
    }

    public AppComponent appComponent() {
        return getAppComponent();
    }

    public static void warmUp() {
    }

    /**
     * Add here all the initializations/instantiations
     */
    public void initDependencies() {
        // Start time for the init duration reported through trackAppInit at the end.
        long startTime = System.currentTimeMillis();
        // Endpoint overrides are loaded from preferences before any network-facing manager is
        // built.
        SelfServeEndpoint.Companion.loadFromPreferences(sharedPreferences);
        perfHelper.refreshAppVariant();

        // androidx.startup creates each initializer's component once per process and returns the
        // same instance on later calls for the same class.
        this.dataManager = AppInitializer.getInstance(this).initializeComponent(DataManagerIntializer.class);

        this.authManager = AppInitializer.getInstance(this).initializeComponent(AuthManagerImplIntializer.class);

        this.basicProvider = AppInitializer.getInstance(this).initializeComponent(BasicProviderIntializer.class);

        perfHelper.clearAppState();

        // Features load right after the data manager is built, before the later steps use it.
        this.dataManager.loadFeatures();
        this.analyticsManager = AnalyticsTracker.getInstance(this);
        this.analyticsManager.start();

        LocationTracker.INSTANCE.init();

        // The install referrer is fetched only when SessionPreferences reports a new install.
        if (requestConfigManager.isNewInstall()) {
            perfHelper.fetchInstallReferrer();
        }

        // The adapter is built on dataManager and shared by the batcher here and by
        // ConnectWrapper.init later.
        batcherStore = ConnectRequestAdapter.getInstance(dataManager);
        // The batcher uses SQLite, so its init is guarded; a failure there restarts the app once.
        runSqliteSafely(this::initBatcher);

        analyticsImpl = new AnalyticsImpl();

        olaMoneyHelper = new OlaMoneyActionHandlerImpl(this);

        OMSessionInfo.Builder builder = new OMSessionInfo.Builder();

        // The payment session gets fixed app name, version name and code, the launcher icon, and
        // the auth, action and analytics handlers; the base URL comes from the backend.url system
        // property when it is set.
        sessionInfo = builder
                .withDebugEnvironment("release")
                .withAppName("CabsAPP")
                .withAppVersionName("7.3.4")
                .withAppVersionCode(70304001)
                .withLauncherIconRes(R.mipmap.ic_launcher)
                .withNewAppEnabled(CustomerSession.isNewAppEnabledForOM())
                .withHandlers(authManager, olaMoneyHelper, analyticsImpl)
                .withBaseUrl(System.getProperty("backend.url", ""))
                .build(this);
        // Passes whatever FCM token DeviceInfoLite holds at this moment; fetchFcmTokenAndId in
        // onCreate requested it earlier.
        sessionInfo.setFCMToken(DeviceInfoLite.Companion.getInstance().getToken());

        sdkInitHelper.initAppsFlyer(this, sharedPreferences);

        sdkInitHelper.initBranch(this, sharedPreferences, getString(R.string.facebook_app_id));

        // Both callbacks are registered after ActivityLifecycleTracker, so Android calls them
        // after it for each activity event.
        registerActivityLifecycleCallbacks(new LifecycleTracker(this));
        registerActivityLifecycleCallbacks(new BatcherLifecycleCallbacks(this));

        sdkInitHelper.initMiPush(this);

        // ConnectWrapper must be initialized with the batcher store and URLs before any SDK is
        // registered with it below.
        ConnectWrapper.init(this, batcherStore, ConnectUrls.getUrls());

        runSqliteSafely(this::initConnect);

        // The push listener and channel config are set before the push manager is registered.
        ConnectPushManager instance = ConnectPushManager.getInstance();
        instance.setPushListener(new PushActionImpl());

        // Notification channels exist only from Android 8.0, so older versions skip the channel
        // config.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            instance.applyChannelConfig(PushChannelHelper.getConfigBuilder());
        }

        ConnectWrapper.registerSdk(instance);

        // Each static init step is guarded the same way, so a SQLite failure in any of them uses
        // the one allowed restart.
        runSqliteSafely(OlaApp::initInAppActions);

        runSqliteSafely(OlaApp::initInbox);

        // Reaching this line clears the stored failure flag, so a SQLite failure on a later start
        // may restart the app again.
        setSqliteErrorFlag(false);

        // The UPI handler is built on dataManager and passed to CommunicationHub with the same
        // URLs given to ConnectWrapper.
        upiManager = UpiNetworkHandler.getInstance(dataManager);
        CommunicationHub.initialize(this, upiManager, ConnectUrls.getUrls());


        sdkInitHelper.initMoEngage(this, sharedPreferences, dataManager.getConfig());

        // May pass null when the remote config cannot be parsed; see fetchLocationRequestConfig.
        LocationTracker.INSTANCE.setLocationRequestConfig(fetchLocationRequestConfig());

        new DataManagerAnalytics().trackAppInit(dataManager.isNewDataFlowEnabled(), System.currentTimeMillis() - startTime);
        sdkInitHelper.initMeta(sharedPreferences);

        // Runs last, once requestConfigManager and the remote config are ready.
        applyRemoteTimerProfile();

    }

    private void applyRemoteTimerProfile() {
        // Example: app_configs of {"api_timer_profile": 2} stores 2 through setTimerApi; valid
        // JSON without that key leaves the stored value unchanged.
        String configData = FirebaseApi.getRemoteConfig().getValue("app_configs").asString();
        JSONObject appConfig = null;
        try {
            appConfig = new JSONObject(configData);
            if (appConfig.has("api_timer_profile")) {
                Integer timerProfile = appConfig.getInt("api_timer_profile");
                requestConfigManager.setTimerApi(timerProfile);
            }
        } catch (JSONException e) {
            // Invalid JSON or a non-integer api_timer_profile ends here, and the timer setting
            // keeps its previous value.
            OLog.e("updateLocationInProfile", "App Configs exception while getting remote config");
        }
    }

    private LocationRequestConfig fetchLocationRequestConfig() {
        // Gson maps the location_request_config JSON onto LocationRequestConfig; any parsing
        // exception is logged and null is returned instead.
        String config = FirebaseApi.getRemoteConfig().getValue("location_request_config").asString();
        try {
            return new Gson().fromJson(config, LocationRequestConfig.class);
        } catch (Exception e) {
            OLog.debug("LOCATION exception while getting remote config");
        }
        return null;
    }

    private void sendGaidToServer(String gaid) {
        // Sends when the GAID is non-empty and either the gaid_sent_to_server key was never
        // written or the last sent value differs. Example: last_sent_gaid "A" with current "B"
        // sends; "A" with "A" and the key present does not.
        if (ObjectsUtils.isNotEmpty(gaid) && (!sharedPreferences.contains("gaid_sent_to_server") || isGaidChanged(gaid))) {
            dataManager.updateGaid(null, OlaApp.class.getName(), gaid);
        }
    }

    private boolean isGaidChanged(String currentGaid) {
        // Reports a change only when both values are non-empty and differ, so a missing
        // last_sent_gaid never counts as a change.
        String lastSentGaid = sharedPreferences.getString("last_sent_gaid", null);
        return ObjectsUtils.isNotEmpty(currentGaid) && ObjectsUtils.isNotEmpty(lastSentGaid) && !lastSentGaid.equals(currentGaid);
    }

    private void initBatcher() {
        OLog.info("safeguardSqliteRun: Batcher before");
        Batcher.INSTANCE.init(this, batcherStore);
        OLog.info("safeguardSqliteRun: Batcher after");
    }

    private void initConnect() {
        ConnectEventSdk connectSdk = ConnectEventSdk.getInstance();
        // The event SDK reuses the data manager's Retrofit instance for its requests.
        connectSdk.setRetrofit(dataManager.getRetrofit());
        ConnectWrapper.registerSdk(connectSdk);
    }

    private static void initInAppActions() {
        OLog.info("safeguardSqliteRun: InApp before");
        ConnectInAppSdk msdk = ConnectInAppSdk.getInstance();
        msdk.setListener(new InAppActionsImpl());
        ConnectWrapper.registerSdk(msdk);
        OLog.info("safeguardSqliteRun: InApp after");
    }

    private static void initInbox() {
        OLog.info("safeguardSqliteRun: Inbox before");
        ConnectWrapper.registerSdk(InboxManager.getInstance());
        OLog.info("safeguardSqliteRun: Inbox after");
    }

    // Restarts the app once on a SQLite failure; rethrows if a restart already happened
    private void runSqliteSafely(Action runnable) {
        // Only SQLiteException is caught; any other exception passes straight through.
        try {
            runnable.execute();
        } catch (SQLiteException sqlError) {
            if (isSqliteRestartAllowed()) {
                OLog.info("Sqlite Error!!! restart app");
                // The flag is written before the restart so the next process start sees it; a
                // second failure there rethrows instead of restarting again.
                setSqliteErrorFlag(true);
                // After the restart is requested, this method returns normally and
                // initDependencies goes on with its next step.
                restartApp();
            } else {
                OLog.info("Sqlite Error! Restart disabled");
                throw sqlError;
            }
        }
    }

    private void restartApp() {
        Intent startActivity = new Intent(getApplicationContext(), NewSplashActivity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // drops the existing task so the splash screen becomes its root.
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        RestartActivity.restart(getApplicationContext(), startActivity);
    }

    private void setSqliteErrorFlag(boolean sqliteError) {
        // commit writes synchronously, so the flag is stored before restartApp runs; it uses a
        // private file named after this class, not the default preferences.
        getSharedPreferences(OlaApp.class.getSimpleName(), MODE_PRIVATE).edit().putBoolean("SQLITE_ERR_ON_APP_START", sqliteError).commit();
    }

    private boolean isSqliteRestartAllowed() {
        // A missing flag reads as false, so a restart is allowed by default.
        return !getSharedPreferences(OlaApp.class.getSimpleName(), MODE_PRIVATE).getBoolean("SQLITE_ERR_ON_APP_START", false);
    }

    private void fetchGaid() {
        // The GAID arrives later through a callback to sendGaidToServer.
        GAIDUtils.requestGaid(getApplicationContext(), this::sendGaidToServer);
    }

    // This is invoked when app comes from background
    private void recreateSession() {
        // Called from onActivityStarted when the app becomes visible after at least five minutes
        // away, and on the first start of the process.
        sessionId = CustomerSession.createSessionId();
        OLog.debug("Recreate session here - %s", sessionId);

        Analytics.registerAttribsFn(SessionIdUtils.attributesFiller);
        perfHelper.startNewSession();

        // Booking state tied to the old session is reset for the new one.
        dataManager.getCurrentBooking().resetSessionDependentVariables();

        // The communication hub update goes out only when SessionPreferences reports enabled.
        if (requestConfigManager.isEnabled()) {
            CommunicationHubManager.getInstance(getApplicationContext()).sendUpdateEvent();
        }
        SafetyNetHelper.startSafetyNetCheck();
        perfHelper.reportStartTimestamp();

        fetchGaid();

        // A new AppCrashDataHandler is installed each time a session is created.
        new AppCrashDataHandler().install();

        perfHelper.initFinanceUtils();
    }

    /**
     * Both callbacks log the same fields under different event names; both coordinates fall back
     * to NA when no current location is known.
     */
    private NetworkBandWidthDetector.BandwidthChangeListener bandwidthListener = new NetworkBandWidthDetector.BandwidthChangeListener() {
        @Override
        public void onBandwidthDropped(long timeToSwitch, double currentBandwidth) {
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("connection_switch_time", String.valueOf(timeToSwitch));
            eventData.put("download_speed_in_kbps", String.valueOf(currentBandwidth));
            eventData.put("connection_type", StringUtils.getConnectionType(OlaApp.this));
            Location loc = (LocationTracker.INSTANCE.currentLocation()).getValue();
            String lat = loc != null ? String.valueOf(loc.getLatitude()) : "NA";
            String lon = loc != null ? String.valueOf(loc.getLongitude()) : "NA";
            eventData.put("latitude", lat);
            eventData.put("longitude", lon);
            Analytics.trackEvent("bandwidth_degraded", eventData);
        }


        @Override
        public void onBandwidthImproved(long timeToSwitch, double currentBandwidth) {
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("connection_switch_time", String.valueOf(timeToSwitch));
            eventData.put("download_speed_in_kbps", String.valueOf(currentBandwidth));
            eventData.put("connection_type", StringUtils.getConnectionType(OlaApp.this));
            Location loc = (LocationTracker.INSTANCE.currentLocation()).getValue();
            String lat = loc != null ? String.valueOf(loc.getLatitude()) : "NA";
            String lon = loc != null ? String.valueOf(loc.getLongitude()) : "NA";
            eventData.put("latitude", lat);
            eventData.put("longitude", lon);
            Analytics.trackEvent("bandwidth_improved", eventData);
        }
    };

    /**
     * Keeps two counts: created activities for the first-created and last-destroyed logic, and
     * started activities for foreground, background and session timing.
     */
    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {


        @Override
        public void onActivityDestroyed(Activity activity) {
            // Reaches zero when the last live activity is destroyed; the no-GPS session is reset
            // only if that last one is the main screen.
            createdActivityCount--;
            if (createdActivityCount == 0) {
                if (activity.getLocalClassName().contains(NewMainActivity.class.getSimpleName())) {
                    NoGpsSession.INSTANCE.reset();
                    OLog.debug("SESSION ISSUE APP END");
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A count of 1 means this is the only activity alive in the process, as when the OS
            // restores a task at an inner screen.
            createdActivityCount++;
            if (createdActivityCount == 1) {
                // Activities whose class name contains this push package are skipped, and so are
                // the listed screens, which are normal first screens.
                if (!activity.getClass().getCanonicalName().contains("com.moengage.pushbase")) {
                    if (!activity.getLocalClassName().contains(NewSplashActivity.class.getSimpleName()) &&
                            !activity.getLocalClassName().contains(DeeplinkActivity.class.getSimpleName()) &&
                            !activity.getLocalClassName().contains(RestartActivity.class.getSimpleName()) &&
                            !activity.getLocalClassName().contains(PayActivity.class.getSimpleName()) &&
                            !activity.getLocalClassName().contains(OlaMoneyActivity.class.getSimpleName()) &&
                            !activity.getLocalClassName().contains(QRScanner.getActivitySimpleName()) &&
                            !activity.getLocalClassName().contains(SosActivity.class.getSimpleName()) &&
                            !activity.getLocalClassName().contains(SosCountdownActivity.class.getSimpleName()) &&
                            !activity.getLocalClassName().contains(ThirdPartyIntentActivity.class.getSimpleName())
                    ) {
                        // Any other first screen passes only if it is the main screen with
                        // mandatory permissions; otherwise handleSystemRestore is posted to the
                        // front of the main queue, ahead of messages already queued.
                        if (!isMainActivityPermitted(activity)) {
                            // Handling app restart from within OS
                            Handler handler = new Handler(getMainLooper());
                            handler.postAtFrontOfQueue(PermissionController::handleSystemRestore);
                        }
                    }
                }
            }
        }

        private boolean isMainActivityPermitted(Activity activity) {
            // Checks whether the leftover activity is the main screen with mandatory permissions granted
            return activity.getLocalClassName().contains(NewMainActivity.class.getSimpleName())
                    && PermissionController.INSTANCE.hasAppMandatoryPermissions();
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
            OLog.debug("mActivityCount = %s\n" +
                            "mAppCloseTime = %s\n" +
                            "current time = %s\n" +
                            "diff = %s\n" +
                            "recreate = %s"
                    , startedActivityCount, appCloseTime, System.currentTimeMillis(), (System.currentTimeMillis() - appCloseTime), startedActivityCount == 1 && ((System.currentTimeMillis() - appCloseTime) >= 300000));
            // Example: closed at T and reopened at T + 200000 ms keeps the session; at T + 300000
            // ms or later a new session starts, and because appCloseTime is positive the location
            // update flag is set. On the first start appCloseTime is -1, so a session starts
            // without the update flag.
            if (startedActivityCount == 1) {
                if ((System.currentTimeMillis() - appCloseTime) >= 300000) {
                    recreateSession();
                    if (appCloseTime > 0) {
                        LocationAnalytics.INSTANCE.logUpdateLocationRequired();
                        requestConfigManager.setUpdateRequired(true);
                    }
                }
                // These run on every return to the foreground, whether or not a new session was
                // created.
                perfHelper.reportEndTimestamp();
                NetworkBandWidthDetector.INSTANCE.startDetection(bandwidthListener);
                appStateTracker.getAppLifecycle().markAppForeground();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // At zero no activity is visible: the close time is stored for the next five-minute
            // check, analytics are flushed, and bandwidth detection stops until the next first
            // start.
            startedActivityCount--;
            if (startedActivityCount == 0) {
                OLog.debug("NO more activities store current timestamp");
                appCloseTime = System.currentTimeMillis();
                perfHelper.flushAnalytics();
                NetworkBandWidthDetector.INSTANCE.stopDetection(bandwidthListener);
                appStateTracker.getAppLifecycle().markAppBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
