/*
 * Implements the app's data manager as a process-wide singleton that builds customer API calls,
 * sends them through Volley request queues or a Retrofit instance, and hands results back through
 * callbacks. Each public method gathers parameters from the user profile, session, device info and
 * location. It wraps static companion handlers in Volley listeners and routes the request into one
 * of five lazily started queues. The handlers turn replies into onSuccess or onFailure and, for
 * some calls, send a network log or update the cache and shared preferences. Config, asset config
 * and profile lookups first post a cached copy to the main thread while their tag is still active,
 * then fetch fresh data. initialize() must run before any method that touches the connectivity
 * LiveData, the active-request set or the connectivity receiver.
 */
package com.lorvinor.customer.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lorvinor.connect.inapp.InAppImageContent
import com.lorvinor.customer.config.AppVariant
import com.lorvinor.customer.config.BuildConfiguration
import com.lorvinor.customer.model.AnalyticsInstallResponse
import com.lorvinor.customer.model.AuthRefreshResponse
import com.lorvinor.customer.model.AuthSessionTokens
import com.lorvinor.customer.model.BasicResponse
import com.lorvinor.customer.model.ChangePasswordResponse
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.CouponCodeApplyResponse
import com.lorvinor.customer.model.DataManagerUtils
import com.lorvinor.customer.model.DeepLinkInfo
import com.lorvinor.customer.model.DownloadImageRequest
import com.lorvinor.customer.model.FavouritesCompact
import com.lorvinor.customer.model.GoogleSearchResponse
import com.lorvinor.customer.model.NoRetryPolicy
import com.lorvinor.customer.model.OlaGsonRequest
import com.lorvinor.customer.model.OlaJsonObjectRequest
import com.lorvinor.customer.model.ProfileDetailsResponse
import com.lorvinor.customer.model.RechargeCodeVerificationResponse
import com.lorvinor.customer.model.ReferrerInfoResponse
import com.lorvinor.customer.model.RideCancelResponse
import com.lorvinor.customer.model.SignOutResponse
import com.lorvinor.customer.model.TwoTimesRetryPolicy
import com.lorvinor.customer.model.UpdateProfileDetailsResponse
import com.lorvinor.customer.model.UserCallBackResponse
import com.lorvinor.customer.model.UserVerificationResponse
import com.lorvinor.customer.model.billing.RideDetailsResponseNew
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.CacheManager
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.ConnectivityReceiver
import com.lorvinor.customer.model.ConfigHeaderInfo
import com.lorvinor.customer.model.OrigParamsTrackable
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.AssetConfigResponse
import com.lorvinor.customer.model.ResultCallback
import com.lorvinor.customer.network.AnnotatedConverterFactory
import com.lorvinor.customer.network.LoggingInterceptor
import com.lorvinor.customer.network.RetrofitQueue
import com.lorvinor.customer.network.TimeOutInterceptor
import com.lorvinor.customer.network.HeadersInterceptor
import com.lorvinor.customer.network.TokenInterceptor
import com.lorvinor.customer.network.BaseNetwork
import com.lorvinor.customer.network.OlaCallAdapterFactory
import com.lorvinor.customer.share.models.PlacesDetailsResponse
import com.lorvinor.customer.shortcut.AppShortcutCompat
import com.lorvinor.customer.utils.EncryptionScheme
import com.lorvinor.customer.utils.FingerprintUtil
import com.lorvinor.customer.volley.ByteArrayRequest
import com.lorvinor.customer.volley.Compressible
import com.lorvinor.customer.watson.WatsonUtils
import com.lorvinor.customer.watson.WatsonLogger
import com.lorvinor.networkinterface.NetworkCallback
import com.lorvinor.networkinterface.NetworkResultCallback
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient
import com.lorvinor.customer.utils.StringUtils
import com.lorvinor.paymentsreact.extension.logIfDebug
import yoda.login.ReCaptchaManager
import yoda.payment.http.PaymentFetcher
import yoda.rearch.appactions.AppActionsTracker
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.RearchUtils
import yoda.rearch.core.arch.Event
import yoda.utils.ObjectsUtils
import yoda.utils.SimUtils
import yoda.debug.DogfoodLogger.logAuth
import yoda.location.LocationTracker
import quanolor.utils.ThreadPools
import com.lorvinor.olamoneyrest.utils.wrapper.OkHttpStack
import java.io.File
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The constructor is private, so getOrCreate supplies the single instance. context is kept for the
 * life of that instance, and the lazy helpers below are all created with it.
 */
class NewDataManagerImpl private constructor(private val context: Context) : DataManager() {
    private val TAG = NewDataManagerImpl::class.java.simpleName

    /**
     * Same object as context; the code reads both names for it.
     */
    val mContext: Context = context

    /**
     * Set by parseDeepLink, or filled with an empty DeepLinkInfo on the first read in
     * getDeepLinkInfo.
     */
    private var deepLinkInfo: DeepLinkInfo? = null

    /**
     * Holds the tags whose cached result may still be delivered. initDataManager creates it as a
     * synchronized set because tags are added on ThreadPools threads and checked on the main
     * thread. cancelRequest removes a tag to stop a pending cached delivery. Reading it before
     * initialize() throws UninitializedPropertyAccessException.
     */
    private lateinit var mActiveRequests: MutableSet<String>

    /**
     * Carries connectivity events published by the ConnectivityReceiver that initDataManager
     * creates; getConnectivity exposes it as read-only LiveData.
     */
    private lateinit var mConnectivity: MutableLiveData<Event<Boolean>>

    /**
     * Kept so that shutdown can unregister the same receiver that initDataManager registered.
     */
    private var mConnectivityReceiver: ConnectivityReceiver? = null

    /**
     * Read from the application object on each access, so it can be null; initDataManager
     * initializes it only when present.
     */
    private val rearchManager: BookingRepository?
        get() = mOlaApp.basicProvider

    /**
     * Each of these singletons is fetched and has init() called on first use, so the first touch
     * does that work on whichever thread makes it. by lazy's default mode synchronizes that first
     * creation, so init() runs once.
     */
    private val mUserInfo by lazy {
        UserProfile.getInstance(mContext).apply {
            init()
        }
    }

    private val mSessionInfo by lazy {
        CustomerSession.getInstance(mContext).apply {
            init()
        }
    }

    private val mDeviceInfo by lazy {
        DeviceInfo.getInstance(mContext).apply {
            init()
        }
    }

    private val mGcmManager by lazy {
        GcmRegistrationManager.getInstance(mContext).apply {
            init()
        }
    }

    /**
     * Disk-backed response cache shared by the config, asset and profile flows; clearUserData
     * purges it.
     */
    private val mCachingHandler by lazy {
        CacheManager.getInstance(mContext).apply {
            init()
        }
    }

    /**
     * Passes this manager to PaymentFetcher.create, so payment calls are built on top of it.
     */
    private val mPaymentDataManager by lazy {
        PaymentFetcher.create(this)
    }

    /**
     * Tracks Retrofit calls made through OlaCallAdapterFactory, so cancelRequest,
     * cancelAllRequests and clearAllRequests can cancel them by tag or all at once.
     */
    private val mRetrofitQueue by lazy {
        RetrofitQueue()
    }

    private val mOlaApp by lazy {
        mContext.applicationContext as OlaApp
    }

    /**
     * Base OkHttp client. The other clients derive from it with newBuilder, which in OkHttp shares
     * its connection pool and dispatcher.
     */
    private val mOkHttpClient by lazy {
        OkHttpClient()
    }

    /**
     * Certificate pinning, plus a 30000 ms connect, read and write timeout. The primary, secondary
     * and priority queues use this client.
     */
    private val sslOkHttpClient by lazy {
        buildPlainClient(true, 30000)
    }

    /**
     * No pinning, and -1, which buildPlainClient treats as keeping the default timeouts. The image
     * and plain queues use this client.
     */
    private val plainOkHttpClient by lazy {
        buildPlainClient(false, -1)
    }

    /**
     * Default queue for API calls; addToRequestQueue puts requests here. Each queue is created and
     * started only on first access, so a queue that is never touched never starts its threads.
     */
    private val primaryQueue by lazy {
        createRequestQueue(sslOkHttpClient)
    }

    /**
     * Receives byte-array provider requests from submitByteArrayRequest. Unlike the primary queue,
     * nothing on this path resets the retry policy.
     */
    private val secondaryQueue by lazy {
        createRequestQueue(sslOkHttpClient)
    }

    /**
     * Only addImageRequest feeds this queue.
     */
    private val imageQueue by lazy {
        createRequestQueue(plainOkHttpClient)
    }

    /**
     * addToPlainQueue forces NoRetryPolicy on its requests. searchAddress and fetchJsonSync use
     * this queue.
     */
    private val plainQueue by lazy {
        createRequestQueue(plainOkHttpClient)
    }

    /**
     * Fed by addToPriorityQueue, which performSignOut uses, so sign-out runs on its own dispatcher
     * threads. cancelRequest and shutdown reach this queue, but cancelAllRequests and
     * clearAllRequests do not.
     */
    private val priorityQueue by lazy {
        createRequestQueue(sslOkHttpClient)
    }

    /**
     * Built once and shared by every service from createService and getRetrofit. It is also handed
     * to the booking repository in initDataManager, which forces its creation during initialize().
     */
    private val mSslRetrofit by lazy {
        val gson = DataManager.getGson()
        val okHttpClient = buildAuthenticatedClient(true, 30000)

        // The Gson instance from DataManager.getGson is the default converter inside
        // AnnotatedConverterFactory.
        val annotatedConverterFactory = AnnotatedConverterFactory.Builder()
                .setDefaultFactory(GsonConverterFactory.create(gson))
                .build()
        // The call adapter ties each call to mRetrofitQueue. Retrofit rejects a base URL without a
        // trailing slash, and the Volley concatenations such as apiBaseUrl + "v3/config/new" rely
        // on that same slash.
        Retrofit.Builder()
                .addConverterFactory(annotatedConverterFactory)
                .addCallAdapterFactory(OlaCallAdapterFactory.create(mRetrofitQueue))
                .client(okHttpClient)
                .baseUrl(BuildConfiguration.apiBaseUrl)
                .build()
    }

    /**
     * Handlers here are static. Those that take a WeakReference do not keep a screen's callback
     * alive while a request is pending, and when the referent has been collected the result is
     * dropped without notice.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: NewDataManagerImpl? = null

        /**
         * Returns a Gson with default settings.
         */
        @JvmStatic
        fun createGson(): Gson {
            return GsonBuilder()
                    .create()
        }

        @JvmStatic
        fun getOrCreate(context: Context): NewDataManagerImpl {
            // Double-checked locking: the lock is taken only while instance is null. The first
            // caller's context is kept, and later calls ignore their argument.
            return instance ?: synchronized(this) {
                if (instance == null) {
                    instance = NewDataManagerImpl(context)
                }
                instance as NewDataManagerImpl
            }
        }

        /**
         * Runs on the main thread, where a Volley queue built with the default constructor
         * delivers results. A reply counts as good only when status equals SUCCESS ignoring case.
         * Only then is it stamped, cached under url, and its lastModifiedTime saved as
         * Last-Modified-Config. Null or failed replies still reach onSuccess, so callers must
         * inspect the value.
         */
        @JvmStatic
        private fun onConfigResponse(requestParams: HashMap<String, Any?>, instance: NewDataManagerImpl, url: String, weakCallbackObj: WeakReference<ResultCallback>?, configurationResponse: ConfigurationResponse?) {
            if (configurationResponse == null || configurationResponse.status == null || !configurationResponse.status.equals("SUCCESS", ignoreCase = true)) {
                OLog.info("Updating cache failed because of invalid response")
            } else {
                OLog.info("Updating cache ")
                // The timestamp and the parameters are stored with the entry. submitConfigRequest
                // later calls isValid on the cached copy with the new request's parameters.
                configurationResponse.setOrigTimeStamp(System.currentTimeMillis())
                // The cast is unchecked and does not convert the values, which are whatever
                // getConfigData put in the map.
                configurationResponse.setOrigParams(requestParams as Map<String, String>)
                instance.mCachingHandler.addToCache(url, configurationResponse)

                val editor = PreferenceManager.getDefaultSharedPreferences(instance.mContext).edit()
                OLog.info("Modified Time : " + configurationResponse.lastModifiedTime)
                editor.putString("Last-Modified-Config", configurationResponse.lastModifiedTime)
                editor.apply()
            }
            // The updating flag set in getConfigData is cleared here, and only when the callback
            // is still reachable.
            weakCallbackObj?.get()?.let {
                it.onSuccess(configurationResponse)
                instance.getSessionInfo().setIsConfigUpdating(false)
            }
        }

        @JvmStatic
        private fun onConfigFailure(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
        }

        /**
         * Runs on a ThreadPools thread, so the disk cache read stays off the main thread. A valid
         * cached entry is handed to the main looper, and the network request is built right after.
         */
        @JvmStatic
        private fun submitConfigRequest(instance: NewDataManagerImpl, url: String, requestParams: HashMap<String, Any?>, configurationResponseListener: Response.Listener<ConfigurationResponse>, configurationResponseErrorListener: Response.ErrorListener, requestTag: String, weakCallbackObj: WeakReference<ResultCallback>?) {
            val data: OrigParamsTrackable? = instance.mCachingHandler.readFromCache(url, ConfigurationResponse::class.java, requestParams)

            if (data != null && data.isValid(requestParams as Map<String, String>)) {
                OLog.info("Found cache data for $url")
                // The cached copy is delivered first; the network response follows
                Handler(Looper.getMainLooper()).post {
                    val callback = weakCallbackObj?.get()
                    // Checking the tag lets cancelRequest, which removes the tag, suppress a
                    // cached delivery still waiting in the main looper's queue.
                    if (callback != null && instance.mActiveRequests.contains(requestTag)) {
                        callback.onSuccess(data)
                    }
                }
            } else {
                OLog.info("Did not find cache data for $url")
            }
            // The network request is queued at NORMAL priority whether the cache hit or not.
            val request = OlaGsonRequest.getInstance(instance.mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + url, Request.Priority.NORMAL, requestParams, configurationResponseListener, configurationResponseErrorListener, ConfigurationResponse::class.java)

            // Registering the tag makes a later cancelRequest(requestTag) both drop the pending
            // cached delivery and cancel this request.
            instance.mActiveRequests.add(requestTag)
            request.setTag(requestTag)
            instance.addToRequestQueue(request)
        }

        /**
         * Unlike onConfigResponse, this caches any non-null reply without checking its status. It
         * writes the current time in milliseconds to the same Last-Modified-Config preference that
         * onConfigResponse writes. Whichever of the two replies arrives last decides the stored
         * value: a config reply followed by an asset reply leaves a millisecond count in place of
         * the server's modified time.
         */
        @JvmStatic
        private fun onAssetResponse(requestParams: Map<String, Any?>, instance: NewDataManagerImpl, url: String, weakCallbackObj: WeakReference<ResultCallback>?, assetConfigResponse: AssetConfigResponse?) {
            if (assetConfigResponse == null) {
                OLog.info("Updating asset cache failed")
            } else {
                OLog.info("Asset Updating cache ")
                assetConfigResponse.setOrigTimeStamp(System.currentTimeMillis())
                assetConfigResponse.setOrigParams(requestParams as MutableMap<String, String>)
                instance.mCachingHandler.addToCache(url, assetConfigResponse)

                val editor = PreferenceManager.getDefaultSharedPreferences(instance.context).edit()
                OLog.info("Modified Time : " + System.currentTimeMillis())
                editor.putString("Last-Modified-Config", System.currentTimeMillis().toString())
                editor.apply()
            }
            weakCallbackObj?.get()?.onSuccess(assetConfigResponse)
        }

        @JvmStatic
        private fun onAssetFailure(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
        }

        /**
         * Same cache-then-network flow as submitConfigRequest, for the asset config. requestParams
         * comes from getAssetConfigData, which leaves it empty.
         */
        @JvmStatic
        private fun submitAssetRequest(instance: NewDataManagerImpl, url: String, requestParams: Map<String, Any?>, configurationResponseListener: Response.Listener<AssetConfigResponse>, configurationResponseErrorListener: Response.ErrorListener, requestTag: String, weakCallbackObj: WeakReference<ResultCallback>?) {
            val data: OrigParamsTrackable? = instance.mCachingHandler.readFromCache(url, AssetConfigResponse::class.java, requestParams)

            if (data != null && data.isValid(requestParams as Map<String, String>)) {
                OLog.info("Found cache data for $url")
                Handler(Looper.getMainLooper()).post(Runnable {
                    val callback = weakCallbackObj?.get()
                    if (callback != null && instance.mActiveRequests.contains(requestTag)) {
                        callback.onSuccess(data)
                    }
                })
            } else {
                OLog.info("Did not find cache data for $url")
            }
            val request = OlaGsonRequest.getInstance(instance.mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + url, Request.Priority.NORMAL, requestParams, configurationResponseListener, configurationResponseErrorListener, AssetConfigResponse::class.java)

            instance.mActiveRequests.add(requestTag)
            request.setTag(requestTag)
            instance.addToRequestQueue(request)
        }

        /**
         * Delivers the reply, then sends the network log that cancelKpRide built with the booking
         * id.
         */
        @JvmStatic
        private fun onRideCancelResponse(weakCallbackObj: WeakReference<ResultCallback>?, networkBuilder: WatsonLogger.NetworkLogBuilder, rideCancelResponse: RideCancelResponse?) {
            weakCallbackObj?.get()?.onSuccess(rideCancelResponse)
            networkBuilder.build().send()
        }

        /**
         * fillErrorDetails copies details from the VolleyError into the log before it is sent.
         */
        @JvmStatic
        private fun onRideCancelFailure(weakCallbackObj: WeakReference<ResultCallback>?, networkBuilder: WatsonLogger.NetworkLogBuilder, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
            WatsonUtils.fillErrorDetails(networkBuilder, error)
            networkBuilder.build().send()
        }

        @JvmStatic
        private fun onFavouritesResponse(weakCallbackObj: WeakReference<ResultCallback>?, favouritesCompact: FavouritesCompact?) {
            weakCallbackObj?.get()?.onSuccess(favouritesCompact)
        }

        @JvmStatic
        private fun onFavouritesFailure(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
        }

        /**
         * A HEAD reply counts as success only when the parsed ConfigHeaderInfo reports isValid. A
         * null or invalid header reaches the caller as a VolleyError with the message shown.
         * Nothing happens if the callback has been collected.
         */
        @JvmStatic
        private fun onHeadConfigResponse(weakCallbackObj: WeakReference<ResultCallback>?, mConfigHeader: ConfigHeaderInfo?) {
            val callback = weakCallbackObj?.get() ?: return
            if (mConfigHeader != null && mConfigHeader.isValid) {
                callback.onSuccess(mConfigHeader)
            } else {
                callback.onFailure(VolleyError("Head response is not Valid"))
            }
        }

        @JvmStatic
        private fun onHeadConfigFailure(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
        }

        /**
         * Applies the same rule as onHeadConfigResponse to the asset config HEAD request.
         */
        @JvmStatic
        private fun onHeadAssetResponse(weakCallbackObj: WeakReference<ResultCallback>?, mConfigHeader: ConfigHeaderInfo?) {
            val callback = weakCallbackObj?.get() ?: return
            if (mConfigHeader != null && mConfigHeader.isValid) {
                callback.onSuccess(mConfigHeader)
            } else {
                callback.onFailure(VolleyError("Head response is not Valid"))
            }
        }

        @JvmStatic
        private fun onHeadAssetFailure(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
        }

        /**
         * With a requester: a null reply, a null status or a status other than SUCCESS fails. A
         * SUCCESS reply that isValid succeeds and the session id is logged; a SUCCESS reply that
         * is not valid fails with code 9903. Without a requester the status is not checked: valid
         * logs the session id, invalid sets 9903, and null sets 9900.
         */
        @JvmStatic
        private fun onAuthResponse(requester: ResultCallback?, networkBuilder: WatsonLogger.NetworkLogBuilder, instance: NewDataManagerImpl, authSessionResponse: AuthSessionTokens?) {
            OLog.debug("initAuth:onResponse:authSessionResponse = " + (authSessionResponse?.toString() ?: "null"))
            try {
                if (requester != null) {
                    if (authSessionResponse == null || authSessionResponse.status == null || !authSessionResponse.status.equals("SUCCESS", ignoreCase = true)) {
                        requester.onFailure(VolleyError("Unable to create auth token"))
                    } else if (authSessionResponse.isValid) {
                        requester.onSuccess(authSessionResponse)
                        networkBuilder.setAccessToken(instance.mOlaApp.authManager.store.sessionId)
                    } else {
                        requester.onFailure(VolleyError("Unable to create auth token"))
                        networkBuilder.setErrorCode("9903")
                    }
                    // Runs after the branch above, so a null reply both fails the requester and
                    // records code 9900.
                    if (authSessionResponse == null) {
                        networkBuilder.setErrorCode("9900")
                    }
                    return
                }
                if (authSessionResponse != null) {
                    if (authSessionResponse.isValid) {
                        networkBuilder.setAccessToken(instance.mOlaApp.authManager.store.sessionId)
                    } else {
                        networkBuilder.setErrorCode("9903")
                    }
                    return
                }
                networkBuilder.setErrorCode("9900")
            } finally {
                OLog.debug("No requester unblock here")
                networkBuilder.build().send()
                instance.mOlaApp.authManager.unblock()
            }
        }

        /**
         * onFailure runs inside try, so an exception thrown by the requester still lets the log be
         * sent and the auth manager be unblocked. The application context read here is the same
         * object as mOlaApp.
         */
        @JvmStatic
        private fun onAuthError(requester: ResultCallback?, networkBuilder: WatsonLogger.NetworkLogBuilder, instance: NewDataManagerImpl, volleyError: VolleyError) {
            OLog.debug("initAuth:onErrorResponse:volleyError = " + DataManagerUtils.volleyErrorToStr(volleyError))
            try {
                requester?.onFailure(volleyError)
            } finally {
                WatsonUtils.fillErrorDetails(networkBuilder, volleyError)
                networkBuilder.build().send()
                OLog.debug("unblock here")
                (instance.mContext.applicationContext as OlaApp).authManager.unblock()
            }
        }

        /**
         * Unlike onAuthResponse, this does not check status: a non-null reply that isValid
         * succeeds and logs the session id. A null reply sets code 9900, and an invalid one sets
         * 9903. The finally block sends the log and unblocks the auth manager.
         */
        @JvmStatic
        private fun onAuthMigrationResponse(requester: ResultCallback?, networkBuilder: WatsonLogger.NetworkLogBuilder, instance: NewDataManagerImpl, authSessionResponse: AuthSessionTokens?) {
            OLog.debug("initAuthMigration:onResponse:authSessionResponse = " + (authSessionResponse?.toString() ?: "null"))
            try {
                if (requester != null) {
                    if (authSessionResponse == null) {
                        OLog.warn("Unable to create auth token for logged in user")
                        requester.onFailure(VolleyError("Unable to create auth token"))
                        networkBuilder.setErrorCode("9900")
                    } else if (authSessionResponse.isValid) {
                        requester.onSuccess(authSessionResponse)
                        networkBuilder.setAccessToken(instance.mOlaApp.authManager.store.sessionId)
                    } else {
                        networkBuilder.setErrorCode("9903")
                    }
                    return
                }
                if (authSessionResponse != null) {
                    if (authSessionResponse.isValid) {
                        networkBuilder.setAccessToken(instance.mOlaApp.authManager.store.sessionId)
                    } else {
                        networkBuilder.setErrorCode("9903")
                    }
                    return
                }
                networkBuilder.setErrorCode("9900")
            } finally {
                OLog.debug("unblock here")
                networkBuilder.build().send()
                instance.mOlaApp.authManager.unblock()
            }
        }

        /**
         * Same error path as onAuthError, for the migration call made by initAuthMigration.
         */
        @JvmStatic
        private fun onAuthMigrationError(requester: ResultCallback?, networkBuilder: WatsonLogger.NetworkLogBuilder, instance: NewDataManagerImpl, volleyError: VolleyError) {
            OLog.debug("initAuthMigration:onErrorResponse:volleyError = " + DataManagerUtils.volleyErrorToStr(volleyError))
            try {
                requester?.onFailure(volleyError)
            } finally {
                OLog.debug("unblock here")
                WatsonUtils.fillErrorDetails(networkBuilder, volleyError)
                networkBuilder.build().send()
                instance.mOlaApp.authManager.unblock()
            }
        }

        @JvmStatic
        private fun onCouponResponse(weakCallbackObj: WeakReference<ResultCallback>?, couponCodeApplyResponse: CouponCodeApplyResponse?) {
            weakCallbackObj?.get()?.onSuccess(couponCodeApplyResponse)
        }

        @JvmStatic
        private fun onCouponFailure(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
        }

        /**
         * The requester was resolved from its weak reference when getInAppImage ran. The bitmap
         * and the id are wrapped together in InAppImageContent.
         */
        @JvmStatic
        private fun onInAppImageSuccess(requester: NetworkResultCallback?, id: String?, bitmap: Bitmap?) {
            OLog.debug("getInAppImage: requesting success")
            if (requester != null) {
                OLog.debug("getInAppImage: requester not null")
                requester.onSuccess(InAppImageContent(bitmap, id))
            } else {
                OLog.debug("getInAppImage: requester null")
            }
        }

        /**
         * Passes the error on when a requester was captured; otherwise nothing happens.
         */
        @JvmStatic
        private fun onInAppImageFailure(requester: NetworkResultCallback?, error: VolleyError) {
            OLog.debug("getInAppImage: requesting failer")
            if (requester != null) {
                OLog.debug("getInAppImage: requester null")
                requester.onFailure(error)
            }
        }

        /**
         * Used by notifyServerOfInstall, whose network errors are discarded and never reach the
         * caller.
         */
        @JvmStatic
        private fun ignoreError(error: VolleyError?) {}

        /**
         * SUCCESS and any other status both go to onSuccess with the full reply, and only the
         * verbose log differs, so callers read status themselves.
         */
        @JvmStatic
        private fun onAnalyticsInstallResponse(weakCallbackObj: WeakReference<ResultCallback>?, response: AnalyticsInstallResponse) {
            val resultCallback = weakCallbackObj?.get() ?: return
            if ("SUCCESS".equals(response.status, ignoreCase = true)) {
                OLog.verbose("/v3/analytics/install returned success")
                resultCallback.onSuccess(response)
            } else {
                OLog.verbose("/v3/analytics/install returned failure")
                resultCallback.onSuccess(response)
            }
        }

        @JvmStatic
        private fun onGoogleSearchResponse(weakCallbackObj: WeakReference<ResultCallback>?, googleSearchResponse: GoogleSearchResponse?) {
            weakCallbackObj?.get()?.onSuccess(googleSearchResponse)
        }

        @JvmStatic
        private fun onGoogleSearchFailure(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
        }

        /**
         * Logs the status, or NA for a null body, before delivering; the sign-out network log is
         * sent last.
         */
        @JvmStatic
        private fun onSignOutResponse(weakCallbackObj: WeakReference<ResultCallback>?, signOutCancelBuilder: WatsonLogger.NetworkLogBuilder, signOutCancelResponse: SignOutResponse?) {
            OLog.info("Signout request status - " + if (signOutCancelResponse != null) signOutCancelResponse.status else "NA")
            weakCallbackObj?.get()?.onSuccess(signOutCancelResponse)
            signOutCancelBuilder.build().send()
        }

        @JvmStatic
        private fun onSignOutFailure(weakCallbackObj: WeakReference<ResultCallback>?, signOutCancelBuilder: WatsonLogger.NetworkLogBuilder, error: VolleyError) {
            OLog.info("Signout request failed", error)
            weakCallbackObj?.get()?.onFailure(error)
            WatsonUtils.fillErrorDetails(signOutCancelBuilder, error)
            signOutCancelBuilder.build().send()
        }

        /**
         * A null JSON body, request id or url is replaced by an empty JSONObject or an empty
         * string before reaching the NetworkCallback.
         */
        @JvmStatic
        private fun onProviderSuccess(providerCallbackObject: WeakReference<NetworkCallback>?, requestId: String?, url: String?, jsonObject: JSONObject?) {
            providerCallbackObject?.get()?.onSuccess(jsonObject ?: JSONObject(), requestId ?: "", url ?: "")
        }

        @JvmStatic
        private fun onProviderFailure(providerCallbackObject: WeakReference<NetworkCallback>?, requestId: String?, url: String?, volleyError: VolleyError) {
            providerCallbackObject?.get()?.onFailure(volleyError, requestId ?: "", url ?: "")
        }

        /**
         * Turns the JSONObject back into text and parses it with a fresh Gson into
         * AuthRefreshResponse. A null result sets code 9900; a valid one succeeds and logs the
         * session id; an invalid one records 9903. The finally block sends the log and unblocks
         * the auth manager.
         */
        @JvmStatic
        private fun onRefreshResponse(requester: ResultCallback?, networkBuilder: WatsonLogger.NetworkLogBuilder, instance: NewDataManagerImpl, jsonObject: JSONObject) {
            OLog.debug("refreshAuthToken:onResponse: jsonObject = %s", jsonObject.toString())
            // The debug log and the Gson parse both work on this string form.
            val s1 = jsonObject.toString()
            val authRefreshResponse = Gson().fromJson(s1, AuthRefreshResponse::class.java)
            try {
                if (requester != null) {
                    OLog.debug("refreshAuthToken response = $s1")
                    if (authRefreshResponse == null) {
                        OLog.warn("Refresh token is in valid or expiry threshold time 0")
                        requester.onFailure(VolleyError("Refresh token is in valid or expiry threshold time 0"))
                        networkBuilder.setErrorCode("9900")
                    } else if (authRefreshResponse.isValid) {
                        requester.onSuccess(authRefreshResponse)
                        networkBuilder.setAccessToken(instance.mOlaApp.authManager.store.sessionId)
                    } else {
                        networkBuilder.setErrorCode("9903")
                    }
                    return
                }
                if (authRefreshResponse != null) {
                    if (authRefreshResponse.isValid) {
                        networkBuilder.setAccessToken(instance.mOlaApp.authManager.store.sessionId)
                    } else {
                        networkBuilder.setErrorCode("9903")
                    }
                    return
                }
                networkBuilder.setErrorCode("9900")
            } finally {
                OLog.debug("unblock here")
                networkBuilder.build().send()
                instance.mOlaApp.authManager.unblock()
            }
        }

        /**
         * Same error path as onAuthError, for refreshAuthToken.
         */
        @JvmStatic
        private fun onRefreshFailure(requester: ResultCallback?, networkBuilder: WatsonLogger.NetworkLogBuilder, instance: NewDataManagerImpl, volleyError: VolleyError) {
            OLog.debug("refreshAuthToken:onErrorResponse:volleyError = " + DataManagerUtils.volleyErrorToStr(volleyError))
            try {
                requester?.onFailure(volleyError)
            } finally {
                OLog.debug("unblock here")
                WatsonUtils.fillErrorDetails(networkBuilder, volleyError)
                networkBuilder.build().send()
                instance.mOlaApp.authManager.unblock()
            }
        }

        @JvmStatic
        private fun onChangePasswordResponse(weakCallbackObj: WeakReference<ResultCallback>?, changePasswordResponse: ChangePasswordResponse?) {
            weakCallbackObj?.get()?.onSuccess(changePasswordResponse)
        }

        @JvmStatic
        private fun onChangePasswordError(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
        }

        /**
         * Logs the status, or NA for a null body, before delivery.
         */
        @JvmStatic
        private fun onUserCallBackResponse(weakCallbackObj: WeakReference<ResultCallback>?, userCallBackResponse: UserCallBackResponse?) {
            OLog.info("User call back for verification status - " + if (userCallBackResponse != null) userCallBackResponse.status else "NA")
            weakCallbackObj?.get()?.onSuccess(userCallBackResponse)
        }

        @JvmStatic
        private fun onUserCallBackError(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            OLog.info("User call back for verification request failed", error)
            weakCallbackObj?.get()?.onFailure(error)
        }

        @JvmStatic
        private fun onRideDetailsResponse(weakCallbackObj: WeakReference<ResultCallback>?, rideDetailsResponseNew: RideDetailsResponseNew?) {
            weakCallbackObj?.get()?.onSuccess(rideDetailsResponseNew)
        }

        @JvmStatic
        private fun onRideDetailsError(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
        }

        /**
         * Does not notify the caller. On SUCCESS it stores the sent id as last_sent_gaid and sets
         * gaid_sent_to_server to true. Otherwise it sets the flag to false and leaves
         * last_sent_gaid unchanged, so the previously sent id stays recorded.
         */
        @JvmStatic
        private fun onAdvIdResponse(instance: NewDataManagerImpl, gaid: String, response: BasicResponse) {
            val pref = PreferenceManager.getDefaultSharedPreferences(instance.mContext)
            val editor = pref.edit()
            if ("SUCCESS".equals(response.status, ignoreCase = true)) {
                editor.putString("last_sent_gaid", gaid)
                editor.putBoolean("gaid_sent_to_server", true)
                OLog.verbose("v3/user/update_adv_id returned success")
            } else {
                editor.putBoolean("gaid_sent_to_server", false)
                OLog.verbose("v3/user/update_adv_id returned failure")
            }
            // apply() writes the preferences in the background and does not report failure.
            editor.apply()
        }

        /**
         * This is the only place where a result of sendGAIDtoServer reaches the caller.
         */
        @JvmStatic
        private fun onAdvIdError(weakCallbackObj: WeakReference<ResultCallback>?, volleyError: VolleyError) {
            weakCallbackObj?.get()?.onFailure(volleyError)
        }

        /**
         * Like onProviderSuccess, this swaps nulls for an empty JSONObject or empty strings before
         * reaching the NetworkCallback.
         */
        @JvmStatic
        private fun onRawSuccess(providerCallbackObject: WeakReference<NetworkCallback>?, requestId: String?, url: String?, jsonObject: JSONObject?) {
            providerCallbackObject?.get()?.onSuccess(jsonObject ?: JSONObject(), requestId ?: "", url ?: "")
        }

        @JvmStatic
        private fun onRawFailure(providerCallbackObject: WeakReference<NetworkCallback>?, requestId: String?, url: String?, volleyError: VolleyError) {
            providerCallbackObject?.get()?.onFailure(volleyError, requestId ?: "", url ?: "")
        }

        /**
         * Delivers the reply, then sends the update-profile network log.
         */
        @JvmStatic
        private fun onUpdateProfileResponse(weakCallbackObj: WeakReference<ResultCallback>?, updateProfileBuilder: WatsonLogger.NetworkLogBuilder, response: UpdateProfileDetailsResponse?) {
            weakCallbackObj?.get()?.onSuccess(response)
            updateProfileBuilder.build().send()
        }

        @JvmStatic
        private fun onUpdateProfileError(weakCallbackObj: WeakReference<ResultCallback>?, updateProfileBuilder: WatsonLogger.NetworkLogBuilder, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
            WatsonUtils.fillErrorDetails(updateProfileBuilder, error)
            updateProfileBuilder.build().send()
        }

        /**
         * The reply has a non-null type here. A reply whose isValid is false becomes a failure
         * with the message shown.
         */
        @JvmStatic
        private fun onPlacesResponse(weakCallbackObj: WeakReference<ResultCallback>?, response: PlacesDetailsResponse) {
            val callback = weakCallbackObj?.get() ?: return
            if (response.isValid) {
                callback.onSuccess(response)
            } else {
                callback.onFailure(VolleyError("Unable to get Address from API"))
            }
        }

        @JvmStatic
        private fun onPlacesError(weakCallbackObj: WeakReference<ResultCallback>?, volleyError: VolleyError) {
            weakCallbackObj?.get()?.onFailure(volleyError)
        }

        @JvmStatic
        private fun onRechargeResponse(weakCallbackObj: WeakReference<ResultCallback>?, rechargeCodeVerificationResponse: RechargeCodeVerificationResponse?) {
            weakCallbackObj?.get()?.onSuccess(rechargeCodeVerificationResponse)
        }

        @JvmStatic
        private fun onRechargeError(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
        }

        @JvmStatic
        private fun onReferrerResponse(weakCallbackObj: WeakReference<ResultCallback>?, response: ReferrerInfoResponse?) {
            weakCallbackObj?.get()?.onSuccess(response)
        }

        @JvmStatic
        private fun onReferrerFailure(weakCallbackObj: WeakReference<ResultCallback>?, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
        }

        /**
         * Caches the profile under v3/user/getProfile only for a SUCCESS status, stamped with the
         * time and the request parameters. The network log is sent only while the session reports
         * isWatsonCallNotInitiated, and the flag is then set. Any non-null reply, SUCCESS or not,
         * goes to onSuccess; a null reply becomes a generic failure.
         */
        @JvmStatic
        private fun onProfileResponse(virtualEntryRequestParams: Map<String, Any?>, instance: NewDataManagerImpl, profileBuilder: WatsonLogger.NetworkLogBuilder, weakCallbackObj: WeakReference<ResultCallback>?, response: ProfileDetailsResponse?) {
            if (response != null && "SUCCESS".equals(response.status, ignoreCase = true)) {
                response.setOrigTimeStamp(System.currentTimeMillis())
                response.setOrigParams(virtualEntryRequestParams as Map<String, String>)
                instance.mCachingHandler.addToCache("v3/user/getProfile", response)
            }
            if (instance.mSessionInfo.isWatsonCallNotInitiated) {
                profileBuilder.build().send()
                instance.mSessionInfo.setWatsonCallInitiated(true)
            }
            val callback = weakCallbackObj?.get() ?: return
            if (response != null) {
                callback.onSuccess(response)
            } else {
                callback.onFailure(VolleyError("Failure"))
            }
        }

        /**
         * Unlike the success path, this sends the network log on each error, without the session
         * flag check.
         */
        @JvmStatic
        private fun onProfileError(weakCallbackObj: WeakReference<ResultCallback>?, profileBuilder: WatsonLogger.NetworkLogBuilder, error: VolleyError) {
            weakCallbackObj?.get()?.onFailure(error)
            WatsonUtils.fillErrorDetails(profileBuilder, error)
            profileBuilder.build().send()
        }

        /**
         * A null verification reply is reported as a failure with the message shown.
         */
        @JvmStatic
        private fun onVerificationResponse(weakCallbackObj: WeakReference<ResultCallback>?, response: UserVerificationResponse?) {
            val callback = weakCallbackObj?.get() ?: return
            if (response != null) {
                OLog.info("User call back for verification status - " + response.status)
                callback.onSuccess(response)
            } else {
                callback.onFailure(VolleyError("User login failed or Invalid auth token"))
            }
        }

        @JvmStatic
        private fun onVerificationError(weakCallbackObj: WeakReference<ResultCallback>?, volleyError: VolleyError) {
            OLog.info("User verification failed", volleyError)
            weakCallbackObj?.get()?.onFailure(volleyError)
        }

        /**
         * Cache-then-network for the profile, as in submitConfigRequest, but the request is queued
         * at IMMEDIATE priority with the network log builder attached.
         */
        @JvmStatic
        private fun submitProfileRequest(instance: NewDataManagerImpl, virtualEntryRequestParams: Map<String, Any?>, listener: Response.Listener<ProfileDetailsResponse>, errorListener: Response.ErrorListener, networkBuilder: WatsonLogger.NetworkLogBuilder, requestTag: String, weakCallbackObj: WeakReference<ResultCallback>?) {
            val data: OrigParamsTrackable? = instance.mCachingHandler.readFromCache("v3/user/getProfile", ProfileDetailsResponse::class.java, virtualEntryRequestParams)
            if (data != null && data.isValid(virtualEntryRequestParams as Map<String, String>)) {
                OLog.info("Found cache data for v3/user/getProfile")
                Handler(Looper.getMainLooper()).post {
                    val callback = weakCallbackObj?.get()
                    if (callback != null && instance.mActiveRequests.contains(requestTag)) {
                        // Changes the cached object itself before delivery, so every holder of the
                        // same instance sees isCached true and isDortaRixEnabled false.
                        if (data is ProfileDetailsResponse) {
                            data.isDortaRixEnabled = false
                            data.isCached = true
                        }
                        logIfDebug("log_tag", "NewDatamanagerImpl:  getProfileDetails()")
                        callback.onSuccess(data)
                    }
                }
            } else {
                OLog.info("Did not find cache data for v3/user/getProfile")
            }
            val request = OlaGsonRequest.getInstance(instance.mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/user/getProfile", Request.Priority.IMMEDIATE, virtualEntryRequestParams, listener, errorListener, ProfileDetailsResponse::class.java, networkBuilder)
            request.setRetryPolicy(TwoTimesRetryPolicy())
            instance.mActiveRequests.add(requestTag)
            request.setTag(requestTag)
            instance.addToRequestQueue(request)
        }
    }

    /**
     * Builds the profile query on the calling thread, then hands the cache lookup and the queuing
     * to ThreadPools. The location comes from the live tracker, falling back to the last saved
     * user location, and is left out if neither exists. Fingerprint identifiers are merged last,
     * so they overwrite any key with the same name.
     */
    override fun getProfileDetails(weakRequester: WeakReference<ResultCallback>?, requestTag: String) {
        OLog.info("getProfileDetails")
        val watsonLogBuilder = newNetworkLogBuilder()
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        virtualEntryRequestParams["user_id"] = mUserInfo.userId
        // Both accessibility flags are sent as the strings "true" or "false".
        virtualEntryRequestParams["user_accessibility"] = AccessibilityUtils.isAccessibilityEnabled(mContext).toString()
        virtualEntryRequestParams["is_voice_over_enabled"] = AccessibilityUtils.isTouchExplorationEnabled().toString()
        val profileLocation = getCurrentLocation()
        if (profileLocation != null) {
            virtualEntryRequestParams["lat"] = profileLocation.latitude.toString()
            virtualEntryRequestParams["lng"] = profileLocation.longitude.toString()
            // For a live fix at 12.97, 77.59 the map gets lat "12.97" and lng "77.59", and this
            // flag is true. With only a saved location, the same keys come from it and the flag is
            // false.
            mSessionInfo.isLocationUpdateInProfile = true
        } else {
            val lastSavedLoc = mUserInfo.userLocation
            if (lastSavedLoc != null) {
                virtualEntryRequestParams["lat"] = lastSavedLoc.latitude.toString()
                virtualEntryRequestParams["lng"] = lastSavedLoc.longitude.toString()
            }
            mSessionInfo.isLocationUpdateInProfile = false
        }
        val registrationId = mGcmManager.registrationId
        // TextUtils.isEmpty treats null and "" alike, so either one leaves registration_id out.
        if (!TextUtils.isEmpty(registrationId)) {
            virtualEntryRequestParams["registration_id"] = registrationId
        }
        val fingerPrintMap = FingerprintUtil.getDeviceIdentifiersForM()
        virtualEntryRequestParams.putAll(fingerPrintMap)
        // The listener captures this same map object, which becomes the cached entry's origParams.
        val successListener = Response.Listener<ProfileDetailsResponse> { t -> onProfileResponse(virtualEntryRequestParams, this@NewDataManagerImpl, watsonLogBuilder, weakRequester, t) }
        val errorListener = Response.ErrorListener { error -> onProfileError(weakRequester, watsonLogBuilder, error) }
        // Runs the cache lookup and the queuing on a ThreadPools thread instead of the caller's.
        ThreadPools.INSTANCE.post("getProfileDetails") {
            submitProfileRequest(this@NewDataManagerImpl, virtualEntryRequestParams, successListener, errorListener, watsonLogBuilder,
                    requestTag, weakRequester)
        }
    }

    override fun getPushAckRetryCount(): Int {
        return mSessionInfo.pushAckRetryCount
    }

    /**
     * Every service created here shares the pinned, authenticated client of mSslRetrofit.
     */
    override fun <T : Any?> createService(cls: Class<T>?): T {
        return mSslRetrofit.create(cls)
    }

    override fun getSessionInfo(): CustomerSession {
        return mSessionInfo
    }

    override fun getRetrofit(): Retrofit {
        return mSslRetrofit
    }

    /**
     * Adds the request with whatever retry policy it already has.
     */
    fun <T> addToSecondaryQueue(request: Request<T>) {
        secondaryQueue?.add(request)
    }

    /**
     * Marks config as updating before the request is sent; onConfigResponse clears the mark.
     * Parameters are user_id, the saved location if any, the SIM country upper-cased when
     * non-empty, and the device density as resolution. For example, SIM code "in" is sent as "IN".
     */
    override fun getConfigData(weakRequester: WeakReference<ResultCallback>?, requestTag: String) {
        OLog.info("Fetching app configuration from server")
        val url = "v3/config/new"
        mSessionInfo.setIsConfigUpdating(true)
        val virtualEntryRequestParams: HashMap<String, Any?> = HashMap()
        virtualEntryRequestParams["user_id"] = getUserInfo().userId
        val userLocation = getUserInfo().userLocation
        if (userLocation != null) {
            virtualEntryRequestParams["lat"] = userLocation.latitude.toString()
            virtualEntryRequestParams["lng"] = userLocation.longitude.toString()
        }
        val countryCode = SimUtils.getSimCountryCode()
        if (ObjectsUtils.isNotEmpty(countryCode)) {
            virtualEntryRequestParams["sim_country_iso"] = countryCode.uppercase(Locale.getDefault())
        }
        virtualEntryRequestParams["resolution"] = DeviceInfo.getDeviceDensity()
        val successListener = Response.Listener<ConfigurationResponse> { t -> onConfigResponse(virtualEntryRequestParams, this@NewDataManagerImpl, url, weakRequester, t) }
        val errorListener = Response.ErrorListener { error -> onConfigFailure(weakRequester, error) }
        ThreadPools.INSTANCE.post("getConfigData") {
            submitConfigRequest(this@NewDataManagerImpl, url, virtualEntryRequestParams, successListener, errorListener,
                    requestTag, weakRequester)
        }
    }

    fun addImageRequest(getImageRequest: DownloadImageRequest) {
        imageQueue?.add(getImageRequest)
    }

    /**
     * Sends no parameters; the empty map serves both as the query and as the cache entry's
     * origParams. It sets the same updating flag as getConfigData.
     */
    override fun getAssetConfigData(weakRequester: WeakReference<ResultCallback>?, requestTag: String) {
        OLog.info("Fetching asset configuration from server")
        val url = "v3/config/asset_config"
        mSessionInfo.setIsConfigUpdating(true)
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        val successListener = Response.Listener<AssetConfigResponse> { t -> onAssetResponse(virtualEntryRequestParams, this@NewDataManagerImpl, url, weakRequester, t) }
        val errorListener = Response.ErrorListener { error -> onAssetFailure(weakRequester, error) }
        ThreadPools.INSTANCE.post("getAssetConfigData") {
            submitAssetRequest(this@NewDataManagerImpl, url,
                    virtualEntryRequestParams, successListener, errorListener, requestTag, weakRequester)
        }
    }

    /**
     * Replaces the request's retry policy with NoRetryPolicy before adding it to the plain queue.
     */
    fun <T> addToPlainQueue(request: Request<T>) {
        request.setRetryPolicy(NoRetryPolicy())
        plainQueue?.add(request)
    }

    /**
     * user_id is added only when it is non-null. The request is sent at IMMEDIATE priority and has
     * no cache step.
     */
    override fun getAllFavourites(weakRequester: WeakReference<ResultCallback>?, requestTag: String?) {
        val favourite: MutableMap<String, Any?> = HashMap()
        val userId = mUserInfo.userId
        if (userId != null) {
            favourite["user_id"] = userId
        }
        val successListener = Response.Listener<FavouritesCompact> { webResponse -> onFavouritesResponse(weakRequester, webResponse) }
        val errorListener = Response.ErrorListener { error -> onFavouritesFailure(weakRequester, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/favourites/get_all_fav",
                Request.Priority.IMMEDIATE, favourite, successListener, errorListener, FavouritesCompact::class.java)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    /**
     * Forces NoRetryPolicy, like addToRequestQueue, but on the priority queue.
     */
    fun <T> addToPriorityQueue(request: Request<T>) {
        request.setRetryPolicy(NoRetryPolicy())
        priorityQueue?.add(request)
    }

    override fun getUserInfo(): UserProfile {
        return mUserInfo
    }

    /**
     * HEAD request to v3/config/new with the same parameters that getConfigData sends. It has no
     * tag, so cancelRequest cannot target it, while cancelAllRequests and clearAllRequests can.
     */
    override fun fetchConfigHeaders(weakRequester: WeakReference<ResultCallback>?) {
        OLog.info("Fetching app configuration from server")
        val mUrl = "v3/config/new"

        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()

        virtualEntryRequestParams["user_id"] = getUserInfo().userId

        val userLocation = getUserInfo().userLocation
        if (userLocation != null) {
            virtualEntryRequestParams["lat"] = userLocation.latitude.toString()
            virtualEntryRequestParams["lng"] = userLocation.longitude.toString()
        }

        val countryCode = SimUtils.getSimCountryCode()
        if (ObjectsUtils.isNotEmpty(countryCode))
            virtualEntryRequestParams["sim_country_iso"] = countryCode.uppercase(Locale.getDefault())
        virtualEntryRequestParams["resolution"] = DeviceInfo.getDeviceDensity()

        val successListener = Response.Listener<ConfigHeaderInfo> { response -> onHeadConfigResponse(weakRequester, response) }
        val errorListener = Response.ErrorListener { error -> onHeadConfigFailure(weakRequester, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.HEAD, BuildConfiguration.apiBaseUrl + mUrl,
                Request.Priority.NORMAL, virtualEntryRequestParams, successListener, errorListener, ConfigHeaderInfo::class.java)
        addToRequestQueue(request)
    }

    /**
     * HEAD request for the asset config with an empty parameter map; it is also untagged.
     */
    override fun fetchAssetConfigHeaders(weakRequester: WeakReference<ResultCallback>?) {
        OLog.info("Fetching asset configuration from server")
        val mUrl = "v3/config/asset_config"

        val virtualEntryRequestParams: HashMap<String, Any?> = HashMap()

        val successListener = Response.Listener<ConfigHeaderInfo> { response -> onHeadAssetResponse(weakRequester, response) }
        val errorListener = Response.ErrorListener { error -> onHeadAssetFailure(weakRequester, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.HEAD, BuildConfiguration.apiBaseUrl + mUrl,
                Request.Priority.NORMAL, virtualEntryRequestParams, successListener, errorListener, ConfigHeaderInfo::class.java)
        addToRequestQueue(request)
    }

    /**
     * Passes the current time to initDataManager.
     */
    override fun initialize() {
        initDataManager(System.currentTimeMillis())
    }

    /**
     * POST to v1/tokens/initialize with the device model, device id and install id, at NORMAL
     * priority. Both result paths go to handlers that unblock the auth manager.
     */
    override fun initAuth(requester: ResultCallback?, requestTag: String?) {
        OLog.info("initAuth asynchronously")

        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        virtualEntryRequestParams["device_model"] = DeviceInfo.device_model
        virtualEntryRequestParams["device_id"] = DeviceInfo.getDeviceId()
        virtualEntryRequestParams["install_id"] = mSessionInfo.installationId

        val watsonLogBuilder = newNetworkLogBuilder()
        val successListener = Response.Listener<AuthSessionTokens> { t -> onAuthResponse(requester, watsonLogBuilder, this@NewDataManagerImpl, t) }
        val errorListener = Response.ErrorListener { error -> onAuthError(requester, watsonLogBuilder, this@NewDataManagerImpl, error) }

        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.POST, BuildConfiguration.apiBaseUrl + "v1/tokens/initialize",
                Request.Priority.NORMAL, virtualEntryRequestParams, successListener, errorListener, AuthSessionTokens::class.java, watsonLogBuilder)
        request.setTag(requestTag)
        request.setRetryPolicy(DefaultRetryPolicy(1500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        addToRequestQueue(request)
    }

    /**
     * Like initAuth, plus user_id and IMMEDIATE priority. Any primary-queue request already
     * carrying requestTag is cancelled first, so repeated calls with one tag leave only the newest
     * request pending.
     */
    override fun initAuthMigration(requester: ResultCallback?, requestTag: String?) {
        OLog.info("initAuthMigration")

        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        virtualEntryRequestParams["user_id"] = mUserInfo.userId
        virtualEntryRequestParams["device_model"] = DeviceInfo.device_model
        virtualEntryRequestParams["device_id"] = DeviceInfo.getDeviceId()
        virtualEntryRequestParams["install_id"] = mSessionInfo.installationId

        val watsonLogBuilder = newNetworkLogBuilder()
        val successListener = Response.Listener<AuthSessionTokens> { t -> onAuthMigrationResponse(requester, watsonLogBuilder, this@NewDataManagerImpl, t) }
        val errorListener = Response.ErrorListener { error -> onAuthMigrationError(requester, watsonLogBuilder, this@NewDataManagerImpl, error) }

        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.POST, BuildConfiguration.apiBaseUrl + "v1/tokens/initialize",
                Request.Priority.IMMEDIATE, virtualEntryRequestParams, successListener, errorListener,
                AuthSessionTokens::class.java, watsonLogBuilder)
        request.setTag(requestTag)
        request.setRetryPolicy(DefaultRetryPolicy(1500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        primaryQueue?.cancelAll(requestTag)
        addToRequestQueue(request)
    }

    /**
     * Keeps only the first "license_no" value. A missing or non-numeric "rl_time" becomes 0. The
     * result replaces any earlier deep link info.
     */
    override fun parseDeepLink(data: Uri, appData: String?) {
        // getQueryParameters returns every value of a repeated key. For
        // license_no=A1&license_no=B2, the stored number is A1.
        val driverLicense = data.getQueryParameters("license_no")
        val driverLicenseNumber = if (driverLicense != null && driverLicense.size > 0)
            driverLicense[0]
        else
            null
        // getQueryParameter returns null for an absent key, so each builder field is null when its
        // key is missing. For rl_time, "12345" becomes 12345L. isDataRepresentNetworkUrl is true
        // only for http or https URIs, not for custom schemes.
        val info = DeepLinkInfo.Builder()
                .latitude(data.getQueryParameter("lat"))
                .longitude(data.getQueryParameter("lng"))
                .dropLatitude(data.getQueryParameter("drop_lat"))
                .dropLongitude(data.getQueryParameter("drop_lng"))
                .dropName(data.getQueryParameter("drop_name"))
                .dropAddress(data.getQueryParameter("drop_address"))
                .cabCategory(data.getQueryParameter("category"))
                .rideNow(data.getQueryParameter("rn"))
                .landingPage(data.getQueryParameter("landing_page"))
                .bottomNavId(data.getQueryParameter("bottom_nav_id"))
                .type(data.getQueryParameter("type"))
                .deeplinkParams(StringUtils.getDeepLinkParams(data))
                .deepLinkId(data.getQueryParameter("deeplink_id"))
                .utmSource(data.getQueryParameter("utm_source"))
                .address(data.getQueryParameter("address"))
                .deepLinked(true)
                .confPanelPending(data.getQueryParameter("cp"))
                .brand(data.getQueryParameter("brand"))
                .bookingId(data.getQueryParameter("booking_id"))
                .bookingRefereceNo(data.getQueryParameter("booking_ref_no"))
                .ssAction(data.getQueryParameter("ss_act"))
                .showIntroScreenForCategory(data.getQueryParameter("show_category_intro"))
                .couponCode(data.getQueryParameter("coupon"))
                .secondaryPage(data.getQueryParameter("secondary_page"))
                .secondaryPath(data.getQueryParameter("secondary_path"))
                .httpMethod(data.getQueryParameter("method"))
                .bkAction(data.getQueryParameter("bk_act"))
                .affiliateUid(data.getQueryParameter("affiliate_uid"))
                .rideLaterTime(data.getQueryParameter("rl_time")?.toLongOrNull() ?: 0L)
                .instrumentType(data.getQueryParameter("instrument_type"))
                .currencyCode(data.getQueryParameter("currency_code"))
                .service(data.getQueryParameter("service"))
                .serviceTenant(data.getQueryParameter("tenant"))
                .navAction(data.getQueryParameter("nav_action"))
                .packageId(data.getQueryParameter("package_id"))
                .requestId(data.getQueryParameter("req_id"))
                .guardianType(data.getQueryParameter("guardian_type"))
                .data(data)
                .isDataRepresentNetworkUrl(URLUtil.isNetworkUrl(data.toString()))
                .appData(appData)
                .driverLicenceNo(driverLicenseNumber)
                .build(RearchUtils.isRearchEnabled(mContext))
        deepLinkInfo = info

        // The utm source is taken from the built info, while the landing page is read again from
        // the raw URI.
        AppActionsTracker.setDeeplinkInfo(info?.utmSource, data.getQueryParameter("landing_page"))
    }

    /**
     * GET to v3/booking/invoice/send with the booking id, email and user id; the reply is parsed
     * as CouponCodeApplyResponse.
     */
    override fun codeApplyRequest(weakRequester: WeakReference<ResultCallback>?, bookingId: String?, email: String?, requestTag: String?) {
        OLog.info("codeApplyRequest")
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        virtualEntryRequestParams["booking_id"] = bookingId
        virtualEntryRequestParams["email"] = email
        virtualEntryRequestParams["user_id"] = mUserInfo.userId

        val successListener = Response.Listener<CouponCodeApplyResponse> { couponCodeApplyResponse -> onCouponResponse(weakRequester, couponCodeApplyResponse) }
        val errorListener = Response.ErrorListener { error -> onCouponFailure(weakRequester, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/booking/invoice/send",
                Request.Priority.IMMEDIATE, virtualEntryRequestParams, successListener, errorListener, CouponCodeApplyResponse::class.java)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    /**
     * install_id is sent only when non-empty, and isupdate as "true" or "false". Fingerprint
     * identifiers are merged last. The request is sent at LOW priority; ignoreError drops network
     * errors, so the caller hears only about replies.
     */
    override fun notifyServerOfInstall(isUpdate: Boolean, weakRequester: WeakReference<ResultCallback>?, requestTag: String?) {
        OLog.info("notifyServerOfInstall")
        val installationId = mSessionInfo.installationId
        val osType = DeviceInfo.getOsType()
        val osVersion = DeviceInfo.getOsVersion()
        val phoneModel = DeviceInfo.getPhoneModel()
        val userLoginEmail = mUserInfo.userLoginEmail
        val notifyServerOfInstallParams: MutableMap<String, Any?> = HashMap()
        if (!TextUtils.isEmpty(installationId)) {
            notifyServerOfInstallParams["install_id"] = installationId
        }
        notifyServerOfInstallParams["sim_iso_country"] = SimUtils.getSimCountryCode().uppercase(Locale.getDefault())
        notifyServerOfInstallParams["version"] = "7.3.4"
        notifyServerOfInstallParams["os_type"] = osType
        notifyServerOfInstallParams["os_version"] = osVersion
        notifyServerOfInstallParams["phone_model"] = phoneModel
        notifyServerOfInstallParams["isupdate"] = isUpdate.toString()
        notifyServerOfInstallParams["email"] = userLoginEmail
        val fpMap = FingerprintUtil.getDeviceIdentifiersForM()
        notifyServerOfInstallParams.putAll(fpMap)
        val successListener = Response.Listener<AnalyticsInstallResponse> { analyticsInstallResponse -> onAnalyticsInstallResponse(weakRequester, analyticsInstallResponse) }
        val errorListener = Response.ErrorListener { ignoreError(it) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/analytics/install",
                Request.Priority.LOW, notifyServerOfInstallParams, successListener, errorListener, AnalyticsInstallResponse::class.java)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    /**
     * prepare() is called before request is read; the result then goes to the primary queue with
     * NoRetryPolicy.
     */
    override fun submitRequest(request: BaseNetwork) {
        request.prepare()
        this.addToRequestQueue(request.request)
    }

    /**
     * Uses getDeviceIdentifiers rather than the ForM variant used by the other calls. device_id
     * and registration_id are sent only when non-empty. The request goes to the priority queue at
     * IMMEDIATE priority.
     */
    override fun performSignOut(weakRequester: WeakReference<ResultCallback>?, requestTag: String?) {
        OLog.info("performSignOut")
        val signOutCancelBuilder = newNetworkLogBuilder()
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()

        val deviceId = DeviceInfo.getDeviceId()
        if (!TextUtils.isEmpty(deviceId)) {
            virtualEntryRequestParams["device_id"] = deviceId
        }
        val registrationId = mGcmManager.registrationId
        if (!TextUtils.isEmpty(registrationId)) {
            virtualEntryRequestParams["registration_id"] = registrationId
        }
        virtualEntryRequestParams["user_id"] = mUserInfo.userId
        val fingerPrintMap = FingerprintUtil.getDeviceIdentifiers()
        virtualEntryRequestParams.putAll(fingerPrintMap)

        val successListener = Response.Listener<SignOutResponse> { webResponse -> onSignOutResponse(weakRequester, signOutCancelBuilder, webResponse) }
        val errorListener = Response.ErrorListener { error -> onSignOutFailure(weakRequester, signOutCancelBuilder, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/user/signout",
                Request.Priority.IMMEDIATE, virtualEntryRequestParams, successListener, errorListener, SignOutResponse::class.java, signOutCancelBuilder)
        request.setTag(requestTag)
        addToPriorityQueue(request)
    }

    /**
     * listener.onComplete() is called before the request is built, not when the refresh finishes.
     * The body is JSON carrying the refresh token, install id and source; org.json removes a key
     * whose value is null. Any primary-queue request tagged requestTag is cancelled before this
     * one is added.
     */
    override fun refreshAuthToken(source: String?, requester: ResultCallback?, requestTag: String?, listener: DataManager.Listener?) {
        OLog.debug("refreshAuthToken Synchronously")
        listener?.onComplete()
        val jsonRequest = JSONObject()
        try {
            jsonRequest.put("auth_refresh_token", mOlaApp.authManager.store.refreshToken)
            jsonRequest.put("install_id", mSessionInfo.installationId)
            jsonRequest.put("source", source)
            val watsonCallHandler = newNetworkLogBuilder()
            // Records the session id that was current before the refresh, so the log carries it
            // even if the call fails.
            watsonCallHandler.setAccessToken(mOlaApp.authManager.store.sessionId)
            val successListener = Response.Listener<JSONObject> { response -> onRefreshResponse(requester, watsonCallHandler, this@NewDataManagerImpl, response) }
            val errorListener = Response.ErrorListener { error -> onRefreshFailure(requester, watsonCallHandler, this@NewDataManagerImpl, error) }
            logAuth { "refresh:$source" }
            val request = OlaJsonObjectRequest(mOlaApp, Request.Method.POST,
                    BuildConfiguration.apiBaseUrl + "v1/tokens/refresh", jsonRequest, Request.Priority.IMMEDIATE, successListener, errorListener, watsonCallHandler)
            primaryQueue?.cancelAll(requestTag)
            addToRequestQueue(request)
        } catch (e: JSONException) {
            OLog.error("Failed to form refresh auth JSON", e)
        }
    }

    /**
     * Both passwords pass through EncryptionScheme.encryptWithProdKey before being put in the
     * form, along with the ssid, the hashMacAddress value and the root flag. lat and lng are sent
     * only with a live fix; there is no fallback to the saved location as in getProfileDetails.
     */
    override fun requestPasswordChange(weakRequester: WeakReference<ResultCallback>?, oldPassword: String?, newPassword: String?, requestTag: String?) {
        OLog.info("requestPasswordChange")
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        virtualEntryRequestParams["user_id"] = mUserInfo.userId
        virtualEntryRequestParams["current_password"] = EncryptionScheme.encryptWithProdKey(oldPassword)
        virtualEntryRequestParams["new_password"] = EncryptionScheme.encryptWithProdKey(newPassword)
        virtualEntryRequestParams["ssid"] = mDeviceInfo.ssid
        virtualEntryRequestParams["mac"] = mDeviceInfo.hashMacAddress
        virtualEntryRequestParams["rooted"] = mDeviceInfo.isRooted.toString()
        val location = getCurrentLocation()
        if (location != null) {
            virtualEntryRequestParams["lat"] = location.latitude.toString()
            virtualEntryRequestParams["lng"] = location.longitude.toString()
        }
        val successListener = Response.Listener<ChangePasswordResponse> { webResponse -> onChangePasswordResponse(weakRequester, webResponse) }
        val errorListener = Response.ErrorListener { error -> onChangePasswordError(weakRequester, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.POST, BuildConfiguration.apiBaseUrl + "v4/user/change_password",
                Request.Priority.IMMEDIATE, virtualEntryRequestParams, successListener, errorListener, ChangePasswordResponse::class.java)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    /**
     * verification_id is sent only when non-empty. email prefers the address typed during the
     * current sign-up attempt and falls back to the login email. The captcha token, and whether
     * the captcha SDK initialized, are added only when captchaDetails is given.
     */
    override fun requestUserCallBack(weakRequester: WeakReference<ResultCallback>?, type: String?, verificationId: String?, name: String?, dialingCode: String?, number: String?, captchaDetails: ReCaptchaManager.CaptchaDetails?, requestTag: String?) {
        OLog.info("requestUserCallBack for verification")
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        virtualEntryRequestParams["type"] = type
        virtualEntryRequestParams["source"] = "app"
        if (!TextUtils.isEmpty(verificationId)) {
            virtualEntryRequestParams["verification_id"] = verificationId
        }
        virtualEntryRequestParams["name"] = name
        virtualEntryRequestParams["dialing_code"] = dialingCode
        virtualEntryRequestParams["mobile"] = number

        if (getSessionInfo().signUpAttemptDetails != null && !TextUtils.isEmpty(getSessionInfo().signUpAttemptDetails.mEnteredEmailId)) {
            virtualEntryRequestParams["email"] = getSessionInfo().signUpAttemptDetails.mEnteredEmailId
        } else {
            virtualEntryRequestParams["email"] = getUserInfo().userLoginEmail
        }
        if (captchaDetails != null) {
            virtualEntryRequestParams["captcha_token"] = captchaDetails.token
            virtualEntryRequestParams["captcha_sdk_initialized"] = captchaDetails.captchaInitialized.toString()
        }
        val successListener = Response.Listener<UserCallBackResponse> { callBackResponse -> onUserCallBackResponse(weakRequester, callBackResponse) }
        val errorListener = Response.ErrorListener { error -> onUserCallBackError(weakRequester, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/user/call_user",
                Request.Priority.IMMEDIATE, virtualEntryRequestParams, successListener, errorListener, UserCallBackResponse::class.java)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    /**
     * The view size is sent in pixels as strings; for example, 1080 and 600 become "1080" and
     * "600".
     */
    override fun getRideDetails(weakRequester: WeakReference<ResultCallback>?, bookingId: String?, carCategory: String?, requestTag: String?, viewWidthPx: Int, viewHeightPx: Int) {
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        virtualEntryRequestParams["booking_id"] = bookingId
        virtualEntryRequestParams["car_category"] = carCategory
        virtualEntryRequestParams["resolution_width"] = viewWidthPx.toString()
        virtualEntryRequestParams["resolution_height"] = viewHeightPx.toString()
        virtualEntryRequestParams["user_id"] = mUserInfo.userId
        val successListener = Response.Listener<RideDetailsResponseNew> { rideDetailsResponseNew -> onRideDetailsResponse(weakRequester, rideDetailsResponseNew) }
        val errorListener = Response.ErrorListener { error -> onRideDetailsError(weakRequester, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/rides/info",
                Request.Priority.IMMEDIATE, virtualEntryRequestParams, successListener, errorListener, RideDetailsResponseNew::class.java)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    /**
     * URLs in OlaClient's handledUrls set are sent by OlaClient itself. Any other URL goes through
     * submitIfLoggedIn and the secondary queue.
     */
    override fun sendProviderRequest(method: String?, url: String?, jsonObject: ByteArray, requestId: String?, isCompressed: Boolean, providerCallbackObject: WeakReference<NetworkCallback>?) {
        if (OlaClient.getInstance(getContext()).handledUrls.contains(url)) {
            OlaClient.getInstance(getContext()).sendRequest(url, method, jsonObject, isCompressed, requestId, providerCallbackObject)
        } else {
            submitIfLoggedIn(method, url, jsonObject, requestId, isCompressed, providerCallbackObject)
        }
    }

    /**
     * Every request routed here gets NoRetryPolicy just before joining the primary queue,
     * replacing any policy the caller set earlier.
     */
    override fun <T> addToRequestQueue(request: Request<T>) {
        request.setRetryPolicy(NoRetryPolicy())
        primaryQueue?.add(request)
    }

    /**
     * PUT to v3/user/update_adv_id with install_id when non-empty, the android id, the advertising
     * id and the OS type, at LOW priority. The outcome is written to shared preferences by
     * onAdvIdResponse, and only errors reach the caller.
     */
    override fun sendGAIDtoServer(weakRequester: WeakReference<ResultCallback>?, requestTag: String?, gaid: String) {
        OLog.info("sendGAIDtoServer")

        val osType = DeviceInfo.getOsType()

        val installationId = mSessionInfo.installationId
        val parameters: MutableMap<String, Any?> = HashMap()
        if (ObjectsUtils.isNotEmpty(installationId)) {
            parameters["install_id"] = installationId
        }
        parameters["android_id"] = DeviceInfo.getAndroidId()
        parameters["adv_id"] = gaid
        parameters["os_type"] = osType
        val fpMap = FingerprintUtil.getDeviceIdentifiersForM()
        parameters.putAll(fpMap)
        val successListener = Response.Listener<BasicResponse> { response -> onAdvIdResponse(this@NewDataManagerImpl, gaid, response) }
        val errorListener = Response.ErrorListener { error -> onAdvIdError(weakRequester, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.PUT, BuildConfiguration.apiBaseUrl + "v3/user/update_adv_id",
                Request.Priority.LOW, parameters, successListener, errorListener, BasicResponse::class.java)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    override fun preload() {
    }

    /**
     * data must be non-null UTF-8 JSON text. A null throws NullPointerException, which the
     * JSONException catch does not handle. method is lower-cased, so POST, Post and post all map
     * to POST, put maps to PUT, and anything else becomes GET. Invalid JSON is reported to the
     * callback with the JSONException itself.
     */
    override fun sendJsonRequest(providerCallbackObject: WeakReference<NetworkCallback>?, method: String, url: String?, data: ByteArray?, requestId: String?) {
        val successListener = Response.Listener<JSONObject> { response -> onRawSuccess(providerCallbackObject, requestId, url, response) }
        val errorListener = Response.ErrorListener { error -> onRawFailure(providerCallbackObject, requestId, url, error) }
        try {
            val charset = Charset.forName("UTF-8")
            val jsonData = String(data!!, charset)
            val requestJson = JSONObject(jsonData)
            // Get a jsonObjectRequest
            val request: Request<JSONObject> = OlaJsonObjectRequest(
                    mOlaApp,
                    when (method.lowercase()) {
                        "post" -> Request.Method.POST
                        "put" -> Request.Method.PUT
                        else -> Request.Method.GET
                    },
                    url,
                    requestJson,
                    Request.Priority.IMMEDIATE,
                    successListener,
                    errorListener
            )
            // Tagging with requestId lets cancelRequest(requestId) cancel this request.
            request.setTag(requestId)
            addToRequestQueue(request)
        } catch (e: JSONException) {
            e.printStackTrace()
            providerCallbackObject?.get()?.onFailure(e, requestId ?: "", url ?: "")
        }
    }

    /**
     * A categoryID containing "delivery" switches to the delivery cancel path, and a null or empty
     * id keeps the kp path. For example, "bike_delivery" goes to v3/booking/delivery/cancel and
     * "mini" goes to v3/booking/kp/cancel. The booking id is set on the network log.
     */
    override fun cancelKpRide(weakRequester: WeakReference<ResultCallback>?, bookingId: String?, reason: String?, categoryID: String?, requestTag: String?) {
        OLog.info("CancelKPRideRequest")

        var url = "v3/booking/kp/cancel"

        if (ObjectsUtils.isNotEmpty(categoryID)) {
            url = if (categoryID!!.contains("delivery")) "v3/booking/delivery/cancel" else "v3/booking/kp/cancel"
        }

        val cancelRequestUsingKpBuilder = newNetworkLogBuilder().setBookingId(bookingId)
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        virtualEntryRequestParams["booking_id"] = bookingId
        virtualEntryRequestParams["reason"] = reason
        virtualEntryRequestParams["user_id"] = mUserInfo.userId

        val successListener = Response.Listener<RideCancelResponse> { ridecancel -> onRideCancelResponse(weakRequester, cancelRequestUsingKpBuilder, ridecancel) }
        val errorListener = Response.ErrorListener { error -> onRideCancelFailure(weakRequester, cancelRequestUsingKpBuilder, error) }

        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.PUT, BuildConfiguration.apiBaseUrl + url,
                Request.Priority.IMMEDIATE, virtualEntryRequestParams, successListener, errorListener,
                RideCancelResponse::class.java, cancelRequestUsingKpBuilder)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    override fun setPushAckRetryCount(retryCount: Int) {
        mSessionInfo.setPushAckRetryCount(retryCount)
    }

    /**
     * A null tag does nothing. Removing the tag from mActiveRequests stops a cached config, asset
     * or profile result still waiting on the main looper. The Retrofit queue and all five Volley
     * queues then cancel requests carrying the tag, and any queue never used before is created and
     * started by being touched here.
     */
    override fun cancelRequest(requestTag: String?) {
        if (requestTag != null) {
            mRetrofitQueue?.cancelByTag(requestTag)
            mActiveRequests.remove(requestTag)

            primaryQueue?.cancelAll(requestTag)

            secondaryQueue?.cancelAll(requestTag)

            imageQueue?.cancelAll(requestTag)

            plainQueue?.cancelAll(requestTag)

            priorityQueue?.cancelAll(requestTag)
        }
    }

    /**
     * Stops the five queues and unregisters the receiver that initDataManager registered. Because
     * each queue is lazy, a queue never used before is created and started just so it can be
     * stopped.
     */
    override fun shutdown() {
        primaryQueue?.stop()

        imageQueue?.stop()

        plainQueue?.stop()

        priorityQueue?.stop()

        secondaryQueue?.stop()

        mContext.unregisterReceiver(mConnectivityReceiver)
    }

    /**
     * Each filter accepts every request, so the primary, image, secondary and plain queues are
     * emptied along with all Retrofit calls. The priority queue and mActiveRequests are left as
     * they are.
     */
    override fun cancelAllRequests() {
        mRetrofitQueue?.cancelAll()

        primaryQueue?.cancelAll(object : RequestQueue.RequestFilter {
            override fun apply(request: Request<*>): Boolean {
                return true
            }
        })

        imageQueue?.cancelAll(object : RequestQueue.RequestFilter {
            override fun apply(request: Request<*>): Boolean {
                return true
            }
        })

        secondaryQueue?.cancelAll(object : RequestQueue.RequestFilter {
            override fun apply(request: Request<*>): Boolean {
                return true
            }
        })

        plainQueue?.cancelAll(object : RequestQueue.RequestFilter {
            override fun apply(request: Request<*>): Boolean {
                return true
            }
        })
    }

    /**
     * GET to v3/user/updateProfile with source "app" and verify "true", at IMMEDIATE priority,
     * with its own network log.
     */
    override fun updateProfileDetails(weakRequester: WeakReference<ResultCallback>?, name: String?, dialingCode: String?, phoneNumber: String?, requestTag: String?) {
        OLog.info("updateProfileDetails")
        val updateProfileBuilder = newNetworkLogBuilder()
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        virtualEntryRequestParams["user_id"] = mUserInfo.userId
        virtualEntryRequestParams["name"] = name
        virtualEntryRequestParams["dialing_code"] = dialingCode
        virtualEntryRequestParams["mobile"] = phoneNumber
        virtualEntryRequestParams["source"] = "app"
        virtualEntryRequestParams["verify"] = "true"
        val successListener = Response.Listener<UpdateProfileDetailsResponse> { updateProfileDetailsResponse -> onUpdateProfileResponse(weakRequester, updateProfileBuilder, updateProfileDetailsResponse) }
        val errorListener = Response.ErrorListener { error -> onUpdateProfileError(weakRequester, updateProfileBuilder, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/user/updateProfile",
                Request.Priority.IMMEDIATE, virtualEntryRequestParams, successListener, errorListener,
                UpdateProfileDetailsResponse::class.java, updateProfileBuilder)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    /**
     * Clears the same queues as cancelAllRequests, but the Retrofit calls are cancelled through
     * cancelAllWithCode(1), and pending primary-queue requests are given a chance to report an
     * error first.
     */
    override fun clearAllRequests() {
        mRetrofitQueue?.cancelAllWithCode(1)

        primaryQueue?.cancelAll(object : RequestQueue.RequestFilter {
            override fun apply(request: Request<*>): Boolean {
                // Pending compressible requests get an error before they are dropped
                if (!request.hasHadResponseDelivered() && !request.isCanceled && request is Compressible) {
                    // Volley does not deliver to a cancelled request, so the error has to be sent
                    // here, before cancelAll marks the request. deliverError calls the error
                    // listener directly on the thread that runs clearAllRequests.
                    request.deliverError(VolleyError("Request cleared."))
                }
                return true
            }
        })

        imageQueue?.cancelAll(object : RequestQueue.RequestFilter {
            override fun apply(request: Request<*>): Boolean {
                return true
            }
        })

        secondaryQueue?.cancelAll(object : RequestQueue.RequestFilter {
            override fun apply(request: Request<*>): Boolean {
                return true
            }
        })

        plainQueue?.cancelAll(object : RequestQueue.RequestFilter {
            override fun apply(request: Request<*>): Boolean {
                return true
            }
        })
    }

    /**
     * GET to v3/account/recharge with the user id and the recharge code.
     */
    override fun verifyRechargeCode(weakRequester: WeakReference<ResultCallback>?, rechargeCode: String?, requestTag: String?) {
        OLog.info("verifyRechargeCode")
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        virtualEntryRequestParams["user_id"] = mUserInfo.userId
        virtualEntryRequestParams["recharge_code"] = rechargeCode
        val successListener = Response.Listener<RechargeCodeVerificationResponse> { rechargeCodeVerificationResponse -> onRechargeResponse(weakRequester, rechargeCodeVerificationResponse) }
        val errorListener = Response.ErrorListener { error -> onRechargeError(weakRequester, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/account/recharge",
                Request.Priority.IMMEDIATE, virtualEntryRequestParams, successListener, errorListener, RechargeCodeVerificationResponse::class.java)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    /**
     * In order: removes shortcuts, clears the user profile, purges the response cache, shuts down
     * the shared ThreadPools, and clears the primary queue's disk cache.
     */
    @SuppressLint("ERADICATE_FIELD_NOT_NULLABLE")
    override fun clearUserData() {
        AppShortcutCompat.removeAllShortcuts()
        mUserInfo.clearUserInstance()
        mCachingHandler.purgeAll()
        ThreadPools.INSTANCE.shutdown()
        primaryQueue?.cache?.clear()
    }

    /**
     * A track_id stored in preferences is sent once and then removed. For type signup, the details
     * come from the session's sign-up attempt when present, plus the saved location. For update,
     * the arguments are used, with separators stripped from the phone, so "98 76-54" becomes
     * "987654". Other types send neither set.
     */
    override fun verifyUser(weakRequester: WeakReference<ResultCallback>?, type: String?, verificationId: String?, enteredCode: String?, name: String?, dialingCode: String?, phone: String?, verifyType: String?, requestTag: String?) {
        OLog.info("verifyUser")
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        if (!TextUtils.isEmpty(verificationId)) {
            virtualEntryRequestParams["verification_id"] = verificationId
        }
        virtualEntryRequestParams["type"] = type
        virtualEntryRequestParams["source"] = "app"
        virtualEntryRequestParams["code"] = enteredCode
        virtualEntryRequestParams["device_model"] = DeviceInfo.device_model
        val sharedPrefManager = PreferenceManager.getDefaultSharedPreferences(mContext)
        if (ObjectsUtils.isNotEmpty(sharedPrefManager.getString("track_id", ""))) {
            virtualEntryRequestParams["track_id"] = sharedPrefManager.getString("track_id", "")
            sharedPrefManager.edit().remove("track_id").apply()
        }
        if (type == "signup") {
            if (getSessionInfo().signUpAttemptDetails != null) {
                if (!TextUtils.isEmpty(getSessionInfo().signUpAttemptDetails.mEnteredEmailId)) {
                    virtualEntryRequestParams["email"] = getSessionInfo().signUpAttemptDetails.mEnteredEmailId
                }
                virtualEntryRequestParams["name"] = getSessionInfo().signUpAttemptDetails.mName
                virtualEntryRequestParams["mobile"] = getSessionInfo().signUpAttemptDetails.mPhoneNumber
                virtualEntryRequestParams["password"] = getSessionInfo().signUpAttemptDetails.mPassword
                virtualEntryRequestParams["referral_code"] = getSessionInfo().signUpAttemptDetails.mReferrerCode
            }
            val userLocation = mUserInfo.userLocation
            if (userLocation != null) {
                virtualEntryRequestParams["lat"] = userLocation.latitude.toString()
                virtualEntryRequestParams["lng"] = userLocation.longitude.toString()
            }
        } else if (type == "update") {
            virtualEntryRequestParams["user_id"] = mUserInfo.userId
            virtualEntryRequestParams["name"] = name
            virtualEntryRequestParams["dialing_code"] = dialingCode
            virtualEntryRequestParams["mobile"] = PhoneNumberUtils.stripSeparators(phone)
        }
        virtualEntryRequestParams["rooted"] = mDeviceInfo.isRooted.toString()
        virtualEntryRequestParams["rooted1"] = mDeviceInfo.rootBeerCheck
        val fpMap = FingerprintUtil.getDeviceIdentifiersForM()
        virtualEntryRequestParams.putAll(fpMap)
        val successListener = Response.Listener<UserVerificationResponse> { userVerificationResponse -> onVerificationResponse(weakRequester, userVerificationResponse) }
        val errorListener = Response.ErrorListener { error -> onVerificationError(weakRequester, error) }
        // verifyType is appended to the path as given; in Kotlin, a null becomes the text "null"
        // in the URL.
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.POST, BuildConfiguration.apiBaseUrl + "v4/user/verify_otp/" + verifyType,
                Request.Priority.IMMEDIATE, virtualEntryRequestParams, successListener, errorListener, UserVerificationResponse::class.java)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    /**
     * Returns a fresh builder on each call, so each request carries its own log.
     */
    override fun newNetworkLogBuilder(): WatsonLogger.NetworkLogBuilder {
        return WatsonLogger.NetworkLogBuilder.create(mContext)
    }

    /**
     * POST at the priority the caller chooses. The request has no tag, so cancelRequest cannot
     * target it.
     */
    override fun fetchReferrerInfo(weakRequester: WeakReference<ResultCallback>?, token: String?, trackId: String?, priority: Request.Priority?) {
        OLog.info("fetchReferrerInfo")
        val referrerFetchParams: MutableMap<String, Any?> = HashMap()
        referrerFetchParams["token"] = token
        referrerFetchParams["track_id"] = trackId
        val successListener = Response.Listener<ReferrerInfoResponse> { response -> onReferrerResponse(weakRequester, response) }
        val errorListener = Response.ErrorListener { error -> onReferrerFailure(weakRequester, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.POST, BuildConfiguration.apiBaseUrl + "v3/social/record_referral_install",
                priority, referrerFetchParams, successListener, errorListener, ReferrerInfoResponse::class.java)
        addToRequestQueue(request)
    }

    /**
     * Blocks the calling thread for up to 30 seconds. Volley posts results to the main looper for
     * queues built like these, so a call from the main thread cannot receive the reply and returns
     * null after the timeout. Interruption, request failure and timeout are each logged and return
     * null.
     */
    override fun fetchJsonSync(url: String?): JSONObject? {
        val future = RequestFuture.newFuture<JSONObject>()
        // Sent through the plain queue, so it has no pinning and no retries.
        addToPlainQueue(JsonObjectRequest(Request.Method.GET, url, JSONObject(), future, future))
        try {
            return future.get(30L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            OLog.logException(e, "error in fetch address")
        } catch (e: ExecutionException) {
            OLog.logException(e, "error in fetch address")
        } catch (e: TimeoutException) {
            OLog.logException(e, "error in fetch address")
        }
        return null
    }

    override fun getCachingHandler(): CacheManager {
        return mCachingHandler
    }

    /**
     * Throws UninitializedPropertyAccessException if initialize() has not run yet.
     */
    override fun getConnectivity(): LiveData<Event<Boolean>> {
        return mConnectivity
    }

    override fun getContext(): Context {
        return mContext
    }

    /**
     * Returns the tracker's latest LiveData value, or null before any fix.
     */
    override fun getCurrentLocation(): Location? {
        return LocationTracker.INSTANCE.currentLocation().value as Location?
    }

    /**
     * Never returns null. With no parsed deep link, an empty info is built once and reused until
     * parseDeepLink replaces it.
     */
    override fun getDeepLinkInfo(): DeepLinkInfo {
        if (deepLinkInfo == null) {
            deepLinkInfo = DeepLinkInfo.Builder().build(RearchUtils.isRearchEnabled(mContext))
        }
        return deepLinkInfo!!
    }

    override fun getDeviceInfo(): DeviceInfo {
        return mDeviceInfo
    }

    override fun getGcmManager(): GcmRegistrationManager {
        return mGcmManager
    }

    /**
     * The weak reference is resolved once, here, and the listeners then hold the requester
     * strongly until the image arrives or fails. RGB_565 takes 2 bytes per pixel against 4 for
     * ARGB_8888, so a 1000 by 500 image needs about 1,000,000 bytes instead of 2,000,000.
     */
    override fun getInAppImage(weakRequester: WeakReference<NetworkResultCallback>, height: Int, width: Int, url: String?, id: String?) {
        val requester = weakRequester.get()
        val successListener = Response.Listener<Bitmap> { bitmap -> onInAppImageSuccess(requester, id, bitmap) }
        val errorListener = Response.ErrorListener { error -> onInAppImageFailure(requester, error) }
        // This method takes height before width, but DownloadImageRequest receives width first.
        val request = DownloadImageRequest(url, successListener,
                width, height, null, Bitmap.Config.RGB_565, errorListener)
        OLog.debug("getInAppImage: requesting image")
        addImageRequest(request)
    }

    /**
     * Calls the Google Geocoding API directly through the plain queue, with an empty parameter
     * map. URLEncoder.encode without a charset uses the platform default, which is UTF-8 on
     * Android, and turns spaces into +, so "MG Road" becomes "MG+Road". The components filter
     * limits results to country IN.
     */
    override fun searchAddress(weakRequester: WeakReference<ResultCallback>?, address: String?, requestTag: String?) {
        val googleSearchParams: HashMap<String, String> = HashMap()
        val successListener = Response.Listener<GoogleSearchResponse> { response -> onGoogleSearchResponse(weakRequester, response) }
        val errorListener = Response.ErrorListener { error -> onGoogleSearchFailure(weakRequester, error) }
        val encodedAddress = URLEncoder.encode(address)
        val url = String.format(
                "https://maps.googleapis.com/maps/api/geocode/json?address=%s&components=country:IN",
                encodedAddress)
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.GET, url,
                Request.Priority.IMMEDIATE, googleSearchParams, successListener, errorListener, GoogleSearchResponse::class.java)
        request.setTag(requestTag)
        addToPlainQueue(request)
    }

    override fun getPaymentDataManager(): PaymentFetcher {
        return mPaymentDataManager
    }

    /**
     * GET to v3/location/places with the place id. onPlacesResponse turns a reply whose isValid is
     * false into a failure.
     */
    override fun getPlaceDetails(weakRequester: WeakReference<ResultCallback>?, placeId: String?, requestTag: String?) {
        val virtualEntryRequestParams: MutableMap<String, Any?> = HashMap()
        virtualEntryRequestParams["place_id"] = placeId
        val successListener = Response.Listener<PlacesDetailsResponse> { response -> onPlacesResponse(weakRequester, response) }
        val errorListener = Response.ErrorListener { error -> onPlacesError(weakRequester, error) }
        val request = OlaGsonRequest.getInstance(mOlaApp, Request.Method.GET, BuildConfiguration.apiBaseUrl + "v3/location/places",
                Request.Priority.IMMEDIATE, virtualEntryRequestParams, successListener, errorListener, PlacesDetailsResponse::class.java)
        request.setTag(requestTag)
        addToRequestQueue(request)
    }

    /**
     * Starts from mOkHttpClient.newBuilder and applies AppVariant.configureClient. timeOut is in
     * milliseconds: 30000 sets the connect, read and write timeouts to 30 s each, while -1 leaves
     * OkHttp's defaults. sslPinning adds the pinner from SSLUtil.
     */
    private fun buildPlainClient(sslPinning: Boolean, timeOut: Int): OkHttpClient {
        val okHttpClientBuilder: OkHttpClient.Builder = mOkHttpClient.newBuilder()
        AppVariant.configureClient(okHttpClientBuilder)

        if (LoggingInterceptor.isHttpEventLogsEnabled()) {
            // Added as a network interceptor, so it runs on each network hop, including redirects,
            // rather than once per call.
            okHttpClientBuilder.addNetworkInterceptor(LoggingInterceptor())
        }

        if (timeOut != -1) {
            okHttpClientBuilder.connectTimeout(timeOut.toLong(), TimeUnit.MILLISECONDS)
            okHttpClientBuilder.readTimeout(timeOut.toLong(), TimeUnit.MILLISECONDS)
            okHttpClientBuilder.writeTimeout(timeOut.toLong(), TimeUnit.MILLISECONDS)
        }

        if (sslPinning) {
            val certificatePinner = SSLUtil.getCertificatePinner()
            okHttpClientBuilder.certificatePinner(certificatePinner)
        }
        return okHttpClientBuilder.build()
    }

    /**
     * Same as buildPlainClient, plus HeadersInterceptor, TokenInterceptor and TimeOutInterceptor,
     * which run as application interceptors in that order, and an HTTP response cache. Only
     * mSslRetrofit uses this client.
     */
    private fun buildAuthenticatedClient(sslPinning: Boolean, timeOut: Int): OkHttpClient {
        val okHttpClientBuilder: OkHttpClient.Builder = mOkHttpClient.newBuilder()
        AppVariant.configureClient(okHttpClientBuilder)
        okHttpClientBuilder.addInterceptor(HeadersInterceptor(mOlaApp))
        okHttpClientBuilder.addInterceptor(TokenInterceptor(mOlaApp.authManager))
        if (LoggingInterceptor.isHttpEventLogsEnabled()) {
            okHttpClientBuilder.addNetworkInterceptor(LoggingInterceptor())
        }
        okHttpClientBuilder.addInterceptor(TimeOutInterceptor())
        if (timeOut != -1) {
            okHttpClientBuilder.connectTimeout(timeOut.toLong(), TimeUnit.MILLISECONDS)
            okHttpClientBuilder.readTimeout(timeOut.toLong(), TimeUnit.MILLISECONDS)
            okHttpClientBuilder.writeTimeout(timeOut.toLong(), TimeUnit.MILLISECONDS)
        }
        if (sslPinning) {
            val certificatePinner = SSLUtil.getCertificatePinner()
            okHttpClientBuilder.certificatePinner(certificatePinner)
        }
        // 1048576 bytes is 1 MiB of cached responses.
        val cache = Cache(File(mContext.cacheDir.toString() + "retrofit"), 1048576L)
        okHttpClientBuilder.cache(cache)
        return okHttpClientBuilder.build()
    }

    /**
     * Order matters: mConnectivity must exist before the receiver that writes to it, and
     * mActiveRequests must exist before any config or profile request. Passing mSslRetrofit to the
     * booking repository builds the authenticated client during initialize. Cached config and
     * info-window state are then loaded from mCachingHandler.
     */
    private fun initDataManager(startTime: Long) {
        mConnectivity = MutableLiveData()
        val isOnline = StringUtils.isNetworkAvailable(mContext)
        val receiver = ConnectivityReceiver(isOnline, mConnectivity)
        mConnectivityReceiver = receiver
        // ContextCompat.registerReceiver requires an explicit exported or not-exported flag. The
        // receiver starts from the network state read just above.
        ContextCompat.registerReceiver(mContext, receiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), ContextCompat.RECEIVER_EXPORTED)
        mActiveRequests = Collections.synchronizedSet(HashSet())
        rearchManager?.initialize(mDeviceInfo, mSessionInfo, mUserInfo, mSslRetrofit)
        ConfigCacheLoader.load(mContext, mCachingHandler)
        InfoWindowState.loadFromCache(mContext, mCachingHandler)
    }

    /**
     * A previously logged-in session sends any URL. Otherwise only URLs containing
     * v3/user/update_registration are sent, and every other URL fails at once with a VolleyError
     * without touching the network.
     */
    private fun submitIfLoggedIn(method: String?,
                                 url: String?,
                                 jsonObject: ByteArray,
                                 requestId: String?,
                                 isCompressed: Boolean,
                                 providerCallbackObject: WeakReference<NetworkCallback>?) {

        if (getSessionInfo().isPreviouslyLoggedIn) {
            submitByteArrayRequest(method, url, jsonObject, requestId, isCompressed, providerCallbackObject)
        } else {
            if (!TextUtils.isEmpty(url)
                    && url!!.contains("v3/user/update_registration")) {
                submitByteArrayRequest(method, url, jsonObject, requestId, isCompressed, providerCallbackObject)
            } else {
                providerCallbackObject?.get()?.onFailure(VolleyError("User not logged in"), requestId ?: "", url ?: "")
            }
        }
    }

    /**
     * Method matching is exact: POST or post gives POST, PUT or put gives PUT, and anything else,
     * including Post or null, becomes GET. The request goes to the secondary queue at LOW
     * priority, tagged with requestId, and keeps the retry policy ByteArrayRequest sets.
     */
    private fun submitByteArrayRequest(method: String?,
                                       url: String?,
                                       jsonObject: ByteArray,
                                       requestId: String?,
                                       isCompressed: Boolean,
                                       providerCallbackObject: WeakReference<NetworkCallback>?) {
        val successListener = Response.Listener<JSONObject> { response -> onProviderSuccess(providerCallbackObject, requestId, url, response) }
        val errorListener = Response.ErrorListener { error -> onProviderFailure(providerCallbackObject, requestId, url, error) }
        val byteArrayRequest: Request<JSONObject> = ByteArrayRequest(
                mOlaApp,
                when (method) {
                    "POST", "post" -> Request.Method.POST
                    "PUT", "put" -> Request.Method.PUT
                    else -> Request.Method.GET
                },
                url,
                Request.Priority.LOW,
                jsonObject,
                successListener,
                errorListener,
                isCompressed,
                null)
        byteArrayRequest.setTag(requestId)
        addToSecondaryQueue(byteArrayRequest)
    }

    /**
     * Wraps the client in OkHttpStack and BasicNetwork and gives the queue an OlaDiskBasedCache
     * under cacheDir/volley, the same directory for each queue built here. start() launches the
     * queue's cache and network dispatcher threads, so requests added later are processed without
     * another call.
     */
    private fun createRequestQueue(okHttpClient: OkHttpClient): RequestQueue {
        val okHttpStack = OkHttpStack(okHttpClient)
        val cacheDir = File(mContext.cacheDir, "volley")
        val okHttpNetwork = BasicNetwork(okHttpStack)
        val queue = RequestQueue(OlaDiskBasedCache(cacheDir), okHttpNetwork)
        queue.start()
        return queue
    }
}
