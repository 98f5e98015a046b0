/*
 * Installs a default uncaught-exception handler that reports crashes, unless remote config lists
 * the running app version as disabled. install loads that config, keeps the existing handler,
 * uploads stored crashes and only then registers. On a crash, the top stack frame's class and the
 * throwable text are tracked at once when online, or stored as a JSON row when offline. After
 * that, the earlier handler is always called, or the process exits.
 */
package com.lorvinor.customer.app

import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.lorvinor.batcher.Batcher
import com.lorvinor.customer.analytics.SessionIdUtils
import com.lorvinor.customer.app.room.AppCrash
import com.lorvinor.customer.app.room.AppCrashViewModel
import com.lorvinor.customer.app.room.AppCrashViewModelFactory
import com.lorvinor.customer.connect.ConnectUrls
import com.lorvinor.customer.utils.StringUtils
import com.lorvinor.firebase.api.FirebaseApi
import kotlin.system.exitProcess
import org.json.JSONException
import org.json.JSONObject
import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.extensions.toStringOrNA
import yoda.rearch.payment.BaseAnalyticsParams

class AppCrashDataHandler {

    /**
     * Starts with no disabled versions, so a payload that fails to parse keeps the handler
     * enabled.
     */
    private var config = AppCrashAnalyticsConfig()
    /**
     * Captured at install time so crashes still reach whatever handler was set before.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    private val crashDao: AppCrashViewModel =
        AppCrashViewModelFactory(OlaApp.sContext).create(AppCrashViewModel::class.java)

    private fun callPreviousHandler(thread: Thread, throwable: Throwable) {
        // With no earlier handler, the process ends with exit status 0.
        if (previousHandler == null) {
            exitProcess(0)
        } else {
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    private fun fetchRemoteConfig() {
        val payload = FirebaseApi.getRemoteConfig().getValue("app_crash_analytics").asString()
        try {
            // A parse exception leaves the earlier config in place and reports the raw payload
            // instead.
            val config = Gson().fromJson(payload, AppCrashAnalyticsConfig::class.java)
            this.config = config
        } catch (exception: Exception) {
            val attributes = hashMapOf(
                "payload" to payload.blankToNA(),
                "exception" to exception.toStringOrNA()
            )
            Analytics.trackEvent("exception_remote_config", attributes)
        }
    }

    private fun handleUncaughtException(thread: Thread, throwable: Throwable) {
        try {
            val stackTrace = throwable.stackTrace
            val internetAvailable = StringUtils.isInternetAvailable(OlaApp.sContext)
            // Offline crashes are stored so that a later install can upload them.
            if (internetAvailable) {
                sendCrashAnalytics(stackTrace.firstOrNull()?.className, throwable.toString())
            } else {
                sendCrashEvent(stackTrace.firstOrNull()?.className, throwable.toString())
            }
        } finally {
            // The finally block keeps the chain going even if reporting throws.
            callPreviousHandler(thread, throwable)
        }
    }

    private fun isVersionDisabled(version: String): Boolean {
        // The check matches the formatted version string, so the config must list versions in that
        // format.
        return config?.disabled?.contains(version) ?: false
    }

    private fun getDataManagerFlag(): String {
        return DataManager.getInstance(OlaApp.sContext).isNewDataFlowEnabled().toString()
    }

    private fun registerHandler() {
        uploadPendingCrashes()
        // This replaces the process-wide default, which install saved just before this call.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            handleUncaughtException(thread, throwable)
        }
    }

    private fun sendCrashEvent(className: String?, trace: String?) {
        val appCrash = JSONObject()

        try {
            // The row holds the name, a timestamp in epoch milliseconds, the formatted version and
            // an attr object.
            appCrash.put("name", "app_crash")
            appCrash.put("timestamp", System.currentTimeMillis().toString())
            appCrash.put("ver", StringUtils.formatVersion(BaseAnalyticsParams.getAppVersion()))
            val attributes = hashMapOf(
                "screen" to className.blankToNA(),
                "throwable" to trace.blankToNA(),
                "is_new_data_manager" to getDataManagerFlag()
            )
            SessionIdUtils.fillProjectAttributes(attributes)
            appCrash.put("attr", JSONObject(attributes))
            // This serialized JSON string is what uploadPendingCrashes later posts unchanged.
            crashDao.insertCrash(AppCrash(appCrash.toString()))
        } catch (exception: JSONException) {
            val attributes = hashMapOf(
                "payload" to appCrash.toString().blankToNA(),
                "exception" to exception.toStringOrNA()
            )
            Analytics.trackEvent("exception_while_app_crash_insert", attributes)
        }
    }

    private fun sendCrashAnalytics(className: String?, trace: String?) {
        val attributes = hashMapOf(
            "screen" to className.blankToNA(),
            "throwable" to trace.blankToNA())
        Analytics.trackForced("app_crash", attributes)
    }

    private fun uploadPendingCrashes() {
        val internetAvailable = StringUtils.isInternetAvailable(OlaApp.sContext)
        if (internetAvailable) {
            // The observer has no lifecycle and is not removed here, so every list it receives is
            // posted row by row.
            crashDao.getAllCrashes()?.observeForever(Observer { crashList ->
                crashList?.forEach { crash ->
                    val builder = Batcher.newBuilder()
                            .setMethod(Batcher.HttpMethod.POST)
                            .setUrl(ConnectUrls.getUrls()["connect_event_url"])
                            .setData(crash.crashData)
                    // Each row is compressed and sent by POST to the connect_event_url entry, then
                    // deleted right after send returns.
                    builder.compress()
                    builder.send()
                    crashDao.deleteCrash(crash)
                }
            })
        }
    }

    fun install() {
        // The config must load before the version check; otherwise the default empty list would
        // always enable the handler.
        this.fetchRemoteConfig()
        // This checks the running app version.
        if (!this.isVersionDisabled(StringUtils.formatVersion(BaseAnalyticsParams.getAppVersion()))) {
            this.previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            this.registerHandler()
        }
    }

}
