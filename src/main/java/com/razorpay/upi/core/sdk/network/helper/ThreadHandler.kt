/*
 * Delivers a network Response to a Callback on a dispatcher chosen by the thread that built the
 * handler: Main on the main looper, Default otherwise. Errors go to onFailure and data to
 * onSuccess, each also reported to an optional ChainEvent with data from generateEventData.
 */
package com.razorpay.upi.core.sdk.network.helper

import android.os.Looper
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.datastore.base.InitData
import com.razorpay.upi.core.sdk.identity.model.SessionData
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.Response
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ThreadHandler<T>(val callback: Callback<T>, val caller: () -> Unit) {
    /**
     * Fixed at construction, so where the handler is created decides where callbacks run.
     */
    private var dispatcher: CoroutineDispatcher =
        if (Looper.myLooper() == Looper.getMainLooper()) Dispatchers.Main else Dispatchers.Default

    suspend fun respond(response: Response<T>, chainEvent: ChainEvent? = null, generateEventData: (Response<T>, Boolean, Boolean) -> HashMap<String, Any?> = { _, _, _ -> hashMapOf() }) {
        withContext(dispatcher) {
            response.error?.let {
                // An expired session can be retried once a fresh token is supplied.
                if(it.code == "BAD_REQUEST_ERROR" && it.description.contains("session token is expired", true)){
                    // Swaps in the new token while keeping the session id, then reruns caller, so
                    // the request interceptor sends the new bearer token.
                    it.retryWithToken = { sessionToken: String ->
                        InitData.sessionData = SessionData(sessionToken, InitData.sessionData.sessionId)
                        caller()
                    }
                }

                if(chainEvent != null) {
                    chainEvent.onFailure(it, generateEventData(response, false, true))
                }
                callback.onFailure(it)
            } ?: run {
                response.data?.let {
                    chainEvent?.onSuccess(generateEventData(response, true, false), false)
                    callback.onSuccess(it)
                }
            }
        }
    }
}
