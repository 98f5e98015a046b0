/*
 * Packs all arguments of a network call into a function object, so the call can be stored and run,
 * or rerun, as () -> Unit; each invoke passes them unchanged to NetworkWrapper.networkCall.
 */
package com.razorpay.upi.networklayer

import android.app.Activity
import com.razorpay.upi.AnalyticEventFlow
import com.razorpay.upi.Error
import org.json.JSONObject

class NetworkCallAction(
        val url: String,
        private val method: HttpMethod,
        private val headers: Map<String, String>,
        private val parameters: JSONObject?,
        private val completionHandler: (NetworkResult<JSONObject, Error>) -> Unit,
        private val activity: Activity?,
        private val analyticEventFlow: AnalyticEventFlow?
) : () -> Unit {

    override fun invoke() {
        NetworkWrapper.networkCall(url, method, headers, parameters, completionHandler, activity, analyticEventFlow)
    }
}
