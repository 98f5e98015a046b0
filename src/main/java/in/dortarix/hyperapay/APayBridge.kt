/*
 * Exposes Amazon Pay operations to JavaScript in a web view and answers by invoking named JS
 * callbacks through bridgeComponents.callbackInvoker. Charging and linking both launch activities
 * through fragmentHooks.startActivityForResult. The charge result returns through
 * onActivityResult, which reads the intent extras and sends them to the callback saved by
 * amazonPayProcessCharge. The link outcome arrives when the page calls duiAmazonLinkStatus, which
 * forwards it to the callback saved by linkAmazonPay. Each callback field holds one pending name,
 * so a new call replaces the previous one.
 */
package `in`.dortarix.hyperapay

import android.content.Intent
import android.os.Bundle
import android.webkit.JavascriptInterface
import com.amazon.android.amazonpay.api.d_2
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionRequest
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.ExecutorManager
import java.io.IOException
import org.json.JSONObject

class APayBridge(
    bridgeComponents: BridgeComponents,
) : HyperBridge(bridgeComponents) {

    /**
     * Set by amazonPayProcessCharge before any check and read in onActivityResult. Starting a
     * second charge before the first returns sends the first result to the second callback.
     */
    private var amazonPayProcessCallback: String? = ""

    /**
     * Request code matched in onActivityResult. Linking uses the literal 111 instead, so the two
     * launches stay distinguishable.
     */
    private var amazonProcessChargeCode: Int = 112

    /**
     * Assigned by linkAmazonPay even when it then returns early for a missing activity, and read
     * by duiAmazonLinkStatus.
     */
    private var amazonLinkCallback: String? = ""

    override fun terminate() {
    }


    /**
     * Consumes only code 112 and returns true for it. Any other code, including 111 from
     * linkAmazonPay, returns false. With null data or a missing extra the value is null, and
     * org.json's put with a null value removes the key, so that field is simply absent from the
     * JSON.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == amazonProcessChargeCode) {
            // Initialize a JSONObject
            val authorizationResponse = JSONObject()
            authorizationResponse.put("signature",data?.getStringExtra("signature"))
            authorizationResponse.put("status",data?.getStringExtra("status"))
            authorizationResponse.put("transactionId",data?.getStringExtra("transactionId"))
            authorizationResponse.put("description",data?.getStringExtra("description"))
            authorizationResponse.put("orderCurrency", data?.getStringExtra("orderTotalAmount"))
            authorizationResponse.put("orderTotalAmount", data?.getStringExtra("orderTotalAmount"))
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(amazonPayProcessCallback, authorizationResponse.toString())
            return true
        }
        return false
    }


    @JavascriptInterface
    fun amazonPayInit() {
        // Runs off the calling thread and sends nothing back to JavaScript, so the page gets no
        // completion signal.
        ExecutorManager.runOnBackgroundThread {
            val apiKey: String? = null
            d_2.m(apiKey, bridgeComponents.context)
        }
    }

    @JavascriptInterface
    fun amazonPayProcessCharge(url: String?, sellerID: String?, cb: String?) {
        // A null sellerID becomes an empty merchant ID instead of an error.
        val merchantID = sellerID ?: ""
        try {
            amazonPayProcessCallback = cb
            val activity = bridgeComponents.activity
            if (activity != null) {
                val chargePayload = JSONObject()
                chargePayload.put("method", "amazonPayProcessCharge")
                chargePayload.put("url", url)
                chargePayload.put("seller_id", merchantID)
                // Tracking happens before the url check, so it is logged even for a null url.
                bridgeComponents.trackerInterface.trackLifecycle("hypersdk", "info", "third_party_sdk", "amazon_utils", chargePayload.toString())
                if (url != null) {
                    val map: MutableMap<String, Any> = HashMap()
                    map["MERCHANT_ID"] = merchantID
                    // The returned map must hold an Intent under "Intent", otherwise the cast
                    // throws into the catch below. "Options" may be absent, which gives a null
                    // Bundle.
                    val intentPayload = d_2.l(AmazonPayTransactionRequest(url, map), activity)
                    bridgeComponents.fragmentHooks.startActivityForResult(intentPayload["Intent"] as Intent, amazonProcessChargeCode, intentPayload["Options"] as Bundle?)
                } else {
                    // Thrown only to reach the catch below, which sends the empty-field response.
                    throw Exception("Url provided is null")
                }
            } else {
                // With no activity to launch from, the callback gets an empty JSON object rather
                // than the empty-field object used on errors.
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, "{}")
            }
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(interfaceName, "api_call", "external_sdk", "amazon_utils", "Process Charge Exception", e)
            try {
                // The error shape has verification keys and lacks description and amounts, so
                // callers must handle both response shapes.
                val authorizationResponse = JSONObject()
                authorizationResponse.put("signature", "")
                authorizationResponse.put("status", "")
                authorizationResponse.put("transactionId", "")
                authorizationResponse.put("verificationOperationName", "")
                authorizationResponse.put("verificationParameters", "")
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, authorizationResponse.toString())
            } catch (jsonException: Exception) {
                bridgeComponents.trackerInterface.trackAndLogException(interfaceName, "api_call", "external_sdk", "amazon_utils", "JSON Exception", jsonException)
            }
        }
    }

    @JavascriptInterface
    fun checkAmazonApiKey(): Boolean {
        return try {
            // Lists only the top level of assets, so a copy of api_key.txt in a subfolder is not
            // found.
            val assetsList = bridgeComponents.context.resources.assets.list("")
            // A null listing counts as no key.
            assetsList?.contains("api_key.txt") == true
        } catch (e: IOException) {
            bridgeComponents.trackerInterface.trackAndLogException(interfaceName, "api_call", "external_sdk", "amazon_utils", "Check Api Key Exception", e)
            false
        }
    }
    @JavascriptInterface
    fun checkAmazonSdk(cb: String?) {
        // Sends the Boolean as the string "true" or "false".
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, checkAmazonSdk().toString())
    }

    /**
     * This function checks whether the Amazon SDK is available for use.
     */
    @JavascriptInterface
    fun checkAmazonSdk(): Boolean {
        // True only when the key file exists and reading d_2.a throws nothing. Without the key
        // file, d_2 is never touched.
        return if (checkAmazonApiKey()) {
            try {
                d_2.a
                true
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }
    }

    @JavascriptInterface
    fun getAmazonpayPaymentMetadata(sellerID: String?, cb: String?) {
        ExecutorManager.runOnBackgroundThread {
            val merchantID = sellerID ?: ""
            // Without an activity the callback gets an empty string.
            bridgeComponents.activity?.let {
                val map: MutableMap<String, Any> = HashMap()
                map["MERCHANT_ID"] = merchantID
                val paymentDetails = d_2.i(AmazonPayTransactionMetadataRequest(map), it)
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, paymentDetails)
            } ?: bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(cb, "")

        }
    }

    @JavascriptInterface
    fun duiAmazonLinkStatus(linkStatus: String?) {
        // Forwards the link status to the callback stored by linkAmazonPay
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(amazonLinkCallback, linkStatus)
    }

    // Starts the Amazon Pay linking flow and hands the code verifier back through codeVerifierCallback
    @JavascriptInterface
    fun linkAmazonPay(sellerID: String?, authorizationCallback: String?, codeVerifierCallback: String?) {
        amazonLinkCallback = authorizationCallback
        val merchantID = sellerID ?: ""
        // Made before the activity check, so calls that return early still generate a verifier.
        val generatedCodeVerifier = APayUtils.getCodeVerifier()
        val activity = bridgeComponents.activity
        if(activity == null) {
            // The verifier callback can therefore receive either a verifier or this error text.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(codeVerifierCallback, "Activity Context is null")
            return
        }
        try {
            val chargePayload = JSONObject()
            chargePayload.put("method", "linkAmazonPay")
            chargePayload.put("seller_id", merchantID)
            bridgeComponents.trackerInterface.trackLifecycle("hypersdk", "info", "third_party_sdk", "amazon_utils", chargePayload.toString())
            // The challenge is computed from the same verifier later returned to the page, so the
            // page holds the value matching the challenge sent.
            val intent = d_2.e(
                AmazonPayAuthorizationRequest(merchantID, APayUtils.generateCodeChallenge(generatedCodeVerifier)), activity
            )
            // Code 111 is not handled in onActivityResult; this bridge reports the link outcome
            // only via duiAmazonLinkStatus.
            bridgeComponents.fragmentHooks.startActivityForResult(intent, 111, null)
            // Reached only if the launch call returned without throwing.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(codeVerifierCallback, generatedCodeVerifier)
        } catch (ex: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(interfaceName, "api_call", "external_sdk", "amazon_utils", "Error linking amazon pay", ex)
            // On failure the exception text goes to the authorization callback, and the verifier
            // callback receives nothing.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(authorizationCallback, ex.toString())
        }
    }
}
