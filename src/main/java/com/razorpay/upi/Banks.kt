/*
 * Parses the items array of a response into Banks, one Bank per element through Bank.toObject. The
 * first invalid element throws and stops the parse.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class Banks(
        @SerializedName("items")
        val banks: ArrayList<Bank>) : RazorpayUpiResponse {

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun toObject(jsonObject: JSONObject): Banks {
            val itemsRootJsonArray = jsonObject.getJSONArray("items")
            val banks = ArrayList<Bank>()

            for (i in 0 until itemsRootJsonArray.length()) {
                val inputJsonObject = itemsRootJsonArray.getJSONObject(i)
                // Missing optional fields follow Bank.toObject's defaults.
                banks.add(Bank.toObject(inputJsonObject))
            }
            return Banks(banks)
        }
    }
}
