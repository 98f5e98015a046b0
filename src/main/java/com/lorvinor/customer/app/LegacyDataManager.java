/*
 * Central data layer for the app: a lazily created singleton builds the HTTP clients, five Volley
 * request queues, a Retrofit instance and the user, device, session, cache and push managers on a
 * pool thread, then serves typed API calls for profile, configuration, auth, sign-out,
 * verification, rides, images and places. startInitialization posts initializeAsync, which fills
 * the fields while holding lock, sets initialized and wakes any waiters; the queue helpers and
 * many getters call waitForInitialization, so they block until that pass ends. Each API method
 * builds a params map, wraps a WeakReference callback in Volley listeners, so a collected caller
 * is skipped, and queues the request under a tag that cancelRequests can target. Profile and
 * configuration reads post any valid cached copy to the main thread, gated by pendingTags, and
 * then always send a network request, so a caller may receive onSuccess twice.
 */
package com.lorvinor.customer.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorvinor.connect.inapp.InAppImageContent;
import com.lorvinor.customer.config.AppVariant;
import com.lorvinor.customer.config.BuildConfiguration;
import com.lorvinor.customer.model.AnalyticsInstallResponse;
import com.lorvinor.customer.model.AssetConfigResponse;
import com.lorvinor.customer.model.AuthRefreshResponse;
import com.lorvinor.customer.model.AuthSessionTokens;
import com.lorvinor.customer.model.BasicResponse;
import com.lorvinor.customer.model.CacheManager;
import com.lorvinor.customer.model.ChangePasswordResponse;
import com.lorvinor.customer.model.ConfigHeaderInfo;
import com.lorvinor.customer.model.ConfigurationResponse;
import com.lorvinor.customer.model.ConnectivityReceiver;
import com.lorvinor.customer.model.CouponCodeApplyResponse;
import com.lorvinor.customer.model.CustomerSession;
import com.lorvinor.customer.model.DataManagerUtils;
import com.lorvinor.customer.model.DeepLinkInfo;
import com.lorvinor.customer.model.DeviceInfo;
import com.lorvinor.customer.model.DownloadImageRequest;
import com.lorvinor.customer.model.FavouritesCompact;
import com.lorvinor.customer.model.GoogleSearchResponse;
import com.lorvinor.customer.model.NoRetryPolicy;
import com.lorvinor.customer.model.OlaGsonRequest;
import com.lorvinor.customer.model.OlaJsonObjectRequest;
import com.lorvinor.customer.model.OrigParamsTrackable;
import com.lorvinor.customer.model.ProfileDetailsResponse;
import com.lorvinor.customer.model.RechargeCodeVerificationResponse;
import com.lorvinor.customer.model.ReferrerInfoResponse;
import com.lorvinor.customer.model.ResultCallback;
import com.lorvinor.customer.model.RideCancelResponse;
import com.lorvinor.customer.model.SignOutResponse;
import com.lorvinor.customer.model.TwoTimesRetryPolicy;
import com.lorvinor.customer.model.UpdateProfileDetailsResponse;
import com.lorvinor.customer.model.UserCallBackResponse;
import com.lorvinor.customer.model.UserProfile;
import com.lorvinor.customer.model.UserVerificationResponse;
import com.lorvinor.customer.model.billing.RideDetailsResponseNew;
import com.lorvinor.customer.network.AnnotatedConverterFactory;
import com.lorvinor.customer.network.BaseNetwork;
import com.lorvinor.customer.network.HeadersInterceptor;
import com.lorvinor.customer.network.LoggingInterceptor;
import com.lorvinor.customer.network.OlaCallAdapterFactory;
import com.lorvinor.customer.network.RetrofitQueue;
import com.lorvinor.customer.network.TimeOutInterceptor;
import com.lorvinor.customer.network.TokenInterceptor;
import com.lorvinor.customer.share.models.PlacesDetailsResponse;
import com.lorvinor.customer.shortcut.AppShortcutCompat;
import com.lorvinor.customer.utils.EncryptionScheme;
import com.lorvinor.customer.utils.FingerprintUtil;
import com.lorvinor.customer.utils.StringUtils;
import com.lorvinor.customer.volley.ByteArrayRequest;
import com.lorvinor.customer.volley.Compressible;
import com.lorvinor.customer.watson.WatsonLogger;
import com.lorvinor.customer.watson.WatsonUtils;
import com.lorvinor.networkinterface.NetworkCallback;
import com.lorvinor.networkinterface.NetworkResultCallback;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import kotlin.Unit;

import okhttp3.Cache;

import com.lorvinor.olamoneyrest.utils.wrapper.OkHttpStack;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import yoda.extensions.TimingExtensionsKt;
import yoda.location.LocationTracker;
import yoda.login.ReCaptchaManager;
import yoda.rearch.appactions.AppActionsTracker;
import yoda.rearch.core.BookingRepository;
import yoda.rearch.core.RearchUtils;
import yoda.rearch.core.arch.Event;
import yoda.utils.ObjectsUtils;
import yoda.utils.SimUtils;
import quanolor.utils.ThreadPools;

/**
 * Extends DataManager and is reached through getInstance3. Apart from context and httpClient,
 * which the constructor sets, and deepLinkInfo, which handleDeepLink or getDeepLinkInfo fills,
 * every field stays null until initializeComponents runs on a pool thread.
 */
public class LegacyDataManager extends DataManager {

    /**
     * Created on the first getInstance3 call and kept for the life of the process; reset clears
     * the managers it holds but never this reference.
     */
    private static LegacyDataManager instance3;
    /**
     * Monitor for the initialization handshake: initializeAsync holds it for the whole build,
     * waitForInitialization waits on it, and the getters for appSettings, userManager, deviceInfo
     * and pushManager read those fields while holding it.
     */
    private final Object lock = new Object();
    /**
     * Set to true only at the end of initializeComponents and back to false only by reset. It is
     * volatile, so a read made outside lock still sees the latest write.
     */
    private volatile boolean initialized = false;
    /**
     * Always the application context, because getInstance3 passes getApplicationContext(); the
     * direct casts to the application class in buildRetrofitClient and elsewhere depend on that.
     */
    private Context context;
    private Retrofit retrofit;
    private RequestQueue requestQueue;
    /**
     * Base OkHttp client from the constructor. Every client built later starts from its
     * newBuilder(), and OkHttp clients derived that way share one connection pool and dispatcher.
     */
    private OkHttpClient httpClient;
    private UserProfile userManager;
    /**
     * Queue used by sendVolleyRequest for LOW priority raw byte requests; addToBatcherQueue leaves
     * a request's retry policy as the caller set it.
     */
    private RequestQueue batcherQueue;
    private DeviceInfo deviceInfo;
    private CustomerSession appSettings;
    private CacheManager cacheManager;
    /**
     * Tags of requests whose cached result may still be delivered to the main thread. Tags are
     * added when profile or config requests are queued and are removed only by cancelRequests.
     */
    private HashSet<String> pendingTags;
    private GcmRegistrationManager pushManager;
    /**
     * Runs on the client built without certificate pinning and without timeout overrides, shared
     * with noSslQueue.
     */
    private RequestQueue imageQueue;
    private RequestQueue noSslQueue;
    /**
     * Separate queue for sign-out requests. cancelRequests(tag) and stopQueues include it;
     * cancelAllRequests and clearAllRequests do not touch it.
     */
    private RequestQueue signOutQueue;
    private DeepLinkInfo deepLinkInfo;
    private ConnectivityReceiver connectivityReceiver;
    private yoda.payment.http.PaymentFetcher paymentClient;
    /**
     * Handed to the Retrofit call adapter factory, so Retrofit calls can be cancelled by tag or
     * all at once together with the Volley queues.
     */
    private RetrofitQueue retrofitQueue;
    /**
     * Created in initializeComponents and passed to the ConnectivityReceiver; getNetworkState
     * hands it out as read-only LiveData, which is null until initialization has run.
     */
    @NonNull
    private MutableLiveData<Event<Boolean>> connectionState;

    /**
     * Casts the application context to the app's application class and returns its
     * BookingRepository; any other Application subclass would throw ClassCastException here.
     */
    private BookingRepository getAppCore() {
        Context appContext = context.getApplicationContext();
        OlaApp olaApp = (OlaApp) appContext;
        return olaApp.getBasicProvider();
    }

    /**
     * Creates the single instance on the first call and ignores the context argument afterwards.
     * Passing the application context means an Activity handed in here is never kept alive by the
     * singleton.
     */
    public static LegacyDataManager getInstance3(Context context) {
        if (LegacyDataManager.instance3 == null) {
            OLog.info("Creating Old data manager instance");
            LegacyDataManager.instance3 = new LegacyDataManager(context.getApplicationContext());
        }
        return LegacyDataManager.instance3;
    }

    /**
     * Only stores the context and creates the base OkHttp client; queues, Retrofit and managers
     * wait for startInitialization.
     */
    private LegacyDataManager(Context context) {
        this.context = context;
        this.httpClient = new OkHttpClient();
    }

    /**
     * Builds the transport client for Volley queues. ssl turns on certificate pinning; timeout is
     * in milliseconds and -1 keeps the base client's timeouts. initializeComponents calls it with
     * (true, 30000) for the API queues and (false, -1) for image and no-SSL traffic.
     */
    private OkHttpClient buildHttpClient(boolean ssl, int timeout) {
        OkHttpClient.Builder builder = httpClient.newBuilder();
        // Variant settings are applied first, so if the variant sets timeouts or pinning, the
        // builder calls below overwrite them, since the last builder call wins.
        AppVariant.configureClient(builder);
        // Added as a network interceptor, so when event logging is on it sees each request as
        // actually sent, including redirects.
        if (LoggingInterceptor.isHttpEventLogsEnabled()) {
            builder.addNetworkInterceptor(new LoggingInterceptor());
        }
        // With 30000 the connect, read and write timeouts each become 30 seconds; with -1 all
        // three are left as inherited.
        if (timeout != -1) {
            builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
            builder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        if (ssl) {
            // Pinning comes from SSLUtil and applies to every request sent through the resulting
            // client.
            builder.certificatePinner(SSLUtil.getCertificatePinner());
        }
        return builder.build();
    }

    /**
     * Wraps the client in an OkHttpStack and a BasicNetwork, backs the queue with a disk cache in
     * cacheDir/volley and starts it. All five queues are built here, so they share that directory,
     * each through its own cache object.
     */
    private RequestQueue createVolleyQueue(OkHttpClient okHttpClient) {
        OkHttpStack stack = new OkHttpStack(okHttpClient);
        File cacheDir = new File(context.getCacheDir(), "volley");
        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new OlaDiskBasedCache(cacheDir), network);
        // Started at once, so requests added later dispatch without further setup; stopQueues is
        // the matching shutdown.
        queue.start();
        return queue;
    }

    /**
     * Builds the client behind Retrofit: the header and token interceptors, optional logging, the
     * timeout interceptor, the same timeout and pinning rules as buildHttpClient, and a small HTTP
     * response cache.
     */
    private OkHttpClient buildRetrofitClient(boolean ssl, int timeout) {
        OkHttpClient.Builder builder = httpClient.newBuilder();
        AppVariant.configureClient(builder);
        // Application interceptors run in the order they are added, so headers are applied before
        // the token interceptor and the timeout interceptor sees both.
        builder.addInterceptor(new HeadersInterceptor((OlaApp) (context.getApplicationContext())));
        // The direct cast of context works only because context already holds the application
        // context.
        builder.addInterceptor(new TokenInterceptor(((OlaApp) (context)).getAuthManager()));
        if (LoggingInterceptor.isHttpEventLogsEnabled()) {
            builder.addNetworkInterceptor(new LoggingInterceptor());
        }
        // Added after the header and token interceptors, so in the application chain it runs after
        // both of them.
        builder.addInterceptor(new TimeOutInterceptor());
        if (timeout != -1) {
            builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
            builder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        if (ssl) {
            builder.certificatePinner(SSLUtil.getCertificatePinner());
        }

        // The response cache lives in cacheDir/retrofit and is capped at 1024 * 1024 = 1,048,576
        // bytes, so older entries are evicted beyond 1 MiB.
        return builder.cache(new Cache(new File(context.getCacheDir(), "retrofit"), 1024 * 1024))
                .build();

    }

    /**
     * Creates the managers, network clients and request queues; runs while holding the lock.
     */
    private void initializeComponents(final long ts) {
        // User, device and session managers are built first because initRearchCore passes all
        // three to the BookingRepository. Every step runs through logIfSlow with a 60000 ms
        // threshold, labelled with a class or queue name.
        TimingExtensionsKt.logIfSlow(UserProfile.class.getName(), this::initUserManager, 60000L);
        TimingExtensionsKt.logIfSlow(DeviceInfo.class.getName(), this::initDeviceInfo, 60000L);
        TimingExtensionsKt.logIfSlow(CustomerSession.class.getName(), this::initAppSettings, 60000L);

        // Must exist before the receiver, which is constructed with it.
        connectionState = new MutableLiveData<>();

        // The receiver starts from the connectivity result at this moment, as reported by
        // StringUtils.isNetworkConnected.
        connectivityReceiver = new ConnectivityReceiver(StringUtils.isNetworkConnected(context), connectionState);
        // Registered for the CONNECTIVITY_CHANGE action with RECEIVER_EXPORTED; stopQueues
        // unregisters it, and a second unregister throws IllegalArgumentException.
        ContextCompat.registerReceiver(context, connectivityReceiver, new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE"), ContextCompat.RECEIVER_EXPORTED);

        // Created before Retrofit because the call adapter factory below receives it.
        retrofitQueue = new RetrofitQueue();
        Gson gson = getGson2();
        // Retrofit uses AnnotatedConverterFactory with Gson as the default converter, the pinned
        // client with 30-second timeouts and apiBaseUrl as base URL; getService and getRetrofit
        // hand out this one instance.
        retrofit = new Retrofit.Builder()
                .addConverterFactory(new AnnotatedConverterFactory.Builder()
                        .setDefaultFactory(GsonConverterFactory.create(gson))
                        .build())
                .addCallAdapterFactory(OlaCallAdapterFactory.create(retrofitQueue))
                .client(buildRetrofitClient(true, 30000)).baseUrl(BuildConfiguration.apiBaseUrl).build();

        // One pinned client with 30-second timeouts is shared by the main, batcher and sign-out
        // queues.
        OkHttpClient okHttpClient = buildHttpClient(true, 30000);
        TimingExtensionsKt.logIfSlow("mRequestQue", () -> initRequestQueue(okHttpClient), 60000L);
        TimingExtensionsKt.logIfSlow("mBatcherRequestQueue", () -> initBatcherQueue(okHttpClient), 60000L);
        TimingExtensionsKt.logIfSlow("mSignOutRequestQueue", () -> initSignOutQueue(okHttpClient), 60000L);

        // A second client, unpinned and with inherited timeouts, is shared by the image and no-SSL
        // queues.
        OkHttpClient okHttpImageClient = buildHttpClient(false, -1);
        TimingExtensionsKt.logIfSlow("mImageQueue", () -> initImageQueue(okHttpImageClient), 60000L);
        TimingExtensionsKt.logIfSlow("mNoSSLRequestQueue", () -> initNoSslQueue(okHttpImageClient), 60000L);

        // Must run before ConfigCacheLoader.load and InfoWindowState.loadFromCache, both of which
        // receive cacheManager.
        TimingExtensionsKt.logIfSlow(CacheManager.class.getName(), this::initCacheManager, 60000L);

        // HashSet subclass whose add, contains and remove are synchronized, because pool threads
        // add tags, the main thread checks them and cancelRequests removes them. Methods not
        // overridden here, such as size or iteration, stay unsynchronized.
        pendingTags = new HashSet<String>() {
            @Override
            public synchronized boolean add(String s) {
                return super.add(s);
            }

            @Override
            public synchronized boolean contains(Object o) {
                return super.contains(o);
            }

            @Override
            public synchronized boolean remove(Object o) {
                return super.remove(o);
            }
        };

        // Must exist before getProfileDetails or performSignOut run, since both read its
        // registration id.
        TimingExtensionsKt.logIfSlow(GcmRegistrationManager.class.getName(), this::initPushManager, 60000L);
        // Created with this manager; getPaymentClient waits for initialization before returning
        // it.
        paymentClient = yoda.payment.http.PaymentFetcher.create(this);
        // Runs after userManager, deviceInfo, appSettings and retrofit are assigned, because
        // initialize receives all four.
        TimingExtensionsKt.logIfSlow(BookingRepository.class.getName(), this::initRearchCore, 60000L);
        ConfigCacheLoader.load(context, cacheManager);
        InfoWindowState.Companion.loadFromCache(context, cacheManager);
        // Set last, after every component exists, so a caller woken by notifyAll never sees a
        // partly built manager.
        initialized = true;
        // notifyAll requires holding lock's monitor, which initializeAsync provides; calling
        // initializeComponents from anywhere else would throw IllegalMonitorStateException.
        lock.notifyAll();
    }

    /**
     * Holds lock for the whole build, so waitForInitialization and the getters that synchronize on
     * lock cannot run until it finishes.
     */
    private void initializeAsync(final long ts) {
        synchronized (lock) {
            initializeComponents(ts);
        }
    }

    /**
     * The init helpers return Unit so they fit the Kotlin function type logIfSlow expects. Each
     * assigns its field first and then calls init on that object.
     */
    private Unit initUserManager() {
        userManager = UserProfile.getInstance(context);
        userManager.init();
        return Unit.INSTANCE;
    }

    private Unit initPushManager() {
        pushManager = GcmRegistrationManager.getInstance(context);
        pushManager.init();
        return Unit.INSTANCE;
    }

    /**
     * Needs deviceInfo, appSettings, userManager and retrofit already assigned;
     * initializeComponents runs it after all four.
     */
    private Unit initRearchCore() {
        getAppCore().initialize(deviceInfo, appSettings, userManager, retrofit);
        return Unit.INSTANCE;
    }

    private Unit initDeviceInfo() {
        deviceInfo = DeviceInfo.getInstance(context);
        deviceInfo.init();
        return Unit.INSTANCE;
    }

    private Unit initAppSettings() {
        appSettings = CustomerSession.getInstance(context);
        appSettings.init();
        return Unit.INSTANCE;
    }

    /**
     * The five queue helpers differ only in the field they fill; the client argument decides
     * pinning and timeouts.
     */
    private Unit initRequestQueue(OkHttpClient okHttpClient) {
        requestQueue = createVolleyQueue(okHttpClient);
        return Unit.INSTANCE;
    }

    private Unit initBatcherQueue(OkHttpClient okHttpClient) {
        batcherQueue = createVolleyQueue(okHttpClient);
        return Unit.INSTANCE;
    }

    private Unit initSignOutQueue(OkHttpClient okHttpClient) {
        signOutQueue = createVolleyQueue(okHttpClient);
        return Unit.INSTANCE;
    }

    private Unit initImageQueue(OkHttpClient okHttpClient) {
        imageQueue = createVolleyQueue(okHttpClient);
        return Unit.INSTANCE;
    }

    private Unit initNoSslQueue(OkHttpClient okHttpClient) {
        noSslQueue = createVolleyQueue(okHttpClient);
        return Unit.INSTANCE;
    }

    /**
     * cacheManager is also read by the config cache loaders, which run after this step.
     */
    private Unit initCacheManager() {
        cacheManager = CacheManager.getInstance(context);
        cacheManager.init();
        return Unit.INSTANCE;
    }

    /**
     * Returns a new default Gson each time; the Retrofit converter is built from one of these
     * instances.
     */
    @NonNull
    public static Gson getGson2() {
        return new GsonBuilder().create();
    }

    /**
     * Fetches the user's profile with a cache-then-network pattern: a cached copy valid for the
     * same params is posted to the main thread if the tag is still pending, then a fresh GET is
     * always sent. The callback can therefore get onSuccess twice, first with the cached copy.
     */
    @Override
    public void getProfileDetails(final WeakReference<ResultCallback> callback, String tag) {
        OLog.info("getProfileDetails");
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        final WatsonLogger.NetworkLogBuilder logBuilder = getWatsonClient();
        final Map<String, String> params = new HashMap<>();
        // Reads userManager directly without waiting for initialization, so this method requires
        // that initialization has already finished.
        params.put("user_id", userManager.getUserId());
        // Both accessibility flags are sent as the strings true or false.
        params.put("user_accessibility", String.valueOf(AccessibilityUtils.isAccessibilityEnabled(context)));
        params.put("is_voice_over_enabled", String.valueOf(AccessibilityUtils.isTouchExplorationEnabled()));

        // lat and lng are added only when a fix exists, so the params, and with them the cache
        // match below, differ with and without a location.
        final Location location = getLocation();
        if (location != null) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }
        // The push registration id is sent only when non-empty.
        String registrationId = pushManager.getRegistrationId();
        if (!TextUtils.isEmpty(registrationId)) {
            params.put("registration_id", registrationId);
        }
        // Identity params are merged last, so a key they share with the entries above would
        // overwrite that entry.
        params.putAll(FingerprintUtil.buildSafeIdentityParams());

        final Response.Listener<ProfileDetailsResponse> listener = new Response.Listener<ProfileDetailsResponse>() {
            @Override
            public void onResponse(ProfileDetailsResponse response) {

                // Only a SUCCESS status, in any letter case, is cached; the entry is stamped with
                // the current time and these params so a later readFromCache can judge it.
                if (response != null && "SUCCESS".equalsIgnoreCase(response.getStatus())) {
                    response.setOrigTimeStamp(System.currentTimeMillis());
                    response.setOrigParams(params);
                    getCacheManagerOf(LegacyDataManager.this).addToCache("v3/user/getProfile", response);
                }
                // The log built for this call is sent only while the session reports that it has
                // not been sent yet; the flag is then set so later profile responses skip it.
                if (getSessionManagerOf(LegacyDataManager.this).isWatsonCallNotInitiated()) {
                    logBuilder.build().send();
                    getSessionManagerOf(LegacyDataManager.this).setWatsonCallInitiated(true);
                }
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {

                        // A null body still reaches the callback, as onFailure with a generic
                        // VolleyError; a non-null body goes to onSuccess even when its status is
                        // not SUCCESS.
                        if (response != null) {
                            resultCallback.onSuccess(response);
                        } else {
                            resultCallback.onFailure(new VolleyError("Failure"));
                        }
                    }
                }
            }
        };

        // Errors go to the callback first, then their details are copied into the log builder and
        // the log is sent; unlike the success path, this runs on every failure.
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
                WatsonUtils.fillErrorDetails(logBuilder, volleyError);
                logBuilder.build().send();
            }
        };
        final String fTag = tag;

        // The cache read and request setup run on a pool thread so the disk read stays off the
        // caller's thread; results still reach the callback on the main thread.
        ThreadPools.INSTANCE.post("getProfileDetails", new Runnable() {
            @Override
            public void run() {
                // readFromCache gets the current params, and isValid receives them again to decide
                // whether the stored copy still applies.
                final OrigParamsTrackable data = getCacheManagerOf(LegacyDataManager.this).readFromCache(
                        "v3/user/getProfile", ProfileDetailsResponse.class, params);
                if (data != null && data.isValid(params)) {
                    OLog.info("Found cache data for v3/user/getProfile");
                    // Posting to the main looper puts the cached result on the same thread as
                    // Volley deliveries.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                ResultCallback resultCallback = callback.get();
                                // A cancelRequests(tag) that runs before this post executes
                                // removes the tag, so the cached result is dropped.
                                if (resultCallback != null && getPendingTags(LegacyDataManager.this).contains(fTag)) {
                                    // Cached copies carry isCached = true so consumers can tell
                                    // them from a fresh response. isDortaRixEnabled is forced to
                                    // false on them.
                                    if (data instanceof ProfileDetailsResponse) {
                                        ((ProfileDetailsResponse) data).isDortaRixEnabled = false;
                                        ((ProfileDetailsResponse) data).isCached = true;
                                    }
                                    resultCallback.onSuccess(data);
                                }
                            }
                        }
                    });
                } else {
                    OLog.info("Did not find cache data for v3/user/getProfile");
                }
                // The network request is sent whether or not a cached copy was found; the cache
                // only supplies a faster first answer.
                Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl
                        + "v3/user/getProfile", Request.Priority.IMMEDIATE, params, listener,
                        errorListener, ProfileDetailsResponse.class, logBuilder);
                request.setRetryPolicy(new TwoTimesRetryPolicy());
                // The tag is recorded before the request is queued and stays in pendingTags until
                // cancelRequests removes it.
                getPendingTags(LegacyDataManager.this).add(fTag);
                request.setTag(fTag);

                // addToRequestQueue waits for initialization and sets NoRetryPolicy before
                // queueing.
                addToRequestQueue(request);
            }
        });
    }


    /**
     * Returns the push-ack retry count stored in appSettings; it does not wait, so appSettings
     * must already exist.
     */
    @Override
    public int getBadgeCount() {
        return appSettings.getPushAckRetryCount();
    }

    /**
     * Blocks until initialization ends, then asks Retrofit for a proxy of the given interface;
     * each call creates a new proxy.
     */
    @Override
    public <T> T getService(Class<T> owner) {
        waitForInitialization();
        return retrofit.create(owner);
    }

    /**
     * Waits, then returns the CustomerSession held in appSettings, read under lock to pair with
     * the write made while initializeAsync held it.
     */
    @Override
    public CustomerSession getCurrentBooking() {
        waitForInitialization();
        synchronized (lock) {
            return appSettings;
        }
    }

    /**
     * Waits, then returns the shared Retrofit instance built during initialization.
     */
    @Override
    public Retrofit getRetrofit() {
        waitForInitialization();
        return retrofit;
    }

    /**
     * Fetches v3/config/new with the same cache-then-network flow as getProfileDetails. A SUCCESS
     * response is cached with its params, and its last-modified value is saved in the default
     * SharedPreferences under Last-Modified-Config.
     */
    @Override
    public void fetchAppConfiguration(final WeakReference<ResultCallback> callback, String tag) {
        OLog.info("Fetching app configuration from server");
        // The session is marked as updating before the request is sent.
        // The config-updating flag is cleared below runs only on a delivered success.
        appSettings.setIsConfigUpdating(true);
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        final Map<String, String> params = new HashMap<>();
        // getCurrentRide waits for initialization, so this call can block the caller until the
        // build finishes.
        params.put("user_id", getCurrentRide().getUserId());
        // The location here comes from the user profile, not from LocationTracker as in
        // getProfileDetails.
        Location location = olaApp.getDataManager2().getCurrentRide().getUserLocation();
        if (location != null) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }
        // The SIM country is sent upper-cased, so us becomes US, and is left out when empty.
        String simIso = SimUtils.getSimCountryCode();
        if (ObjectsUtils.isNotEmpty(simIso)) {
            params.put("sim_country_iso", simIso.toUpperCase());
        }
        olaApp.getDataManager2().getUserProfile();
        // The device density string is always sent as resolution.
        params.put("resolution", DeviceInfo.getDeviceDensity());

        final Response.Listener<ConfigurationResponse> listener = new Response.Listener<ConfigurationResponse>() {
            @Override
            public void onResponse(final ConfigurationResponse response) {

                // Anything without a SUCCESS status, including a null response, skips caching but
                // still reaches the callback through onSuccess.
                if (response == null || response.getStatus() == null || !response.getStatus().equalsIgnoreCase("SUCCESS")) {
                    OLog.info("Updating cache failed because of invalid response");
                } else {
                    OLog.info("Updating cache ");
                    response.setOrigTimeStamp(System.currentTimeMillis());
                    response.setOrigParams(params);
                    getCacheManagerOf(LegacyDataManager.this).addToCache("v3/config/new", response);
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContextOf(LegacyDataManager.this));
                    SharedPreferences.Editor editor = pref.edit();
                    OLog.info("Modified Time : " + response.getLastModifiedTime());
                    // Saved with apply, which updates the in-memory preferences at once and writes
                    // to disk asynchronously.
                    editor.putString("Last-Modified-Config", response.getLastModifiedTime());
                    editor.apply();
                }
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                        getSessionInfo().setIsConfigUpdating(false);
                    }
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        final String fTag = tag;

        // The pool task label getConfigData is shared with fetchAssetConfiguration.
        ThreadPools.INSTANCE.post("getConfigData", new Runnable() {
            @Override
            public void run() {
                // Cache lookup under the v3/config/new key with this call's params.
                final OrigParamsTrackable data = getCacheManagerOf(LegacyDataManager.this).readFromCache("v3/config/new", ConfigurationResponse.class, params);
                if (data != null && data.isValid(params)) {
                    OLog.info("Found cache data for v3/config/new");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                ResultCallback resultCallback = callback.get();
                                // Same pending-tag gate as the profile path: a cancelled tag drops
                                // the cached result.
                                if (resultCallback != null && getPendingTags(LegacyDataManager.this).contains(fTag)) {
                                    resultCallback.onSuccess(data);
                                }
                            }
                        }
                    });
                } else {
                    OLog.info("Did not find cache data for v3/config/new");
                }
                // Sent at NORMAL priority, unlike the IMMEDIATE profile request, and without a log
                // builder.
                Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl
                        + "v3/config/new", Request.Priority.NORMAL, params, listener,
                        errorListener, ConfigurationResponse.class);
                // Tag is recorded before queueing so the cached delivery can match it.
                getPendingTags(LegacyDataManager.this).add(fTag);
                request.setTag(fTag);

                addToRequestQueue(request);
            }
        });
    }

    /**
     * Waits, then queues on the batcher queue; unlike addToRequestQueue, the request keeps
     * whatever retry policy it already has.
     */
    public <T> void addToBatcherQueue(Request<T> request) {
        waitForInitialization();
        batcherQueue.add(request);
    }

    /**
     * Fetches v3/config/asset_config with the same cache-then-network flow, but with an empty
     * params map, so the cache entry is always stored and checked against empty params.
     */
    @Override
    public void fetchAssetConfiguration(final WeakReference<ResultCallback> callback, String tag) {
        OLog.info("Fetching asset configuration from server");
        appSettings.setIsConfigUpdating(true);
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        final Map<String, String> params = new HashMap<>();

        final Response.Listener<AssetConfigResponse> listener = new Response.Listener<AssetConfigResponse>() {
            @Override
            public void onResponse(final AssetConfigResponse response) {

                // A null or non-SUCCESS response is not cached but still goes to onSuccess below.
                if (response == null || response.getStatus() == null || !response.getStatus().equalsIgnoreCase("SUCCESS")) {
                    OLog.info("Updating cache failed because of invalid response");
                } else {
                    OLog.info("Updating cache ");
                    response.setOrigTimeStamp(System.currentTimeMillis());
                    response.setOrigParams(params);
                    getCacheManagerOf(LegacyDataManager.this).addToCache("v3/config/asset_config", response);
                }
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        final String fTag = tag;

        ThreadPools.INSTANCE.post("getConfigData", new Runnable() {
            @Override
            public void run() {
                // Cache lookup under the v3/config/asset_config key with the empty params.
                final OrigParamsTrackable data = getCacheManagerOf(LegacyDataManager.this).readFromCache("v3/config/asset_config", AssetConfigResponse.class, params);
                if (data != null && data.isValid(params)) {
                    OLog.info("Found cache data for v3/config/asset_config");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                ResultCallback resultCallback = callback.get();
                                if (resultCallback != null && getPendingTags(LegacyDataManager.this).contains(fTag)) {
                                    resultCallback.onSuccess(data);
                                }
                            }
                        }
                    });
                } else {
                    OLog.info("Did not find cache data for v3/config/asset_config");
                }
                // NORMAL priority and no log builder, as in fetchAppConfiguration.
                Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl
                        + "v3/config/asset_config", Request.Priority.NORMAL, params, listener,
                        errorListener, AssetConfigResponse.class);
                getPendingTags(LegacyDataManager.this).add(fTag);
                request.setTag(fTag);

                addToRequestQueue(request);
            }
        });
    }

    /**
     * Waits, then queues on the image queue, which uses the unpinned client; the request's retry
     * policy is left as set.
     */
    public void addImageRequest(DownloadImageRequest imageRequest) {
        waitForInitialization();
        imageQueue.add(imageRequest);
    }

    /**
     * Plain network fetch of all favourites with no cache and no pendingTags entry; the callback
     * receives the parsed response without a status check.
     */
    @Override
    public void fetchAllFavourites(final WeakReference<ResultCallback> callback, String tag) {
        OlaApp olaApp = (OlaApp) context.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        // Checks for a null userManager or user id, so the request is sent without user_id when
        // either is missing.
        if (userManager != null && userManager.getUserId() != null) {
            params.put("user_id", userManager.getUserId());
        }

        Response.Listener<FavouritesCompact> listener = new Response.Listener<FavouritesCompact>() {
            @Override
            public void onResponse(FavouritesCompact response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/favourites/get_all_fav",
                Request.Priority.IMMEDIATE, params, listener, errorListener, FavouritesCompact.class);
        request.setTag(tag);
        addToRequestQueue(request);
    }

    /**
     * Static accessors used by the anonymous listener classes; each returns the live field itself,
     * so changes made through it affect this manager.
     */
    static HashSet getPendingTags(LegacyDataManager dataManager) {
        return dataManager.pendingTags;
    }

    static CacheManager getCacheManagerOf(LegacyDataManager dataManager) {
        return dataManager.cacheManager;
    }

    static Context getContextOf(LegacyDataManager dataManager) {
        return dataManager.context;
    }

    static CustomerSession getSessionManagerOf(LegacyDataManager dataManager) {
        return dataManager.appSettings;
    }


    /**
     * Sets NoRetryPolicy, waits, then queues on the no-SSL queue, whose client has no certificate
     * pinning.
     */
    public <T> void addToNoSslQueue(Request<T> request) {
        request.setRetryPolicy(new NoRetryPolicy());
        waitForInitialization();
        noSslQueue.add(request);
    }


    /**
     * Waits, then returns the UserProfile held in userManager; after reset this is null until
     * initialization runs again.
     */
    @Override
    public UserProfile getCurrentRide() {
        waitForInitialization();
        synchronized (lock) {
            return userManager;
        }
    }

    /**
     * Sets NoRetryPolicy, waits, then queues on the dedicated sign-out queue.
     */
    public <T> void addToSignOutQueue(Request<T> request) {
        request.setRetryPolicy(new NoRetryPolicy());
        waitForInitialization();
        signOutQueue.add(request);
    }

    /**
     * Sends a HEAD to v3/config/new with the same params as the full fetch and reports
     * ConfigHeaderInfo; a null or invalid header result becomes onFailure. No tag is set, so
     * cancelRequests cannot target this request.
     */
    @Override
    public void fetchAppConfigurationHead(final WeakReference<ResultCallback> callback) {
        OLog.info("Fetching app configuration from server");
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        final Map<String, String> params = new HashMap<>();
        // Reads userManager directly without waiting for initialization.
        params.put("user_id", userManager.getUserId());
        Location location = olaApp.getDataManager2().getCurrentRide().getUserLocation();
        if (location != null) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }
        String simIso = SimUtils.getSimCountryCode();
        if (ObjectsUtils.isNotEmpty(simIso)) {
            params.put("sim_country_iso", simIso.toUpperCase());
        }
        olaApp.getDataManager2().getUserProfile();
        params.put("resolution", DeviceInfo.getDeviceDensity());

        final Response.Listener<ConfigHeaderInfo> listener = new Response.Listener<ConfigHeaderInfo>() {
            @Override
            public void onResponse(ConfigHeaderInfo response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        if (response != null && response.isValid()) {
                            resultCallback.onSuccess(response);
                        } else {
                            resultCallback.onFailure(new VolleyError("Head response is not Valid"));
                        }
                    }
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        addToRequestQueue(OlaGsonRequest.getInstance(olaApp, Request.Method.HEAD, BuildConfiguration.apiBaseUrl
                + "v3/config/new", Request.Priority.NORMAL, params, listener, errorListener, ConfigHeaderInfo.class));
    }

    /**
     * HEAD request for v3/config/asset_config with empty params and no tag; validity is judged by
     * ConfigHeaderInfo.isValid.
     */
    @Override
    public void fetchAssetConfigurationHead(final WeakReference<ResultCallback> callback) {

        OLog.info("Fetching head configuration from server");
        OlaApp olaApp = (OlaApp) context.getApplicationContext();
        HashMap<String, String> params = new HashMap<>();
        final Response.Listener<ConfigHeaderInfo> listener = new Response.Listener<ConfigHeaderInfo>() {
            @Override
            public void onResponse(ConfigHeaderInfo response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        if (response != null && response.isValid()) {
                            resultCallback.onSuccess(response);
                        } else {
                            resultCallback.onFailure(new VolleyError("Head response is not Valid"));
                        }
                    }
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        addToRequestQueue(OlaGsonRequest.getInstance(olaApp, Request.Method.HEAD, BuildConfiguration.apiBaseUrl
                + "v3/config/asset_config", Request.Priority.NORMAL, params, listener, errorListener, ConfigHeaderInfo.class));
    }

    /**
     * Posts the build to a pool thread and returns at once, passing the start time along. Each
     * call posts a new build; there is no guard against a second one.
     */
    @Override
    public void startInitialization() {
        final long initializeStartTime = System.currentTimeMillis();
        ThreadPools.INSTANCE.post("DataManagerInit", (Runnable) () -> {
            LegacyDataManager.this.initializeAsync(initializeStartTime);
        });
    }


    /**
     * Requests a new token pair from v1/tokens/initialize using device model, device id and
     * install id. Both listeners call the auth manager's unblock in a finally block, so it runs
     * even if the callback throws.
     */
    @Override
    public void initAuth(final ResultCallback callback, String caller) {
        OLog.info("initAuth asynchronously");
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        Map<String, String> params = new HashMap<>();
        params.put("device_model", DeviceInfo.device_model);
        params.put("device_id", DeviceInfo.getDeviceId());
        params.put("install_id", appSettings.getInstallationId());
        // Each call gets its own log builder, which the request also receives.
        final WatsonLogger.NetworkLogBuilder logBuilder = getWatsonClient();

        final Response.Listener<AuthSessionTokens> listener = new Response.Listener<AuthSessionTokens>() {

            @Override
            public void onResponse(AuthSessionTokens authSessionResponse) {
                String content = "null";
                if (authSessionResponse != null) {
                    content = authSessionResponse.toString();
                }
                OLog.debug("initAuth:onResponse:authSessionResponse = " + content);
                try {
                    if (callback != null) {
                        // With a callback: SUCCESS plus isValid gives onSuccess and records the
                        // session id; SUCCESS but invalid gives onFailure and code 9903; any other
                        // status or a null body gives onFailure, and a null body also sets 9900.
                        if (authSessionResponse != null && authSessionResponse.getStatus() != null &&
                                authSessionResponse.getStatus().equalsIgnoreCase("SUCCESS")) {
                            if (authSessionResponse.isValid()) {
                                callback.onSuccess(authSessionResponse);
                                // The session id is read only after onSuccess has returned.
                                logBuilder.setAccessToken(olaApp.getAuthManager().getStore().getSessionId());
                            } else {
                                callback.onFailure(new VolleyError("Unable to create auth token"));
                                logBuilder.setErrorCode("9903");
                            }
                        } else {
                            callback.onFailure(new VolleyError("Unable to create auth token"));
                        }
                        if (authSessionResponse == null) {
                            logBuilder.setErrorCode("9900");
                        }
                    } else {
                        // Without a callback the status is not checked; isValid alone decides
                        // between recording the session id and code 9903.
                        if (authSessionResponse != null) {
                            if (authSessionResponse.isValid()) {
                                logBuilder.setAccessToken(olaApp.getAuthManager().getStore().getSessionId());
                            } else {
                                logBuilder.setErrorCode("9903");
                            }
                        } else {
                            logBuilder.setErrorCode("9900");
                        }
                    }
                } finally {
                    OLog.debug("No requester unblock here");
                    // The log is sent before unblock on both the success and the error path.
                    logBuilder.build().send();
                    ((OlaApp) LegacyDataManager.getContextOf(LegacyDataManager.this).getApplicationContext())
                            .getAuthManager().unblock();
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are logged in string form, passed to the callback if there is one, then
                // copied into the log.
                OLog.debug("initAuth:onErrorResponse:volleyError = " + DataManagerUtils.volleyErrorToStr(volleyError));
                try {
                    if (callback != null) {
                        callback.onFailure(volleyError);
                    }
                } finally {
                    WatsonUtils.fillErrorDetails(logBuilder, volleyError);
                    logBuilder.build().send();
                    OLog.debug("unblock here");
                    ((OlaApp) LegacyDataManager.getContextOf(LegacyDataManager.this).getApplicationContext())
                            .getAuthManager().unblock();
                }
            }
        };
        // POST at NORMAL priority, tagged with the caller string.
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.POST, BuildConfiguration.apiBaseUrl
                + "v1/tokens/initialize", Request.Priority.NORMAL, params, listener, errorListener, AuthSessionTokens.class, logBuilder);
        request.setTag(caller);
        request.setRetryPolicy(new DefaultRetryPolicy(1500, 3, 1.0F));

        addToRequestQueue(request);
    }

    /**
     * Same token endpoint for an already logged-in user, adding user_id and using IMMEDIATE
     * priority; queued requests with the same tag on the main queue are cancelled first.
     */
    @Override
    public void initAuthMigration(final ResultCallback callback, String tag) {
        OLog.info("initAuthMigration");
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        Map<String, String> params = new HashMap<>();
        // Reads userManager without waiting, so initialization must already be complete.
        params.put("user_id", userManager.getUserId());
        params.put("device_model", DeviceInfo.device_model);
        params.put("device_id", DeviceInfo.getDeviceId());
        params.put("install_id", appSettings.getInstallationId());
        final WatsonLogger.NetworkLogBuilder logBuilder = getWatsonClient();

        final Response.Listener<AuthSessionTokens> listener = new Response.Listener<AuthSessionTokens>() {

            @Override
            public void onResponse(AuthSessionTokens authSessionResponse) {
                String content = "null";
                if (authSessionResponse != null) {
                    content = authSessionResponse.toString();
                }
                OLog.debug("initAuthMigration:onResponse:authSessionResponse = " + content);
                try {
                    if (callback != null) {
                        // Unlike initAuth, the status is not checked. A valid response gives
                        // onSuccess, a null one gives onFailure with code 9900, and a non-null
                        // invalid one only records 9903 without calling the callback.
                        if (authSessionResponse != null) {
                            if (authSessionResponse.isValid()) {
                                callback.onSuccess(authSessionResponse);
                                logBuilder.setAccessToken(olaApp.getAuthManager().getStore().getSessionId());
                            } else {
                                logBuilder.setErrorCode("9903");
                            }
                        } else {
                            OLog.warn("Unable to create auth token for logged in user");
                            callback.onFailure(new VolleyError("Unable to create auth token"));
                            logBuilder.setErrorCode("9900");
                        }
                    } else {
                        if (authSessionResponse != null) {
                            if (authSessionResponse.isValid()) {
                                logBuilder.setAccessToken(olaApp.getAuthManager().getStore().getSessionId());
                            } else {
                                logBuilder.setErrorCode("9903");
                            }
                        } else {
                            logBuilder.setErrorCode("9900");
                        }
                    }
                } finally {
                    // unblock runs in the finally block, whatever the callback did.
                    OLog.debug("unblock here");
                    logBuilder.build().send();
                    ((OlaApp) LegacyDataManager.getContextOf(LegacyDataManager.this).getApplicationContext())
                            .getAuthManager().unblock();
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                OLog.debug("initAuthMigration:onErrorResponse:volleyError = " + DataManagerUtils.volleyErrorToStr(volleyError));
                try {
                    if (callback != null) {
                        callback.onFailure(volleyError);
                    }
                } finally {
                    OLog.debug("unblock here");
                    WatsonUtils.fillErrorDetails(logBuilder, volleyError);
                    logBuilder.build().send();
                    ((OlaApp) LegacyDataManager.getContextOf(LegacyDataManager.this).getApplicationContext())
                            .getAuthManager().unblock();
                }
            }
        };
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.POST, BuildConfiguration.apiBaseUrl
                + "v1/tokens/initialize", Request.Priority.IMMEDIATE, params, listener, errorListener, AuthSessionTokens.class, logBuilder);
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy(1500, 3, 1.0F));

        // Cancels earlier requests with this tag on the main queue, so only the newest migration
        // request stays queued.
        requestQueue.cancelAll(tag);

        addToRequestQueue(request);
    }

    /**
     * Copies every recognised query parameter of the deep link into a new DeepLinkInfo and reports
     * its utm source and landing page to AppActionsTracker; caller is stored as appData.
     */
    @Override
    public void handleDeepLink(Uri data, String caller) {
        List<String> driverLicences = data.getQueryParameters("license_no");

        String driverLicenceNo = null;

        // Only the first license_no is used: for license_no=A and license_no=B the value is A;
        // with none it stays null.
        if (driverLicences != null && driverLicences.size() > 0) {
            driverLicenceNo = driverLicences.get(0);
        }
        // Every call replaces deepLinkInfo entirely. A missing or non-numeric rl_time gives 0.
        deepLinkInfo = new DeepLinkInfo.Builder().latitude(data.getQueryParameter("lat")).longitude(data.getQueryParameter("lng")).
                dropLatitude(data.getQueryParameter("drop_lat")).dropLongitude(data.getQueryParameter("drop_lng")).
                dropName(data.getQueryParameter("drop_name")).dropAddress(data.getQueryParameter("drop_address")).
                cabCategory(data.getQueryParameter("category")).rideNow(data.getQueryParameter("rn")).
                landingPage(data.getQueryParameter("landing_page")).bottomNavId(data.getQueryParameter("bottom_nav_id")).
                type(data.getQueryParameter("type")).deeplinkParams(StringUtils.getDeeplinkParams(data)).
                deepLinkId(data.getQueryParameter("deeplink_id")).utmSource(data.getQueryParameter("utm_source")).
                address(data.getQueryParameter("address")).deepLinked(true).confPanelPending(data.getQueryParameter("cp")).brand(data.getQueryParameter("brand")).
                bookingId(data.getQueryParameter("booking_id")).bookingRefereceNo(data.getQueryParameter("booking_ref_no")).ssAction(data.getQueryParameter("ss_act")).
                showIntroScreenForCategory(data.getQueryParameter("show_category_intro")).couponCode(data.getQueryParameter("coupon")).
                secondaryPage(data.getQueryParameter("secondary_page")).secondaryPath(data.getQueryParameter("secondary_path")).httpMethod(data.getQueryParameter("method")).bkAction(data.getQueryParameter("bk_act")).
                affiliateUid(data.getQueryParameter("affiliate_uid")).rideLaterTime(parseRideLaterTime(data.getQueryParameter("rl_time"))).
                instrumentType(data.getQueryParameter("instrument_type")).currencyCode(data.getQueryParameter("currency_code")).
                service(data.getQueryParameter("service")).serviceTenant(data.getQueryParameter("tenant")).
                navAction(data.getQueryParameter("nav_action")).packageId(data.getQueryParameter("package_id")).requestId(data.getQueryParameter("req_id")).
                guardianType(data.getQueryParameter("guardian_type")).data(data).isDataRepresentNetworkUrl(URLUtil.isNetworkUrl(data.toString())).appData(caller).driverLicenceNo(driverLicenceNo).build(RearchUtils.isRearchEnabled(context));
        // utm_source is read back from the built info, while landing_page comes straight from the
        // URI.
        AppActionsTracker.setDeeplinkInfo(deepLinkInfo.getUtmSource(), data.getQueryParameter("landing_page"));

    }

    /**
     * Examples: null gives 0, "12345" gives 12345, "12:30" gives 0, and a value above
     * Long.MAX_VALUE also gives 0 because Long.parseLong throws NumberFormatException.
     */
    private static long parseRideLaterTime(String value) {
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Sends a GET to v3/booking/invoice/send with booking id, email and user id; the parsed
     * CouponCodeApplyResponse goes to the callback without a status check.
     */
    @Override
    public void codeApplyRequest(final WeakReference<ResultCallback> callback, String bookingId, String emailId, String tag) {
        OLog.info("codeApplyRequest");
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        Map<String, String> params = new HashMap<>();

        params.put("booking_id", bookingId);
        params.put("email", emailId);
        // Reads userManager without waiting, so initialization must already be complete.
        params.put("user_id", userManager.getUserId());

        Response.Listener<CouponCodeApplyResponse> listener = new Response.Listener<CouponCodeApplyResponse>() {
            @Override
            public void onResponse(CouponCodeApplyResponse response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl
                + "v3/booking/invoice/send", Request.Priority.IMMEDIATE, params, listener, errorListener, CouponCodeApplyResponse.class);

        request.setTag(tag);
        addToRequestQueue(request);
    }


    /**
     * Waits for initialization, then reports install or update details to v3/analytics/install at
     * LOW priority. install_id is sent only when non-empty, and the version value is a fixed
     * string.
     */
    @Override
    public void notifyServerOfInstall(final boolean isUpdate, final WeakReference<ResultCallback> callback, String tag) {
        waitForInitialization();
        OLog.info("notifyServerOfInstall");
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        String installationId = appSettings.getInstallationId();
        String os = DeviceInfo.getOsType();
        String osVersion = DeviceInfo.getOsVersion();
        String phoneModel = DeviceInfo.getPhoneModel();
        String emailId = userManager.getUserLoginEmail();

        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(installationId)) {
            params.put("install_id", installationId);
        }
        // Unlike fetchAppConfiguration, the SIM country is sent even when empty.
        params.put("sim_iso_country", SimUtils.getSimCountryCode().toUpperCase());
        params.put("version", "7.3.4");
        params.put("os_type", os);
        params.put("os_version", osVersion);
        params.put("phone_model", phoneModel);
        // isUpdate is sent as the string true or false.
        params.put("isupdate", String.valueOf(isUpdate));
        params.put("email", emailId);
        params.putAll(FingerprintUtil.buildSafeIdentityParams());


        Response.Listener<AnalyticsInstallResponse> listener = new Response.Listener<AnalyticsInstallResponse>() {
            @Override
            public void onResponse(AnalyticsInstallResponse response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        // Both outcomes go to onSuccess; the status only changes the log line, so
                        // callers must check getStatus themselves. The response must be non-null
                        // here.
                        if ("SUCCESS".equalsIgnoreCase(response.getStatus())) {
                            OLog.verbose("/v3/analytics/install returned success");
                            resultCallback.onSuccess(response);

                        } else {
                            OLog.verbose("/v3/analytics/install returned failure");
                            resultCallback.onSuccess(response);
                        }
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl
                + "v3/analytics/install", Request.Priority.LOW, params, listener, errorListener, AnalyticsInstallResponse.class);

        request.setTag(tag);
        addToRequestQueue(request);

    }

    /**
     * prepare runs first so getRequest returns a fully built request, which then goes through
     * addToRequestQueue.
     */
    @Override
    public void executeNetworkRequest(BaseNetwork baseNetwork) {
        baseNetwork.prepare();
        addToRequestQueue(baseNetwork.getRequest());
    }



    /**
     * Signs out with device id, push registration id, user id and identity params on the dedicated
     * sign-out queue; the network log is sent after both success and failure.
     */
    @Override
    public void performSignOut(final WeakReference<ResultCallback> callback, String tag) {
        OLog.info("performSignOut");

        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        final WatsonLogger.NetworkLogBuilder logBuilder = getWatsonClient();
        Map<String, String> params = new HashMap<>();
        // The return value is discarded; the call still waits for initialization, so userManager
        // and pushManager below are assigned.
        getUserProfile();

        String deviceId = DeviceInfo.getDeviceId();
        // device_id is sent only when non-empty, and registration_id likewise.
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }

        String registrationId = pushManager.getRegistrationId();
        if (!TextUtils.isEmpty(registrationId)) {
            params.put("registration_id", registrationId);
        }
        params.put("user_id", userManager.getUserId());
        // Uses buildIdentityParams, whereas the other calls here use buildSafeIdentityParams.
        params.putAll(FingerprintUtil.buildIdentityParams());


        Response.Listener<SignOutResponse> listener = new Response.Listener<SignOutResponse>() {
            @Override
            public void onResponse(SignOutResponse response) {
                OLog.info("Signout request status - " + (response != null ? response.getStatus() : "NA"));
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
                // Sent on every response, after the callback has run.
                logBuilder.build().send();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                OLog.info("Signout request failed", volleyError);
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
                WatsonUtils.fillErrorDetails(logBuilder, volleyError);
                logBuilder.build().send();
            }
        };
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl
                + "v3/user/signout", Request.Priority.IMMEDIATE, params, listener,
                errorListener, SignOutResponse.class, logBuilder);
        request.setTag(tag);

        addToSignOutQueue(request);
    }

    /**
     * Exchanges the stored refresh token for new tokens at v1/tokens/refresh with a JSON body,
     * cancelling earlier requests with the same tag on the main queue first.
     */
    @Override
    public void refreshAuthToken(final String url, final ResultCallback callback, String tag, final DataManager.Listener listener) {
        OLog.debug("refreshAuthToken Synchronously");
        // onComplete fires immediately, before the request is even built, not when the refresh
        // finishes.
        if (listener != null) {
            listener.onComplete();
        }
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        JSONObject params = new JSONObject();
        try {
            params.put("auth_refresh_token", olaApp.getAuthManager().getStore().getRefreshToken());
            params.put("install_id", appSettings.getInstallationId());
            final WatsonLogger.NetworkLogBuilder logBuilder = getWatsonClient();
            // The log carries only the hashed refresh token, never the raw value.
            logBuilder.setAuthRefreshToken(olaApp.getAuthManager().getStore().getHashedRefreshToken());
            Response.Listener<JSONObject> listener2 = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    // The payload is logged as [redacted], and only its absence is shown as null.
                    OLog.debug("refreshAuthToken:onResponse: jsonObject = %s", jsonObject == null ? "null" : "[redacted]");
                    final AuthRefreshResponse response;
                    String content = null;
                    if (jsonObject != null) {
                        content = jsonObject.toString();
                        // The JSONObject is turned back into its string form and parsed into
                        // AuthRefreshResponse with a new Gson.
                        response = new Gson().fromJson(content, AuthRefreshResponse.class);
                    } else {
                        response = null;
                    }
                    try {
                        if (callback != null) {
                            OLog.debug("refreshAuthToken response = " + (content == null ? "null" : "[redacted]"));
                            // A valid response gives onSuccess, a null one gives onFailure with
                            // code 9900, and a non-null invalid one only records 9903 without
                            // calling the callback.
                            if (response != null) {
                                if (response.isValid()) {
                                    callback.onSuccess(response);
                                    logBuilder.setAccessToken(olaApp.getAuthManager().getStore().getSessionId());
                                } else {
                                    logBuilder.setErrorCode("9903");
                                }
                            } else {
                                OLog.warn("Refresh token is in valid or expiry threshold time 0");
                                callback.onFailure(new VolleyError("Refresh token is in valid or expiry threshold time 0"));
                                logBuilder.setErrorCode("9900");
                            }
                        } else {
                            if (response != null) {
                                if (response.isValid()) {
                                    logBuilder.setAccessToken(olaApp.getAuthManager().getStore().getSessionId());
                                } else {
                                    logBuilder.setErrorCode("9903");
                                }
                            } else {
                                logBuilder.setErrorCode("9900");
                            }
                        }
                    } finally {
                        // unblock runs in the finally block, whatever the callback did.
                        OLog.debug("unblock here");
                        logBuilder.build().send();
                        ((OlaApp) LegacyDataManager.getContextOf(LegacyDataManager.this).getApplicationContext())
                                .getAuthManager().unblock();
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    OLog.debug("refreshAuthToken:onErrorResponse:volleyError = " + DataManagerUtils.volleyErrorToStr(volleyError));
                    try {
                        if (callback != null) {
                            callback.onFailure(volleyError);
                        }
                    } finally {
                        OLog.debug("unblock here");
                        WatsonUtils.fillErrorDetails(logBuilder, volleyError);
                        logBuilder.build().send();
                        ((OlaApp) LegacyDataManager.getContextOf(LegacyDataManager.this).getApplicationContext())
                                .getAuthManager().unblock();
                    }
                }
            };
            OlaJsonObjectRequest olaJsonObjectRequest = new OlaJsonObjectRequest(olaApp, Request.Method.POST, BuildConfiguration.apiBaseUrl
                    + "v1/tokens/refresh", params, Request.Priority.IMMEDIATE, listener2, errorListener, logBuilder);

            // Cancels earlier requests with this tag on the main queue before queueing the new
            // one.
            requestQueue.cancelAll(tag);
            addToRequestQueue(olaJsonObjectRequest);

        } catch (JSONException e) {
            OLog.error("Failed to form refresh auth JSON", e);
        }
    }

    /**
     * Posts a password change to v4/user/change_password. Both passwords are encrypted with
     * encryptWithProdKey before entering params, so the raw values never reach the request.
     */
    @Override
    public void requestPasswordChange(final WeakReference<ResultCallback> callback, String oldPassword, String newPassword, String tag) {
        OLog.info("requestPasswordChange");

        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userManager.getUserId());
        params.put("current_password", EncryptionScheme.encryptWithProdKey(oldPassword));
        params.put("new_password", EncryptionScheme.encryptWithProdKey(newPassword));
        // Adds the SSID, the hashed MAC address and the rooted flag from deviceInfo; lat and lng
        // only when a location exists.
        params.put("ssid", deviceInfo.getSSID());
        params.put("mac", deviceInfo.getHashMacAddress());
        params.put("rooted", String.valueOf(deviceInfo.isRooted()));

        Location location = getLocation();
        if (location != null) {
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lng", String.valueOf(location.getLongitude()));
        }

        Response.Listener<ChangePasswordResponse> listener = new Response.Listener<ChangePasswordResponse>() {
            @Override
            public void onResponse(ChangePasswordResponse response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.POST, BuildConfiguration.apiBaseUrl
                + "v4/user/change_password", Request.Priority.IMMEDIATE, params, listener, errorListener, ChangePasswordResponse.class);
        request.setTag(tag);
        addToRequestQueue(request);
    }

    /**
     * Asks the server to call the user for verification via v3/user/call_user; the response goes
     * to onSuccess without a status check.
     */
    @Override
    public void requestUserCallBack(final WeakReference<ResultCallback> callback, String type, String verificationId, String name,
            String dialingCode, String mobile, ReCaptchaManager.CaptchaDetails captchaData, String tag) {
        OLog.info("requestUserCallBack for verification");

        final OlaApp olaApp = (OlaApp) context.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("source", "app");

        // verification_id is sent only when non-empty.
        if (!TextUtils.isEmpty(verificationId)) {
            params.put("verification_id", verificationId);
        }
        params.put("name", name);
        params.put("dialing_code", dialingCode);
        params.put("mobile", mobile);
        // Prefers the email typed in the current sign-up attempt and falls back to the logged-in
        // user's email when there is no attempt or its email is empty. Each getCurrentBooking call
        // waits for initialization.
        if (getCurrentBooking().getSignUpAttemptDetails() != null && !TextUtils.isEmpty(getCurrentBooking().getSignUpAttemptDetails().mEnteredEmailId)) {
            params.put("email", getCurrentBooking().getSignUpAttemptDetails().mEnteredEmailId);
        } else {
            params.put("email", getCurrentRide().getUserLoginEmail());
        }
        // Captcha token and initialization flag are added only when captcha data was supplied.
        if (captchaData != null) {
            params.put("captcha_token", captchaData.getToken());
            params.put("captcha_sdk_initialized", String.valueOf(captchaData.getCaptchaInitialized()));
        }

        Response.Listener<UserCallBackResponse> listener = new Response.Listener<UserCallBackResponse>() {
            @Override
            public void onResponse(UserCallBackResponse response) {
                OLog.info("User call back for verification status - " + (response != null ? response.getStatus() : "NA"));
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                OLog.info("User call back for verification request failed", volleyError);
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };

        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl
                + "v3/user/call_user", Request.Priority.IMMEDIATE, params, listener, errorListener, UserCallBackResponse.class);

        request.setTag(tag);
        addToRequestQueue(request);
    }


    /**
     * Fetches ride info for a booking. width and height are sent as strings, so 1080 and 540
     * become "1080" and "540".
     */
    @Override
    public void fetchRideDetails(final WeakReference<ResultCallback> callback, String bookingId,
            String category, String tag, int width, int height) {
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("car_category", category);
        params.put("resolution_width", String.valueOf(width));
        params.put("resolution_height", String.valueOf(height));
        // Reads userManager without waiting, so initialization must already be complete.
        params.put("user_id", userManager.getUserId());

        Response.Listener<RideDetailsResponseNew> listener = new Response.Listener<RideDetailsResponseNew>() {
            @Override
            public void onResponse(RideDetailsResponseNew response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl
                + "v3/rides/info", Request.Priority.IMMEDIATE, params, listener, errorListener, RideDetailsResponseNew.class);
        request.setTag(tag);
        addToRequestQueue(request);
    }

    /**
     * Requests whose url is in the REST client's trusted-host set go to that client's
     * executeRequest; all others pass through the logged-in check before going out on the batcher
     * queue.
     */
    @Override
    public void makeNetworkRequest(String method, String url, byte[] body, String tag, final boolean gzip, WeakReference<NetworkCallback> callback) {
        if (OlaClient.getInstance(getContext()).getTrustedHosts().contains(url)) {
            OlaClient.getInstance(getContext()).executeRequest(url, method, body, gzip, tag, callback);
        } else {
            sendIfLoggedIn(method, url, body, tag, gzip, callback);
        }
    }

    // Only logged-in users may send requests, except for the registration update call.
    private void sendIfLoggedIn(String method, String url, byte[] body, String tag, final boolean gzip, WeakReference<NetworkCallback> callback) {
        // getCurrentBooking waits for initialization, then isPreviouslyLoggedIn decides whether
        // the request may go out.
        if (getCurrentBooking().isPreviouslyLoggedIn()) {
            sendVolleyRequest(method, url, body, tag, gzip, callback);
        } else {
            // The exception matches any url containing v3/user/update_registration, including one
            // with a query string after it.
            if (!TextUtils.isEmpty(url) && url.contains("v3/user/update_registration")) {
                sendVolleyRequest(method, url, body, tag, gzip, callback);
            } else {
                // A refused request fails synchronously on the caller's thread, with the tag and
                // url passed back.
                NetworkCallback networkCallback = (callback != null) ? callback.get() : null;
                if (networkCallback != null) {
                    networkCallback.onFailure(new VolleyError("User not logged in"), tag, url);
                }
            }
        }
    }

    /**
     * Wraps the raw body in a ByteArrayRequest at LOW priority, passes the gzip flag through and
     * sends it on the batcher queue, reporting JSON results with tag and url.
     */
    private void sendVolleyRequest(String method, String url, byte[] body, String tag, final boolean gzip, WeakReference<NetworkCallback> callback) {
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();
        final WeakReference<NetworkCallback> requester = callback;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                NetworkCallback networkCallback = (requester != null) ? requester.get() : null;
                if (networkCallback != null) {
                    networkCallback.onSuccess(jsonObject, tag, url);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkCallback networkCallback = (requester != null) ? requester.get() : null;
                if (networkCallback != null) {
                    networkCallback.onFailure(volleyError, tag, url);
                }
            }
        };

        int httpMethod;
        // Only exact upper- or lower-case POST, GET and PUT are recognised; "Post" or "DELETE"
        // fall to GET. method must be non-null, because a String switch calls hashCode on it.
        switch (method) {
            case "POST":
            case "post":
                httpMethod = Request.Method.POST;
                break;
            case "GET":
            case "get":
                httpMethod = Request.Method.GET;
                break;
            case "PUT":
            case "put":
                httpMethod = Request.Method.PUT;
                break;
            default:
                httpMethod = Request.Method.GET;
                break;
        }

        ByteArrayRequest request = new ByteArrayRequest(olaApp, httpMethod, url, Request.Priority.LOW, body, listener, errorListener, gzip, null);
        request.setTag(tag);
        // The batcher path keeps the request's own retry policy.
        addToBatcherQueue(request);
    }

    /**
     * Sets NoRetryPolicy on every request, replacing any policy already on it, then waits for
     * initialization and queues on the main queue.
     */
    @Override
    public <T> void addToRequestQueue(Request<T> request) {
        request.setRetryPolicy(new NoRetryPolicy());
        waitForInitialization();
        requestQueue.add(request);
    }

    /**
     * Sends install id, Android id, advertising id and OS type by PUT at LOW priority. A SUCCESS
     * status stores the id as last_sent_gaid and sets gaid_sent_to_server true; any other status
     * sets it false. Only errors reach the callback.
     */
    @Override
    public void sendGAIDtoServer(final WeakReference<ResultCallback> callback, final String tag, final String gaid) {
        OLog.info("sendGAIDtoServer");

        final OlaApp olaApp = (OlaApp) context.getApplicationContext();
        String os = DeviceInfo.getOsType();

        String installationId = appSettings.getInstallationId();
        Map<String, String> params = new HashMap<>();
        // install_id is sent only when non-empty.
        if (ObjectsUtils.isNotEmpty(installationId)) {
            params.put("install_id", installationId);
        }
        params.put("android_id", DeviceInfo.getAndroidId());
        params.put("adv_id", gaid);
        params.put("os_type", os);
        params.putAll(FingerprintUtil.buildSafeIdentityParams());

        Response.Listener<BasicResponse> listener = new Response.Listener<BasicResponse>() {
            @Override
            public void onResponse(BasicResponse response) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContextOf(LegacyDataManager.this)).edit();
                // SUCCESS is matched ignoring case; the response must be non-null for getStatus to
                // be read.
                if ("SUCCESS".equalsIgnoreCase(response.getStatus())) {
                    editor.putString("last_sent_gaid", gaid);
                    editor.putBoolean("gaid_sent_to_server", true);
                    OLog.verbose("v3/user/update_adv_id returned success");
                } else {
                    editor.putBoolean("gaid_sent_to_server", false);
                    OLog.verbose("v3/user/update_adv_id returned failure");
                }
                editor.apply();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.PUT, BuildConfiguration.apiBaseUrl
                + "v3/user/update_adv_id", Request.Priority.LOW, params, listener,
                errorListener, BasicResponse.class);
        request.setTag(tag);
        addToRequestQueue(request);
    }


    /**
     * Blocks the caller until the asynchronous initialization has finished.
     */
    @Override
    public void waitForInitialization() {
        // Returns at once when initialized is already true. Otherwise it waits on lock until
        // initializeComponents calls notifyAll; an interrupt is only printed, and the method then
        // returns whether or not initialization has finished.
        synchronized (lock) {
            if (!initialized) {
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses body as UTF-8 JSON and sends it at IMMEDIATE priority on the main queue. Unlike
     * sendVolleyRequest, the method is lower-cased first, so "Put" becomes PUT; anything else
     * falls to GET.
     */
    @Override
    public void makeJsonRequest(final WeakReference<NetworkCallback> callback, String requestMethod,
            final String requestUrl, byte[] body, final String tag) {

        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                NetworkCallback networkCallback = (callback != null) ? callback.get() : null;
                if (networkCallback != null) {
                    networkCallback.onSuccess(jsonObject, tag, requestUrl);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkCallback networkCallback = (callback != null) ? callback.get() : null;
                if (networkCallback != null) {
                    networkCallback.onFailure(volleyError, tag, requestUrl);
                }
            }
        };
        try {
            // body must be non-null. Text that is not a JSON object, such as [] or abc, throws
            // JSONException, which is then passed to onFailure with the tag and url.
            JSONObject postParams = new JSONObject(new String(body, Charset.forName("UTF-8")));

            int Method;
            switch (requestMethod.toLowerCase()) {
                case "post":
                    Method = Request.Method.POST;
                    break;
                case "get":
                    Method = Request.Method.GET;
                    break;
                case "put":
                    Method = Request.Method.PUT;
                    break;
                default:
                    Method = Request.Method.GET;
                    break;
            }

            OlaJsonObjectRequest olaJsonRequest = new OlaJsonObjectRequest(olaApp, Method, requestUrl,
                    postParams, Request.Priority.IMMEDIATE, listener,
                    errorListener);
            olaJsonRequest.setTag(tag);
            addToRequestQueue(olaJsonRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            NetworkCallback networkCallback = (callback != null) ? callback.get() : null;
            if (networkCallback != null) {
                networkCallback.onFailure(e, tag, requestUrl);
            }
        }
    }

    /**
     * Cancels a booking by PUT, choosing the endpoint from service; the network log carries the
     * booking id and is sent after success and failure alike.
     */
    @Override
    public void cancelKPRide(final WeakReference<ResultCallback> callback, String bookingId, String cancellationReason, String service, String tag) {
        OLog.info("CancelKPRideRequest");
        OlaApp olaApp = (OlaApp) context.getApplicationContext();
        // For example, delivery_bike selects v3/booking/delivery/cancel, while null, empty or kp
        // selects v3/booking/kp/cancel.
        String apiUrl = ObjectsUtils.isNotEmpty(service) && service.startsWith("delivery") ?
                "v3/booking/delivery/cancel" : "v3/booking/kp/cancel";
        // The log builder is tagged with the booking id and attached to the request.
        WatsonLogger.NetworkLogBuilder logBuilder = getWatsonClient().setBookingId(bookingId);

        Map<String, String> params = new HashMap<>();
        params.put("booking_id", bookingId);
        params.put("reason", cancellationReason);
        params.put("user_id", userManager.getUserId());

        Response.Listener<RideCancelResponse> listener = new Response.Listener<RideCancelResponse>() {
            @Override
            public void onResponse(RideCancelResponse response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
                logBuilder.build().send();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
                WatsonUtils.fillErrorDetails(logBuilder, volleyError);
                logBuilder.build().send();
            }
        };
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.PUT, BuildConfiguration.apiBaseUrl
                + apiUrl, Request.Priority.IMMEDIATE, params, listener,
                errorListener, RideCancelResponse.class, logBuilder);

        request.setTag(tag);
        addToRequestQueue(request);
    }

    /**
     * Writes the count straight to appSettings, which must already exist.
     */
    @Override
    public void setPushAckRetryCount(int count) {
        appSettings.setPushAckRetryCount(count);
    }

    /**
     * Waits, then cancels the tag everywhere: Retrofit calls, the pendingTags entry and all five
     * Volley queues. Removing the tag also drops a cached profile or config result that has not
     * yet run on the main thread.
     */
    @Override
    public void cancelRequests(final String tag) {
        waitForInitialization();
        retrofitQueue.cancelByTag(tag);
        pendingTags.remove(tag);
        requestQueue.cancelAll(tag);
        batcherQueue.cancelAll(tag);
        imageQueue.cancelAll(tag);
        noSslQueue.cancelAll(tag);
        signOutQueue.cancelAll(tag);
    }

    /**
     * Stops all five Volley queues and unregisters the connectivity receiver. It does not wait, so
     * every queue and the receiver must already exist; a second call makes unregisterReceiver
     * throw IllegalArgumentException.
     */
    @Override
    public void stopQueues() {
        requestQueue.stop();
        imageQueue.stop();
        noSslQueue.stop();
        signOutQueue.stop();
        batcherQueue.stop();
        context.unregisterReceiver(connectivityReceiver);
    }

    /**
     * Cancels every Retrofit call and every request on the main, image, batcher and no-SSL queues;
     * the sign-out queue keeps running.
     */
    @Override
    public void cancelAllRequests() {
        retrofitQueue.cancelAll();
        requestQueue.cancelAll(request -> true);
        imageQueue.cancelAll(request -> true);
        batcherQueue.cancelAll(request -> true);
        noSslQueue.cancelAll(request -> true);
    }

    /**
     * Sends the new name, dialing code and mobile as a GET to v3/user/updateProfile with source
     * app and verify true; the network log is sent after success and failure alike.
     */
    @Override
    public void updateProfileDetails(final WeakReference<ResultCallback> callback, final String userName,
            String dialingCode, String mobile, final String tag) {
        OLog.info("updateProfileDetails");
        final OlaApp olaApp = (OlaApp) context.getApplicationContext();

        final WatsonLogger.NetworkLogBuilder logBuilder = getWatsonClient();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userManager.getUserId());
        params.put("name", userName);
        params.put("dialing_code", dialingCode);
        params.put("mobile", mobile);
        params.put("source", "app");
        params.put("verify", String.valueOf(true));

        final Response.Listener<UpdateProfileDetailsResponse> listener = new Response.Listener<UpdateProfileDetailsResponse>() {
            @Override
            public void onResponse(UpdateProfileDetailsResponse response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
                logBuilder.build().send();
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
                WatsonUtils.fillErrorDetails(logBuilder, volleyError);
                logBuilder.build().send();
            }
        };

        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl
                + "v3/user/updateProfile", Request.Priority.IMMEDIATE, params, listener,
                errorListener, UpdateProfileDetailsResponse.class, logBuilder);
        request.setTag(tag);
        addToRequestQueue(request);
    }

    @Override
    public void clearAllRequests() {
        // Retrofit calls are cancelled with code 1.
        retrofitQueue.cancelAllWithCode(1);
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Only requests that are still awaiting a result, not yet cancelled and
                // Compressible get an explicit "Request cleared." error first, so their error
                // listeners run; the filter returns true, so every request on the main queue is
                // then cancelled.
                if (!request.hasHadResponseDelivered() && !request.isCanceled()) {
                    if (request instanceof Compressible) {
                        request.deliverError(new VolleyError("Request cleared."));
                    }
                }
                return true;
            }
        });

        // The other queues are cancelled silently, and the sign-out queue is left alone.
        imageQueue.cancelAll(request -> true);
        batcherQueue.cancelAll(request -> true);
        noSslQueue.cancelAll(request -> true);
    }

    @Override
    public void verifyRechargeCode(final WeakReference<ResultCallback> callback, final String rechargeCode, final String tag) {
        OLog.info("verifyRechargeCode");
        OlaApp olaApp = (OlaApp) context.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        // Reads userManager without waiting, so initialization must already be complete.
        params.put("user_id", userManager.getUserId());
        params.put("recharge_code", rechargeCode);


        Response.Listener<RechargeCodeVerificationResponse> listener = new Response.Listener<RechargeCodeVerificationResponse>() {
            @Override
            public void onResponse(RechargeCodeVerificationResponse response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };

        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl
                + "v3/account/recharge", Request.Priority.IMMEDIATE, params, listener, errorListener,
                RechargeCodeVerificationResponse.class);

        request.setTag(tag);
        addToRequestQueue(request);

    }


    /**
     * Drops the session and user references, marks the manager uninitialized, removes app
     * shortcuts, purges the cache manager, shuts down the shared pool and clears the main queue's
     * Volley cache. Later waitForInitialization calls block until another initialization pass
     * calls notifyAll.
     */
    @Override
    @SuppressLint("ERADICATE_FIELD_NOT_NULLABLE")
    public void reset() {
        appSettings = null;
        initialized = false;
        userManager = null;
        AppShortcutCompat.removeAllShortcuts();
        cacheManager.purgeAll();
        ThreadPools.INSTANCE.shutdown();
        requestQueue.getCache().clear();
    }

    /**
     * Posts an OTP check to v4/user/verify_otp/ followed by flow; the params depend on type, and a
     * null response body becomes onFailure.
     */
    @Override
    public void verifyUser(final WeakReference<ResultCallback> callback, final String type,
            String verificationId, String code, String name,
            String dialingCode, String mobile, String flow, final String tag) {
        OLog.info("verifyUser");
        OlaApp olaApp = (OlaApp) context.getApplicationContext();

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(verificationId)) {
            params.put("verification_id", verificationId);
        }
        params.put("type", type);
        params.put("source", "app");
        params.put("code", code);
        params.put("device_model", DeviceInfo.device_model);

        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // track_id is sent once: it is read from the default preferences and removed right after,
        // so the next verification omits it.
        if (ObjectsUtils.isNotEmpty(sharedPreference.getString("track_id", ""))) {
            params.put("track_id", sharedPreference.getString("track_id", ""));
            sharedPreference.edit().remove("track_id").apply();
        }
        // type must be non-null. signup takes email (when typed), name, mobile, password and
        // referral code from the sign-up attempt, plus the profile location; update uses the
        // explicit name, dialing code and mobile; any other type adds neither set.
        if (type.equals("signup")) {
            if (getCurrentBooking().getSignUpAttemptDetails() != null) {
                if (!TextUtils.isEmpty(getCurrentBooking().getSignUpAttemptDetails().mEnteredEmailId)) {
                    params.put("email", getCurrentBooking().getSignUpAttemptDetails().mEnteredEmailId);
                }
                params.put("name", getCurrentBooking().getSignUpAttemptDetails().mName);
                params.put("mobile", getCurrentBooking().getSignUpAttemptDetails().mPhoneNumber);
                params.put("password", getCurrentBooking().getSignUpAttemptDetails().mPassword);
                params.put("referral_code", getCurrentBooking().getSignUpAttemptDetails().mReferrerCode);
            }

            Location currentLocation = userManager.getUserLocation();

            if (currentLocation != null) {
                params.put("lat", String.valueOf(currentLocation.getLatitude()));
                params.put("lng", String.valueOf(currentLocation.getLongitude()));
            }

        } else if (type.equals("update")) {
            params.put("user_id", userManager.getUserId());

            params.put("name", name);
            params.put("dialing_code", dialingCode);
            // Separators are stripped, so "+91 98765-43210" becomes "+919876543210".
            params.put("mobile", PhoneNumberUtils.stripSeparators(mobile));
        }

        // Both root checks from deviceInfo are always sent, whatever the type.
        params.put("rooted", String.valueOf(deviceInfo.isRooted()));
        params.put("rooted1", deviceInfo.getRootBeerCheck());
        params.putAll(FingerprintUtil.buildSafeIdentityParams());

        Response.Listener<UserVerificationResponse> listener = new Response.Listener<UserVerificationResponse>() {
            @Override
            public void onResponse(UserVerificationResponse response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        if (response != null) {
                            OLog.info("User call back for verification status - " + response.getStatus());
                            resultCallback.onSuccess(response);
                        } else {
                            resultCallback.onFailure(new VolleyError("User login failed or Invalid auth token"));
                        }
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                OLog.info("User verification failed", volleyError);
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        // flow is appended to the path, so flow login gives v4/user/verify_otp/login.
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.POST, BuildConfiguration.apiBaseUrl
                + "v4/user/verify_otp/" + flow, Request.Priority.IMMEDIATE, params, listener, errorListener, UserVerificationResponse.class);

        request.setTag(tag);
        addToRequestQueue(request);
    }

    /**
     * Returns a new network log builder on every call, so each request that logs keeps its own
     * builder.
     */
    @Override
    public WatsonLogger.NetworkLogBuilder getWatsonClient() {
        return WatsonLogger.NetworkLogBuilder.create(context);
    }

    /**
     * Records a referral install by POST; the caller chooses the priority and no tag is set, so
     * cancelRequests cannot target it.
     */
    @Override
    public void fetchReferrerInfo(final WeakReference<ResultCallback> callback, String token, String trackId, Request.Priority priority) {
        OLog.info("fetchReferrerInfo");
        OlaApp olaApp = (OlaApp) context.getApplicationContext();

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("track_id", trackId);

        Response.Listener<ReferrerInfoResponse> listener = new Response.Listener<ReferrerInfoResponse>() {
            @Override
            public void onResponse(ReferrerInfoResponse response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };

        Request requestForParse = OlaGsonRequest.getInstance(olaApp, Request.Method.POST, BuildConfiguration.apiBaseUrl
                + "v3/social/record_referral_install", priority, params, listener, errorListener, ReferrerInfoResponse.class);
        addToRequestQueue(requestForParse);
    }

    /**
     * Synchronous GET that blocks the calling thread for up to 30 seconds and returns the JSON or
     * null. Volley delivers results on the main looper by default, so calling this on the main
     * thread would only return at the timeout.
     */
    @Override
    public JSONObject getJson(String url) {
        JSONObject response = null;
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), future, future);
        // Goes through the no-SSL queue, which sets NoRetryPolicy and uses the unpinned client.
        addToNoSslQueue(request);
        try {
            response = future.get(30L, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            OLog.exception(e, "error in fetch address");
        }
        // null means an interrupt, a request error or the 30-second timeout; the cause is only
        // logged.
        return response;
    }

    /**
     * Returns cacheManager without waiting, so it is null before initialization.
     */
    @Override
    public CacheManager getConfig() {
        return cacheManager;
    }

    /**
     * Returns the connectivity LiveData, which is null until initialization has run.
     */
    @NonNull
    @Override
    public LiveData<Event<Boolean>> getNetworkState() {
        return connectionState;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    /**
     * Current value of the LocationTracker LiveData; it is null before any value has been set.
     */
    @Override
    public Location getLocation() {
        return (Location) LocationTracker.INSTANCE.currentLocation().getValue();
    }

    /**
     * Returns the last deep link info, building an empty one on first use when no deep link has
     * been handled.
     */
    @Override
    public DeepLinkInfo getDeepLinkInfo() {

        if (deepLinkInfo == null) {
            deepLinkInfo = new DeepLinkInfo.Builder().build(RearchUtils.isRearchEnabled(context));
        }
        return deepLinkInfo;
    }

    /**
     * Waits, then returns the DeviceInfo held in deviceInfo.
     */
    @Override
    public DeviceInfo getUserProfile() {
        waitForInitialization();
        synchronized (lock) {
            return deviceInfo;
        }
    }

    /**
     * Waits, then returns the push registration manager.
     */
    @Override
    public GcmRegistrationManager getSession() {
        waitForInitialization();
        synchronized (lock) {
            return pushManager;
        }
    }

    /**
     * Downloads an in-app image and wraps the bitmap with bidId in InAppImageContent for the
     * callback; callback must be non-null, because get is called on it at once.
     */
    @Override
    public void fetchInAppImage(WeakReference<NetworkResultCallback> callback, int targetHeight, int targetWidth, String url, String bidId) {
        final WeakReference<NetworkResultCallback> requester = callback;
        OlaApp olaApp = (OlaApp) context.getApplicationContext();
        // The callback is resolved once, when the request is built, and that reference is used by
        // both listeners.
        NetworkResultCallback networkResultCallback = requester.get();
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                OLog.debug("getInAppImage: requesting success");
                if (networkResultCallback != null) {
                    OLog.debug("getInAppImage: requester not null");
                    InAppImageContent inAppImageContent = new InAppImageContent(response, bidId);
                    networkResultCallback.onSuccess(inAppImageContent);
                } else {
                    OLog.debug("getInAppImage: requester null");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                OLog.debug("getInAppImage: requesting failer");
                if (networkResultCallback != null) {
                    OLog.debug("getInAppImage: requester null");
                    networkResultCallback.onFailure(volleyError);
                }
            }
        };
        // RGB_565 stores 2 bytes per pixel with no alpha channel, so a 400 x 300 image takes
        // 240,000 bytes instead of 480,000 with ARGB_8888.
        DownloadImageRequest downloadImageRequest = new DownloadImageRequest(url, listener, targetWidth, targetHeight, null, Bitmap.Config.RGB_565, errorListener);
        OLog.debug("getInAppImage: requesting image");
        // Goes through addImageRequest, which waits for initialization and uses the unpinned image
        // queue.
        addImageRequest(downloadImageRequest);

    }

    /**
     * Geocodes free text through the public geocoding endpoint, limited to country IN, and sends
     * the result on the no-SSL queue; params stay empty.
     */
    @Override
    public void searchAddress(final WeakReference<ResultCallback> callback, String query, String tag) {
        OlaApp olaApp = (OlaApp) context.getApplicationContext();
        HashMap<String, String> params = new HashMap<>();
        Response.Listener<GoogleSearchResponse> listener = new Response.Listener<GoogleSearchResponse>() {
            @Override
            public void onResponse(GoogleSearchResponse response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };

        // The query is URL-encoded before formatting, so "MG Road" becomes "MG+Road" in the
        // address parameter.
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET,
                String.format("https://maps.googleapis.com/maps/api/geocode/json?address=%s&components=country:IN",
                        URLEncoder.encode(query)),
                Request.Priority.IMMEDIATE, params, listener, errorListener, GoogleSearchResponse.class);


        request.setTag(tag);
        addToNoSslQueue(request);
    }

    /**
     * Waits, then returns the payment fetcher created during initialization.
     */
    @Override
    public yoda.payment.http.PaymentFetcher getPaymentClient() {
        waitForInitialization();
        return paymentClient;
    }

    /**
     * Fetches place details for placeId from v3/location/places; isValid on the response decides
     * between onSuccess and an onFailure with a fixed message, and the response must be non-null.
     */
    @Override
    public void fetchPlaceDetails(final WeakReference<ResultCallback> callback, String placeId, String tag) {

        OlaApp olaApp = (OlaApp) context.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("place_id", placeId);
        Response.Listener<PlacesDetailsResponse> listener = new Response.Listener<PlacesDetailsResponse>() {
            @Override
            public void onResponse(PlacesDetailsResponse response) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        if (response.isValid()) {
                            resultCallback.onSuccess(response);
                        } else {
                            resultCallback.onFailure(new VolleyError("Unable to get Address from API"));
                        }
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    ResultCallback resultCallback = callback.get();
                    if (resultCallback != null) {
                        resultCallback.onFailure(volleyError);
                    }
                }
            }
        };
        Request request = OlaGsonRequest.getInstance(olaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl
                + "v3/location/places", Request.Priority.IMMEDIATE, params, listener, errorListener, PlacesDetailsResponse.class);
        request.setTag(tag);
        addToRequestQueue(request);
    }


}
