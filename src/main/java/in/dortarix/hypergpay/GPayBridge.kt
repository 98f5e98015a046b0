/*
 * Exposes two GPay entry points to JavaScript in the WebView, each naming the callbacks to reply
 * to. The readiness check passes the request JSON to GPayUtils.isReady along with a message
 * handler. The handler turns the reply Bundle into JSON and sends it to either the success or the
 * error callback. The payment start only hands the request to GPayUtils.pay and reports failures
 * that are thrown at once.
 */
package `in`.dortarix.hypergpay

import android.os.Message
import android.webkit.JavascriptInterface

import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hyper.core.BridgeComponents

import org.json.JSONObject

class GPayBridge(bridgeComponents: BridgeComponents) : HyperBridge(bridgeComponents)  {

    @JavascriptInterface
    fun gpay_isReadyToPay(requestData: String?, callback: String?, errorCallback: String?) {
        // A null request becomes "{}", so isReady always gets a JSON string.
        val json = requestData ?: "{}"
        try {
            // This one object is shared by every call of the handler, so fields put on earlier
            // calls stay in later replies.
            val responseJson = JSONObject()
            GPayUtils.isReady(bridgeComponents, json) { msg: Message ->
                if(msg.what == Constants.GPAY_MSG_CONSTANT) {
                    try{
                        val data = msg.data
                        // The error flag picks the reply: an error sends both flags as false plus
                        // error_msg to errorCallback; otherwise three flags go to callback.
                        if(data.getBoolean("error")) {
                            responseJson.put("inAppSdk", false)
                            responseJson.put("upiIntent", false)
                            responseJson.put("error_msg",data.getString("error_msg"))
                            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(errorCallback,responseJson.toString())
                        }
                        else {
                            responseJson.put("inAppSdk", data.getBoolean("in_app_sdk"))
                            responseJson.put("upiIntent", data.getBoolean("upi_intent"))
                            responseJson.put("inAppSupported", data.getBoolean("in_app_supported"))
                            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback,responseJson.toString())
                        }
                    } catch(e: Exception) {
                        bridgeComponents.trackerInterface.trackAndLogException(interfaceName, "api_call", "external_sdk", Constants.GPAY_UTILS, "Error while checking GPay isReadyToPay", e)
                        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(errorCallback, e.toString())
                    }

                }

                    // The handler returns false for every message, handled or not.
                    false

            }
        } catch (e: Exception) {
            // Catches failures thrown by isReady itself before any message arrives.
            bridgeComponents.trackerInterface.trackAndLogException(interfaceName, "api_call", "external_sdk", Constants.GPAY_UTILS, "Error while checking GPay isReadyToPay", e)
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(errorCallback, e.toString())
        }
    }

    @JavascriptInterface
    fun gpay_startInAppPayment(paymentDataReq: String?, errorCallback: String?) {
        try {
            // No success callback is sent here; only thrown exceptions reach JavaScript.
            GPayUtils.pay(bridgeComponents, paymentDataReq)
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(interfaceName, "api_call", "external_sdk", Constants.GPAY_UTILS, "Error while making GPay payment", e)
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(errorCallback, e.toString())
        }
    }

}
