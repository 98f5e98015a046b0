/*
 * Holds process-wide analytics state and forwards events to the Lumberjack tracker. The expected
 * order is setConfig, which supplies the keys, then setup, which records the SDK type, version and
 * customer id, reads the host app's name, version and build from PackageManager, and then runs
 * init. init builds the default event properties, starts Lumberjack, registers the exception
 * handler and only then marks analytics as initialised. Errors passed to addError before that
 * point are queued and tracked once init runs. The event and error reporters feed
 * Lumberjack.trackEvent, and toList and toMap convert org.json trees into plain Kotlin
 * collections.
 */
package com.razorpay.upi

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.text.TextUtils

import java.io.PrintWriter
import java.io.StringWriter
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AnalyticsUtil {

    companion object {
        /**
         * Set only by init and cleared by reset. postData checks it, but trackEvent does not.
         */
        var isAnalyticsInitialized = false
        var keyType: String? = null
            private set
        var MERCHANT_APP_NAME: String = "undefined"
        var MERCHANT_APP_VERSION: String = "undefined"
        var MERCHANT_APP_BUILD: Int = 0
        private var sdkType: String = "standealone"
        private var sdkVersion: String = ""
        var isGetSimDetailsRecurringCall: Boolean = false
        private var customerId: String? = null
        /**
         * Lateinit, so setConfig must run before setup, or init throws
         * UninitializedPropertyAccessException when it reads the release key.
         */
        lateinit var securityKey: LumberjackKeys
            private set
        /**
         * Holds errors reported before init; init tracks them and then swaps in a fresh list.
         */
        private var pendingErrors = ArrayList<Error>()

        /**
         * Gives development when the app's FLAG_DEBUGGABLE bit is set, and production otherwise.
         */
        private fun getAppBuildType(context: Context) =
            if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) "development" else "production"

        private fun getErrorProperties(level: String, message: String?): HashMap<String, Any> {
            return try {
                hashMapOf<String, Any>().apply {
                    put("error_level", level)
                    put("error_message", message ?: "")
                    put("timestampInMilliSec", getTimeStampInMilliSec())
                }
            } catch (e: JSONException) {
                hashMapOf()
            }
        }

        /**
         * Captures the full printed trace, including causes, as text in the StringWriter's buffer.
         */
        private fun getStackTrace(throwable: Throwable): String {
            val writer = StringWriter()
            throwable.printStackTrace(PrintWriter(writer, true))
            return writer.buffer.toString()
        }

        private fun getTimeStampInMilliSec(): String {
            return Date().time.toString()
        }

        private fun init(
            context: Context,
            merchantKey: String,
            customerId: String,
            merchantHandle: String,
            sdkSessionId: String,
        ) {
            val releaseKey: String = securityKey.lumberjackReleaseUpiKey
            val properties2 = Properties2(
                MERCHANT_APP_BUILD,
                customerId,
                sdkSessionId,
                MERCHANT_APP_VERSION,
                merchantHandle,
                context.packageName,
                merchantKey,
                MERCHANT_APP_NAME

            )
            // Becomes the default properties for every EventsItem, which is why setup runs
            // setAppDetails first to fill the app name, version and build read here.
            EventsItem.defaultProperties = properties2

            val payload = LumberjackPayload.default(releaseKey, sdkType, context);
            Lumberjack.init(context, payload, sdkVersion)

            RazorpayExceptionHandler.register(context)
            // The flag is set before the queued errors are replayed, so postData takes effect from
            // this point.
            isAnalyticsInitialized = true

            // Errors queued before initialisation are tracked now
            if (!pendingErrors.isNullOrEmpty()) {
                // No flow time exists for queued errors, so null is passed and their reference id
                // ends in the text null.
                for (err in pendingErrors) trackError(err, null)

                pendingErrors = ArrayList()
            }
        }

        /**
         * Example: a whitespace-only label such as two spaces returns undefined, while Shop
         * returns Shop.
         */
        private fun returnUndefinedIfNull(value: String): String {
            return if (isNullOrEmpty(value)) "undefined" else value
        }

        private fun setAppDetails(context: Context, merchantKey: String) {
            try {
                val packageManager = context.packageManager
                val applicationInfo = packageManager.getPackageInfo(
                    context.packageName,
                    0
                )

                MERCHANT_APP_NAME = returnUndefinedIfNull(
                    applicationInfo.applicationInfo.loadLabel(packageManager).toString()
                )
                MERCHANT_APP_VERSION = returnUndefinedIfNull(applicationInfo.versionName)
                returnUndefinedIfNull(applicationInfo.packageName)
                MERCHANT_APP_BUILD = applicationInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                // When the lookup fails, the app fields keep their previous values, which start as
                // undefined and 0.
                reportError(e, "critical", e.message ?: "")
            }

            getAppBuildType(context)
            // keyType is still derived when the package lookup fails, since this runs outside the
            // try.
            keyType = keyTypeFrom(merchantKey)
        }

        fun trackEvent(
            event: String,
            properties: HashMap<String, Any> = HashMap(),
        ) {
            Lumberjack.trackEvent(event, properties)
        }

        fun addError(error: Error) {
            // Only queues the error; it is tracked when init runs, which means it is never tracked
            // if init has already run.
            pendingErrors.add(error)
        }

        fun isNullOrEmpty(text: CharSequence?): Boolean {
            // True for null, empty or whitespace-only text; getTrimmedLength ignores leading and
            // trailing characters up to space.
            return TextUtils.isEmpty(text) || TextUtils.getTrimmedLength(text) == 0
        }

        fun postData() {
            if (isAnalyticsInitialized) Lumberjack.postData()
        }

        fun reportError(exception: Exception?, level: String, message: String?) {
            trackEvent(AnalyticEvent.error_log.eventName(), getErrorProperties(level, message))
        }

        fun reportUncaughtException(throwable: Throwable) {
            val stacktrace = getStackTrace(throwable)
            Logger.d(stacktrace)
            trackEvent(
                AnalyticEvent.error_log.eventName(),
                getErrorProperties("uncaught", stacktrace)
            )
        }

        /**
         * Leaves the app details, keys and queued errors as they are. A later setup runs init
         * again and resumes tracking.
         */
        fun reset() {
            isAnalyticsInitialized = false

            RazorpayExceptionHandler.unregister()
            Lumberjack.destroy()
        }

        fun saveEventsToPreferences(context: Context) {
            Lumberjack.saveEventsToPreferences(context)
        }

        fun setConfig(securityKey: LumberjackKeys) {
            this.securityKey = securityKey
        }

        fun setup(
            context: Context,
            merchantKey: String,
            sdkSessionId: String,
            sdkType: String,
            customerId: String,
            handle: String,
            sdkVersionCode: Int,
            sdkVersion: String,
        ) {
            this.sdkType = sdkType
            this.sdkVersion = sdkVersion
            this.customerId = customerId

            setAppDetails(context, merchantKey)
            init(context, merchantKey, customerId, handle, sdkSessionId)
        }

        @Throws(JSONException::class)
        fun toList(array: JSONArray): List<Any> {
            val list = ArrayList<Any>()
            for (i in 0 until array.length()) {
                var value = array[i]
                if (value is JSONArray) {
                    value = toList(value)
                } else if (value is JSONObject) {
                    value = toMap(HashMap(), value)
                }
                list.add(value)
            }
            return list
        }

        @Throws(JSONException::class)
        fun toMap(map: MutableMap<String, Any?>, jsonobj: JSONObject): Map<String, Any?> {
            val keys = jsonobj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                var value = jsonobj[key]
                if (value is JSONArray) {
                    value = toList(value)
                } else if (value is JSONObject) {
                    value = toMap(HashMap(), value)
                }
                map[key] = value
            }
            return map
        }

        fun trackError(error: Error, flowReferenceIdTime: String?) {
            val prop = HashMap<String, Any>()
            try {
                prop["error_code"] = error.errorCode
                prop["error"] = error.errorDescription
                prop["timestampInMilliSec"] = getTimeStampInMilliSec()
                // Example: customer id c1 and time 12345 give c1_12345, the same customerId_millis
                // form that AnalyticEventFlow generates.
                prop["flowReferenceId"] = "${customerId}_${flowReferenceIdTime}"
                trackEvent(AnalyticEvent.error_log.eventName(), prop)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        private fun keyTypeFrom(merchantKey: String): String? {
            if (isNullOrEmpty(merchantKey)) return null
            // The first eight characters decide the result: rzp_live_x gives live and rzp_test_x
            // gives test. Anything else, including a key shorter than eight characters, gives
            // null.
            val keyType = merchantKey.take(8)

            if (keyType == "rzp_live") return "live"

            if (keyType == "rzp_test") return "test"

            return null
        }
    }
}
