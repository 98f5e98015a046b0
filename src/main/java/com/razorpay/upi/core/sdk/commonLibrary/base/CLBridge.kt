/*
 * Connects the SDK to the common library's CLServices to capture UPI credentials and answer OTP
 * resend requests. getCredentials wraps the request and callback in a CredentialsInitCallback,
 * which initIfRequired runs at once on a cached service or after ServiceConnectionListener reports
 * a connection. On success a CredentialsResultReceiver on the main looper is passed to
 * getCredential on the UI thread, and its result bundle goes through CredentialsResultAdapter to
 * CredentialResultHandler. The cached clServices is shared by all of these: it is set on connect,
 * cleared on disconnect, and the OTP methods do nothing while it is null.
 */
package com.razorpay.upi.core.sdk.commonLibrary.base

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver

import com.razorpay.upi.core.sdk.fundSource.model.GetCredentialsRequest
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.sentry.base.Sentry
import com.razorpay.upi.obfuscated.CredentialResultHandler

import org.json.JSONObject
import org.npci.upi.security.services.CLRemoteResultReceiver
import org.npci.upi.security.services.CLServices
import org.npci.upi.security.services.ServiceConnectionStatusNotifier

internal object CLBridge {

    /**
     * Single cached service handle for the whole process, shared by credential requests and OTP
     * responses.
     */
    @SuppressLint("StaticFieldLeak")
    private var clServices: CLServices? = null

    internal fun getCredentials(
        activity: Activity,
        getCredentialsRequest: GetCredentialsRequest,
        callback: Callback<HashMap<*, *>>
    ) = initIfRequired(
        activity,
        CredentialsInitCallback(activity, getCredentialsRequest, callback)
    )

    /**
     * With a cached service the callback runs synchronously on the caller's thread. Each call made
     * before a connection completes starts its own initService with its own listener.
     */
    fun initIfRequired(activity: Activity, callback: InitCallback) {
        if (clServices != null) {
            callback.onInitSuccess(clServices!!)
        } else {
            CLServices.initService(activity.applicationContext, ServiceConnectionListener(callback))
        }
    }

    /**
     * Tells the library the OTP resend failed by sending status "-1"; if no service is cached,
     * nothing is sent.
     */
    fun onResendOtpError() {
        clServices?.let { CLServices ->
            val resendOtpJson = JSONObject().apply {
                put("type", "TRIGGERED_OTP_RESPONSE")
                put("data", JSONObject().apply {
                    put("status", "-1")
                })
            }.toString()

            CLServices.execute(resendOtpJson)
        }
    }

    /**
     * Same message as onResendOtpError but with status "0" for a successful resend.
     */
    fun onResendOtpSuccess() {
        clServices?.let { CLServices ->
            val resendOtpJson = JSONObject().apply {
                put("type", "TRIGGERED_OTP_RESPONSE")
                put("data", JSONObject().apply {
                    put("status", "0")
                })
            }.toString()

            CLServices.execute(resendOtpJson)
        }
    }


    class CredentialsInitCallback(
        private val activity: Activity,
        private val request: GetCredentialsRequest,
        private val callback: Callback<HashMap<*, *>>
    ) :
        InitCallback {

        override fun onInitSuccess(services: CLServices) {
            // A handler on the main looper makes onReceiveResult, and so the listener, run on the
            // main thread.
            val resultReceiver = CredentialsResultReceiver(Handler(Looper.getMainLooper())).apply {
                listener = CredentialsResultAdapter(callback)
            }

            try {
                // If the caller is already on the UI thread, runOnUiThread runs the block
                // immediately, so exceptions from requestCredentials reach this catch; otherwise
                // the block is posted and runs later.
                activity.runOnUiThread { requestCredentials(request, resultReceiver) }
            } catch (e: Exception) {
                Sentry.captureException(e)
                callback.onFailure(
                    CustomError(
                        code = "CL_CREDENTIALS_FAILURE",
                        description = e.message ?: "Common library failed to provide credentials.",
                        blocking = true,
                    )
                )
            }
        }

        /**
         * Reached only from serviceDisconnected when no successful connection came first; the
         * failure is reported as blocking.
         */
        override fun onInitFailure() {
            callback.onFailure(
                CustomError(
                    code = "CL_INIT_FAILURE",
                    description = "Common library failed to initialise.",
                    blocking = true,
                )
            )
        }

        companion object {
            /**
             * Call this for getting credential information from CL
             */
            fun requestCredentials(
                getCredentialsRequest: GetCredentialsRequest,
                resultReceiver: CredentialsResultReceiver
            ) =
                clServices?.getCredential(
                    getCredentialsRequest.keyCode,
                    getCredentialsRequest.xmlPayload,
                    getCredentialsRequest.controls,
                    getCredentialsRequest.configuration,
                    getCredentialsRequest.salt,
                    getCredentialsRequest.payInfo,
                    getCredentialsRequest.trust,
                    getCredentialsRequest.languagePref,
                    CLRemoteResultReceiver(resultReceiver)
                )
        }

        /**
         * Adapter from the specific implementation of the ResultReceiver in the CL sdk
         * to the generic UPISDK callback interface
         */
        class CredentialsResultAdapter(
            private val callback: Callback<HashMap<*, *>>
        ) :
            CredentialsResultReceiver.ResultListener {
            /**
             * The result code and bundle go through unchanged; interpreting them is left to
             * CredentialResultHandler.
             */
            override fun onResult(resultCode: Int, resultData: Bundle?) {
                CredentialResultHandler.dispatchCredentialResult(resultCode, resultData, callback)
            }
        }
    }

    /**
     * The CL sdk uses a ResultReceiver to push the results of getCredentials to the SDK,
     * this class basically act as a passthrough abstracting the internal logic of the CL sdk
     */
    class CredentialsResultReceiver(handler: Handler) : ResultReceiver(handler) {
        interface ResultListener {
            fun onResult(resultCode: Int, resultData: Bundle?)
        }

        var listener: ResultListener? = null

        /**
         * Results that arrive before a listener is set are dropped.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            listener?.onResult(resultCode, resultData)
        }
    }

    /**
     * Completion hooks for initIfRequired; onInitSuccess may run synchronously or from the service
     * connection.
     */
    interface InitCallback {
        fun onInitSuccess(services: CLServices)
        fun onInitFailure()
    }

    class ServiceConnectionListener(private val callback: InitCallback) :
        ServiceConnectionStatusNotifier {

        /**
         * Records whether this listener already reported success, so a later disconnect is not
         * reported as an init failure.
         */
        private var initSucceeded = false

        /**
         * The cache is set before the callback runs, so requestCredentials called inside
         * onInitSuccess can see the service.
         */
        override fun serviceConnected(services: CLServices?) {
            clServices = services
            callback.onInitSuccess(clServices!!)
            initSucceeded = true
        }

        /**
         * Clearing the cache makes the next initIfRequired reconnect. This callback gets
         * onInitFailure only if it has not already received onInitSuccess.
         */
        override fun serviceDisconnected() {
            clServices = null
            if (!initSucceeded) callback.onInitFailure()
        }
    }
}
