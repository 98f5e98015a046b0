/*
 * Starts the third-party SDKs the app uses for analytics, attribution, push and crash reporting.
 * Each init method stands alone; four of them hand their work to runOnCoroutine, while
 * initFirebase and initAppsFlyer run on the caller's thread. Several read on/off flags from the
 * given SharedPreferences or from remote config and pass them to event filter objects, either
 * before starting an SDK or instead of starting it. AppsFlyerCallbacks supplies the context, user
 * id, enabled check, id upload and deep link routing that AppsFlyerManager calls back into. Only
 * initBranch goes through runSafely, which reports exceptions to Crashlytics rather than
 * rethrowing them.
 */
package yoda.perf

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.moengage.core.MoEngage
import com.moengage.core.config.MiPushConfig
import com.moengage.core.config.NotificationConfig
import com.moengage.core.config.FcmConfig
import com.moengage.push.amp.plus.MiPushHelper
import com.lorvinor.connect.Extension.isReleaseBuildType
import com.lorvinor.customer.R
import com.lorvinor.customer.analytics.gaid.GAIDUtils
import com.lorvinor.customer.app.ConfigCacheLoader
import com.lorvinor.customer.app.InfoWindowState
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.model.CacheManager
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.utils.DeepLinkHandler
import com.lorvinor.externaleventsdk.appsflyer.AppsFlyerDependency
import com.lorvinor.externaleventsdk.appsflyer.AppsFlyerManager
import com.lorvinor.firebase.api.FirebaseApi
import com.lorvinor.paymentsreact.extension.isPreProd
import com.lorvinor.paymentsreact.extension.logIfDogfood
import com.lorvinor.paymentsreact.extension.logLazy
import com.razorpay.R as RazorpayR
import com.xiaomi.channel.commonutils.android.Region
import io.branch.referral.Branch
import io.branch.referral.BranchLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import yoda.extensions.CoroutineExtensions.runOnCoroutine
import yoda.rearch.analytics.branch.BranchEventFilter
import yoda.rearch.core.BookingRepository
import yoda.rearch.external.UserApiService
import yoda.rearch.external.UserRepository
import yoda.rearch.meta.MetaEvents
import yoda.rearch.moengage.MoengageEventFilter

class ExternalSDKInitHelper {
    /**
     * Wraps whatever runSafely catches, so Crashlytics groups these failures under one type.
     */
    class InitException(t: Throwable) : Throwable(t)

    /**
     * MetaEvents.setEnabled receives the stored flag on both paths, which is false when the key is
     * absent. The Facebook SDK is only auto-initialized and fully initialized when the flag is
     * true.
     */
    fun initMeta(sharedPreferences: SharedPreferences) {
        logIfDogfood("MetaSdk", "initMeta")
        runOnCoroutine {
            val isMetaEventsEnabled =
                    sharedPreferences.getBoolean("pref_is_meta_events_enabled", false)
            MetaEvents.setEnabled(isMetaEventsEnabled)
            if (isMetaEventsEnabled) {
                logIfDogfood("MetaSdk", "isMeta Enabled")
                FacebookSdk.setAutoInitEnabled(true)
                FacebookSdk.fullyInitialize()

                // Debug mode and app-event logging are added only on pre-production builds, and
                // only after the SDK has been initialized.
                if (isPreProd()) {
                    logIfDogfood("MetaSdk", "Staging")
                    FacebookSdk.setIsDebugEnabled(true)
                    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
                }
            } else {
                logIfDogfood("MetaSdk", "Meta NotEnabled")
            }
        }
    }


    /**
     * Remote config key read by isMoengageEnabled; a true value turns MoEngage off.
     */
    private val DISABLE_MOENGAGE by lazy { "disable_moengage" }

    /**
     * The app key and id come from string resources, and the region is fixed.
     */
    fun initMiPush(context: Context) {
        runOnCoroutine {
            MiPushHelper.initialiseMiPush(
                context,
                context.getString(R.string.mi_push_app_key),
                context.getString(R.string.mi_push_app_id),
                Region.India,
            )
        }
    }

    fun initFirebase(context: Context) {
        FirebaseApi.init(context)
        FirebaseApi.setVersionName("7.3.4")
    }

    /**
     * When remote config disables MoEngage, the whole block is skipped: the config cache and info
     * window state are not loaded, and the event filter is not updated. The builder casts
     * applicationContext to OlaApp, so this method requires that application class.
     */
    fun initMoEngage(context: Context, sharedPreferences: SharedPreferences, cachingHandler: CacheManager) {
        runOnCoroutine {
            if (isMoengageEnabled()) {
                ConfigCacheLoader.load(context.applicationContext, cachingHandler)
                InfoWindowState.loadFromCache(context.applicationContext, cachingHandler)
                val isMoengageEventsEnabled =
                    sharedPreferences.getBoolean("pref_is_moengage_events_enabled", false)
                MoengageEventFilter.setMoengageEventsEnabled(isMoengageEventsEnabled)
                val moengageInstance = MoEngage.Builder(
                    context.applicationContext as OlaApp,
                    context.getString(R.string.moengage_key)
                )
                    .configureFcm(FcmConfig(false))
                    .configureMiPush(
                        MiPushConfig(
                            context.getString(R.string.moengage_mi_push_appid),
                            context.getString(R.string.moengage_mi_push_key),
                            true
                        )
                    )
                    .configureNotificationMetaData(NotificationConfig(R.drawable.ic_launcher, R.mipmap.ic_launcher, RazorpayR.color.black, false,true,true))
                    .build()
                MoEngage.initialiseDefaultInstance(moengageInstance)
            }
        }
    }

    // MoEngage is switched off through a remote config flag.
    private fun isMoengageEnabled(): Boolean {
        // A key missing from remote config reads as false, which leaves MoEngage enabled.
        val disableMoengageConfig = FirebaseRemoteConfig.getInstance().getValue(DISABLE_MOENGAGE)
        return !disableMoengageConfig.asBoolean()
    }

    /**
     * The callbacks must be registered before initialize is called; if getInstance returns null,
     * initialize is skipped without any error.
     */
    fun initAppsFlyer(context: Context, sharedPreferences: SharedPreferences) {
        with(AppsFlyerManager) {
            init(AppsFlyerCallbacks(context, sharedPreferences))
            getInstance()?.initialize()
        }
    }

    /**
     * Holds the context and preferences that the AppsFlyer callbacks need; every answer is read
     * from app singletons at the moment AppsFlyerManager asks.
     */
    class AppsFlyerCallbacks(
            private val context: Context,
            private val preferences: SharedPreferences
            ) : AppsFlyerDependency {
        override fun getContext(): Context = context

        override fun getAppsFlyerUid(): String? = UserProfile.getInstance(context).hashedUserId

        /**
         * A session with no featureConfig counts as disabled.
         */
        override fun isEnabled(): Boolean =
            CustomerSession.getInstance(context).featureConfig?.isAppsFlyerEventEnabled ?: false

        override fun log(tag: String, msgBlock: () -> String) {
            logLazy(tag, msgBlock)
        }

        override fun updateAppsFlyerId(appsFlyerUID: String) {
            // Delay the user-id update call by 5 seconds.
            CoroutineScope(Dispatchers.Default).launch {
                delay(5 * 1000)
                val userRepository = UserRepository(
                        BookingRepository.getInstance()
                                .createService(UserApiService::class.java), preferences
                )
                // The session is read after the delay and may be null; it is passed to
                // updateAppIds as it is, together with the cached GAID.
                val customerSession = BookingRepository.getInstance().detailsLive.value as CustomerSession?
                val gaid = GAIDUtils.getCachedGaid(context)
                userRepository.updateAppIds(appsFlyerUID, customerSession, gaid)
            }
        }

        override fun handleDeferredDeepLink(uri: Uri, isDeferred: Boolean) {
            val customerSession = CustomerSession.getInstance(context)
            // The link opens at once only for a user who has logged in before and a direct link.
            // For example, a deferred link on a fresh install is not opened here; its string is
            // stored on the session instead.
            if (customerSession.isPreviouslyLoggedIn && !isDeferred) {
                logLazy("APPS_FLYER_TAG") { "Launching Deeplink: $uri" }
                DeepLinkHandler.handleDeepLinkWithNav(context, uri, false, null)
            } else {
                logLazy("APPS_FLYER_TAG") { "Saving Deeplink: $uri" }
                customerSession.setStoreDeeplink(uri.toString())
            }
        }
    }

    /**
     * Catches every Throwable, errors included, and does not rethrow it. The rest of the action is
     * skipped, but the caller carries on.
     */
    private fun runSafely(action:() -> Unit) {
        try {
            action()
        } catch (t: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(InitException(t))
        }
    }

    fun initBranch(context: Context, sharedPreferences: SharedPreferences, fbAppId: String) {
        // If any Branch step throws, the steps after it do not run, and the failure is recorded
        // instead of escaping the coroutine.
        runOnCoroutine {
            runSafely {
                Branch.getAutoInstance(context)
                Branch.setFBAppID(fbAppId)

                val isBranchEventEnabled =
                        sharedPreferences.getBoolean("pref_is_branch_event_disabled", false)
                BranchEventFilter.setEnabled(isBranchEventEnabled)
                if (isReleaseBuildType()) {
                    Branch.enableLogging(BranchLogger.BranchLogLevel.VERBOSE)
                }
            }
        }
    }
 }
