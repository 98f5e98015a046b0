/*
 * Hosts the React Native runtime for the payment screens and turns events from the JavaScript
 * bridge into an Activity result. initReactNativeHost stores a ReactNativeHost whose packages
 * include BridgeReactPackage wired to bridgeCallback, with the bundle supplied by CodePush. Each
 * bridge call is posted to the UI thread and dispatched on its BridgeEvent. Failure and
 * payment-status events build a PaymentResultData from the JSON data, while activity-result events
 * go to the shared BridgeActivityResultHandler. Those three paths put the result under
 * "TRANSACTION_RESULT" where one is built, set the Activity's result code and finish it.
 */
package com.lorvinor.paymentsreact

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.util.Log
import com.BV.LinearGradient.LinearGradientPackage
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.shell.MainReactPackage
import com.google.gson.JsonElement
import com.horcrux.svg.SvgPackage
import com.microsoft.codepush.react.CodePush
import com.lorvinor.payments_react_sdk.PaymentsSdkStyleIds
import com.lorvinor.paymentsreact.api.PaymentResultParser
import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk
import com.lorvinor.paymentsreact.bridge.BridgeEvent
import com.lorvinor.paymentsreact.bridge.BridgeReactPackage
import com.lorvinor.paymentsreact.bridge.PaymentBridgeHandler
import com.lorvinor.paymentsreact.intent.PaymentResultData
import com.lorvinor.paymentsreact.ui.contracts.ActivityResultListener
import com.lorvinor.paymentsreact.ui.contracts.ResultResolver
import com.lorvinor.paymentsreact.utils.JsonParserUtils
import com.reactnativecommunity.webview.RNCWebViewPackage
import com.swmansion.gesturehandler.RNGestureHandlerPackage
import com.swmansion.rnscreens.RNScreensPackage
import com.th3rdwave.safeareacontext.SafeAreaContextPackage
import `in`.dortarix.hypersdkreact.HyperSdkReactPackage
import org.json.JSONObject

open class PaymentBridge {

    /**
     * Release-style host: developer support is off, the JavaScript entry module is "index", and
     * the bundle path comes from CodePush.
     */
    private class ReactHostImpl(private val application: Application) : ReactNativeHost(application) {
        override fun getUseDeveloperSupport(): Boolean {
            return false
        }

        override fun getPackages(): List<ReactPackage> {
            // Builds a fresh package list through the companion each time React asks.
            return PaymentBridge.getPackages(application)
        }

        override fun getJSMainModuleName(): String {
            return "index"
        }

        override fun getJSBundleFile() = CodePush.getJSBundleFile()

    }

    /**
     * Adapts a React Native Promise to ResultResolver; a JSONObject is resolved as its JSON
     * string, and any other value, such as true, is passed through as is.
     */
    private class PromiseCallback(private val promise: Promise) : ResultResolver {
        override fun resolve(data: Any) {
            Log.e("Card_Debug", "Promise Resolve $data")
            if (data is JSONObject) {
                promise.resolve(data.toString())
            } else {
                promise.resolve(data)
            }
        }
    }

    companion object {
        lateinit var reactNativeHost: ReactNativeHost

        private val logTag = "===>" + PaymentBridge::class.java.name

        /**
         * The one PaymentBridgeHandler handed to BridgeReactPackage; every JavaScript call, with
         * its event, promise and data string, goes to dispatchBridgeAction.
         */
        private val bridgeCallback = PaymentBridgeHandler { activity, bridgeActions, promise, data ->
            dispatchBridgeAction(
                activity,
                bridgeActions,
                promise,
                data
            )
        }

        private var activityResultHandler = BridgeActivityResultHandler()
        private var dortarixResultHandler = BridgeDortarixResultHandler()
        /**
         * Result code set by finishWithStatus, in place of RESULT_OK, when the launching intent
         * opts out of status.
         */
        private val cancelCode = -10

        /**
         * Maps the boolean from BridgeActivityResultHandler to RESULT_OK or RESULT_CANCELED,
         * keeping the intent that carries TRANSACTION_RESULT.
         */
        private val finishCallback: ActivityResultListener = object : ActivityResultListener {
            override fun onPaymentResult(activity: Activity, status: Boolean, intent: Intent) {
                Log.e(logTag, "finish :  $status")
                setResultAndClose(activity, status, intent)
            }
        }

        private fun dispatchBridgeAction(
            activity: Activity,
            bridgeActions: BridgeEvent,
            promise: Promise,
            data: String
        ) {
            // Posting to the UI thread keeps setResult and finish on the main thread, whatever
            // thread the bridge call came in on.
            UiThreadUtil.runOnUiThread {
                executeAction(data, bridgeActions, activity, promise)
            }
        }

        private fun executeAction(
            data: String,
            bridgeActions: BridgeEvent,
            activity: Activity,
            promise: Promise
        ) {
            Log.e("Card_Debug", "Bridge Data: [action] -> $data")
            val promiseCallback = PromiseCallback(promise)
            Log.v(logTag, "BridgeActions:  $bridgeActions")
            // Only FAILURE, PAYMENT_STATUS and ACTIVITY_RESULT set a result and finish the
            // Activity, and only ACTIVITY_RESULT uses the wrapped PromiseCallback.
            when (bridgeActions) {
                BridgeEvent.INITIATE_TRANSACTION -> initiateTransaction(activity, data, promise)
                BridgeEvent.PAYMENT_STATUS -> handlePaymentStatus(activity, data, promise)
                BridgeEvent.PROGRESS_DIALOG -> handleProgressDialog(activity, data, promise)
                BridgeEvent.FAILURE -> handleFailure(activity, data, promise)
                BridgeEvent.ACTIVITY_RESULT -> activityResultHandler.handleActivityResult(activity, data, promiseCallback, finishCallback, PaymentReactSdk.getAnalyticsCallback())
                BridgeEvent.DORTARIX_SDK -> {
                    Log.v(logTag, "BridgeActions.DORTARIX_SDK")
                }
                else -> {}
            }
        }

        /**
         * Returns "" for a null list, otherwise the element's string value; a position past the
         * end throws IndexOutOfBoundsException.
         */
        private fun getStringAt(list: List<JsonElement>?, pos: Int): String {
            return if (list == null) {
                ""
            } else list[pos].asString
        }

        /**
         * Always finishes with RESULT_OK, and the promise is resolved with true only when data
         * parses as a JSON object.
         */
        private fun handleFailure(activity: Activity, data: String, promise: Promise?) {
            Log.e(logTag, "handleFailure :  $data")
            val finishIntent = Intent()
            var resultData: PaymentResultData? = null
            val dataObject = JsonParserUtils.parseJsonObject(data)
            if (dataObject != null) {
                promise?.resolve(true)
                val elements = arrayOf<JsonElement?>(dataObject["header"], dataObject["text"])
                // header and text are only used when both are present as plain values
                if (elements.all { it != null && it.isJsonPrimitive }) {
                    val list = elements.filterNotNull()
                    // For example, {"header":"Oops","text":"Retry"} yields a failed, mandatory
                    // result with header Oops, text Retry and CTA OK, while {"header":"Oops"}
                    // alone falls through to the parser's default failure.
                    resultData = buildResult(false,
                        getStringAt(list, 0),
                        getStringAt(list, 1),
                        true
                    )
                }
            }
            if (resultData == null) {
                resultData = PaymentResultParser.buildFailureResult(true)
            }

            finishIntent.putExtra("TRANSACTION_RESULT", resultData)
            activity.setResult(Activity.RESULT_OK, finishIntent)
            activity.finish()
        }

        /**
         * For example, {"success":true,"text":"Done"} finishes with success, header "Payment
         * Successful" and text "Done". Data that is not a JSON object finishes as a failure with
         * both default texts.
         */
        private fun handlePaymentStatus(activity: Activity, data: String, promise: Promise) {
            Log.e(logTag, "handlePaymentStatus :  $data")
            val dataObject = JsonParserUtils.parseJsonObject(data)
            if (dataObject == null) {
                finishWithStatus(activity, false, null, null, promise)
                return
            }

            val successJson = dataObject["success"]
            val headerJson = dataObject["header"]
            // A JSON null or any other non-primitive value is treated as missing.
            val header = headerJson?.takeIf { it.isJsonPrimitive }?.asString
            val textJson = dataObject["text"]
            val text = textJson?.takeIf { it.isJsonPrimitive }?.asString

            // A success field that is missing, null, an object or an array counts as false; a
            // primitive goes through Gson's asBoolean, so the string "true" also counts as
            // success.
            if (successJson != null && successJson.isJsonPrimitive) {
                finishWithStatus(activity, successJson.asBoolean, header, text, promise)
            } else {
                finishWithStatus(activity, false, header, text, promise)
            }
        }

        private fun handleProgressDialog(activity: Activity, data: String, promise: Promise) {
            Log.e(logTag, "handleProgressDialog :  $data")
            val dataObject = JsonParserUtils.parseJsonObject(data)
            if (dataObject != null) {
                val trigger = dataObject["trigger"].asBoolean
            }
        }

        private fun initiateTransaction(activity: Activity, data: String, promise: Promise) {
            Log.e(logTag, "initiateTransaction :  $data")
        }

        /**
         * Unless the caller passes them, the CTA is "OK" and isMandatory is false; only
         * handleFailure sets isMandatory to true.
         */
        private fun buildResult(
            success: Boolean,
            header: String,
            text: String,
            isMandatory: Boolean = false,
            cta: String = "OK"
        ): PaymentResultData {
            return PaymentResultData.PaymentResultBuilder()
                .withSuccess(success)
                .withHeader(header)
                .withText(text)
                .withCta(cta)
                .withMandatory(isMandatory)
                .build()
        }

        /**
         * Resolves the promise with status before anything else, then reads OPT_OUT_OF_STATUS from
         * the Activity's launching intent; missing extras count as not opted out.
         */
        private fun finishWithStatus(
            activity: Activity,
            status: Boolean,
            header: String?,
            text: String?,
            promise: Promise?
        ) {
            promise?.resolve(status)
            var resultData: PaymentResultData?
            val finishIntent = Intent()
            val bundle = activity.intent?.extras
            val optOutOfStatus = bundle?.getBoolean("OPT_OUT_OF_STATUS", false)
            // Callers that opted out get cancelCode with an empty intent and no
            // TRANSACTION_RESULT; otherwise a null header or text is replaced with the success or
            // failure default.
            if (optOutOfStatus != true) {
                if (status) {
                    resultData = buildResult(
                        success = status,
                        header = header ?: "Payment Successful",
                        text = text ?: "Your payment was successfully completed"
                    )
                } else {
                    resultData = buildResult(
                        success = status,
                        header = header ?: "Failure",
                        text = text ?: "Sorry, something went wrong. Please try again."
                    )
                }
                finishIntent.putExtra("TRANSACTION_RESULT", resultData)
                activity.setResult(Activity.RESULT_OK, finishIntent)
            } else { 
                activity.setResult(cancelCode, finishIntent)
            }
            activity.finish()
        }

        /**
         * Unlike finishWithStatus, a false status here finishes with RESULT_CANCELED rather than
         * RESULT_OK.
         */
        private fun setResultAndClose(activity: Activity, status: Boolean, intent: Intent) {
            Log.e(logTag, "setResultAndClose :  $status")
            if (status) {
                activity.setResult(Activity.RESULT_OK, intent)
            } else {
                activity.setResult(Activity.RESULT_CANCELED, intent)
            }
            activity.finish()
        }

        /**
         * Must run before reactNativeHost is read, since that property is lateinit; each call
         * replaces the stored host.
         */
        fun initReactNativeHost(application: Application): ReactNativeHost {
            reactNativeHost = ReactHostImpl(application)
            return reactNativeHost
        }

        /**
         * Each call creates new package instances, with BridgeReactPackage wired to
         * bridgeCallback. CodePush takes its deployment key from the
         * PaymentsSdkStyleIds.themeStyle string resource, and false turns its debug mode off.
         */
        fun getPackages(application: Application): List<ReactPackage> {
            return ArrayList<ReactPackage>().apply {
                add(MainReactPackage())
                add(RNGestureHandlerPackage())
                add(SafeAreaContextPackage())
                add(RNScreensPackage())
                add(RNCWebViewPackage())
                add(SvgPackage())
                add(HyperSdkReactPackage())
                add(LinearGradientPackage())
                add(BridgeReactPackage(bridgeCallback))
                add(CodePush(application.applicationContext.getString(PaymentsSdkStyleIds.themeStyle),
                        application.applicationContext,
                        false))
            }

        }
    }
}
