/*
 * Collects analytics events in memory and sends them as JSON over HTTP POST. Events built by
 * trackEvent go through addToBatch, which holds them in a pre-init queue until init supplies the
 * shared LumberjackPayload, then appends them to its event list under a lock on that object.
 * postData snapshots the batch, masks data URLs in event properties, posts it on a background
 * thread and empties the list. Unsent events can be persisted with saveEventsToPreferences and are
 * posted by the next init; destroy clears everything and returns to queuing mode.
 */
package com.razorpay.upi

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.HttpRequest
import com.razorpay.upi.networklayer.SuccessResult
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Lumberjack {
    companion object {

        /**
         * Selects the target in addToBatch: false sends events to queuedEvents, true to the
         * payload list. Only init sets it true and only destroy resets it.
         */
        private var initialized: Boolean = false
        /**
         * Shared batch and lock object for addToBatch, postData and clearEvents; it is lateinit,
         * so reading it before the first init throws UninitializedPropertyAccessException.
         */
        private lateinit var lumberjackPayloadObject: LumberjackPayload
        /**
         * Passed along with the saved-events preference key both when saveEventsToPreferences
         * stores events and when init reads them back.
         */
        var sdkVersion: String? = null
        private val manufacturer = android.os.Build.MANUFACTURER
        private val model = android.os.Build.MODEL
        private val device = android.os.Build.DEVICE

        private fun clearPreInitData() {
            queuedEvents = ArrayList()
        }

        private fun addQueuedDataToBatch() {
            // Relies on initialized already being true, so each addToBatch call appends to the
            // payload instead of back onto queuedEvents, which would change the list during this
            // loop.
            for (lumberjackEvent in queuedEvents) {
                addToBatch(lumberjackEvent)
            }

            clearPreInitData()
        }

        /**
         * Events tracked before init are held in arrival order and replayed by init; afterwards
         * they are appended under the payload lock, so they cannot slip in between postData's copy
         * and its clear.
         */
        private fun addToBatch(lumberjackEvent: EventsItem) {
            if (!initialized) {
                queuedEvents.add(lumberjackEvent)
            } else {
                synchronized(lumberjackPayloadObject) {
                    lumberjackPayloadObject.events.add(lumberjackEvent)
                }
            }
        }

        private var queuedEvents = ArrayList<EventsItem>()
        private fun clearEventData() {
            clearEvents()
            clearPreInitData()
        }

        private fun clearEvents() {
            // Swaps in a new list instead of clearing the old one; deepCopy results already hold
            // their own list, so earlier snapshots keep their events.
            lumberjackPayloadObject.events = ArrayList()
        }

        // Default request headers
        private val defaultHeaders = HashMap<String, String>()


        /**
         * Creates the map on first use; a repeated key overwrites the earlier value.
         * addGlobalProperties copies these entries into event JSON.
         */
        fun addOrderProperty(key: String, value: Any) {
            if (orderProperties == null) {
                orderProperties = HashMap()
            }
            orderProperties!![key] = value
        }

        fun addAmountToProperties(payload: JSONObject) {
            try {
                // Reads the amount as a string and converts it, so "5000" or a numeric 5000 (which
                // getString turns into "5000") becomes 5000L, while "50.5" throws
                // NumberFormatException; a missing key yields null from the helper and the !!
                // throws. Each failure is reported and leaves orderProperties unchanged.
                val amount: Long = getStringFromJsonObject(payload, "amount")!!.toLong()
                addOrderProperty("amount", amount)

            } catch (e: Exception) {
                AnalyticsUtil.reportError(e, "error", e.message)
            }
        }

        private var paymentProperties: MutableMap<String, Any>? = null
        var orderProperties: MutableMap<String, Any>? = null

        fun addPaymentProperty(key: String, value: Any) {
            if (paymentProperties == null) {
                paymentProperties = HashMap()
            }
            paymentProperties!![key] = value
        }

        /**
         * Resets to the pre-init state: property maps become empty rather than null, pending
         * events in both the batch and the queue are dropped unsaved, and later events queue until
         * init runs again. Requires a prior init, because clearEvents touches the lateinit
         * payload.
         */
        fun destroy() {
            clearOrderProperties()
            clearPaymentProperties()
            clearEventData()
            initialized = false
        }

        private fun clearOrderProperties() {
            orderProperties = HashMap()
        }

        private fun clearPaymentProperties() {
            paymentProperties = HashMap()
        }


        @JvmOverloads
        fun trackEvent(event: String, properties: HashMap<String, Any> = HashMap()) {
            // Drops the event without notice while the EventsItem default properties are not set
            // up; the timestamp is epoch milliseconds as a decimal string.
            if (!EventsItem.isDefaultPropertiesInitialized()) return
            val e = EventsItem(event, properties, Date().time.toString())
            // Round-trips a copy of the defaults through Gson and org.json to flatten them into
            // key/value pairs; each default key overwrites a caller property of the same name, and
            // nested values arrive as JSONObject or JSONArray.
            val defaultProperties = Gson().toJson(
                EventsItem.defaultProperties.copy()
            )
            val jsonObject = JSONObject(defaultProperties)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                e.properties[key] = jsonObject[key]
            }
            Lumberjack.addToBatch(e)
        }

        /**
         * Mutates and returns the same object: an existing "properties" object is reused, the
         * merchant app name, version and build are added, then every order property, each
         * overwriting same-named keys. If "properties" exists but is not an object, the exception
         * is reported and the input comes back unchanged.
         */
        fun addGlobalProperties(jsonObject: JSONObject): JSONObject {
            try {
                var properties: JSONObject? = null
                if (jsonObject.has("properties")) {
                    properties = jsonObject.getJSONObject("properties")
                }
                if (properties == null)
                    properties = JSONObject()
                properties.put("merchant_app_name", AnalyticsUtil.MERCHANT_APP_NAME)
                properties.put("merchant_app_version", AnalyticsUtil.MERCHANT_APP_VERSION)
                properties.put("merchant_app_build", AnalyticsUtil.MERCHANT_APP_BUILD)

                for ((key, value) in orderProperties!!) {
                    // A failed put for one key is reported and skipped, so the remaining order
                    // properties are still added.
                    try {
                        properties.put(key, value)
                    } catch (e: Exception) {
                        AnalyticsUtil.reportError(
                            e,
                            "critical",
                            "Error adding analytics property $key to JSONObject"
                        )
                    }

                }

                jsonObject.put("properties", properties)

            } catch (e: Exception) {
                AnalyticsUtil.reportError(e, "critical", e.message)
            }

            return jsonObject

        }

        /**
         * Returns null after reporting when the key is missing; numbers and booleans are coerced
         * to their string form.
         */
        private fun getStringFromJsonObject(jsonObject: JSONObject, key: String): String? {
            var string: String? = null
            try {
                string = jsonObject.getString(key)
            } catch (e: Exception) {
                AnalyticsUtil.reportError(e, "warning", e.message)
            }
            return string
        }

        /**
         * Returns the raw org.json value (String, Number, Boolean, JSONObject, JSONArray or
         * JSONObject.NULL); a missing or null key falls back to null after reporting.
         */
        fun getValueFromJsonObject(jsonObject: JSONObject, key: String?): Any? {
            var value: Any? = null
            try {
                value = jsonObject.get(key)
            } catch (e: Exception) {
                AnalyticsUtil.reportError(e, "warning", e.message)
            }
            return value
        }

        /**
         * Falls back to false, after reporting, when the key is missing or the value is neither a
         * boolean nor the string "true" or "false" in any letter case.
         */
        fun getBooleanFromJsonObject(jsonObject: JSONObject, key: String?): Boolean {
            val zero: Boolean
            var value = false
            try {
                value = jsonObject.getBoolean(key)
            } catch (e: Exception) {
                AnalyticsUtil.reportError(e, "warning", e.message)
            }
            zero = value
            return zero
        }

        /**
         * Creates the JSONObject base for a trackEvent event
         *
         * @param event the name of the event.
         * @return A JSONObject instance with the base for a trackEvent event.
         */
        fun createBaseTrackEvent(event: String): JSONObject? {
            try {
                return JSONObject().put("event", event)
            } catch (e: Exception) {
                AnalyticsUtil.reportError(e, "critical", "Error in creating base for trackEvent")
            }

            return null
        }

        /**
         * Order matters: the payload must be set before initialized flips to true, and the flag
         * must be true before queued events are moved, or they would be queued again. Calling init
         * again replaces the payload object, dropping events still held in the old one.
         */
        fun init(context: Context, lumberjackPayloadObject: LumberjackPayload, sdkVersion: String) {
            Lumberjack.lumberjackPayloadObject = lumberjackPayloadObject
            Lumberjack.sdkVersion = sdkVersion
            initialized = true
            addQueuedDataToBatch()
            // Send the events saved by a previous session
            val eventString =
                UtilSharedPreference.getProtectedValue(context, "SavedEventsData", sdkVersion)
            // Persisted events are posted exactly as stored, without filterPayload, and the
            // preference is cleared at once rather than after the asynchronous request finishes.
            if (eventString != null && eventString.isNotEmpty()) {
                makePostRequest(eventString)
                UtilSharedPreference.setProtectedValue(context, "SavedEventsData", null)
            }

        }

        /**
         * The whole copy, serialize, send and clear sequence holds the payload lock, so no event
         * can be added between the snapshot and clearEvents and then lost. The request runs on
         * another thread, so the batch is emptied even if that POST later fails.
         */
        fun postData() {
            synchronized(lumberjackPayloadObject) {
                val newLumberjackPayload: LumberjackPayload = lumberjackPayloadObject.deepCopy()

                val gson = Gson()
                val jsonToSend = gson.toJson(newLumberjackPayload)
                val filteredJson = filterPayload(JSONObject(jsonToSend))
                Logger.d("$filteredJson")
                makePostRequest(filteredJson.toString())
                clearEvents()
            }
        }

        /**
         * Rewrites each event in place; a JSON error is logged and the payload is returned as far
         * as filtering got, so later events may stay unfiltered.
         */
        private fun filterPayload(payload: JSONObject): JSONObject {
            try {
                val events: JSONArray = payload.getJSONArray("events")
                for (i in 0 until events.length()) {
                    events.put(i, filterEvent(events.getJSONObject(i)))
                }
                payload.put("events", events)
            } catch (e: JSONException) {
                Logger.e("Error in filtering payload", e)
            }
            return payload
        }

        @Throws(JSONException::class)
        fun filterEvent(event: JSONObject): JSONObject {
            if (event.has("properties")) {
                val eventProperties: JSONObject = event.getJSONObject("properties")
                if (eventProperties.has("url")) {
                    val rawUrl = eventProperties.getString("url")
                    eventProperties.put("url", "${filterUrl(rawUrl)}")
                }
                event.put("properties", eventProperties)
            }
            return event
        }

        private fun filterUrl(url: String): String {
            return if (url.startsWith("data:")) "Data present in url" else url
        }

        /**
         * Each call builds a one-thread executor, submits the request and shuts the executor down,
         * which lets the submitted task finish before the thread is released. Nothing reports the
         * outcome to the caller: errors go to AnalyticsUtil and the parsed response is only logged
         * on the main thread through the Handler.
         */
        private fun makePostRequest(payload: String) {
            // Adding default headers
            defaultHeaders["x-identifier"] = "upi_android_psp"
            defaultHeaders["Content-Type"] = "application/json"
            Logger.d("Sending data to lumberjack $payload")

            var response: JSONObject
            val executor = Executors.newSingleThreadExecutor()
            val handler = Handler(Looper.getMainLooper()) // Pass the main thread's looper to the handler so it can pass information back.

            var inputStream: InputStream? = null

            executor.execute(Runnable {
                val url =
                    URL("https://analytics.example/v1/track")
                response = JSONObject()
                try {
                    val conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection

                    for ((key, value) in defaultHeaders) {
                        conn.setRequestProperty(key, value)
                    }
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    conn.connectTimeout = 15000
                    conn.readTimeout = 20000
                    // Headers, method and timeouts must be set before this write, because
                    // obtaining the output stream opens the connection. The payload is sent as
                    // UTF-8 bytes.
                    conn.outputStream.write(payload.toByteArray(StandardCharsets.UTF_8))

                    // Starts the query
                    conn.connect()
                    val responseCode = conn.responseCode

                    // Read the error stream for failed requests
                    inputStream = if (responseCode >= 400) {
                        conn.errorStream
                    } else {
                        conn.inputStream
                    }

                    response = readIt(inputStream!!)
                } catch (e: Exception) {
                    Logger.e("Input Stream: " + e.localizedMessage)
                    AnalyticsUtil.reportError(e, "error", e.message)
                } finally {
                    // Closes the stream whether parsing succeeded or threw.
                    if (inputStream != null) {
                        try {
                            inputStream!!.close()
                        } catch (e: Exception) {
                            AnalyticsUtil.reportError(e, "error", e.message)
                        }

                    }
                }
                // Runs after the try block, so the log shows an empty JSONObject whenever the
                // request or parsing failed.
                handler.post() {
                    Logger.d("Response from lumberjack: $response")
                }
            })
            executor.shutdown()
        }

        @Throws(JSONException::class)
        private fun makePostRequest1(payload: String) {
            val headers =
                JSONObject()
            headers.put("x-identifier", "upi_android_psp")
            headers.put("Content-Type", "application/json")
            HttpRequest.post(
                "https://analytics.example/v1/track",
                defaultHeaders,
                JSONObject(payload)
            ) { networkResult ->
                if (networkResult is SuccessResult)
                    networkResult.value.toString()
                else if (networkResult is FailureResult) {
                    (networkResult as FailureResult).reason.toString()
                }
            }
        }

        /**
         * Reads an InputStream and converts it to a JSONObject
         *
         * @param stream The InputStream to be read.
         * @return A JSONObject with the stream content.
         * @throws IOException
         * @throws JSONException
         */
        @Throws(IOException::class, JSONException::class)
        private fun readIt(stream: InputStream): JSONObject {
            // Lines are joined without separators, which keeps JSON valid because newlines between
            // tokens are only whitespace; an empty body gives an empty JSONObject, and JSON that
            // is not an object throws JSONException.
            val reader = BufferedReader(InputStreamReader(stream, StandardCharsets.UTF_8))
            val responseStrBuilder = StringBuilder()
            var inputStr: String? = null
            while (reader.readLine()?.also { inputStr = it } != null) {
                responseStrBuilder.append(inputStr)
            }
            reader.close()
            return if (responseStrBuilder.length > 0) JSONObject(responseStrBuilder.toString()) else JSONObject()
        }

        fun returnUndefinedIfNull(value: CharSequence): CharSequence {
            // Returns the literal "undefined" whenever AnalyticsUtil.isNullOrEmpty accepts the
            // value, otherwise the value itself.
            if (AnalyticsUtil.isNullOrEmpty(value)) {
                return "undefined"
            }
            return value
        }

        fun saveEventsToPreferences(context: Context) {
            // Does nothing when the batch is empty. Otherwise it stores a Gson snapshot under the
            // key that init reads, so the next init posts it; the in-memory batch is left as it
            // is.
            if (lumberjackPayloadObject.events.isEmpty()) return
            val copiedPayload: LumberjackPayload = lumberjackPayloadObject.deepCopy()
            val eventString = Gson().toJson(copiedPayload)
            UtilSharedPreference.setProtectedValue(context, "SavedEventsData", eventString, sdkVersion);
        }
    }
}
