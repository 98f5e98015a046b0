/*
 * Holds a UPI transaction's reference data, gateway error fields and creation time, mapped to JSON
 * keys for Gson. toObject builds one by hand from the "upi" object nested in a larger JSON,
 * reading each key that the annotations name and passing the values to the constructor in
 * declaration order.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

import org.json.JSONException
import org.json.JSONObject

class UpiEntity(
    @SerializedName("ref_id") val referenceId: String,
    @SerializedName("ref_url") val referenceUrl: String,
    @SerializedName("mcc") val mcc: String,
    @SerializedName("network_transaction_id") val networkTransactionId: String,
    @SerializedName("rrn") val referenceNumber: String,
    @SerializedName("gateway_error_code") val gatewayErrorCode: String,
    @SerializedName("gateway_error_description") val gatewayErrorDescription: String,
    @SerializedName("created_at")
    val createdAt: Long,
) {
    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun toObject(jsonObject: JSONObject): UpiEntity {
            // Every read throws JSONException when the "upi" object or any key is absent, so a
            // partial response yields no object; no field has a default.
            val obj = jsonObject.getJSONObject("upi")
            val referenceId = obj.getString("ref_id")
            val referenceUrl = obj.getString("ref_url")
            val mcc = obj.getString("mcc")
            val networkTransactionId = obj.getString("network_transaction_id")
            val referenceNumber = obj.getString("rrn")
            val gatewayErrorCode = obj.getString("gateway_error_code")
            val gatewayErrorDescription = obj.getString("gateway_error_description")
            val createdAt = obj.getLong("created_at")
            return UpiEntity(
                referenceId,
                referenceUrl,
                mcc,
                networkTransactionId,
                referenceNumber,
                gatewayErrorCode,
                gatewayErrorDescription,
                createdAt
            )
        }
    }
}
