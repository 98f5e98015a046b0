package com.razorpay.upi.networklayer

import android.app.Activity
import com.razorpay.upi.AnalyticEventFlow
import com.razorpay.upi.Error
import com.razorpay.upi.PaymentSdk
import org.json.JSONObject

/**
 * The SDK's calls to its backend: JSON requests with the customer's auth token where a call needs
 * it, answered on the main thread through HttpRequest. Also holds the bank's UPI library the
 * flows call into.
 */
object NetworkWrapper {

    /** The customer's auth token, null until registered. */
    @set:JvmName("updateToken")
    var token: String? = null

    /** The bank's UPI library. */
    @get:JvmName("sdkInstance")
    lateinit var sdk: PaymentSdk

    val instance: NetworkWrapper
        get() = this

    fun setToken(token: String?) {
        this.token = token
    }

    fun getSdk(): PaymentSdk = sdk

    /** Whether the bank's UPI library is set. */
    fun hasSdk(): Boolean = this::sdk.isInitialized

    /** JSON headers, with the auth token when the call needs it and one is held. */
    fun getHeaders(authorized: Boolean): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json"
        headers["Accept"] = "application/json"
        if (authorized) token?.let { headers["Authorization"] = "Bearer $it" }
        return headers
    }

    fun get(
        url: String,
        authorized: Boolean,
        completionHandler: (NetworkResult<JSONObject, Error>) -> Unit,
        activity: Activity?,
        analyticEventFlow: AnalyticEventFlow?
    ) {
        networkCall(url, HttpMethod.GET, getHeaders(authorized), null, completionHandler, activity, analyticEventFlow)
    }

    fun post(
        url: String,
        authorized: Boolean,
        parameters: JSONObject?,
        completionHandler: (NetworkResult<JSONObject, Error>) -> Unit,
        activity: Activity?,
        analyticEventFlow: AnalyticEventFlow?
    ) {
        networkCall(url, HttpMethod.POST, getHeaders(authorized), parameters, completionHandler, activity, analyticEventFlow)
    }

    fun delete(
        url: String,
        authorized: Boolean,
        parameters: JSONObject?,
        completionHandler: (NetworkResult<JSONObject, Error>) -> Unit,
        activity: Activity?,
        analyticEventFlow: AnalyticEventFlow?
    ) {
        networkCall(url, HttpMethod.DELETE, getHeaders(authorized), parameters, completionHandler, activity, analyticEventFlow)
    }

    fun networkCall(
        url: String,
        method: HttpMethod,
        headers: Map<String, String>,
        parameters: JSONObject?,
        completionHandler: (NetworkResult<JSONObject, Error>) -> Unit,
        activity: Activity?,
        analyticEventFlow: AnalyticEventFlow?
    ) {
        HttpRequest.networkCall(url, method, headers, parameters, completionHandler)
    }
}
