/*
 * Holds a transaction concern, mapped from Gson field names or built from a JSONObject through
 * toObject. The toObject path never fills the transaction field, so it stays null there.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class Concern @JvmOverloads constructor(
    @SerializedName("transaction_id")
    val transactionId: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("comment")
    val comment: String,
    @SerializedName("gateway_reference_id")
    val gatewayReferenceId: String,
    @SerializedName("response_code")
    val responseCode: String,
    @SerializedName("response_description")
    val responseDescription: String,
    @SerializedName("created_at")
    val createdAt: Long,
    @SerializedName("transaction")
    val transaction: Transaction? = null
) : RazorpayUpiResponse {

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun toObject(jsonObject: JSONObject): Concern {
            // getString and getLong throw JSONException when transaction_id, comment,
            // gateway_reference_id, response_description or created_at is missing, while status
            // and response_code fall back to an empty string through optString.
            return Concern(
                jsonObject.getString("transaction_id"),
                jsonObject.optString("status"),
                jsonObject.getString("comment"),
                jsonObject.getString("gateway_reference_id"),
                jsonObject.optString("response_code"),
                jsonObject.getString("response_description"),
                jsonObject.getLong("created_at")
            )
        }
    }
}
