/*
 * Represents one bank, filled either by Gson through the serialized names or by toObject from a
 * JSONObject. The caller can then ask the shared wrapper for the accounts held at that bank.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

class Bank(
        id: String,
        ifsc: String?,
        name: String,
        upi: Boolean,
        imageUrl: String?) {

    /**
     * Kotlin runs property initializers in declaration order, so this field must stay above
     * imageUrl; otherwise the fallback would still be null when imageUrl is set.
     */
    private val bankPlaceholderUrl = "https://cdn.payments.example/placeholder/bank_placeholder.png"

    @SerializedName("id")
    var id: String = id

    @SerializedName("ifsc")
    var ifsc: String? = ifsc

    @SerializedName("name")
    var name: String? = name

    @SerializedName("upi")
    var isUpi: Boolean = upi
        private set

    // Falls back to the placeholder logo when no image is given
    @SerializedName("logo")
    var imageUrl: String = imageUrl ?: bankPlaceholderUrl
        private set

    /**
     * Builds a bank with upi set to false.
     */
    constructor(id: String, ifsc: String, name: String, imageUrl: String?) : this(id, ifsc, name, false, imageUrl)

    fun getBankAccounts(callback: Callback<BankAccounts>, activity: Activity) {
        // If getWrapperInstance returns null, nothing happens and the callback is never called.
        RazorpayUpi.getWrapperInstance()?.getBankAccounts(this, callback, activity)
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun toObject(jsonObject: JSONObject): Bank {
            // Only id and upi are optional. A missing ifsc, name or image_url throws
            // JSONException, and a missing upi becomes false.
            val id = jsonObject.optString("id")
            val ifsc = jsonObject.getString("ifsc")
            val name = jsonObject.getString("name")
            val upi = jsonObject.optBoolean("upi")
            // The JSON key here is image_url, while Gson reads this value from logo.
            val imageUrl = jsonObject.getString("image_url")
            return Bank(id, ifsc, name, upi, imageUrl)
        }
    }

    val IIN: String
        get() = this.id
}
