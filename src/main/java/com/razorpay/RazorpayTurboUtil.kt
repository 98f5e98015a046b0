/*
 * Keeps the UPI accounts in memory in accList, and on disk as Gson JSON in the rzp_turbo_plugin
 * preferences beside the SIM and consent; writes use apply, so they finish in the background. The
 * account list moves between memory and disk only when saveListToPreferences or
 * resetListInPreferences is called. The payment calls share the private request helper on worker
 * threads, and pollForStatus posts its single answer to the main thread.
 */
package com.razorpay

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.razorpay.upi.Consent
import com.razorpay.upi.Error
import com.razorpay.upi.PermissionUtils
import com.razorpay.upi.Sim
import com.razorpay.upi.UpiAccount
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shared state and helpers of the Turbo plugin: the cached UPI accounts, the SIM and consent kept
 * on the device, payloads for the checkout and analytics, and the payment status calls.
 */
object RazorpayTurboUtil {
    private const val PREFS = "rzp_turbo_plugin"
    private const val KEY_SIM = "turbo_sim"
    private const val KEY_CONSENT = "turbo_consent"
    private const val KEY_ACCOUNTS = "turbo_upi_accounts"
    private const val TURBO_UI_CLASS = "com.razorpay.upi.turbo_view.RazorpayTurboUI"
    /**
     * Twenty attempts, with a 3000 ms sleep after each pending one, give up after about 60 s of
     * waiting, plus up to 15 s to connect and 15 s to read per request.
     */
    private const val POLL_INTERVAL_MS = 3000L
    private const val POLL_ATTEMPTS = 20

    @JvmField
    val PERMISSIONS_LIST: List<String> = PermissionUtils.PERMISSIONS_LIST

    /** The UPI accounts last sent to the checkout. */
    @JvmField
    var accList: ArrayList<UpiAccount> = ArrayList()

    private val gson = Gson()

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Returns the live list, not a copy; resetListInPreferences swaps in a new list, so a
     * reference taken earlier stops tracking accList.
     */
    fun getAccList(): MutableList<UpiAccount> = accList

    /** Whether the Turbo UI module (the SDK's own screens) is in the app. */
    fun isTurboUiIntegrated(): Boolean = try {
        Class.forName(TURBO_UI_CLASS)
        true
    } catch (e: ClassNotFoundException) {
        false
    }

    fun linkAction(code: String, data: Any?, error: Error?, turbo: RazorpayTurbo?): UpiTurboLinkAction =
        UpiTurboLinkAction(code, data, error)

    fun getSimFromStorage(context: Context): Sim? =
        prefs(context).getString(KEY_SIM, null)?.let { gson.fromJson(it, Sim::class.java) }

    /**
     * Null removes the stored SIM instead of writing Gson's null text.
     */
    fun setSimToStorage(context: Context, sim: Sim?) {
        if (sim == null) clearSimFromStorage(context)
        else prefs(context).edit().putString(KEY_SIM, gson.toJson(sim)).apply()
    }

    fun addSimToStorage(context: Context, sim: Sim?) = setSimToStorage(context, sim)

    fun clearSimFromStorage(context: Context) {
        prefs(context).edit().remove(KEY_SIM).apply()
    }

    fun getConsent(context: Context?): Consent? =
        context?.let { prefs(it).getString(KEY_CONSENT, null) }?.let { gson.fromJson(it, Consent::class.java) }

    /**
     * A null consent is stored as Gson's "null" text, which getConsent reads back as null.
     */
    fun saveConsent(context: Context, consent: Consent?) {
        prefs(context).edit().putString(KEY_CONSENT, gson.toJson(consent)).apply()
    }

    /**
     * Writes accList as it is at this moment; later changes are kept only in memory until this
     * runs again.
     */
    fun saveListToPreferences(context: Context) {
        prefs(context).edit().putString(KEY_ACCOUNTS, gson.toJson(accList)).apply()
    }

    fun resetListInPreferences(context: Context) {
        accList = ArrayList()
        prefs(context).edit().remove(KEY_ACCOUNTS).apply()
    }

    /** The cached account whose id the checkout sent, read back from the stored list if needed. */
    fun getUpiAccountWithId(upiAccountJson: JSONObject): UpiAccount? {
        // Only accList in memory is searched; the first account with an equal id wins, and no
        // match gives null.
        val id = upiAccountJson.optString("id")
        return accList.firstOrNull { it.getId() == id }
    }

    fun getJsonFromUpiAccount(accounts: List<UpiAccount>): JSONArray = JSONArray(gson.toJson(accounts))

    fun convertHashmapToJson(map: Map<out String?, Any?>): JSONObject = JSONObject(gson.toJson(map))

    /**
     * Null gives an empty map, as does text that Gson parses to null; numbers come back as Double,
     * Gson's default for untyped values.
     */
    fun json2Map(json: Any?): Map<String, Any?> {
        val text = json?.toString() ?: return emptyMap()
        return gson.fromJson(text, object : TypeToken<Map<String, Any?>>() {}.type) ?: emptyMap()
    }

    /**
     * JSONObject.put with a null value removes the key, so a null code or description is left out
     * instead of being stored as null.
     */
    fun getGenericErrorPayload(code: String?, description: String?): JSONObject =
        JSONObject().put("error", JSONObject().put("code", code).put("description", description))

    fun makeErrorPayload(code: String, description: String): String =
        BaseUtils.getGenericPaymentErrorResponse(code, description, null)

    /** Properties of an analytics event for whatever a step produced: an error, JSON, a map or a list. */
    fun getAnalyticsEventPayload(data: Any?): HashMap<String, Any?> {
        val payload = HashMap<String, Any?>()
        // For example, a list of 3 accounts gives only count 3; map values become text, but a null
        // value stays null; null data gives an empty payload.
        when (data) {
            null -> {}
            is Error -> {
                payload["error_code"] = data.errorCode
                payload["error_description"] = data.errorDescription
                payload["error_reason"] = data.errorReason
            }
            is Map<*, *> -> data.forEach { (k, v) -> payload[k.toString()] = v?.toString() }
            is Collection<*> -> payload["count"] = data.size
            else -> payload["data"] = data.toString()
        }
        return payload
    }

    /** The "_" field of a payment request: who is paying, from what. */
    fun getAnalyticsPayload(context: Context, sdkVersion: String): JSONObject = JSONObject()
        .put("library", "custom")
        .put("platform", "android")
        .put("os", "android")
        .put("os_version", Build.VERSION.RELEASE)
        .put("device", Build.MODEL)
        .put("sdk_version", sdkVersion)
        .put("package_name", context.packageName)
        .put("checkout_id", AnalyticsUtil.getLocalOrderId())

    /**
     * Polls the status URL of a payment on a worker thread until it reports a payment id or an
     * error, then answers on the main thread. A status still pending after the last attempt is an
     * error.
     */
    fun pollForStatus(url: String, callback: RzpInternalCallback) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            var last: String? = null
            for (attempt in 0 until POLL_ATTEMPTS) {
                // A request that throws ends the whole poll with code 2; it is not retried on the
                // next attempt.
                val response = try {
                    request(url, "GET", null, null)
                } catch (e: Exception) {
                    main.post { callback.onPaymentError(2, BaseUtils.getGenericPaymentErrorResponse("Network Error")) }
                    return@Thread
                }
                last = response
                // A body that is not a JSON object counts as still pending, so polling goes on.
                val json = try { JSONObject(response) } catch (e: Exception) { JSONObject() }
                // Success passes on the whole response text, not only the payment id.
                if (json.has("razorpay_payment_id")) {
                    main.post { callback.onPaymentSuccess(response) }
                    return@Thread
                }
                if (json.has("error")) {
                    main.post { callback.onPaymentError(5, response) }
                    return@Thread
                }
                Thread.sleep(POLL_INTERVAL_MS)
            }
            // A status still pending after every attempt ends with code 5, as a server error does,
            // carrying the last response read.
            main.post { callback.onPaymentError(5, last ?: BaseUtils.getGenericPaymentErrorResponse("Payment status unknown")) }
        }.start()
    }

    /** Tells the server the customer cancelled the payment; the answer is not needed. */
    fun markPaymentCancelled(paymentId: String, merchantApiKey: String?) {
        Thread {
            try {
                request(BaseRazorpay.API_BASE + "payments/" + paymentId + "/cancel", "GET", merchantApiKey, null)
            } catch (ignored: Exception) {
            }
        }.start()
    }

    private fun request(url: String, method: String, key: String?, body: String?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        if (key != null) {
            // Basic auth with the key as username and an empty password, built from the key
            // followed by a colon; NO_WRAP keeps the header on one line.
            connection.setRequestProperty("Authorization",
                "Basic " + Base64.encodeToString("$key:".toByteArray(Charsets.UTF_8), Base64.NO_WRAP))
        }
        try {
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            // 4xx and 5xx bodies are read from the error stream and returned, not thrown, so
            // pollForStatus sees the server's error JSON.
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            val text = stream?.use { Scanner(it, "UTF-8").useDelimiter("\\A").let { s -> if (s.hasNext()) s.next() else "" } } ?: ""
            return text
        } finally {
            connection.disconnect()
        }
    }
}
