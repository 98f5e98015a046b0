/*
 * Stores and reads strings in one private SharedPreferences file. Each value passes through
 * CryptoManager.encrypt on write and CryptoManager.decrypt on read. clear, setString and getString
 * each open the file lazily from the context they are given, so any of them may be called first.
 */
package com.razorpay.upi.core.sdk.datastore.base

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.razorpay.upi.core.sdk.crypto.base.CryptoManager

object SharedPreferenceManager {
    const val DEVICE_ID = "device_id"
    const val CONFIG = "config"

    const val REGISTERED_SIM_DETAILS = "registered_sim_details"
    const val NPCI_TOKEN = "npci_token"
    const val NPCI_TOKEN_EXPIRATION_TIMESTAMP = "npci_token_expiration_timestamp"
    const val NPCI_KEY_CODE = "npci_key_code"
    const val NPCI_XML_PAYLOAD = "npci_xml_payload"
    const val NPCI_PAYLOAD_EXPIRY = "npci_payload_expiry"
    const val FUND_SOURCES_LINKED = "fund_sources_linked"

    private const val PREF_NAME = "com.razorpay.upi-sdk-core.shared.pref"

    /**
     * Opened once, from the context of the first call, and then reused; contexts passed to later
     * calls are ignored.
     */
    private lateinit var sharedPreferences: SharedPreferences


    /*Method to clear shared preference */
    fun clear(viewDelegate: Activity) {
        if (!this::sharedPreferences.isInitialized) {
            sharedPreferences = viewDelegate.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
        // apply empties the in-memory preferences at once and writes to disk asynchronously.
        sharedPreferences.edit().clear().apply()
    }

    /*
    * Method to save string in shared preferences.
    * */
    fun setString(viewDelegate: Context, key: String, value: String) {
        if (!this::sharedPreferences.isInitialized) {
            sharedPreferences = viewDelegate.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }
        val encryptedData = CryptoManager.encrypt(value)
        // The key is stored as given; only the value goes through CryptoManager.encrypt.
        sharedPreferences.edit().putString(key, encryptedData).apply()
    }

    /*
    * Method to get string from shared preferences.
    * */
    fun getString(viewDelegate: Context, key: String): String? {
        if (!this::sharedPreferences.isInitialized) {
            sharedPreferences = viewDelegate.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        }

        // A missing key returns null without calling decrypt.
        val encryptedData =  sharedPreferences.getString(key,null) ?: return null
        return CryptoManager.decrypt(encryptedData)
    }
}
