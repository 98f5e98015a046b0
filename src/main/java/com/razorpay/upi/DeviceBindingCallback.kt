/*
 * Receives the outcome of the device-binding request through an indexed callback: onItemChanged
 * carries errors and onItemInserted carries responses, each tagged with a sequence number. Both
 * first finish the tracing span. Every path that can notify the caller cancels the shared timeout
 * timer and logs an error or success plus an end event on eventFlow. When pendingFlow is empty,
 * that logging is mirrored to sdkState.registerEventFlow. The shared executed flag is checked and
 * cleared before callback is called, the same guard InitTimeoutHandler uses, so the caller hears
 * at most once through any holder of that flag. A "00" response persists the binding and moves the
 * UPI state forward.
 */
package com.razorpay.upi

import android.app.Activity

import com.google.gson.Gson
import com.calbedor.upi.transport.api.Result
import com.calbedor.upi.transport.model.sdk.CustomerProfileTempBean

import kotlin.jvm.internal.Ref

import org.json.JSONObject

class DeviceBindingCallback(
    private val t: io.sentry.ISpan,
    private val resultHolderTimer: Ref.ObjectRef<TimeoutTimer?>,
    private val activity: Activity,
    private val eventFlow: AnalyticEventFlow,
    private val sdkState : FlowController,
    private val pendingFlow: String,
    private val executed : Ref.BooleanRef,
    private val callback: Callback<Empty>
) : Callbacks.IndexedCallback {
    override fun onItemChanged(sequence: Int, error: Any?) {
        t.finish()
        // Null when error is null. Otherwise it holds the Gson JSON of the raw error, which
        // becomes the raw data in every log below.
        val errorString = error?.let { Gson().toJson(it) }
        // Maps the raw error to the SDK error type with the mappings taken from sdkState, so the
        // checks below work on its codes.
        val customError = OliveAccountUtils.parseError(error, FlowController.getErrorMappings2(sdkState), activity)
        // A timeout exits before the sequence is looked at. It cancels the timer, logs only on
        // eventFlow and fails the callback if the flag is still set.
        if(OliveAccountUtils.isTimeout(customError)) {
            resultHolderTimer.element?.cancel()
            eventFlow.logError(customError, errorString)
            eventFlow.logEvent(AnalyticsEventAction.end)
            if (executed.element) {
                executed.element = false
                callback.onFailure(customError)
            }
            return
        }

        // Any sdkErrorCode beginning with "066" takes the same early exit as a timeout. A null
        // code compares as false and falls through.
        if(customError.sdkErrorCode?.startsWith("066") == true){
            resultHolderTimer.element?.cancel()
            eventFlow.logError(customError, errorString)
            eventFlow.logEvent(AnalyticsEventAction.end)
            if (executed.element) {
                executed.element = false
                callback.onFailure(customError)
            }
            return
        }

        // Only sequence 43 cancels the timer and can notify the caller. Any other sequence is only
        // logged as an invalid request type.
        when (sequence) {
            43 -> {
                resultHolderTimer.element?.cancel()
                val errorAdditionalTags = AdditionalTags(
                    merchantErrorCode = customError.errorCode,
                    merchantErrorDescription = customError.errorDescription,
                    method = "WrapperAxisOlive.initializeSDKAndDeviceBinding.initiateSDK",
                    source = ErrorSource.AXIS_SDK
                )

                DebugLogger.log(
                    context = activity.applicationContext,
                    type = DebugLogger.TYPE.ERROR,
                    message = "WrapperAxisOlive.initializeSDKAndDeviceBinding.initiateSDK: " +
                            "error: $errorString",
                    throwable = null,
                    additionalTags = errorAdditionalTags
                )

                eventFlow.logError(
                    customError,
                     errorString
                )
                eventFlow.logEvent(AnalyticsEventAction.end)

                // With an empty pendingFlow the registration flow also records the error and ends,
                // in addition to eventFlow.
                if (pendingFlow.isEmpty()) {
                    sdkState.registerEventFlow.logError(
                        customError,
                        errorString
                    )
                    sdkState.registerEventFlow.logEvent(AnalyticsEventAction.end)
                }

                // Cleared before onFailure, so any later result sharing this flag skips the
                // callback.
                if (executed.element) {
                    executed.element = false
                    callback.onFailure(customError)
                }
            }

            else -> {
                val errorAdditionalTags = AdditionalTags(
                    merchantErrorCode = customError.errorCode,
                    merchantErrorDescription = customError.errorDescription,
                    method = "WrapperAxisOlive.initializeSDKAndDeviceBinding.initiateSDK",
                    source = ErrorSource.AXIS_SDK
                )

                DebugLogger.log(
                    context = activity.applicationContext,
                    type = DebugLogger.TYPE.ERROR,
                    message = "WrapperAxisOlive.initializeSDKAndDeviceBinding.initiateSDK: " +
                            "{invalid reqType} error: $errorString" +
                            "reqType: $sequence",
                    throwable = null,
                    additionalTags = errorAdditionalTags
                )

                eventFlow.logError(
                    customError,
                    errorString
                )
                eventFlow.logEvent(AnalyticsEventAction.end)
            }
        }
    }

    override fun onItemInserted(sequence: Int, response: Any?) {
        // Finished for every response, including sequences that are then ignored.
        t.finish()
        // Holds the Gson JSON of the response, which is logged as raw data when the code is not
        // "00".
        val errorString = response?.let { Gson().toJson(it) }
        when (sequence) {
            43 -> {
                // Cancelled before parsing, so the catch path below also runs with the timer
                // already cancelled.
                resultHolderTimer.element?.cancel()

                try {
                    // Only the Result class is checked at runtime, not its type argument. A null
                    // response or another class throws here and is handled by the catch. After the
                    // cast, response is smart-cast, so its code can be read.
                    response as Result<CustomerProfileTempBean>

                    DebugLogger.log(
                        context = activity.applicationContext,
                        type = DebugLogger.TYPE.MESSAGE,
                        message = "WrapperAxisOlive.initializeSDKAndDeviceBinding.initiateSDK: " +
                                "success: ${Gson().toJson(response)}"
                    )

                    eventFlow.logEvent(
                        action = AnalyticsEventAction.success,
                        properties = OliveAccountUtils.wrapAsMap("response", response)
                    )
                    eventFlow.logEvent(AnalyticsEventAction.end)

                    // "00" is the only code treated as success. Every other code is turned into an
                    // error built from the response itself.
                    if (response.code == "00") {
                        // Merchant info and the IS_DEVICE_BOUND preference are saved before the
                        // in-memory flag is set.
                        sdkState.merchantInfo.saveToSharedPreferences(activity)
                        UtilSharedPreference.setProtectedValue(
                            activity,
                            Constants.SHARED_PREF_KEYS.IS_DEVICE_BOUND,
                            "true"
                        )
                        sdkState.isDeviceBound = true
                        // An ACTIVE state is kept as it is, and any other state becomes
                        // REGISTERED.
                        if(WrapperGeneric.upiState != UpiState.ACTIVE)
                            WrapperGeneric.upiState = UpiState.REGISTERED

                        DebugLogger.log(
                            context = activity.applicationContext,
                            type = DebugLogger.TYPE.MESSAGE,
                            message = "WrapperAxisOlive.initializeSDKAndDeviceBinding.initiateSDK: " +
                                    "success"
                        )

                        if (pendingFlow.isEmpty()) {
                            // device_binding_status reads isDeviceBound after it was set above, so
                            // it is always true here.
                            JSONObject().apply {
                                put("bank_response", response)
                                put("device_binding_status", sdkState.isDeviceBound)
                            }.let {
                                sdkState.registerEventFlow.logEvent(
                                    action = AnalyticsEventAction.success,
                                    properties = OliveAccountUtils.wrapAsMap("response", it)
                                )
                                sdkState.registerEventFlow.logEvent(AnalyticsEventAction.end)
                            }
                        }


                        // This call sits inside the try, but the flag is cleared first. If
                        // onSuccess throws, the catch finds the flag false and sends no second
                        // notification.
                        if (executed.element) {
                            executed.element = false
                            callback.onSuccess(Empty())
                        }
                    } else {
                        // Parsed from the response rather than from an error object, using the
                        // same mappings as onItemChanged.
                        val customError =
                            OliveAccountUtils.parseError(response, FlowController.getErrorMappings2(sdkState), activity)

                        DebugLogger.log(
                            context = activity.applicationContext,
                            type = DebugLogger.TYPE.MESSAGE,
                            message = "WrapperAxisOlive.initializeSDKAndDeviceBinding.initiateSDK: " +
                                    "error: $errorString"
                        )

                        eventFlow.logError(
                            customError,
                            rawData = errorString
                        )

                        eventFlow.logEvent(AnalyticsEventAction.end)

                        if (pendingFlow.isEmpty()) {
                            sdkState.registerEventFlow.logError(
                                customError,
                                rawData = errorString
                            )
                            sdkState.registerEventFlow.logEvent(AnalyticsEventAction.end)
                        }

                        if (executed.element) {
                            executed.element = false
                            callback.onFailure(customError)
                        }
                    }
                } catch (e: Exception) {
                    // Reached on a failed cast or on any exception inside the try, including one
                    // thrown by the callback. It reports a fixed RESPONSE_PARSE_ERROR.
                    DebugLogger.log(
                        context = activity.applicationContext,
                        type = DebugLogger.TYPE.ERROR,
                        message = "WrapperAxisOlive.initializeSDKAndDeviceBinding.initiateSDK: " +
                                "exception: ${Gson().toJson(e)}",
                        additionalTags = AdditionalTags(
                            merchantErrorCode = "RESPONSE_PARSE_ERROR",
                            merchantErrorDescription = "RESPONSE_PARSE_ERROR",
                            method = "WrapperAxisOlive.initializeSDKAndDeviceBinding.initiateSDK",
                            source = ErrorSource.AXIS_SDK,
                            many = true
                        )
                    )

                    eventFlow.logException(
                        event = AnalyticEvent.error_log.eventName(),
                        exception = e
                    )

                    if (executed.element) {
                        executed.element = false
                        // Runs only while the flag is still set, so a failure after the caller was
                        // already notified is only logged.
                        ErrorNotifier.notifyFailure(
                            "RESPONSE_PARSE_ERROR",
                            "Received invalid response. Please try again later.",
                            true,
                            callback
                        )
                    }
                }
            }

            else -> {

            }
        }
    }
}
