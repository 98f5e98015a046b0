/*
 * Serializes any object to URL-safe, unwrapped Base64 of its UTF-8 Gson JSON. It also reads the
 * registered SIM back by taking the JSON string from SharedPreferenceManager and parsing it into
 * SIM.
 */
package com.razorpay.upi.core.sdk.datastore.base

import android.app.Activity
import android.util.Base64
import com.google.gson.Gson
import com.razorpay.upi.core.sdk.sim.model.SIM
import java.nio.charset.Charset

object DataManager {
    /*
     * Method to base64encode a serializable object
     * */
    inline fun <reified T> getBase64(data: T) : String {
        val jsonData = Gson().toJson(data)
        return Base64.encodeToString(jsonData.toByteArray(charset = Charset.forName("UTF-8")), Base64.URL_SAFE or Base64.NO_WRAP)
    }

    /**
     * Gives null when nothing is stored under REGISTERED_SIM_DETAILS, without calling Gson.
     */
    fun getSimFromPreferences(viewDelegate: Activity): SIM? =
        SharedPreferenceManager.getString(viewDelegate, SharedPreferenceManager.REGISTERED_SIM_DETAILS)
            ?.let { Gson().fromJson(it, SIM::class.java) }

    /**
     * Gives an empty string when no SIM is stored or its mobile is null.
     */
    fun getSimNumberFromPreferences(viewDelegate: Activity): String =
        getSimFromPreferences(viewDelegate)?.mobile ?: ""

}
