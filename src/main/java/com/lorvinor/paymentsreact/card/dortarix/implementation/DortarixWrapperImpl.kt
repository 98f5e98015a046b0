/*
 * Drives HyperServices and routes its asynchronous events back to callers. initiate and process
 * store a callback in CallbackRegistry before calling the SDK. DortarixEventListener receives each
 * SDK event, picks out initiate and process results, and passes them to the registry. The registry
 * calls the stored init callback once and each request callback by its requestId. Staging builds
 * target the sandbox environment and log the traffic.
 */
package com.lorvinor.paymentsreact.card.dortarix.implementation

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.lorvinor.paymentsreact.card.dortarix.contracts.DortarixWrapper
import com.lorvinor.paymentsreact.card.model.DortarixInitiatePayload
import com.lorvinor.paymentsreact.card.model.DortarixRequest
import com.lorvinor.paymentsreact.extension.isStaging
import `in`.dortarix.hypersdk.data.DortarixResponseHandler
import `in`.dortarix.hypersdk.ui.HyperPaymentsCallbackAdapter
import `in`.dortarix.services.HyperServices
import org.json.JSONException
import org.json.JSONObject

/**
 * Wrapper class is responsible for maintaining callback and calling dortarix sdk functions
 */
private const val CLIENT_ID = "YOUR_CLIENT_ID"
private const val MERCHANT_ID = "YOUR_MERCHANT_ID"
private const val GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY"

class DortarixWrapperImpl(private val hyperServices: HyperServices) : DortarixWrapper {

    /**
     * Shared between the calls that store callbacks and the listener that fires them.
     */
    private val callbackRegistry = CallbackRegistry()
    private val eventListener = DortarixEventListener(callbackRegistry)

    override fun initiate(userId: String, onResponse: (isSuccess: Boolean) -> Unit) {

        // Stored before the SDK call so an early result finds it; a new initiate replaces any
        // earlier unanswered callback.
        callbackRegistry.setInitCallback(onResponse)

        val initializeRequest = DortarixRequest(
            payload = DortarixInitiatePayload(
                "initiate",
                MERCHANT_ID,
                CLIENT_ID,
                userId,
                GOOGLE_API_KEY
            )
        )
        // Set on the payload before serialising so that it appears in the JSON.
        initializeRequest.payload.environment = if (isStaging()) "sandbox" else "production"
        val json = initializeRequest.toJsonObject()
        if (isStaging()) {
            json.put("payload", json.getJSONObject("payload").put("skip_ssl", true))
        }
        hyperServices.initiate(json, eventListener)
    }

    override fun process(data: JSONObject, onResponse: (JSONObject) -> Unit) {
        if (isStaging()) Log.e("Card_Debug", "Data from Native: $data")
        processRequest(data, onResponse)
    }

    override fun onBackPressed(): Boolean = hyperServices.onBackPressed()

    /**
     * activity defaults to null and process never passes one, so the call without an activity is
     * the path used.
     */
    private fun processRequest(data: JSONObject, onResponse: (JSONObject) -> Unit, activity: FragmentActivity? = null) {
        val requestId = data.getString("requestId")
        // A repeated requestId overwrites the earlier callback, which then never runs.
        callbackRegistry.requestCallbacks[requestId] = onResponse
        if (activity == null) {
            hyperServices.process(data)
        } else {
            hyperServices.process(activity, data)
        }
    }

    inner class DortarixEventListener(private val responseCallback: DortarixResultCallback) : HyperPaymentsCallbackAdapter() {

        override fun onEvent(rootData: JSONObject, responseHandler: DortarixResponseHandler) {
            if (isStaging()) Log.e("Card_Debug", "dortarix response $rootData")
            if (rootData.has("event")) {
                val event = rootData.getString("event")
                // Each branch tests whether the event string is contained in the literal, so an
                // exact name matches, and so would any part of it. The initiate branch is tried
                // first.
                when {
                    "initiate_result".contains(event) && rootData.has("payload") -> {
                        if (isStaging()) Log.e("Card_Debug", "INITIATE_RESULT response $rootData")
                        val payload = rootData.getJSONObject("payload")
                        // Only a payload with an error field reports back, passing the inverse of
                        // that flag; without the field the init callback is not called.
                        if (payload.has("error")) {
                            val error = payload.getBoolean("error")
                            responseCallback.onInitResult(!error)
                        }
                    }
                    "process_result".contains(event) -> {
                        if (isStaging()) Log.e("Card_Debug", "PROCESS_RESULT response $rootData");
                        responseCallback.onProcessResult(rootData)
                    }
                }
            }
        }
    }

    /**
     * Lets the listener report decoded results without knowing how callbacks are stored.
     */
    interface DortarixResultCallback {
        fun onInitResult(data: Boolean)
        @Throws(JSONException::class)
        fun onProcessResult(data: JSONObject)
    }

    class CallbackRegistry : DortarixResultCallback {

        private var initCallback: ((Boolean) -> Unit)? = null
        val requestCallbacks = mutableMapOf<String, (JSONObject) -> Unit>()

        override fun onInitResult(data: Boolean) {
            // Cleared after one call, so later init results are dropped until setInitCallback runs
            // again.
            initCallback?.invoke(data)
            initCallback = null
        }

        @Throws(JSONException::class)
        override fun onProcessResult(data: JSONObject) {
            // The id comes from payload.requestId, or else payload.request_id. With neither, or
            // with no payload, it is null and matches no callback.
            val requestId = when {
                data.has("payload") -> when {
                    data.getJSONObject("payload").has("requestId") -> data.getJSONObject("payload")
                        .getString("requestId")
                    data.getJSONObject("payload").has("request_id") -> data.getJSONObject("payload")
                        .getString("request_id")
                    else -> null
                }
                else -> null
            }
            Log.e("Card_Debug", "Received Request Id : $requestId")
            if (requestCallbacks.containsKey(requestId)) {
                // Each callback runs at most once and is then removed, so a repeated result with
                // the same id is ignored.
                requestCallbacks[requestId]?.invoke(data)
                requestCallbacks.remove(requestId)
            }
        }

        fun setInitCallback(callback: (Boolean) -> Unit) {
            initCallback = callback
        }
    }

    private companion object DortarixWrapperCompanion {

    }
}
