/*
 * Turns a network result into a CFBDisplayModel callback after logging the flow's end event. A
 * success must carry a "display" object, which Gson maps onto the model, and an "input.amount"
 * value, which becomes actualAmount. A missing key or any exception on that path reports the same
 * SDK_INIT_ERROR. A failure's reason is cast to Error and handed on.
 */
package com.razorpay.upi

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.razorpay.upi.networklayer.FailureResult
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult
import org.json.JSONObject

class CfbDisplayResultHandler(
    private val flow: AnalyticEventFlow,
    private val callback: Callback<CFBDisplayModel>
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        val networkResult = p1 as NetworkResult<*, *>
        flow.logEvent(AnalyticsEventAction.end)

        when (networkResult) {
            is SuccessResult<*> -> {
                try {
                    // Only a response with a "display" key yields a result; otherwise
                    // SDK_INIT_ERROR is reported.
                    if ((networkResult.value as JSONObject).has("display")) {
                        // The org.json object is serialized again and parsed so its nested objects
                        // can be read as Gson trees.
                        val json =
                            JsonParser.parseString((networkResult.value as JSONObject).toString())
                                as JsonObject
                        val result: CFBDisplayModel = Gson().fromJson(
                            json.getAsJsonObject("display"),
                            CFBDisplayModel::class.java
                        )
                        // If "input" or its "amount" is absent, the null lookups throw and the
                        // catch below reports SDK_INIT_ERROR; an input amount of 500 yields
                        // actualAmount 500.
                        result.actualAmount =
                            json.getAsJsonObject("input").get("amount").asLong
                        callback.onSuccess(result)
                    } else {
                        callback.onFailure(
                            Error(
                                "SDK_INIT_ERROR",
                                "Initialization Error. Please try again."
                            )
                        )
                    }
                } catch (t: Exception) {
                    callback.onFailure(
                        Error(
                            "SDK_INIT_ERROR",
                            "Initialization Error. Please try again."
                        )
                    )
                }
            }

            is FailureResult<*> -> {
                val error = networkResult.reason as Error
                // the error mappings are read, but the error is passed on unchanged
                WrapperGeneric.errorMappings

                callback.onFailure(error)
            }
        }
    }
}
